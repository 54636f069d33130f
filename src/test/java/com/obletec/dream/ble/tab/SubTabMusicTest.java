/*
 * Tests the music tab with a fake media provider, Robolectric's media players and a stub
 * Visualizer. Setup registers Songs under the "media" authority, gives ShadowMediaPlayer a
 * duration for each song path, collects the shadow of every player the app creates, then opens a
 * light's control screen on the music tab. Songs are chosen through the library activity, which
 * runForResult starts, drives and returns a result from by hand. Tests check play order and
 * wrapping, titles, pause and resume, and colour frames scaled by sound level and style. Others
 * cover edited and default colours, the guard when no songs are chosen, and the colour thread
 * ending with the screen.
 */
package com.obletec.dream.ble.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivityMenuTest;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.stubs.StubVisualizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SubTabMusicTest {

    /** The device's audio, as MediaStore lists it: path, title, artist, album, duration. */
    static final String[][] SONGS = {{"/sdcard/a.mp3", "Alpha", "Ann", "First", "180000"},
            {"/sdcard/b.mp3", "Beta", null, "Second", "120000"}, {"/sdcard/c.mp3", "Gamma", "Cid", "Third", "60000"}};

    /** The host's media provider: answers a query for the audio files with SONGS. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column names a query may ask for, in the order of each SONGS row.
            List<String> columns = Arrays.asList("_data", "title", "artist", "album", "duration");
            // Columns come out in the order of the requested projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] song : SONGS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each requested column is looked up by name; a name outside these five gives
                    // index -1 and throws.
                    row[i] = song[columns.indexOf(projection[i])];
                }
                cursor.addRow(row);
            }
            // Selection, arguments and sort order are ignored, so every query returns all three
            // songs in SONGS order.
            return cursor;
        }

        /**
         * The write and type operations are left as no-ops returning null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private StubBleLight light;
    private Activity screen;

    @Before
    public void openMusicTab() throws Exception {
        // "media" is the authority MediaStore uses, so the app's audio queries reach Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        for (String[] song : SONGS) {
            // Each path's duration comes from the fifth column, with a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[0]), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[4]), 0));
        }
        // player() takes the last shadow this listener collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppHost host = new AppHost("DREAM_RGB", "AA:BB:CC:00:00:01");
        light = host.lights.get(0);
        Activity launcher = host.startLauncher();
        host.tapLight(0);
        screen = AppHost.startNext(launcher);
        AppHost.clickTab(screen, R.string.tab_music);
    }

    @After
    public void leave() {
        // switching tab stops the tab's progress threads; finishing ends its sender
        AppHost.clickTab(screen, R.string.tab_rgb);
        screen.finish();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Runs the activity the tab started for a result; the user acts in it; its result goes back. */
    private Activity runForResult(Action user) throws Exception {
        // Peeked before starting, so the same request intent goes back with the result.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity started = AppHost.startNext(screen);
        user.on(started);
        AppHost.idle();
        // The user's action must have finished the started activity.
        assertTrue(started.isFinishing());
        // The started activity's result code and data go back to the screen as Android would
        // deliver them.
        shadowOf(screen).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        AppHost.idle();
        return started;
    }

    interface Action {
        void on(Activity activity) throws Exception;
    }

    private void chooseSongs(final int... positions) throws Exception {
        click(R.id.buttonMusicLib);
        runForResult(lib -> {
            ListView list = (ListView) lib.findViewById(R.id.listView_music);
            for (int position : positions) {
                // Each listed position is clicked in turn before confirming.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
            lib.findViewById(R.id.button_confirm).performClick();
        });
    }

    private ShadowMediaPlayer player() {
        // Throws if the app has created no player yet.
        return players.get(players.size() - 1);
    }

    /** The title of the song the player plays, or "-" while it is not playing. */
    private String playing() {
        for (String[] song : SONGS) {
            // isReallyPlaying is false while paused, so a paused song counts as not playing.
            if (player().isReallyPlaying() && player().getDataSource().equals(DataSource.toDataSource(song[0]))) {
                return song[1];
            }
        }
        return "-";
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.textViewAutoAjust)).getText().toString();
    }

    @Test
    public void choosingSongsPlaysTheFirstAndShowsItsTitle() throws Exception {
        chooseSongs(0, 2);

        assertEquals("Alpha", playing());
        // The title reads <<title>> artist - album.
        assertEquals("<<Alpha>> Ann - First", title());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        chooseSongs(0, 1, 2);
        List<String> heard = new ArrayList<String>();
        // From Alpha: next gives Beta, Gamma, then wraps to Alpha; previous wraps back to Gamma,
        // then Beta.
        for (int button : new int[]{R.id.imageViewNext, R.id.imageViewNext, R.id.imageViewNext, R.id.imageViewPre, R.id.imageViewPre}) {
            click(button);
            // Beta has a null artist and is shown only by its title.
            heard.add(playing() + "|" + title());
        }
        // a song that ends goes on to the next
        player().invokeCompletionListener();
        heard.add(playing());
        assertEquals(Arrays.asList("Beta|Beta", "Gamma|<<Gamma>> Cid - Third", "Alpha|<<Alpha>> Ann - First",
                "Gamma|<<Gamma>> Cid - Third", "Beta|Beta", "Gamma"), heard);
    }

    @Test
    public void playPausesAndResumesTheSameSong() throws Exception {
        chooseSongs(0, 1);
        click(R.id.imageViewPlay);
        // The first press pauses.
        assertEquals("-", playing());
        click(R.id.imageViewPlay);
        assertEquals("Alpha", playing());
    }

    /** The sound the host's Visualizer hears: every sample at amplitude. */
    private void hear(final int amplitude) {
        StubVisualizer.latest().setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every waveform byte is set to the amplitude; 0 is returned as the status.
                Arrays.fill(waveform, (byte) amplitude);
                return 0;
            }
        });
        // Pushes one capture to the listener the app set on the Visualizer.
        StubVisualizer.latest().triggerDataCapture();
    }

    /**
     * Waits for a colour frame, received after packet number mark, whose channels are each 0 or
     * value and not all 0; returns its channels.
     */
    private int[] awaitColour(int mark, int value) throws InterruptedException {
        List<byte[]> got = light.packets();
        // Up to 100 rounds 50 ms apart, about 5 s; the sleep runs in the loop's update step.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            AppHost.idle();
            got = light.packets();
            for (byte[] p : got.subList(mark, got.size())) {
                int[] rgb = {p[4] & 0xff, p[5] & 0xff, p[6] & 0xff};
                int max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
                // Each channel must be 0 or value, with at least one equal to value: for 140,
                // (140, 0, 140) passes and (140, 70, 0) does not.
                if (p.length == 9 && p[1] == 7 && p[3] == 3 && max == value && (rgb[0] % value | rgb[1] % value | rgb[2] % value) == 0) {
                    return rgb;
                }
            }
        }
        // The message gives the size of the last packet list read.
        throw new AssertionError("no colour at " + value + " in " + got.size() + " packets");
    }

    @Test
    public void levelsReachTheLightScaledByLevelAndStyle() throws Exception {
        chooseSongs(0, 1);
        // amplitude 20: level 55; 60: level 88 (the average magnitude in percent of 127, + 40)
        hear(20);
        click(R.id.radio1); // Normal: the level as it is
        // Each expected value is the level as a percent of 255, rounded down: 55 gives 140 and 88
        // gives 224.
        awaitColour(light.packets().size(), 140);
        hear(60);
        awaitColour(light.packets().size(), 224);
        hear(20);
        click(R.id.radio2); // Jazz: 10 less
        // Jazz gives 55 - 10 = 45, and 45 % of 255 rounded down is 114.
        awaitColour(light.packets().size(), 114);
        click(R.id.radio3); // Classical: 15 less
        // Classical gives 40, and 40 % of 255 rounded down is 102.
        awaitColour(light.packets().size(), 102);
        click(R.id.radio0); // Rock: 3 less, mirrored around the last Rock level (0 at first, then 52)
        // Rock gives 52 here, and 52 % of 255 rounded down is 132.
        awaitColour(light.packets().size(), 132);
    }

    @Test
    public void editedColoursAreUsedAndDefaultColoursBringTheBuiltInOnesBack() throws Exception {
        chooseSongs(0);
        hear(20);
        click(R.id.radio1);
        click(R.id.textViewEdit);
        // Marked before the editor opens, so the preview frames it sends are searched.
        final int mark = light.packets().size();
        runForResult(edit -> {
            edit.findViewById(R.id.button_add_color).performClick();
            AppHost.idle();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            View bar = dialog.findViewById(R.id.blackWiteSelectView);
            // Sizes the bar so the touch at x = 100 is its middle.
            bar.layout(0, 0, 200, 40);
            // the middle of the bar from black to white: grey 128, previewed on the light
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 20, 0));
            // Lets the preview frame be sent before polling for it.
            SystemClock.sleep(60);
            AppHost.idle();
            assertEquals("[128, 128, 128]", Arrays.toString(awaitColour(mark, 128)));
            dialog.findViewById(R.id.nifty_button1).performClick();
            // Confirming adds one swatch to the editor's list.
            assertEquals(1, ((ViewGroup) edit.findViewById(R.id.linearLayout_colors)).getChildCount());
            edit.findViewById(R.id.button_confirm).performClick();
        });
        assertEquals("Alpha", playing());
        // The edited grey is scaled by the same level: 55 % of 128 rounded down is 70.
        assertEquals("[70, 70, 70]", Arrays.toString(awaitColour(light.packets().size(), 70)));

        click(R.id.textViewEdit);
        runForResult(edit -> {
            // the grey shows; a tap removes it
            ViewGroup swatches = (ViewGroup) edit.findViewById(R.id.linearLayout_colors);
            swatches.getChildAt(0).performClick();
            assertEquals(0, swatches.getChildCount());
            // Ticks the default-colours box.
            edit.findViewById(R.id.checkBox_default_color).performClick();
            edit.findViewById(R.id.button_confirm).performClick();
        });
        int[] builtIn = awaitColour(light.packets().size(), 140);
        // Every channel is 0 or 140, and they do not sum to 420, so at least one is 0; the colour
        // is not the grey sent at full level.
        assertNotEquals(builtIn[0] + builtIn[1] + builtIn[2], 3 * 140);
    }

    @Test
    public void withNoSongsChosenPlayOnlySaysChooseList() throws Exception {
        click(R.id.buttonMusicLib);
        // Confirming with nothing chosen cancels the library.
        Activity lib = runForResult(l -> l.findViewById(R.id.button_confirm).performClick());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lib).getResultCode());
        int sent = light.packets().size();
        for (int button : new int[]{R.id.imageViewPlay, R.id.imageViewNext, R.id.imageViewPre}) {
            // Reset so each button's toast is read fresh.
            ShadowToast.reset();
            click(button);
            assertEquals(screen.getString(R.string.chose_list), ShadowToast.getTextOfLatestToast());
        }
        // No player was created and no packet was sent.
        assertTrue(players.isEmpty());
        assertEquals(sent, light.packets().size());
    }

    /** The threads alive now that run the music tab's colour picker (SubTabMusic.MyThread). */
    private static Set<Thread> colourThreads() {
        Set<Thread> found = new HashSet<Thread>();
        // A thread counts when any frame of its current stack belongs to MyThread's class.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(SubTabMusic.MyThread.class.getName())) {
                    found.add(thread.getKey());
                }
            }
        }
        return found;
    }

    @Test
    public void closingTheScreenEndsTheTabsColourThread() throws Exception {
        // Threads already running, such as the one from setup's screen, are excluded.
        Set<Thread> before = colourThreads();
        // A second screen, opened for another light on the music tab.
        AppHost.clickTab(MainTabActivityMenuTest.open("DREAM_RGB", "AA:BB:CC:00:00:02"), R.string.tab_music);
        Set<Thread> started = colourThreads();
        // Waits up to 2 s for the count to grow.
        for (int i = 0; i < 100 && started.size() == before.size(); i++, Thread.sleep(20)) {
            started = colourThreads();
        }
        started.removeAll(before);
        // Opening the tab starts exactly one new colour thread.
        assertEquals(1, started.size());
        // Destroys the screen open() created.
        MainTabActivityMenuTest.destroy();
        Thread colours = started.iterator().next();
        // Waits up to 2 s for the thread to end.
        colours.join(2000);
        assertFalse("the colour thread runs on after the screen was destroyed", colours.isAlive());
    }
}
