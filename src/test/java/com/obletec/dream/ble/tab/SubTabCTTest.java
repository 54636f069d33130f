/*
 * Drives the colour-temperature tab of a DREAM_RGB light through the ControlScreen helper. A touch
 * on the picker ring must send a single frame, and the same two numbers in that frame must appear
 * in the tab's label. Picking the second radio button must show a mode list, and a tapped item
 * must send a mode frame and name itself as the current mode.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.frame;
import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.ring;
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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubTabCTTest {

    @Test
    public void warmCoolAndACtModeReachTheLight() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_ct);
        // Taken after the tab is open and before the touch, so the one frame counted below is the
        // ring's.
        s.mark();
        // the top of the ring is half way along its arc: 127 of 255
        ring(tab.findViewById(R.id.ctPickerView), 90);
        // Gives the frame the ring sends time to reach the stub light before the count is checked.
        pause(50);
        assertEquals(1, s.sent().size());
        // The 49 and 51 in this frame are the same pair the label below must show through
        // ct_warm_cool.
        assertArrayEquals(frame(0x7e, 6, 5, 2, 49, 51, 0xff, 8, 0xef), s.last());
        assertEquals(s.screen.getString(R.string.ct_warm_cool, 49, 51),
                ((TextView) tab.findViewById(R.id.textViewCT)).getText().toString());

        tab.findViewById(R.id.radioButtonTwoCT).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayoutTabCT2).getVisibility());
        ListView list = (ListView) tab.findViewById(R.id.listViewModel);
        // The adapter's own view for item 1 is passed with 1 as both position and id, so the click
        // goes through the list's item listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertArrayEquals(frame(0x7e, 5, 3, 129, 2, 0xff, 0xff, 0, 0xef), s.last());
        // The label is read from the adapter's item 1, so the check follows whatever text that
        // item carries.
        String label = ((AdapterBean) list.getAdapter().getItem(1)).getLabel();
        assertEquals(s.screen.getString(R.string.current_mode_format, label),
                ((TextView) tab.findViewById(R.id.textViewCurretModelCT)).getText().toString());
    }
}
