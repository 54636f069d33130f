package com.obletec.dream.ble.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class DrawTool {

	/**
	 * The bitmap scaled by the same factor in both directions.
	 */
	public static Bitmap scale(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtering smooths the result. The output is about width × scale by height × scale
		// pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The bitmap stretched to width x height pixels.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The largest centred circle of the bitmap; the corners are transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first; SRC_IN then keeps the bitmap only where the circle is opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The negative offsets centre the crop. A 300×200 bitmap gives size 200 and is drawn 50 px
		// to the left.
		canvas.drawBitmap(bitmap, -(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f, paint);
		return output;
	}
}
