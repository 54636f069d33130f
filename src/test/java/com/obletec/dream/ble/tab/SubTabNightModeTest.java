/*
 * Drives the night-mode scene grid of the main tab against a stub BLE light under Robolectric,
 * checking the packets the light recorded and the user scene list saved through SharePersistent.
 * Scenes are added through the dialog behind the last grid tile, then edited and deleted in the
 * scene manager activity. The helpers work together: addScene fills that dialog and runs
 * refuseEmptyName on it first, and tap clicks a tile and advances the main looper 500 ms so
 * delayed sends arrive. item lays the list out at a fixed size so a view holder can be looked up,
 * and titles reads each tile's label through item.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.activity.MainTabActivityMenuTest.*;
import static com.obletec.dream.ble.tab.SubTabCustomTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.bean.SceneBean;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SubTabNightModeTest {

    @Test
    public void scenesAreTappedAddedEditedAndDeleted() throws Exception {
        MainTabActivity main = open("DREAM_RGB", "AA:BB:CC:00:06:31");
        StubBleLight light = host.lights.get(0);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Packet count before the taps; passing it to sent keeps frames from opening the screen
        // out of the expectation.
        int from = light.packets().size();
        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 2);
        // A tap can produce more than one frame, so the nine frames are the three taps' output in
        // tap order and are compared as one list.
        assertEquals(Arrays.asList("7e040401ffffff00ef", "7e040164ffffff00ef",
                "7e040400ffffff00ef", "7e07050302000000ef", "7e07050302000200ef", "7e040164ffffff00ef", "7e07050301000100ef",
                "7e040164ffffff00ef", "7e07050301000100ef"), sent(light, from));

        // Each added scene goes just before the Add tile, which stays last, as the titles check
        // below shows.
        addScene(grid, "Reading", 40, 80);
        addScene(grid, "Relax", 20, 30);
        assertEquals(Arrays.asList("On", "Off", "Night", "Reading", "Relax", "Add"), titles(grid));
        from = light.packets().size();
        // Index 3 is the Reading scene added above; the two bar changes that follow each add
        // frames after the tap's own.
        tap(grid, 3);
        ((SeekBar) main.findViewById(R.id.ct_seek)).setProgress(50);
        ((SeekBar) main.findViewById(R.id.bri_seek)).setProgress(100);
        assertEquals(Arrays.asList("7e07050366004c00ef", "7e0705036600cc00ef", "7e040164ffffff00ef", "7e0705036600cc00ef",
                "7e0705037f00cc00ef", "7e0705037f00fe00ef"), sent(light, from));

        // The main screen is paused while the manager runs and resumed only after the manager
        // finishes, so the grid must refresh on resume.
        main.findViewById(R.id.scene_edit_btn).performClick();
        screen.pause();
        Activity manage = AppHost.startNext(main);
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.manager_rv);
        // The manager lists only user scenes, so index 0 is Reading; the second test confirms
        // this, since one delete out of two leaves one item.
        item(list, 0).findViewById(R.id.edit_scene_iv).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the temperature that addScene stored for Reading.
        assertEquals(40, ((SeekBar) edit.findViewById(R.id.ct_seek)).getProgress());
        SeekBar bri = (SeekBar) edit.findViewById(R.id.bri_seek);
        from = light.packets().size();
        AppHost.idle();
        ControlScreen.bar(bri, 0.5);
        ControlScreen.pause(300);
        assertEquals(50, bri.getProgress());
        assertEquals("the preview and its re-send scale both bars", Arrays.asList("7e07050366007f00ef", "7e07050366007f00ef"),
                sent(light, from));
        // The edit dialog enforces the same non-empty name rule as the add dialog.
        refuseEmptyName(edit);
        ((EditText) edit.findViewById(R.id.scene_name_et)).setText("Read");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the rename, index 1 is Relax.
        item(list, 1).findViewById(R.id.delete_scene_iv).performClick();
        manage.findViewById(R.id.scene_man_back_btn).performClick();
        assertTrue(manage.isFinishing());
        screen.resume();
        AppHost.idle();
        assertEquals(Arrays.asList("On", "Off", "Night", "Read", "Add"), titles(grid));
        @SuppressWarnings("unchecked")
        List<SceneBean> users = (List<SceneBean>) SharePersistent.getObjectValue(main, SubTabNightMode.W_USER_ADD_LIST);
        assertEquals(1, users.size());
        // 102 and 127 match the bar values 40 and 50 on a 0 to 255 scale: 40*255/100 = 102, and
        // 50*255/100 = 127 after truncation.
        assertEquals(102, users.get(0).color);
        assertEquals(127, users.get(0).bri);
    }

    @Test
    public void editsInTheSceneListOutlastLeavingItAndComingBack() throws Exception {
        MainTabActivity main = open("DREAM_RGB", "AA:BB:CC:00:06:32");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        addScene(grid, "Reading", 40, 80);
        addScene(grid, "Relax", 20, 30);
        main.findViewById(R.id.scene_edit_btn).performClick();
        ActivityController<? extends Activity> manage = AppHost.start(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) manage.get().findViewById(R.id.manager_rv);
        item(list, 0).findViewById(R.id.delete_scene_iv).performClick();
        // A full stop and restart of the manager must not bring back the deleted scene.
        manage.pause().stop().restart().start().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining item is Relax, which is renamed to Calm and must be saved under that
        // title.
        item(list, 0).findViewById(R.id.edit_scene_iv).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.scene_name_et)).setText("Calm");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        @SuppressWarnings("unchecked")
        List<SceneBean> users = (List<SceneBean>) SharePersistent.getObjectValue(main, SubTabNightMode.W_USER_ADD_LIST);
        assertEquals(1, users.size());
        assertEquals("Calm", users.get(0).title);
    }

    static void addScene(RecyclerView grid, String name, int ct, int bri) {
        // The last tile is always the Add tile, so the count minus one opens the add dialog.
        tap(grid, grid.getAdapter().getItemCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        refuseEmptyName(dialog);
        ((EditText) dialog.findViewById(R.id.scene_name_et)).setText(name);
        ((SeekBar) dialog.findViewById(R.id.ct_seek)).setProgress(ct);
        ((SeekBar) dialog.findViewById(R.id.bri_seek)).setProgress(bri);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the grid rebind before the next lookup or tap.
        AppHost.idle();
    }

    /**
     * Asserts that a blank name is refused: the positive button leaves the dialog open and shows
     * the toast. The toast is then reset so a later check cannot pass on a stale toast.
     */
    static void refuseEmptyName(AlertDialog dialog) {
        ((EditText) dialog.findViewById(R.id.scene_name_et)).setText("");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("请输入模式名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ShadowToast.reset();
    }

    /** Taps a tile and lets the delayed sends after it go out. */
    static void tap(RecyclerView grid, int position) {
        item(grid, position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static View item(RecyclerView list, int position) {
        // Robolectric does not lay out the RecyclerView by itself, and
        // findViewHolderForAdapterPosition returns null for positions without a bound holder. A
        // fixed 900 by 3000 px layout binds the tiles these tests reach.
        AppHost.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RecyclerView grid) {
        List<String> out = new ArrayList<String>();
        // Looks each position up through item, so every tile is laid out before its label is read.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            out.add(((TextView) item(grid, i).findViewById(R.id.scene_tv)).getText().toString());
        }
        return out;
    }
}
