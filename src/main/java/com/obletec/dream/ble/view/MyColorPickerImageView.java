package com.obletec.dream.ble.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A hue ring drawn in code. A touch on the ring moves the marker there and reports the colour
 * under the finger with its angle in degrees, clockwise from the right (3 o'clock), 0..360.
 */
public class MyColorPickerImageView extends AppCompatImageView {

    /**
     * Red repeats at the end so the sweep closes without a seam at 0/360. The six hues sit 60
     * degrees apart, matching HSV hue.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Inner radius as a fraction of the outer one; the centre inside it is not part of the wheel.
    private float innerCircle = 0;
    // Marker position, in degrees
    private float markerAngle = 0;
    private OnTouchPixListener onTouchPixListener;

    public MyColorPickerImageView(Context context) {
        this(context, null);
    }

    public MyColorPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // This is the largest circle that fits the view.
        float r = Math.min(cx, cy);
        if (r <= 0) {
            return;
        }
        // The ring is one stroke whose width is the band between the inner and outer radius.
        float band = r * (1 - innerCircle);
        // Example: r 100 and innerCircle 0.6 give band 40 and mid 80, so the stroke covers radii
        // 60..100.
        float mid = r - band / 2;
        // SweepGradient starts at 3 o'clock and runs clockwise on screen, the same zero and
        // direction as markerAngle.
        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        ringPaint.setStrokeWidth(band);
        canvas.drawCircle(cx, cy, mid, ringPaint);
        double rad = Math.toRadians(markerAngle);
        // The marker is at least 6 px across, so it stays visible on a thin ring.
        canvas.drawCircle((float) (cx + mid * Math.cos(rad)), (float) (cy + mid * Math.sin(rad)),
                Math.max(band / 4, 6), markerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        double d = Math.hypot(dx, dy);
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Touches beyond the outer edge or inside the centre hole change nothing, but the event is
        // still consumed by returning true.
        if (d <= r && d >= r * innerCircle) {
            // Screen y grows downward, so atan2 gives the angle clockwise, as the gradient runs.
            float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
            // atan2 returns -180..180. Adding 360 maps, for example, -90 (straight up) to 270.
            if (degrees < 0) {
                degrees += 360;
            }
            markerAngle = degrees;
            invalidate();
            if (onTouchPixListener != null) {
                // The ring's colour at an angle is the hue of that angle.
                onTouchPixListener.onColorSelect(Color.HSVToColor(new float[]{degrees, 1, 1}), degrees);
            }
        }
        return true;
    }

    /**
     * @param innerCircle radius of the centre left out, as a fraction of the wheel's radius
     */
    public void setInnerCircle(float innerCircle) {
        this.innerCircle = innerCircle;
        invalidate();
    }

    /**
     * Puts the marker offset degrees round the ring, without reporting a colour.
     */
    public void moveTx(int offset) {
        // The double modulo maps any int into 0..359, e.g. -30 to 330 and 725 to 5.
        markerAngle = ((offset % 360) + 360) % 360;
        invalidate();
    }

    public void setOnTouchPixListener(OnTouchPixListener onTouchPixListener) {
        this.onTouchPixListener = onTouchPixListener;
    }

    public interface OnTouchPixListener {
        /**
         * @param color   colour under the finger
         * @param degrees angle of the touch, 0..360
         */
        void onColorSelect(int color, float degrees);
    }
}
