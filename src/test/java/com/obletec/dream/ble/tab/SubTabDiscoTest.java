/*
 * Tests the disco tab with Robolectric's ShadowAudioRecord standing in for the microphone and a
 * stub light collecting frames. Before each test a source provider is installed that hands every
 * AudioRecord samples of the current level; one test replaces it with alternating levels to check
 * how a rise and a fall are lit. Colours are chosen with the shared pick helper, the default box
 * is unticked, and a click on discoviewColor6 or discoviewColor1 starts the run; the frames that
 * follow are checked as hex. A custom shadow makes AudioRecord setup fail, to check that the tab
 * releases the recorder without an uncaught exception on any thread.
 */
package com.obletec.dream.ble.tab;

import static com.obletec.dream.ble.activity.MainTabActivityMenuTest.*;
import static com.obletec.dream.ble.tab.SubTabCustomTest.*;
import static org.junit.Assert.*;

import android.media.AudioRecord;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SubTabDiscoTest {

    /** Amplitude of the samples the microphone gives. */
    private static volatile short level;

    @Before
    public void microphone() {
        // Every AudioRecord the app creates gets a source reading from level.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                        for (int i = offset; i < offset + size; i++) {
                            // Samples alternate between +level and -level, so each sample's
                            // magnitude is level.
                            buffer[i] = (short) (i % 2 == 0 ? level : -level);
                        }
                        // Reports the whole request as filled.
                        return size;
                    }
                };
            }
        });
    }

    @After
    public void close() {
        // Destroys the screen opened by open() after each test.
        destroy();
    }

    @Test
    public void microphoneLevelsDrivePickedColoursOnTheLight() throws Exception {
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:21");
        StubBleLight light = host.lights.get(0);
        AppHost.clickTab(screen, R.string.tab_disco);
        View content = screen.findViewById(R.id.relativeLayout_content);
        level = 10000;
        // Waits for any first frame, from packet 0 on, once the level is high.
        waitForFrame(light, 0, null);
        content.findViewWithTag("discoviewColor1").performLongClick();
        pick(0.5f);
        content.findViewWithTag("discoviewColor2").performLongClick();
        pick(0.25f);
        // The default box starts ticked, as the next test shows; this click unticks it so the
        // picked colours are used.
        content.findViewById(R.id.checkBox_default).performClick();
        content.findViewWithTag("discoviewColor6").performClick();
        // Counted after the run starts, so only frames from the running disco are searched.
        int from = light.packets().size();
        // Both picked colours must reach the light while the level is high.
        waitForFrame(light, from, "7e07050380808000ef");
        waitForFrame(light, from, "7e07050340404000ef");
        level = 0;
        // A fresh mark when the sound goes silent; silence must bring a frame with every channel
        // at 0.
        waitForFrame(light, light.packets().size(), "7e07050300000000ef");
    }

    @Test
    public void runWantsAPickedColourAndTheDefaultBoxUnticked() throws Exception {
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:22");
        AppHost.clickTab(screen, R.string.tab_disco);
        View content = screen.findViewById(R.id.relativeLayout_content);
        content.findViewWithTag("discoviewColor6").performClick();
        // With no colour picked, starting the run only shows this toast.
        assertEquals(screen.getString(R.string.text_select_disco_color), ShadowToast.getTextOfLatestToast());
        content.findViewWithTag("discoviewColor3").performLongClick();
        pick(0.5f);
        View box = content.findViewById(R.id.checkBox_default);
        // No animation on the box before the run is attempted.
        assertNull(box.getAnimation());
        content.findViewWithTag("discoviewColor6").performClick();
        // Trying to run with a colour picked but the default box still ticked animates the box,
        // and the box stays ticked.
        assertNotNull(box.getAnimation());
        assertTrue(((CheckBox) box).isChecked());
    }

    @Test
    public void aRiseFromAboveHalfLevelLightsBrighterNotDarker() throws Exception {
        // levels 60 and 67 by turns (amplitudes 3550 and 4470: 71 and 73 dB); a rise of 7 from 60
        // shows 60 + 7 * 5 = 95, a fall of 7 from 67 shows 67 - 35 = 32, under the bar's 50
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int reads;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // The amplitude alternates per read call, not per sample, so successive reads give
                // the two levels in turn.
                short amplitude = (short) (reads++ % 2 == 0 ? 3550 : 4470);
                for (int i = offset; i < offset + size; i++) {
                    buffer[i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                return size;
            }
        });
        MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:23");
        StubBleLight light = host.lights.get(0);
        AppHost.clickTab(screen, R.string.tab_disco);
        View content = screen.findViewById(R.id.relativeLayout_content);
        content.findViewWithTag("discoviewColor1").performLongClick();
        pick(0.5f);
        // Unticks the default box so the picked grey is used.
        content.findViewById(R.id.checkBox_default).performClick();
        content.findViewWithTag("discoviewColor1").performClick();
        // grey 128 at 95 %
        waitForFrame(light, light.packets().size(), "7e07050379797900ef");
    }

    /** A microphone the app may not open (as without the record permission): it fails to initialize. */
    @Implements(AudioRecord.class)
    public static class UnusableMicrophone {
        /**
         * Volatile because native_release may run on a thread other than the test's, which polls
         * this flag.
         */
        static volatile boolean released;

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // Returns a fixed positive size, so the recorder gets as far as native_setup.
            return 3584;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] rate, int channelMask, int indexMask, int format,
                                   int size, int[] session, Parcel source, long nativeRecord, int history, int halFlags) {
            // Setup reports ERROR, so the recorder is left uninitialized.
            return AudioRecord.ERROR;
        }

        @Implementation
        protected void native_release() {
            // Records that the app released the recorder.
            released = true;
        }
    }

    @Test
    @Config(shadows = UnusableMicrophone.class)
    public void aMicrophoneThatCannotOpenIsReleasedWithoutACrash() throws Exception {
        final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on any thread without its own handler is stored instead of ending
        // the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            MainTabActivity screen = open("DREAM_RGB", "AA:BB:CC:00:06:24");
            // Reset after open(), since the static flag can still hold a value from an earlier
            // test.
            UnusableMicrophone.released = false;
            AppHost.clickTab(screen, R.string.tab_disco);
            // Polls for up to 100 × 20 ms = 2 s, stopping early on a crash or on release.
            for (int i = 0; i < 100 && crash.get() == null && !UnusableMicrophone.released; i++) {
                Thread.sleep(20);
            }
            assertNull(crash.get());
            assertTrue(UnusableMicrophone.released);
        } finally {
            // Restores the previous handler, so other tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
