package com.obletec.dream.ble.record;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera for the camera tab: opens it on a surface, runs the preview and hands single
 * preview frames and focus results to a handler.
 */
public final class CameraManager {

	/** The camera tab asks for focus again on every focus message, so each comes this late. */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	/**
	 * One instance per process. Later init calls keep the first instance.
	 */
	private static CameraManager cameraManager;

	private final CameraConfigurationManager configManager;
	private final PreviewCallback previewCallback;
	private Camera camera;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	/**
	 * Null until init has run.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
		configManager = new CameraConfigurationManager();
		// Frames are asked for one at a time with setOneShotPreviewCallback.
		previewCallback = new PreviewCallback(configManager, true);
	}

	/**
	 * Opens the back camera and shows its preview on the holder's surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A call while the camera is already open changes nothing, not even the surface.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open() answers null on a device without a back camera.
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// The preview size is read once per open, after the surface is set.
			configManager.initFromCameraParameters(camera);
		}
	}

	/**
	 * The next openDriver opens the camera again and reads its preview size anew.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops the frame handler, so no frame message arrives afterwards.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to PreviewCallback, which posts its centre colour to handler
	 * as message what.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			// The handler is set before the callback is armed, so the frame cannot reach the
			// previous target.
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Posts what to handler AUTOFOCUS_INTERVAL_MS after the camera has finished focusing.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		// Like the other preview calls, this does nothing unless the preview is running.
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Posted whether focusing succeeded or not, so the tab's focus loop keeps
					// going.
					handler.sendEmptyMessageDelayed(what, AUTOFOCUS_INTERVAL_MS);
				}
			});
		}
	}

	public void cancelAutoFocus() {
		if (camera != null && previewing) {
			camera.cancelAutoFocus();
		}
	}
}
