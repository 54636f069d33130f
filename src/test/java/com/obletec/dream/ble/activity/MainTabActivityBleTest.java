/*
 * Opens the control screen (MainTabActivity) either from a launcher row or from a group saved
 * straight into GroupDeviceDao, calls its controls, and checks the exact bytes each StubBleLight
 * received. Every check first records a light's packet count, and assertPackets then requires
 * exactly the expected packets after that point, in order. Two packet shapes are built: frame
 * copies bytes as listed, while packet fills a fixed 20-byte buffer led by a length byte. Further
 * tests cover filling the SPI screens from what a light holds and reconnecting after a disconnect.
 */
package com.obletec.dream.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.db.GroupDeviceDao;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The control screen over the BLE link, from the launcher to the stand-in lights. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityBleTest {

    private static final String A1 = "AA:BB:CC:00:00:01";
    private static final String A2 = "AA:BB:CC:00:00:02";

    @Test
    public void powerButtonSendsCloseThenOpenOrFlipsTheHvPowerByte() throws Exception {
        // One plain RGB light and one HV4 light share a host; each gets its own screen in turn.
        AppHost host = new AppHost("DREAM_RGB", A1, "DREAM_HV4", A2);
        host.startLauncher();
        MainTabActivity plain = openRow(host, 0);
        int before = host.lights.get(0).packets().size();
        clickPower(plain);
        clickPower(plain);
        // The two clicks differ only in the fourth byte, 0 and then 1.
        assertPackets(host.lights.get(0), before, frame(0x7E, 4, 4, 0, 0xff, 0xff, 0xff, 0, 0xef),
                frame(0x7E, 4, 4, 1, 0xff, 0xff, 0xff, 0, 0xef));
        // The first screen is finished and idled before row 1 opens, so only one control screen is
        // active.
        plain.finish();
        AppHost.idle();

        MainTabActivity hv = openRow(host, 1);
        before = host.lights.get(1).packets().size();
        clickPower(hv);
        clickPower(hv);
        // For HV4, the power state sits in the first data byte of a 20-byte token 0x14 packet,
        // flipping from 0 to 1.
        assertPackets(host.lights.get(1), before, packet(0x14, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
                packet(0x14, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void eachControlReachesEveryLightOfTheGroup() throws Exception {
        AppHost host = new AppHost("DREAM_RGB", A1, "DREAM_RGB", A2);
        // The group holds both lights, so every setter below must send the same sequence to each;
        // assertPackets checks order as well as content.
        MainTabActivity screen = openGroup(host, "DREAM_RGB");
        int before1 = host.lights.get(0).packets().size();
        int before2 = host.lights.get(1).packets().size();
        screen.setRgb(10, 20, 30);
        screen.setRgbMode(0x81);
        screen.setSpeed(40);
        screen.setBrightNess(60);
        screen.setDim(70);
        screen.setDimModel(0x85);
        screen.setCT(20, 80);
        screen.setCTModel(0x83);
        screen.startUserMode(2);
        screen.setUserRgb(1, 2, 3);
        screen.endUserMode(2);
        screen.sendSpiMode(5);
        screen.spiStartStop(true);
        screen.setHvRgb(7, 8, 9);
        screen.setHvCT(90);
        // Each entry follows from its call. For example, setRgb(10, 20, 30) puts 10, 20, 30 at
        // bytes 4 to 6, and setSpeed(40) puts 40 at byte 3. The last entry shows setHvCT(90)
        // resending the 7, 8, 9 from setHvRgb with 90 in both trailing data slots.
        byte[][] expected = {
                frame(0x7e, 7, 5, 3, 10, 20, 30, 0, 0xef),
                frame(0x7e, 5, 3, 0x81, 3, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 4, 2, 40, 0xff, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 4, 1, 60, 0xff, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 5, 5, 1, 70, 0xff, 0xff, 8, 0xef),
                frame(0x7e, 5, 3, 0x85, 1, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 6, 5, 2, 20, 80, 0xff, 8, 0xef),
                frame(0x7e, 5, 3, 0x83, 2, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 5, 0x0e, 2, 3, 0xff, 0xff, 0, 0xef),
                frame(0x7e, 7, 0x10, 3, 1, 2, 3, 0, 0xef),
                frame(0x7e, 5, 0x0f, 2, 3, 0xff, 0xff, 0, 0xef),
                packet(0x11, 0, 2, 0, 0, 0, 5, 0, 0, 0),
                packet(0x11, 0, 2, 1, 0, 0, 5, 0, 0, 0),
                packet(0x14, 1, 1, 0, 0, 0, 7, 8, 9, 0, 0),
                packet(0x14, 1, 1, 0, 0, 0, 7, 8, 9, 90, 90)};
        assertPackets(host.lights.get(0), before1, expected);
        assertPackets(host.lights.get(1), before2, expected);
    }

    @Test
    public void theFirstLightsReadFillsTheSpiTabAndTheSpiSettings() throws Exception {
        AppHost host = new AppHost("DREAM_SPI", A1, "DREAM_SPI", A2);
        host.startLauncher();
        // What the light holds, sent to it as the screens send it: on, started, brightness 50,
        // speed 30, mode 0x0B; banner 2, RGB order 3, 300 pixels.
        DeviceInfo held = new DeviceInfo();
        // These eight status bytes and four parameters are sent to A1 before any screen opens. The
        // screen must read them back from the light rather than from the launcher.
        held.status = new byte[]{1, 1, 50, 30, 0x0B, 0, 0, 0};
        held.parameters = new byte[]{2, 3, 1, 44};
        NetConnectBle.getInstanceByGroup(new String[]{A1}).sendControl(held);
        NetConnectBle.getInstanceByGroup(new String[]{A1}).configSPI(held);
        MainTabActivity screen = openRow(host, 0);
        // The middle two pieces are the arrays above written in hex: 50 as 32, 30 as 1E, and 1, 44
        // as 012C, which is 300.
        assertEquals("0E1200" + "0101321E0B000000" + "0203012C" + "0000000000",
                SharePersistent.getPreference(screen, "device_data"));

        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.linearLayout_tab);
        // Selects the second tab and then the first, and idles, before the first tab's widgets are
        // read.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        AppHost.idle();
        assertTrue(((ToggleButton) screen.findViewById(R.id.btn_open)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.btn_start)).isChecked());
        assertEquals(50, ((SeekBar) screen.findViewById(R.id.seekBar_brightness)).getProgress());
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.seekBar_speed)).getProgress());
        // The checked row of the mode list is the mode byte itself, 0x0B, which is position 11.
        assertEquals(0x0B, ((ListView) screen.findViewById(R.id.listViewModel)).getCheckedItemPosition());

        screen.findViewById(R.id.imageButton_back).performClick();
        // Menu entry re_layout1 opens the SPI settings. Banner 2 and RGB order 3 appear there as
        // the named rows.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.re_layout1).performClick();
        Activity settings = AppHost.startNext(screen);
        assertEquals("WS2812B", selected((ListView) settings.findViewById(R.id.listViewLightBanner)));
        assertEquals("GRB", selected((ListView) settings.findViewById(R.id.listViewRGB)));
        assertEquals("300", ((EditText) settings.findViewById(R.id.editTextPixNumber)).getText().toString());
    }

    @Test
    public void aDisconnectMakesTheScreenReconnectEachLight() throws Exception {
        AppHost host = new AppHost("DREAM_RGB", A1, "DREAM_RGB", A2);
        MainTabActivity screen = openGroup(host, "DREAM_RGB");
        // Robolectric's GATT shadow reports each address as disconnected, as the platform would.
        for (String address : new String[]{A1, A2}) {
            shadowOf(((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                    .getRemoteDevice(address)).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        }
        assertTrue(!host.service.isConnected(A1) && !host.service.isConnected(A2));
        // Polls up to 500 times, 20 ms apart, for about 10 s. If the lights never reconnect the
        // loop simply ends, and the packet checks below are what fail.
        for (int i = 0; i < 500 && !(host.service.isConnected(A1) && host.service.isConnected(A2)); i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        int before1 = host.lights.get(0).packets().size();
        int before2 = host.lights.get(1).packets().size();
        screen.setRgb(1, 2, 3);
        assertPackets(host.lights.get(0), before1, frame(0x7e, 7, 5, 3, 1, 2, 3, 0, 0xef));
        assertPackets(host.lights.get(1), before2, frame(0x7e, 7, 5, 3, 1, 2, 3, 0, 0xef));
    }

    private static MainTabActivity openRow(AppHost host, int row) throws Exception {
        // Taps the launcher row, then starts the activity the launcher asked for.
        host.tapLight(row);
        return (MainTabActivity) AppHost.startNext(host.launcher.get());
    }

    /** Makes a group of every light in range as the launcher does, then opens it. */
    private static MainTabActivity openGroup(AppHost host, String type) throws Exception {
        GroupDeviceDao dao = new GroupDeviceDao(host.app);
        dao.saveGroup("Home", type);
        for (StubBleLight light : host.lights) {
            DeviceInfo member = new DeviceInfo();
            // Only the first light gets A1 and every other light gets A2, so this helper fits
            // hosts of at most two lights.
            member.setMac(light == host.lights.get(0) ? A1 : A2);
            member.setName(type);
            dao.saveGroupDevice(member, type, "Home");
        }
        // The launcher starts only after the group is saved, so its group list already shows
        // "Home" at row 0.
        Activity launcher = host.startLauncher();
        ExpandableListView groups = (ExpandableListView) launcher.findViewById(R.id.expandableListView_groups);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        return (MainTabActivity) AppHost.startNext(launcher);
    }

    private static void clickPower(Activity screen) {
        screen.findViewById(R.id.imageButton_power).performClick();
        AppHost.idle();
    }

    /** The label of the row the list shows as selected. */
    private static String selected(ListView list) {
        // Returns the first row with a nonzero ColorDrawable colour, or null when none is
        // highlighted. Every row needs a ColorDrawable background for the cast to hold.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((ColorDrawable) row.getBackground()).getColor() != 0) {
                return ((TextView) row).getText().toString();
            }
        }
        return null;
    }

    private static void assertPackets(StubBleLight light, int from, byte[]... expected) {
        List<byte[]> got = light.packets();
        // Any extra or missing packet after from fails here, before the contents are compared.
        assertEquals(from + expected.length, got.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals("packet " + i, expected[i], got.get(from + i));
        }
    }

    private static byte[] frame(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low eight bits, so 0xef becomes -17 and matches what the
            // light stores.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** A 20-byte packet: length, token, second, the data, zeros. */
    private static byte[] packet(int token, int second, int... data) {
        byte[] bytes = new byte[20];
        // Counts the token and second byte with the data. For example, packet(0x14, 1, nine
        // values) gives a length byte of 11. More than 17 data values overflow the buffer.
        bytes[0] = (byte) (data.length + 2);
        bytes[1] = (byte) token;
        bytes[2] = (byte) second;
        for (int i = 0; i < data.length; i++) {
            bytes[3 + i] = (byte) data[i];
        }
        return bytes;
    }
}
