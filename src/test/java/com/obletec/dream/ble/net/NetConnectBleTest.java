/*
 * Sends through a group NetConnectBle instance whose first address never connected, and checks the
 * packets that reach the connected light. Empty and null data send nothing, so the light gets
 * exactly three packets. configSPI gives 20 bytes: 6, 0x10, 0, the four parameters, then zero
 * padding. setHvData with 17 bytes gives a 20-byte packet that starts 19, 0x14, 1. turnOff sends 9
 * bytes.
 */
package com.obletec.dream.ble.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The BLE plumbing rules the control screen's commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectBleTest {

    @Test
    public void packetsCountTheirDataSkipEmptyDataAndLightsNotConnected() throws Exception {
        AppHost host = new AppHost("DREAM_SPI", "AA:BB:CC:00:00:01");
        host.startLauncher();
        StubBleLight light = host.lights.get(0);
        int before = light.packets().size();
        // The first address is a light that never connected.
        NetConnectBle group = NetConnectBle.getInstanceByGroup(new String[]{"AA:BB:CC:00:00:09", "AA:BB:CC:00:00:01"});
        group.setHvData(new byte[0]);
        group.setHvData(null);
        DeviceInfo info = new DeviceInfo();
        info.parameters = new byte[]{1, 2, 3, 4};
        group.configSPI(info);
        group.setHvData(new byte[17]);
        group.turnOff();

        List<byte[]> got = light.packets();
        // Three packets exactly: both empty calls added nothing, and the address that never
        // connected got nothing.
        assertEquals(before + 3, got.size());
        assertArrayEquals(new byte[]{6, 0x10, 0, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, got.get(before));
        assertArrayEquals(new byte[]{19, 0x14, 1}, Arrays.copyOf(got.get(before + 1), 3));
        assertEquals(20, got.get(before + 1).length);
        assertEquals(9, got.get(before + 2).length);
    }
}
