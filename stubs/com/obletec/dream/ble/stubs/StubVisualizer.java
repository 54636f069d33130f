package com.obletec.dream.ble.stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's audio capture (test side only, not app code): Robolectric's Visualizer answers no
 * capture size range; this one gives the range a device's Visualizer gives (128 to 1024 bytes)
 * and keeps the Visualizer the app last set a capture listener on, so the host can feed it
 * sound (setSource, triggerDataCapture). Registered in robolectric.properties.
 */
@Implements(Visualizer.class)
public class StubVisualizer extends ShadowVisualizer {

    private static StubVisualizer latest;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        latest = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    /** The Visualizer the app captures with, or null before it set a listener. */
    public static StubVisualizer latest() {
        return latest;
    }

    @Resetter
    public static void reset() {
        latest = null;
    }
}
