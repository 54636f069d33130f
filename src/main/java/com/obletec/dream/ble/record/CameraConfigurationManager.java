package com.obletec.dream.ble.record;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * Holds the preview size the opened camera uses.
 */
final class CameraConfigurationManager {

	/**
	 * Null until initFromCameraParameters has run on an opened camera.
	 */
	private Point cameraResolution;

	/**
	 * Reads the preview size from the camera's current parameters.
	 */
	void initFromCameraParameters(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	/**
	 * Null before the first openDriver; after that, the preview size read when the camera was
	 * opened.
	 */
	Point getCameraResolution() {
		return cameraResolution;
	}
}
