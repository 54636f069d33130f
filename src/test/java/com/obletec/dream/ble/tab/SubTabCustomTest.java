/*
 * Drives the custom-mode tab and its mode editor activity, using open, reopen, destroy and host
 * from MainTabActivityMenuTest. One test adds, edits, sends and deletes modes, then reopens the
 * screen to check that what remains was persisted through SharePersistent under KEY_CUSTOM_MODE.
 * Another checks that a blank name or too few colours keeps the editor open and that backing out
 * stores nothing. A third seeds a stored mode and checks that a white cell is drawn white. Editor
 * results are handed back to the control screen by hand through receiveResult, as Robolectric does
 * not deliver them itself. The pick, waitForFrame and sent helpers are shared with the disco test.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.activity.MainTabActivityMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.bean.ColorCell;
import com.obletec.dream.ble.bean.CustomModeBean;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SubTabCustomTest {

    @Test
    public void modesAreAddedEditedSentDeletedAndKept() throws Exception {
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:01");
        StubBleLight light = host.lights.get(0);
        AppHost.clickTab(screen, R.string.tab_customs);
        // add() opens the editor from the tab and types the name; the colours, style and speed are
        // then set in that editor.
        Activity mode = add(screen, "Alpha");
        mode.findViewById(R.id.colorBlock3).performLongClick();
        mode.findViewById(R.id.colorBlock5).performClick();
        // Confirms the colour dialog the clicks above left open, at the middle of the bar.
        pick(0.5f);
        mode.findViewById(R.id.radio_jump).performClick();
        ((SeekBar) mode.findViewById(R.id.seekBar_speed)).setProgress(30);
        save(screen, mode);
        // A second mode saved as soon as it is named, with the editor's default colours and
        // settings.
        save(screen, add(screen, "Beta"));
        assertEquals(2, rows(screen).getChildCount());

        // Edit on row 0 opens the editor again, pre-filled with the stored speed 30.
        click(screen, 0, R.id.button_edit);
        mode = AppHost.startNext(screen);
        SeekBar speed = (SeekBar) mode.findViewById(R.id.seekBar_speed);
        assertEquals(30, speed.getProgress());
        speed.setProgress(60);
        save(screen, mode);
        // Saving an edit replaces the entry, so the store still holds two modes.
        assertEquals(2, stored(screen).size());
        assertEquals(60, stored(screen).get(1).getSpeed());
        TextView style = (TextView) rows(screen).getChildAt(1).findViewById(R.id.textView_mode_type);
        assertEquals(screen.getString(R.string.text_jumping), style.getText().toString());

        // Packets so far are skipped, so sent(light, from) lists only what this send produces.
        int from = light.packets().size();
        click(screen, 1, R.id.button_send);
        // Waits for the last frame of the sequence, so the whole list is in before it is compared.
        waitForFrame(light, from, "7e04023cffffff00ef");
        // The exact frames of the send, in order, as lowercase hex.
        assertEquals(Arrays.asList("7e050e0103ffff00ef", "7e071003ff000000ef", "7e07100300ff0000ef",
                "7e07100380808000ef", "7e050f0103ffff00ef", "7e04023cffffff00ef"), sent(light, from));

        click(screen, 0, R.id.button_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button removes that row.
        assertEquals(1, rows(screen).getChildCount());
        screen.finish();
        // The first screen is finished, so anything the new screen shows must come from storage.
        MainTabActivity again = reopen();
        AppHost.clickTab(again, R.string.tab_customs);
        assertEquals(1, rows(again).getChildCount());
        // After row 0 was deleted, the one mode that survives is Alpha.
        assertEquals("Alpha", ((TextView) rows(again).getChildAt(0).findViewById(R.id.textView_mode_name)).getText().toString());
    }

    @Test
    public void anEmptyNameOrOneColourKeepsTheEditorOpenAndBackAddsNothing() throws Exception {
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:02");
        AppHost.clickTab(screen, R.string.tab_customs);
        // A name of a single space.
        Activity mode = add(screen, " ");
        mode.findViewById(R.id.button_save).performClick();
        // Saving with that name is refused: the name field gets an animation and the editor stays.
        assertNotNull(mode.findViewById(R.id.editText_modename).getAnimation());
        ((EditText) mode.findViewById(R.id.editText_modename)).setText("Solo");
        mode.findViewById(R.id.colorBlock2).performLongClick();
        mode.findViewById(R.id.colorBlock3).performLongClick();
        mode.findViewById(R.id.button_save).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With the colours set this way, saving shows the select-two-colours message in a dialog
        // instead of finishing.
        assertEquals(mode.getString(R.string.text_select_two_color), message.getText().toString());
        assertFalse(mode.isFinishing());
        mode.findViewById(R.id.imageButton_back).performClick();
        // Back's result is delivered the same way save() does it, so the screen gets whatever the
        // editor set.
        shadowOf(screen).receiveResult(mode.getIntent(), shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
        assertEquals(0, rows(screen).getChildCount());
        // Nothing was ever written under the key, so the stored value stays null.
        assertNull(stored(screen));
    }

    @Test
    public void aWhiteCellIsShownWhite() throws Exception {
        ArrayList<ColorCell> cells = new ArrayList<ColorCell>(Arrays.asList(new ColorCell("color1", Color.WHITE), new ColorCell("color2", Color.RED)));
        // Stored before the screen opens, so the tab reads this mode when it first builds its
        // rows.
        SharePersistent.setObjectValue(RuntimeEnvironment.getApplication(), CommonConstant.KEY_CUSTOM_MODE,
                new ArrayList<CustomModeBean>(Collections.singletonList(new CustomModeBean("Snow", 0, 5, cells))));
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:03");
        AppHost.clickTab(screen, R.string.tab_customs);
        // The cell view is found by a tag equal to the cell's name, "color1".
        Drawable cell = rows(screen).getChildAt(0).findViewWithTag("color1").getBackground();
        assertTrue(String.valueOf(cell), cell instanceof ShapeDrawable);
        assertEquals(Color.WHITE, ((ShapeDrawable) cell).getPaint().getColor());
    }

    private static ViewGroup rows(Activity screen) {
        // Idles first so any row rebuilding the tab has posted is done before the rows are read.
        AppHost.idle();
        return (ViewGroup) screen.findViewById(R.id.linearLayout_custom_mode);
    }

    private static void click(Activity screen, int row, int button) {
        rows(screen).getChildAt(row).findViewById(button).performClick();
        AppHost.idle();
    }

    private static Activity add(MainTabActivity screen, String name) throws Exception {
        // Each press of the add button starts a new editor activity, picked up by startNext.
        screen.findViewById(R.id.button_add_mode).performClick();
        Activity mode = AppHost.startNext(screen);
        ((EditText) mode.findViewById(R.id.editText_modename)).setText(name);
        return mode;
    }

    /** Saves the mode and hands its result back to the control screen as Android does. */
    private static void save(MainTabActivity screen, Activity mode) {
        mode.findViewById(R.id.button_save).performClick();
        // Asserted here, so a save the editor refused fails at once rather than at a later count.
        assertTrue(mode.isFinishing());
        // The request is the editor's own intent, and its result code and data are passed back
        // unchanged.
        shadowOf(screen).receiveResult(mode.getIntent(), shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
        AppHost.idle();
    }

    /** In the open colour dialog, touches the brightness bar at a fraction of its width and confirms. */
    static void pick(float at) {
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.blackWiteSelectView);
        // Gives the bar a 200 × 40 size so touch coordinates land on it; at 0.5 the touch is at x
        // = 100, y = 20.
        bar.layout(0, 0, 200, 40);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with down time and event time both set to now.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 * at, 20, 0));
        // Confirms the dialog with the picked colour.
        dialog.findViewById(R.id.nifty_button1).performClick();
        AppHost.idle();
    }

    @SuppressWarnings("unchecked")
    private static List<CustomModeBean> stored(Activity activity) {
        return (List<CustomModeBean>) SharePersistent.getObjectValue(activity, CommonConstant.KEY_CUSTOM_MODE);
    }

    /** Waits up to 6 s for the light to get a frame (any, when null) after its first {@code from}. */
    static void waitForFrame(StubBleLight light, int from, String frame) throws InterruptedException {
        // The deadline is 6 s of wall time from the first call.
        long end = System.currentTimeMillis() + 6000;
        // With a null frame, any packet after from ends the wait; otherwise only that exact hex
        // frame does.
        while (frame == null ? sent(light, from).isEmpty() : !sent(light, from).contains(frame)) {
            assertTrue("no frame " + frame, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idles each round so main-thread work that sends packets can run.
            AppHost.idle();
        }
    }

    public static List<String> sent(StubBleLight light, int from) {
        List<String> out = new ArrayList<String>();
        List<byte[]> got = light.packets();
        // Only packets from index from on; a from larger than the count throws
        // IndexOutOfBoundsException.
        for (byte[] p : got.subList(from, got.size())) {
            StringBuilder sb = new StringBuilder();
            for (byte b : p) {
                // Each byte is masked to 0–255 and printed as two lowercase hex digits: 0x7e gives
                // "7e", 0xef gives "ef".
                sb.append(String.format("%02x", b & 0xff));
            }
            out.add(sb.toString());
        }
        return out;
    }
}
