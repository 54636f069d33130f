package com.obletec.dream.ble.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.io.OutputStream;

/**
 * The phone's camera in the Robolectric host (test side only, not app code). Robolectric's camera
 * keeps the preview callback but makes no frames; this one, while previewing, turns a scene of one
 * colour into an NV21 preview frame of the preview size and hands it to the app's callback; a
 * one-shot callback gets one frame, as on a device. {@link Jpeg} is the platform's JPEG encoder of
 * such frames, which Robolectric lacks (its YuvImage.compressToJpeg writes nothing).
 * Both are registered in robolectric.properties.
 */
@Implements(Camera.class)
public class StubCamera extends ShadowCamera {

    private static StubCamera latest;
    private boolean oneShot;
    private boolean waiting;

    /** The camera whose preview started last, or null. */
    public static StubCamera latest() {
        return latest;
    }

    @Resetter
    public static void reset() {
        latest = null;
    }

    @Implementation
    @Override
    protected void startPreview() {
        latest = this;
        super.startPreview();
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        oneShot = true;
        waiting = callback != null;
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        oneShot = false;
        waiting = callback != null;
    }

    /** True while the app has a preview callback waiting for a frame. */
    public boolean wantsFrame() {
        return waiting;
    }

    /** The camera looks at a scene of one colour: a preview frame of it goes to the callback. */
    public void show(int color) {
        // Frames come only when show is called, unlike a device camera, which delivers one for
        // every preview frame while a callback is set.
        if (!isPreviewing() || isReleased()) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        byte[] frame = new byte[pixels * 3 / 2];
        // full-range YCbCr (JFIF): the Y plane, then V and U interleaved for each 2x2 block
        java.util.Arrays.fill(frame, 0, pixels, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        for (int i = pixels; i < frame.length; i += 2) {
            frame[i] = (byte) Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
            frame[i + 1] = (byte) Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
        }
        invokePreviewCallback(frame);
        if (oneShot) {
            setPreviewCallback(null);
        }
    }

    /** Encodes an NV21 frame as JPEG, as the platform's encoder does. */
    @Implements(YuvImage.class)
    public static class Jpeg {

        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                int[] strides, int quality, OutputStream stream, byte[] storage) {
            // Any format but NV21 gives false here. The platform's YuvImage also encodes YUY2.
            if (format != ImageFormat.NV21) {
                return false;
            }
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    int uv = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
                    int v = (yuv[uv] & 0xff) - 128;
                    int u = (yuv[uv + 1] & 0xff) - 128;
                    argb[y * width + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344136 * u - 0.714136 * v),
                            clamp(luma + 1.772 * u));
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
