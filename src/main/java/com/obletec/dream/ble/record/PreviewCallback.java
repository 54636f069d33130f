/*
 * Turns camera preview frames into the color of each frame's center pixel and posts that color to
 * a handler. Once setHandler has supplied a handler, onPreviewFrame starts a background
 * CaptureTask for each frame. Frames that arrive while an earlier task is still running are
 * dropped. The task decodes the raw frame to a bitmap and sends the pixel as the message object
 * under the configured message code.
 */
package com.obletec.dream.ble.record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

/**
 * 该类的作用就是发送预览数据
 */
final class PreviewCallback implements Camera.PreviewCallback {
	private static final String TAG = PreviewCallback.class.getSimpleName();

	private final CameraConfigurationManager configManager;

	PreviewCallback(CameraConfigurationManager configManager,
			boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	private Handler previewHandler;
	private int previewMessage;

	// 是否只需要回调一次
	private final boolean useOneShotPreviewCallback;

	/**
	 * Until this is called, previewHandler is null and frames start no task. The task checks it
	 * again before sending.
	 */
	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		configManager.getCameraResolution();

		if (!useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}

		Camera.Parameters parameters = camera.getParameters();

		if (previewHandler != null) {
			// 上一帧仍在处理时跳过本帧
			if (captureTask != null) {
				switch (captureTask.getStatus()) {
				case RUNNING:
					return;
				case PENDING:
					captureTask.cancel(false);
					break;
				default:
					break;
				}
			}
			captureTask = new CaptureTask(data, parameters.getPreviewSize(),
					parameters.getPreviewFormat());
			captureTask.execute((Void) null);
		}
	}

	/**
	 * 取预览帧中心点的颜色并发送给handler
	 */
	private class CaptureTask extends AsyncTask<Void, Void, Void> {
		private byte[] mData;
		private Camera.Size mSize;
		private int preFormat;

		CaptureTask(byte[] data, Camera.Size s, int format) {
			mData = data;
			mSize = s;
			this.preFormat = format;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int width = mSize.width;
			int height = mSize.height;

			YuvImage yuv = new YuvImage(mData, preFormat, width, height,
					null);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole frame is compressed to JPEG at quality 50 and decoded back just to read
			// one ARGB pixel.
			yuv.compressToJpeg(new Rect(0, 0, width, height), 50, out);

			byte[] bytes = out.toByteArray();
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);

			// For example, a 640x480 preview samples the point (320, 240).
			int x = width / 2;
			int y = height / 2;
			int pixel = bitmap.getPixel(x, y);
			
			if (previewHandler != null) {
				// arg1 and arg2 are unused zeros, and the int pixel is boxed to Integer as the
				// message object.
				Message message = previewHandler.obtainMessage(
						previewMessage, 0, 0, pixel);
				message.sendToTarget();
			}
			return null;
		}
	}

	private CaptureTask captureTask;
}
