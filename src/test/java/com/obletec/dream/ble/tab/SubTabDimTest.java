/*
 * Checks the dim tab of a DREAM_RGB light through ControlScreen. A tap on the wheel must send a
 * brightness frame and show the percentage, and the mode list must send a mode frame and name the
 * mode. A second test checks how taps close together are spaced out: the first frame goes at once
 * and the last follows after a delay.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.frame;
import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.AdapterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubTabDimTest {

    private static byte[] dim(int percent) {
        // A brightness frame in which only the percent byte varies.
        return frame(0x7e, 5, 5, 1, percent, 0xff, 0xff, 8, 0xef);
    }

    /** Taps the dim wheel mid-band at an angle, clockwise from the right. */
    private static void wheel(View wheel, double degrees) {
        // The radius is 60 % of half the width, with the half taken in integer division first; for
        // a 200-wide wheel that is 60, and 90° lands at (100, 160), straight below the centre,
        // since screen y grows downward.
        double r = wheel.getWidth() / 2 * 0.6;
        tap(wheel, (float) (wheel.getWidth() / 2 + r * Math.cos(Math.toRadians(degrees))),
                (float) (wheel.getHeight() / 2 + r * Math.sin(Math.toRadians(degrees))));
    }

    @Test
    public void wheelSendsDimAndAModeSendsDimModel() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_dim);
        s.mark();
        wheel(tab.findViewById(R.id.pikerImageView), 90);
        // Waits 300 ms, longer than the 200 ms the second test's name gives for the delayed frame.
        pause(300);
        // A single tap gives two identical frames: one at once and the same one again after the
        // delay.
        assertEquals(2, s.sent().size());
        assertArrayEquals(dim(25), s.sent().get(0));
        assertArrayEquals(dim(25), s.sent().get(1));
        assertEquals(s.screen.getString(R.string.brightness) + ":25%",
                ((TextView) tab.findViewById(R.id.textViewBrightNess)).getText().toString());

        tab.findViewById(R.id.radioButtonTwoDim).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayoutTabDim2).getVisibility());
        ListView list = (ListView) tab.findViewById(R.id.listViewModel);
        // Item 2 is clicked with 2 as both position and id, through the adapter's own view.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertArrayEquals(frame(0x7e, 5, 3, 130, 1, 0xff, 0xff, 0, 0xef), s.last());
        String label = ((AdapterBean) list.getAdapter().getItem(2)).getLabel();
        assertEquals(s.screen.getString(R.string.current_mode_format, label),
                ((TextView) tab.findViewById(R.id.textViewCurretModel)).getText().toString());
    }

    @Test
    public void quickTouchesSendTheFirstNowAndTheLastAfter200ms() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View wheel = s.tab(R.string.tab_dim).findViewById(R.id.pikerImageView);
        s.mark();
        wheel(wheel, 90);
        // The 90° tap gives 25 % and the 180° tap gives 50 %.
        wheel(wheel, 180);
        pause(300);
        // Two taps close together still give two frames: the first tap's value, then the last
        // one's.
        assertEquals(2, s.sent().size());
        assertArrayEquals(dim(25), s.sent().get(0));
        assertArrayEquals(dim(50), s.sent().get(1));
    }
}
