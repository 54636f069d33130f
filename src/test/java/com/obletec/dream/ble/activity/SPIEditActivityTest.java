/*
 * Drives SPIEditActivity, opened from an SPI light's control-screen menu, using the open and
 * reopen helpers of MainTabActivityMenuTest and the sent helper imported from SubTabCustomTest.
 * The tests check the configuration packet the light receives, the notices and toasts shown for
 * invalid input, and the values the screen restores when it is opened again. confirm picks rows,
 * types a pixel count and presses confirm, while assertShows reads the selected indices back from
 * each list's ModelAdapter.
 */
package com.obletec.dream.ble.activity;

import static com.obletec.dream.ble.activity.MainTabActivityMenuTest.*;
import static com.obletec.dream.ble.tab.SubTabCustomTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.*;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.adapter.ModelAdapter;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SPIEditActivityTest {

    @Test
    public void bannersAreConfiguredOnTheLightAndRestored() throws Exception {
        MainTabActivity spi = open("DREAM_SPI", "AA:BB:CC:00:06:41");
        StubBleLight light = host.lights.get(0);
        Activity edit = settings(spi);
        confirm(edit, 0, 5, "500");
        assertTrue(edit.isFinishing());
        // The two strings end in 01f4 and 012c, which are 500 and 300.
        assertEquals("061000010601f4", configured(light));
        edit = settings(spi);
        confirm(edit, 1, 2, "300");
        assertEquals("0610000203012c", configured(light));

        edit = settings(spi);
        assertShows(edit, 1, 2, "300");
        // Each banner remembers its own order and pixel count: picking banner 0 brings back 5 and
        // 500.
        click(edit, R.id.listViewLightBanner, 0);
        assertShows(edit, 0, 5, "500");
        click(edit, R.id.listViewLightBanner, 1);
        assertShows(edit, 1, 2, "300");
        spi.finish();
        // The last settings survive closing the control screen and opening it again.
        assertShows(settings(reopen()), 1, 2, "300");
    }

    @Test
    public void pixelCountMustBe16To1024AndBothListsPicked() throws Exception {
        MainTabActivity spi = open("DREAM_SPI", "AA:BB:CC:00:06:42");
        StubBleLight light = host.lights.get(0);
        Activity edit = settings(spi);
        int sent = light.packets().size();
        // With no rows picked, the RGB order is reported first. With only the order picked, the
        // banner is reported.
        confirm(edit, -1, -1, "100");
        assertEquals(edit.getString(R.string.select_rgb), notice(edit));
        confirm(edit, -1, 0, "100");
        assertEquals(edit.getString(R.string.select_light_banner), notice(edit));
        // Each rejected count shows the same toast. Nothing is sent and the screen stays open.
        for (String wrong : new String[] {"15", "1025", "", "abc"}) {
            ShadowToast.reset();
            confirm(edit, 0, 0, wrong);
            assertEquals(wrong, edit.getString(R.string.input_pix_number), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(edit.isFinishing());
        assertEquals(sent, light.packets().size());
        // The limits 16 and 1024 are both accepted and appear as 0010 and 0400.
        confirm(edit, 0, 0, "16");
        assertEquals("06100001010010", configured(light));
        confirm(settings(spi), 0, 0, "1024");
        assertEquals("06100001010400", configured(light));
    }

    /** Opens the SPI settings from the control screen's menu. */
    static Activity settings(MainTabActivity spi) throws Exception {
        // The back button opens the popup menu, and re_layout1 in it starts the settings.
        spi.findViewById(R.id.imageButton_back).performClick();
        shadowOf(spi.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_layout1).performClick();
        return AppHost.startNext(spi);
    }

    /** Picks a banner then an RGB order (-1: none), enters the pixel count and confirms. */
    static void confirm(Activity edit, int banner, int rgb, String pixels) {
        click(edit, R.id.listViewLightBanner, banner);
        click(edit, R.id.listViewRGB, rgb);
        ((EditText) edit.findViewById(R.id.editTextPixNumber)).setText(pixels);
        edit.findViewById(R.id.buttonConfirm).performClick();
        AppHost.idle();
    }

    static void click(Activity edit, int list, int position) {
        // A negative position leaves that list unpicked.
        if (position >= 0) {
            ListView view = (ListView) edit.findViewById(list);
            view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        }
    }

    static void assertShows(Activity edit, int banner, int rgb, String pixels) {
        assertEquals(banner, ((ModelAdapter) ((ListView) edit.findViewById(R.id.listViewLightBanner)).getAdapter()).getIndex());
        assertEquals(rgb, ((ModelAdapter) ((ListView) edit.findViewById(R.id.listViewRGB)).getAdapter()).getIndex());
        assertEquals(pixels, ((EditText) edit.findViewById(R.id.editTextPixNumber)).getText().toString());
    }

    static String notice(Activity edit) {
        return ((TextView) edit.findViewById(R.id.textViewNotify)).getText().toString();
    }

    /** The start of the last packet the light got: a configSPI one ends with its four parameters. */
    static String configured(StubBleLight light) {
        // Keeps the first 14 hex digits, which are seven bytes, of the first string that sent
        // returns for the newest packet.
        return sent(light, light.packets().size() - 1).get(0).substring(0, 14);
    }
}
