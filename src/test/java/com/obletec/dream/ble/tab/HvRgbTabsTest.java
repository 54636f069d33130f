/*
 * Taps the RGB tab's colour ring and its brightness, cool and warm bars on a DREAM_HV4 and a
 * DREAM_HV5 light, then reads the changed bytes in the last setHvData packet. On HV4 the cool bar
 * is hidden, so only the warm bar is tapped. A bar's value is its fraction of 255 or of 100: 0.4
 * gives 102 or 40, and 0.2 gives 51. The second test taps the bar while the colour's 200 ms repeat
 * is pending and finds the new brightness only in a later packet.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.bar;
import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.ring;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obletec.dream.ble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HvRgbTabsTest {

    /** hvstatus bytes at these indexes in the last packet (setHvData: token 0x14, then the nine bytes). */
    private static String bytes(ControlScreen s, int... at) {
        // The last packet must be a setHvData packet, whose nine values start at offset 3.
        byte[] p = s.last();
        assertEquals(0x14, p[1]);
        List<Integer> b = new ArrayList<Integer>();
        for (int i : at) {
            b.add(p[3 + i] & 0xff);
        }
        return b.toString();
    }

    @Test
    public void pickerBrightnessCoolAndWarmBarsReachTheLight() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_HV4", "DREAM_HV5");
        for (int row = 0; row < 2; row++) {
            s.open(row);
            View tab = s.tab(R.string.tab_rgb);
            ring(tab.findViewById(R.id.imageViewPicker), 0);
            pause(300);
            // Byte 0 is 1, followed by the values a tap at angle 0 gives for bytes 3–5.
            assertEquals("[1, 0, 255, 0]", bytes(s, 0, 3, 4, 5));
            bar(tab.findViewById(R.id.blackWiteSelectView), 0.4);
            pause(300);
            assertEquals("[1, 40]", bytes(s, 0, 1));
            if (row == 0) {
                // DREAM_HV4 hides the cool bar.
                assertEquals(View.GONE, tab.findViewById(R.id.coolSelectView).getVisibility());
                bar(tab.findViewById(R.id.WarnSelectView), 0.4);
                pause(300);
                assertEquals("[1, 102, 102]", bytes(s, 0, 7, 8));
            } else {
                bar(tab.findViewById(R.id.coolSelectView), 0.4);
                pause(300);
                assertEquals("[1, 102, 0]", bytes(s, 0, 7, 8));
                bar(tab.findViewById(R.id.WarnSelectView), 0.2);
                pause(300);
                // The warm tap changes only byte 8; bytes 7 and 1 keep the values set before.
                assertEquals("[1, 102, 51, 40]", bytes(s, 0, 7, 8, 1));
            }
        }
    }

    @Test
    public void aBrightnessDroppedByThePendingColourArrivesWithItsRepeat() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_HV5");
        View tab = s.tab(R.string.tab_rgb);
        ring(tab.findViewById(R.id.imageViewPicker), 0);
        // 210 ms after the tap, the colour's next repeat is still pending.
        pause(210);
        // while the colour's 200 ms repeat is pending the bar is dropped, until its own repeat
        bar(tab.findViewById(R.id.blackWiteSelectView), 0.4);
        pause(100);
        // 100 ms after the bar tap, byte 1 still holds 0, while byte 4 keeps the colour's 255.
        assertEquals("[0, 255]", bytes(s, 1, 4));
        pause(200);
        // The bar's 40 arrives with its own repeat.
        assertEquals("[40, 255]", bytes(s, 1, 4));
    }
}
