package com.obletec.dream.ble.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.utils.Protocol;

import java.time.Duration;
import java.util.List;

/**
 * Host code for the tab tests: opens a light's control screen from the launcher as the user does,
 * shows a tab, touches views and reads what the stand-in light received since the last mark.
 */
class ControlScreen {
    private final AppHost host;
    final Activity launcher;
    StubBleLight light;
    MainTabActivity screen;
    private int mark;

    /** Puts lights of these names in range, starts the launcher and opens the first light. */
    ControlScreen(String... names) throws Exception {
        String[] namesAndAddresses = new String[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            namesAndAddresses[2 * i] = names[i];
            // Addresses are numbered from 01 in name order, so row i is host.lights.get(i). The
            // one-digit form holds for up to nine names.
            namesAndAddresses[2 * i + 1] = "AA:BB:CC:00:00:0" + (i + 1);
        }
        host = new AppHost(namesAndAddresses);
        launcher = host.startLauncher();
        open(0);
    }

    /** Taps a light's row in the launcher and starts the control screen it asks for. */
    void open(int row) throws Exception {
        host.tapLight(row);
        screen = (MainTabActivity) AppHost.startNext(launcher);
        light = host.lights.get(row);
        // The mark is set after the screen opens, so sent() leaves out whatever the screen sent
        // while starting.
        mark();
    }

    /** Clicks the tab indicator labelled {@code label} and returns the content shown. */
    View tab(int label) {
        AppHost.clickTab(screen, label);
        // Twenty milliseconds of looper time let the tab's posted setup run before its views are
        // read.
        pause(20);
        return screen.findViewById(R.id.relativeLayout_content);
    }

    void mark() {
        mark = light.packets().size();
    }

    List<byte[]> sent() {
        List<byte[]> all = light.packets();
        return all.subList(mark, all.size());
    }

    byte[] last() {
        List<byte[]> all = light.packets();
        return all.get(all.size() - 1);
    }

    static void pause(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A press and release at one point. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps RgbColorPicker's ring mid-band at an angle (degrees, counterclockwise from the right). */
    static void ring(View picker, double degrees) {
        // Half the shorter side less 46 px, times 0.78, reaches the middle of the colour band. In
        // a 400 x 400 view that is (200 - 46) * 0.78 = 120.12 px.
        double r = (Math.min(picker.getWidth(), picker.getHeight()) / 2 - 46) * 0.78;
        // Screen y grows downward, so the sine is subtracted to make angles turn counterclockwise.
        tap(picker, (float) (picker.getWidth() / 2 + r * Math.cos(Math.toRadians(degrees))),
                (float) (picker.getHeight() / 2 - r * Math.sin(Math.toRadians(degrees))));
    }

    /** Drags a view straight up by dy pixels from its centre, then lets go. */
    static void drag(View v, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, v.getHeight() / 2f - dy);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f - dy);
    }

    /** Taps a bar at a fraction of its width. */
    static void bar(View bar, double at) {
        tap(bar, (float) (bar.getWidth() * at), bar.getHeight() / 2f);
    }

    /** One of WifiConnection's nine-value frames as the light gets it. */
    static byte[] frame(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xef is stored as -17.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** The packet setHvData sends for these nine values. */
    static byte[] hv(int... values) {
        return Protocol.createPackage(Protocol.TOKEN_SET_DATA, Protocol.SEC_SET_DATA, frame(values));
    }

    /** The packet sendControl sends for these eight status values. */
    static byte[] spi(int... values) {
        return Protocol.createPackage(Protocol.TOKEN_READ_DATA, Protocol.SEC_READ_DATA, frame(values));
    }
}
