/*
 * Draws a microphone bitmap centred in the view and a stroked ring around it whose radius follows
 * a 0 to 100 percent. redrawCircle sets that percent along with the ring colour and stroke width,
 * then requests a redraw.
 */
package com.obletec.dream.ble.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.utils.DrawTool;

/**
 * 话筒view
 */
public class CircleImage extends ImageView {

	private Context context;
	private Bitmap discobmp;
	private int w, h, kx, ky;

	private Paint paint;
	private Paint paintCircle;
	private int radius;// 当前比例
	private int radiusPre = 0;// 比例
	private int margin = 10;
	private int circleWidth = 5;

	private int color = Color.WHITE;
	private int threshold;

	public CircleImage(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CircleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		w = this.getWidth();
		h = this.getHeight();

		// Decoded and scaled by 0.5 once; its size is cached in kx and ky for later frames.
		if (discobmp == null) {
			discobmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.microphone);
			discobmp = DrawTool.scale(discobmp, 0.5f);
			kx = discobmp.getWidth();
			ky = discobmp.getHeight();
		}

		canvas.drawBitmap(discobmp, w / 2 - kx / 2, h / 2 - ky / 2, paint);

		// The ring spans from just outside the bitmap at 0 percent to half the smaller side minus
		// the stroke at 100. With a 200x200 view, a 60-pixel bitmap, margin 10 and stroke 5, minH
		// is 40, and 50 percent gives 40 + 50*55/100 = 67.
		int minH = Math.max(kx, ky) / 2 + margin;
		int minW = Math.min(w, h);

		int r = minH + radius * (minW / 2 - minH - circleWidth) / 100;

		if (r > w / 2) {
			r = w / 2;
		}
		// At zero percent the radius is 0 rather than the bitmap edge.
		if (radius == 0) {

			canvas.drawCircle(w / 2, h / 2, 0, paintCircle);
		} else {

			canvas.drawCircle(w / 2, h / 2, r, paintCircle);
		}
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		paintCircle = new Paint();
		paintCircle.setColor(color);
		paintCircle.setStyle(Style.STROKE);
		paintCircle.setStrokeWidth(5);
		this.setDrawingCacheEnabled(true);
	}

	public void setThresholdValue(int thresholdValue) {
		if (thresholdValue >= 0) {
			// Stored as 100 minus the value; negative values are ignored.
			threshold = 100 - thresholdValue;
		}
	}

	public void redrawCircle(int percent, int color, int size) {

		radius = percent;

		this.color = color;
		paintCircle.setColor(color);
		// A negative size falls back to the default width of 5.
		if (size < 0) {
			paintCircle.setStrokeWidth(5);
			this.circleWidth = 5;
		} else {
			paintCircle.setStrokeWidth(size);
			this.circleWidth = size;
		}

		invalidate();
	}
}
