/*
 * Checks two static helpers under Robolectric. The network checks read the active network that the
 * ConnectivityManager shadow is given. The label lookups map codes to fixed text, with fallbacks
 * for unknown and null codes.
 */
package com.obletec.dream.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NetWorkUtil's network-state checks and ProjectTool's code labels. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void networkStateComesFromTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both checks report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtil.netWorkConnection(context));
        assertFalse(NetWorkUtil.isWifi(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network counts as a connection but not as Wi-Fi.
        assertTrue(NetWorkUtil.netWorkConnection(context));
        assertFalse(NetWorkUtil.isWifi(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetWorkUtil.isWifi(context));
    }

    @Test
    public void projectToolLabelsEachCodeAndFallsBack() {
        assertEquals("航班量", ProjectTool.getDataTypeText("1"));
        // An unknown data-type code such as "7" yields an empty string rather than failing.
        assertEquals("", ProjectTool.getDataTypeText("7"));
        assertEquals("出港", ProjectTool.getFlightTextByType("1"));
        // A null flight type yields a label of its own instead of throwing.
        assertEquals("进出港", ProjectTool.getFlightTextByType(null));
    }
}
