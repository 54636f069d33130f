/*
 * Drives the mode tab of a DREAM_SPI ControlScreen and compares each sent frame with
 * ControlScreen.spi. The arguments follow, in order, the open and start toggles, then brightness,
 * speed and mode. One test covers the toggles, the mode list and the brightness and speed bars,
 * which send only on release; the other loads a saved device state, checks that showing it sends
 * nothing and checks what the toggles send afterwards.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.spi;
import static com.obletec.dream.ble.tab.ControlScreen.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubTabSPIModeTest {

    /** Drags a bar from its left end to a fraction of its width; returns the progress reached. */
    private static int slide(ControlScreen s, View tab, int id, double to) {
        // Callers must call s.mark() first, because nothing may have been sent before the drag.
        // The drag starts at x = 1 near the bar's left end, and exactly one frame must follow
        // release within 300 ms.
        SeekBar bar = (SeekBar) tab.findViewById(id);
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, 1, y);
        touch(bar, MotionEvent.ACTION_MOVE, (float) (bar.getWidth() * to), y);
        assertEquals("nothing is sent while dragging", 0, s.sent().size());
        touch(bar, MotionEvent.ACTION_UP, (float) (bar.getWidth() * to), y);
        pause(300);
        assertEquals(1, s.sent().size());
        return bar.getProgress();
    }

    @Test
    public void togglesBarsOnReleaseAndAModeReachTheLight() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_SPI");
        View tab = s.tab(R.string.tab_mode);
        tab.findViewById(R.id.btn_open).performClick();
        assertArrayEquals(spi(1, 0, 0, 0, 0, 0, 0, 0), s.last());
        tab.findViewById(R.id.btn_start).performClick();
        assertArrayEquals(spi(2, 1, 0, 0, 0, 0, 0, 0), s.last());
        s.mark();
        int b = slide(s, tab, R.id.seekBar_brightness, 0.5);
        assertArrayEquals(spi(2, 1, b, 0, 0, 0, 0, 0), s.last());
        s.mark();
        int sp = slide(s, tab, R.id.seekBar_speed, 0.8);
        assertArrayEquals(spi(2, 1, b, sp, 0, 0, 0, 0), s.last());
        // Exact progress depends on the bar's width and padding, so only the ordering of the two
        // drags is checked.
        assertTrue(0 < b && b < sp);
        ListView list = (ListView) tab.findViewById(R.id.listViewModel);
        // Position 10 in the list is sent as mode 0x0a.
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        assertArrayEquals(spi(2, 1, b, sp, 0x0a, 0, 0, 0), s.last());
        tab.findViewById(R.id.btn_start).performClick();
        assertArrayEquals(spi(2, 0, b, sp, 0x0a, 0, 0, 0), s.last());
        tab.findViewById(R.id.btn_open).performClick();
        assertArrayEquals(spi(0, 0, b, sp, 0x0a, 0, 0, 0), s.last());
        s.mark();
        // A drag to the far left reaches progress 0, yet the frame carries speed 1.
        assertEquals(0, slide(s, tab, R.id.seekBar_speed, 0));
        assertArrayEquals("the lowest speed is sent as 1", spi(2, 0, b, 1, 0x0a, 0, 0, 0), s.last());
    }

    @Test
    public void showingTheSavedStateSendsNothingAndStopLeavesTheLightOff() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_SPI");
        // opened and started, brightness 0x64, speed 0x32, mode 5
        SharePersistent.savePreference(s.screen, "device_data", "7e04000101643205");
        // The RGB tab is shown before mark, so only what switching to the mode tab sends gets
        // counted.
        s.tab(R.string.tab_rgb);
        s.mark();
        View tab = s.tab(R.string.tab_mode);
        ToggleButton open = (ToggleButton) tab.findViewById(R.id.btn_open);
        assertTrue(open.isChecked() && ((ToggleButton) tab.findViewById(R.id.btn_start)).isChecked());
        // Restoring the saved toggles must not send anything to the light.
        assertEquals(0, s.sent().size());
        open.performClick();
        // Closing sends zeros for brightness, speed and mode, not the saved values.
        assertArrayEquals(spi(0, 0, 0, 0, 0, 0, 0, 0), s.last());
        s.mark();
        tab.findViewById(R.id.btn_start).performClick();
        assertEquals(1, s.sent().size());
        // Toggling start while closed still sends one frame, and open stays unchecked.
        assertArrayEquals(spi(2, 0, 0, 0, 0, 0, 0, 0), s.last());
        assertFalse(open.isChecked());
    }
}
