package com.obletec.dream.ble.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar running from black to a start colour (or through a list of colours). A touch
 * sets the progress, 0 at the left to 100 at the right, and reports the colour at that point.
 */
public class BlackWiteSelectView extends View {

    private int[] colors = {Color.BLACK, Color.WHITE};
    /**
     * The bar starts black to white, with the marker at the right end.
     */
    private int progress = 100;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectColor onSelectColor;

    public BlackWiteSelectView(Context context) {
        this(context, null);
    }

    public BlackWiteSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // There is nothing to draw until the view has been laid out.
        if (w == 0 || h == 0) {
            return;
        }
        // Rebuilt on every draw so a new colour list or width takes effect. Null positions spread
        // the colours evenly along the bar.
        barPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 4f, w, h * 3 / 4f, barPaint);
        // Example: a width of 400 and progress 25 put the marker at x = 100.
        float x = w * progress / 100f;
        canvas.drawCircle(x, h / 2f, h / 3f, markerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking the drag away from the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Touch x as a percentage of the width, clamped so drags past either edge give 0 or 100.
        // Example: x 150 on a width of 600 gives 25.
        progress = Math.max(0, Math.min(100, Math.round(event.getX() * 100 / getWidth())));
        invalidate();
        if (onSelectColor != null) {
            onSelectColor.onColorSelect(getColor(progress), progress);
        }
        return true;
    }

    /**
     * The colour at a progress, interpolated between the two neighbouring colours of the bar.
     */
    private int getColor(int progress) {
        // Example: three colours and progress 75 give pos 1.5, i 1 and t 0.5, halfway between the
        // second and third colours.
        float pos = progress / 100f * (colors.length - 1);
        // At progress 100, i is held at length - 2 with t = 1, so colors[i + 1] stays in range.
        int i = Math.min((int) pos, colors.length - 2);
        float t = pos - i;
        int c0 = colors[i];
        int c1 = colors[i + 1];
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * t),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * t),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * t));
    }

    /**
     * The bar runs from black to this colour.
     */
    public void setStartColor(int color) {
        colors = new int[]{Color.BLACK, color};
        invalidate();
    }

    /**
     * The bar runs through these colours, left to right.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Moves the marker to a progress (0..100) without reporting it.
     */
    public void moveEdge(int progress) {
        // Stored as given; callers keep it within 0..100.
        this.progress = progress;
        invalidate();
    }

    public void setOnSelectColor(OnSelectColor onSelectColor) {
        this.onSelectColor = onSelectColor;
    }

    public interface OnSelectColor {
        /**
         * @param color    colour of the bar at the touch
         * @param progress position of the touch, 0..100
         */
        void onColorSelect(int color, int progress);
    }
}
