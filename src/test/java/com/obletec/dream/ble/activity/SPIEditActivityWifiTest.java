package com.obletec.dream.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.callback.ConnectDeviceListener;
import com.obletec.dream.ble.net.NetConnect;
import com.obletec.dream.ble.net.WifiConnection;
import com.obletec.dream.ble.stubs.StubWifiLight;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SPI settings screen's Wi-Fi path, against the stand-in Wi-Fi light on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SPIEditActivityWifiTest {

    /**
     * Started only by the tests that need it; frames() holds what it received, in arrival order.
     */
    private final StubWifiLight light = new StubWifiLight();
    /**
     * connect() appends one openDevice value per call, so index n is the outcome of the test's
     * n-th connect.
     */
    private final List<Boolean> heard = new ArrayList<Boolean>();
    private SPIEditActivity settings;

    @Before
    public void openSettings() throws Exception {
        // NetConnect keeps its first instance: start each test without one, pointed at this machine.
        Field single = NetConnect.class.getDeclaredField("netConnect");
        single.setAccessible(true);
        // The field is static, so the target object is null; the next getInstance call builds a
        // fresh instance.
        single.set(null, null);
        AppHost host = new AppHost("DREAM_SPI", "AA:BB:CC:00:00:01");
        // Saved before the launcher starts, so the value is already stored when any screen opens.
        SharePersistent.savePreference(host.app, "wifi_host", "127.0.0.1");
        Activity launcher = host.startLauncher();
        host.tapLight(0);
        Activity screen = AppHost.startNext(launcher);
        // The back button raises a popup; its re_layout1 row starts the settings activity picked
        // up on the next line.
        screen.findViewById(R.id.imageButton_back).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.re_layout1).performClick();
        settings = (SPIEditActivity) AppHost.startNext(screen);
    }

    @After
    public void stopLight() throws Exception {
        // Closes the socket before the light stops, so each test starts with a fresh connection.
        NetConnect.getInstance(settings).closeSocket();
        light.stop();
    }

    @Test
    public void connectingShowsProgressThenOpensTheLightOrReportsNothingThere() throws Exception {
        // The light is not started yet, so nothing listens and the listener hears false.
        connect();
        assertEquals(false, heard.get(0));

        light.start();
        // The second connect's outcome is appended at index 1.
        connect();
        assertEquals(true, heard.get(1));
        assertEquals(settings.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        waitFor(1);
        // Opening the light sends 7E 04 04 01 …; close() sends the same frame with 00 in place of
        // 01, as the frame-list test shows.
        assertArrayEquals(frame(new int[]{0x7E, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xef}), light.frames().get(0));
    }

    @Test
    public void aCommandThatFailsOnceTheLightIsGoneShowsTheRetryDialogOnceAndRetryReconnects() throws Exception {
        light.start();
        connect();
        // The light goes away after a successful connect, so later commands write to a socket with
        // no peer.
        light.stop();
        // A write to a vanished peer need not fail at once, so setRgb is repeated until a retry
        // dialog appears, for at most 200 × 20 ms (about 4 s).
        for (int i = 0; i < 200 && retryDialogs() == 0; i++) {
            NetConnect.getInstance(settings).setRgb(1, 2, 3);
            Thread.sleep(20);
        }
        // Two more failing commands after the dialog is up must not raise a second one.
        NetConnect.getInstance(settings).setRgb(1, 2, 3);
        NetConnect.getInstance(settings).setSpeed(5);
        assertEquals(1, retryDialogs());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());

        light.start();
        // Marks the frame count so the loop below waits for the first frame after the retry, which
        // is then read at index sent.
        int sent = light.frames().size();
        // Clears toasts so the connect_success checked below comes from the retry and not from the
        // first connect.
        ShadowToast.reset();
        retry.findViewById(R.id.buttonRetry).performClick();
        for (int i = 0; i < 1000 && light.frames().size() == sent; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertFalse(retry.isShowing());
        assertEquals(settings.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        // A reconnect through the retry button sends the same opening frame as a first connect.
        assertArrayEquals(frame(new int[]{0x7E, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xef}), light.frames().get(sent));
    }

    @Test
    public void eachNetConnectCommandReachesTheLightAsItsFrame() throws Exception {
        light.start();
        connect();
        NetConnect net = NetConnect.getInstance(settings);
        net.close();
        net.setRgb(10, 20, 30);
        net.setRgbMode(0x81);
        net.setSpeed(40);
        net.setBrightness(60);
        net.setDim(70);
        net.setDimModel(0x85);
        net.setColorWarm(20, 80);
        net.setColorWarmModel(0x83);
        net.setSPIBrightness(11);
        net.setSPISpeed(12);
        net.setSPIModel(13);
        net.turnOnSPI(1);
        net.configSPI(2, (byte) 1, (byte) 44, 3);
        net.pauseSPI(1);
        net.write(new int[]{0x7e, 1, 2, 3, 4, 5, 6, 7, 0xef});
        net.writeByte(new byte[]{9, 8, 7, 6, 5, 4, 3, 2, 1});
        // Row 0 is the opening frame sent by connect(). The other rows follow the calls in order,
        // e.g. setRgb(10, 20, 30) gives 7e 07 05 03 0a 14 1e 00 ef. The SPI commands are framed 7b
        // … bf; write and writeByte pass their nine values through unchanged.
        int[][] expected = {
                {0x7E, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xef},
                {0x7E, 4, 4, 0, 0xff, 0xff, 0xff, 0, 0xef},
                {0x7e, 7, 5, 3, 10, 20, 30, 0, 0xef},
                {0x7e, 5, 3, 0x81, 3, 0xff, 0xff, 0, 0xef},
                {0x7e, 4, 2, 40, 0xff, 0xff, 0xff, 0, 0xef},
                {0x7e, 4, 1, 60, 0xff, 0xff, 0xff, 0, 0xef},
                {0x7e, 5, 5, 1, 70, 0xff, 0xff, 8, 0xef},
                {0x7e, 5, 3, 0x85, 1, 0xff, 0xff, 0, 0xef},
                {0x7e, 6, 5, 2, 20, 80, 0xff, 8, 0xef},
                {0x7e, 5, 3, 0x83, 2, 0xff, 0xff, 0, 0xef},
                {0x7b, 4, 1, 11, 0xff, 0xff, 0xff, 0, 0xbf},
                {0x7b, 4, 2, 12, 0xff, 0xff, 0xff, 0, 0xbf},
                {0x7b, 5, 3, 13, 3, 0xff, 0xff, 0, 0xbf},
                {0x7b, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xbf},
                {0x7b, 4, 5, 2, 1, 44, 3, 0, 0xbf},
                {0x7b, 4, 6, 1, 0xff, 0xff, 0xff, 0, 0xbf},
                {0x7e, 1, 2, 3, 4, 5, 6, 7, 0xef},
                {9, 8, 7, 6, 5, 4, 3, 2, 1}};
        // waitFor only gives up after 10 s; the size check then shows that no frame was lost or
        // added.
        waitFor(expected.length);
        List<byte[]> frames = light.frames();
        assertEquals(expected.length, frames.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals("frame " + i, frame(expected[i]), frames.get(i));
        }
    }

    @Test
    public void theReceiveLoopHandsOverEachAnswerAndEndsWhenTheLightCloses() throws Exception {
        light.start();
        final List<byte[]> answers = new ArrayList<byte[]>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add((byte[]) msg.obj);
            }
        };
        // A separate connection that uses the main-looper handler, so each answer arrives as a
        // message whose obj is the received bytes.
        WifiConnection wifi = new WifiConnection(settings, false, new ArrayList<String>(Arrays.asList(StubWifiLight.HOST)), handler);
        assertTrue(wifi.tcpConnectWithReceive());
        wifi.startTcpReceive();
        try {
            // Sends a frame and waits until the light has it, so the link is up on the light's
            // side before it replies.
            wifi.write(new int[]{0x7E, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xef});
            waitFor(1);
            light.reply(new byte[]{1, 2, 3});
            // Waits until the first answer is queued before sending the second, so [1, 2, 3] and
            // [4] are read as two answers and not joined into one.
            for (int i = 0; i < 1000 && !handler.hasMessages(WifiConnection.RECEIVE_DATA_MSG); i++) {
                Thread.sleep(10);
            }
            light.reply(new byte[]{4});
            // Closing the light ends the receive loop, and getTcpConnected turns false within at
            // most 5 s.
            light.stop();
            for (int i = 0; i < 500 && wifi.getTcpConnected(); i++) {
                Thread.sleep(10);
            }
            assertFalse(wifi.getTcpConnected());
            // Queued messages reach handleMessage only when the main looper runs, so answers fills
            // here.
            AppHost.idle();
            assertEquals(2, answers.size());
            assertArrayEquals(new byte[]{1, 2, 3}, answers.get(0));
            assertArrayEquals(new byte[]{4}, answers.get(1));
        } finally {
            // Runs on failure too, so no receive task or socket outlives the test.
            wifi.cancelReceiveTask();
            wifi.closeSocket();
        }
    }

    /** Runs connectDevice as a user's wait would: the progress shows until the listener hears. */
    private void connect() throws Exception {
        // The size before the call; the loop below stops as soon as the listener appends.
        int count = heard.size();
        settings.connectDevice(new ConnectDeviceListener() {
            @Override
            public void onConnect(boolean openDevice) {
                heard.add(openDevice);
            }
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        // The newest dialog must be the showing progress dialog with the msg_sending_online text,
        // checked before any waiting.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(settings.getString(R.string.msg_sending_online),
                shadowOf((ProgressDialog) progress).getMessage().toString());
        // Waits at most 1000 × 10 ms, idling the main looper each time so the listener call and
        // the dismissal can run.
        for (int i = 0; i < 1000 && heard.size() == count; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertFalse(progress.isShowing());
    }

    /**
     * Polls for up to about 10 s and returns without failing; callers check the frames afterwards.
     */
    private void waitFor(int frames) throws Exception {
        for (int i = 0; i < 1000 && light.frames().size() < frames; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Narrows each int to a byte, so 0xef becomes -17, the form in which the light's frames are
     * compared.
     */
    private static byte[] frame(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Counts the shown dialogs that carry buttonRetry, so a second retry dialog makes the count 2.
     */
    private static int retryDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.buttonRetry) != null) {
                count++;
            }
        }
        return count;
    }
}
