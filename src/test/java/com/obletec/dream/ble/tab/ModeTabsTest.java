/*
 * Checks the mode tab on a DREAM_RGB light, which gets nine-value frames, and a DREAM_HV3 light,
 * which gets setHvData packets. For each light, modes() steps Next, Pre, then a two-row drag of
 * the mode wheel; after each step it compares the last packet and the label, which is the text
 * before the first comma of the mode list's entry. On RGB the mode codes are 129, 128 and 130; on
 * HV3 the index 2, 1, 3 goes in byte 3. slide() returns the bar's progress, so expected frames
 * reuse the value the bar reached. The last test drags the brightness bar and checks the three
 * packets that follow.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.bar;
import static com.obletec.dream.ble.tab.ControlScreen.drag;
import static com.obletec.dream.ble.tab.ControlScreen.frame;
import static com.obletec.dream.ble.tab.ControlScreen.hv;
import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.dream.ble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeTabsTest {

    private static byte[] mode(int code) {
        // The mode frame: 7e 05 03, the code, then 3 and fillers.
        return frame(0x7e, 5, 3, code, 3, 0xff, 0xff, 0, 0xef);
    }

    private static byte[] nine(int cmd, int value) {
        // A one-value command frame: cmd 1 is brightness and cmd 2 is speed in the test below.
        return frame(0x7e, 4, cmd, value, 0xff, 0xff, 0xff, 0, 0xef);
    }

    /** Next, Pre, then a drag of two items up the wheel, each checked on the light and the label. */
    private static void modes(ControlScreen s, View tab, int modes, byte[] next, byte[] pre, byte[] wheel) {
        String[] labels = s.screen.getResources().getStringArray(modes);
        TextView shown = (TextView) tab.findViewById(R.id.textView_mode);
        tab.findViewById(R.id.imageButtonNext).performClick();
        assertArrayEquals(next, s.last());
        assertEquals(labels[1].split(",")[0], shown.getText().toString());
        tab.findViewById(R.id.imageButtonPre).performClick();
        assertArrayEquals(pre, s.last());
        assertEquals(labels[0].split(",")[0], shown.getText().toString());
        // Two rows of 36 dp, turned into pixels by the screen density.
        drag(tab.findViewById(R.id.listViewModel), 2 * 36 * s.screen.getResources().getDisplayMetrics().density);
        pause(300);
        assertArrayEquals(wheel, s.last());
        assertEquals(labels[2].split(",")[0], shown.getText().toString());
    }

    private static int slide(View tab, int id, double at) {
        SeekBar bar = (SeekBar) tab.findViewById(id);
        bar(bar, at);
        pause(300);
        // Returned after the 300 ms wait, so the debounced send has already happened.
        return bar.getProgress();
    }

    @Test
    public void wheelPreNextSpeedAndBrightnessReachTheLight() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB", "DREAM_HV3");
        View tab = s.tab(R.string.tab_mode);
        modes(s, tab, R.array.rgb_mode, mode(129), mode(128), mode(130));
        assertArrayEquals(nine(1, slide(tab, R.id.seekBar_brightness, 0.3)), s.last());
        assertArrayEquals(nine(2, slide(tab, R.id.seekBar_speed, 0.6)), s.last());
        slide(tab, R.id.seekBar_speed, 0);
        // Speed 0 is sent as 1, never 0.
        assertArrayEquals("the lowest speed is sent as 1", nine(2, 1), s.last());

        s.open(1);
        tab = s.tab(R.string.tab_mode);
        modes(s, tab, R.array.hv_rgb_mode, hv(0, 0, 0, 2, 0, 0, 0, 0, 0), hv(0, 0, 0, 1, 0, 0, 0, 0, 0),
                hv(0, 0, 0, 3, 0, 0, 0, 0, 0));
        int b = slide(tab, R.id.seekBar_brightness, 0.3);
        // The first HV value is 1 and b goes in byte 1; the wheel's mode 3 stays in byte 3.
        assertArrayEquals(hv(1, b, 0, 3, 0, 0, 0, 0, 0), s.last());
        assertArrayEquals(hv(1, b, slide(tab, R.id.seekBar_speed, 0.6), 3, 0, 0, 0, 0, 0), s.last());
        slide(tab, R.id.seekBar_speed, 0);
        // As on RGB, the lowest speed goes out as 1.
        assertArrayEquals(hv(1, b, 1, 3, 0, 0, 0, 0, 0), s.last());
    }

    @Test
    public void aBrightnessDragSendsTheWindowsFirstValueThenEndsOnTheReleaseValue() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        SeekBar bar = (SeekBar) s.tab(R.string.tab_mode).findViewById(R.id.seekBar_brightness);
        float y = bar.getHeight() / 2f;
        // Counts only the packets the drag causes.
        s.mark();
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, y);
        int first = bar.getProgress();
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.5f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, y);
        int last = bar.getProgress();
        pause(300);
        // The packets are three exactly: the release value, then the press value, then the release
        // value again.
        assertEquals(3, s.sent().size());
        assertArrayEquals(nine(1, last), s.sent().get(0));
        assertArrayEquals(nine(1, first), s.sent().get(1));
        assertArrayEquals(nine(1, last), s.sent().get(2));
    }
}
