/*
 * Drives the RGB tab of a DREAM_RGB ControlScreen: the colour ring, the brightness bar and the
 * colour slots that a long press fills. Each check reads only the frames sent after s.mark(), and
 * rgb and brightness build the expected frames with ControlScreen.frame. The tests cover
 * throttling of the ring, a floor of 1 on brightness, slots that survive leaving and reopening,
 * and empty slots that send nothing but a toast. The last test drags slowly on the picker's inner
 * wheel and counts the steps reported to its scroll listener.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.tab.ControlScreen.bar;
import static com.obletec.dream.ble.tab.ControlScreen.frame;
import static com.obletec.dream.ble.tab.ControlScreen.ring;
import static com.obletec.dream.ble.tab.ControlScreen.pause;
import static com.obletec.dream.ble.tab.ControlScreen.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.RgbColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubTabRgbTest {

    /**
     * Red, green and blue sit at indexes 4, 5 and 6 of the frame, which later tests read directly.
     */
    private static byte[] rgb(int color) {
        return frame(0x7e, 7, 5, 3, Color.red(color), Color.green(color), Color.blue(color), 0, 0xef);
    }

    private static byte[] brightness(int b) {
        return frame(0x7e, 4, 1, b, 0xff, 0xff, 0xff, 0, 0xef);
    }

    /**
     * Each label carries its own prefix, so the result reads like "R:255 G:0 B:n".
     */
    private static String rgbText(View tab) {
        return ((TextView) tab.findViewById(R.id.textViewR)).getText() + " " + ((TextView) tab.findViewById(R.id.textViewG)).getText()
                + " " + ((TextView) tab.findViewById(R.id.textViewB)).getText();
    }

    @Test
    public void wheelBarAndColourSlotsReachTheLight() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_rgb);
        s.mark();
        // Ring angle 0 must give red 255 and green 0. Blue is not fixed but taken from frame index
        // 6, and the label must show that same value.
        ring(tab.findViewById(R.id.imageViewPicker), 0);
        pause(300);
        assertEquals(1, s.sent().size());
        byte[] red = s.last();
        assertArrayEquals(frame(0x7e, 7, 5, 3, 255, 0, red[6], 0, 0xef), red);
        assertEquals("R:255 G:0 B:" + red[6], rgbText(tab));

        s.mark();
        // Half the bar's width maps to brightness 50.
        bar(tab.findViewById(R.id.blackWiteSelectView), 0.5);
        pause(300);
        // press and release each send now and again 200 ms later
        assertEquals(4, s.sent().size());
        for (byte[] p : s.sent()) {
            assertArrayEquals(brightness(50), p);
        }

        // A long press opens the picker dialog; choosing a colour sends it at once, so the last
        // frame is the preview to compare after saving.
        tab.findViewWithTag("viewColor1").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pause(20);
        ring(dialog.findViewById(R.id.MyColorPickerImageView4RGB01), 120);
        pause(100);
        byte[] picked = s.last();
        dialog.findViewById(R.id.nifty_button1).performClick();
        assertFalse(dialog.isShowing());

        s.screen.findViewById(R.id.imageButton_back).performClick();
        // Reopening the screen rebuilds the tab, so the slot's colour must come from storage.
        // Angle 120 gives full green.
        s.open(0);
        tab = s.tab(R.string.tab_rgb);
        ColorTextView slot = (ColorTextView) tab.findViewWithTag("viewColor1");
        assertEquals(255, Color.green(slot.getColor()));
        assertArrayEquals(rgb(slot.getColor()), picked);
        s.mark();
        // A short tap on a filled slot sends exactly the frame previewed in the dialog.
        slot.performClick();
        pause(100);
        assertEquals(1, s.sent().size());
        assertArrayEquals(picked, s.last());

        s.mark();
        // Slot 2 was never filled, so tapping it shows the select-colour toast and sends nothing.
        tab.findViewWithTag("viewColor2").performClick();
        pause(300);
        assertEquals(s.screen.getString(R.string.text_select_color), ShadowToast.getTextOfLatestToast());
        assertEquals(0, s.sent().size());
    }

    @Test
    public void wheelSendsOncePer50msWithTheLatestColourAndTheBarNeverSendsZero() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_rgb);
        View picker = tab.findViewById(R.id.imageViewPicker);
        s.mark();
        // Two ring touches 10 ms apart yield one frame, and it carries the later colour: index 5
        // is green, and -1 is 255 as a Java byte.
        ring(picker, 0);
        pause(10);
        ring(picker, 120);
        pause(300);
        assertEquals(1, s.sent().size());
        assertEquals(-1, s.last()[5]);

        s.mark();
        // Dragging the bar to 0 still sends brightness 1, four times, as with any press and
        // release.
        bar(tab.findViewById(R.id.blackWiteSelectView), 0);
        pause(300);
        assertEquals(4, s.sent().size());
        assertArrayEquals(brightness(1), s.last());
    }

    @Test
    public void okWithoutAPickEmptiesASlotForGood() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_rgb);
        // First a colour is picked and saved, then the dialog is reopened and OK is pressed
        // without a pick, which must empty the slot.
        for (boolean pick : new boolean[]{true, false}) {
            tab.findViewWithTag("viewColor3").performLongClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            pause(20);
            if (pick) {
                ring(dialog.findViewById(R.id.MyColorPickerImageView4RGB01), 0);
                pause(100);
            }
            dialog.findViewById(R.id.nifty_button1).performClick();
        }
        s.open(0);
        tab = s.tab(R.string.tab_rgb);
        ColorTextView slot = (ColorTextView) tab.findViewWithTag("viewColor3");
        // -1 is also the int value of Color.WHITE; the next test shows that a slot saved as white
        // still sends, so the empty state is not just this colour.
        assertEquals(-1, slot.getColor());
        assertEquals(s.screen.getString(R.string.text_diy_rgb), slot.getText().toString());
        s.mark();
        slot.performClick();
        pause(300);
        assertEquals(s.screen.getString(R.string.text_select_color), ShadowToast.getTextOfLatestToast());
        assertTrue(s.sent().isEmpty());
    }

    @Test
    public void aWhiteSlotIsKeptAndSent() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        View tab = s.tab(R.string.tab_rgb);
        tab.findViewWithTag("viewColor4").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pause(20);
        // the dialog's bar runs from black to white
        bar(dialog.findViewById(R.id.blackWiteSelectView), 1);
        pause(100);
        dialog.findViewById(R.id.nifty_button1).performClick();
        s.open(0);
        tab = s.tab(R.string.tab_rgb);
        s.mark();
        tab.findViewWithTag("viewColor4").performClick();
        pause(100);
        assertEquals(1, s.sent().size());
        assertArrayEquals(rgb(Color.WHITE), s.last());
    }

    @Test
    public void aSlowDragOnTheInnerWheelStepsOncePerStep() throws Exception {
        ControlScreen s = new ControlScreen("DREAM_RGB");
        RgbColorPicker picker = (RgbColorPicker) s.tab(R.string.tab_rgb).findViewById(R.id.imageViewPicker);
        // -1 means the listener was never called.
        final int[] value = {-1};
        picker.setOnScrollListener(v -> value[0] = v);
        // drawn, as on a screen, before the touch
        picker.getDrawingCache();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f + 20;
        // one step is a fifteenth of the inner wheel's diameter, about 0.08 of the ring's radius
        float step = (Math.min(picker.getWidth(), picker.getHeight()) / 2 - 46) * 0.08f;
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        // The first move covers one and a half steps, then three one-pixel moves follow. The
        // result must be exactly one step, with no extra steps from the leftover half step or the
        // small moves.
        touch(picker, MotionEvent.ACTION_MOVE, x, y - step * 1.5f);
        for (int i = 1; i <= 3; i++) {
            touch(picker, MotionEvent.ACTION_MOVE, x, y - step * 1.5f - i);
        }
        touch(picker, MotionEvent.ACTION_UP, x, y - step * 1.5f - 3);
        assertEquals(1, value[0]);
    }
}
