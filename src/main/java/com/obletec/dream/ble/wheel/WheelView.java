/*
 * Draws labels from a WheelModelAdapter in a vertical column, with the current item centred on a
 * shaded band, and lets a vertical drag step through the items. Touch moves add up in
 * scrollingOffset. Each whole item height of drag becomes a change of currentItem through
 * setCurrentItem, which notifies every registered listener, and the leftover offset shifts the
 * drawn labels so they follow the finger. Lifting or cancelling the touch drops the leftover, so
 * the labels snap back to their slots.
 */
package com.obletec.dream.ble.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical wheel of labels with the current item in the middle, highlighted. Dragging by an
 * item's height moves to the next or previous item.
 */
public class WheelView extends View {

    // Items shown: the current one and two on each side
    private static final int VISIBLE_ITEMS = 5;

    private WheelModelAdapter adapter;
    private int currentItem = 0;
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    /**
     * Twice the text size, rounded: at scaled density 2, 18sp is 36 px of text and 72 px per item.
     */
    private final int itemHeight;
    // Drag distance not yet turned into an item change
    private float scrollingOffset;
    private float lastTouchedY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0x33000000);
        itemHeight = Math.round(textSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five item heights, e.g. 5 × 72 = 360 px; resolveSize lets an exact or smaller
        // parent limit win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before setViewAdapter, or before layout gives the view a height.
        if (adapter == null || getHeight() == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
        // Baseline offset that centres a line of text on a y position
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        // half is 3, one more than the two items on each side, so a label sliding in from the edge
        // is already drawn while the offset shifts the column.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // Near either end these indices fall outside the adapter and are skipped, leaving
            // blank rows.
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            // For example, with centerY 180, item height 72, current item 4 and offset 10, item 5
            // is drawn at 180 + 72 + 10 = 262.
            float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
            textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            textPaint.setFakeBoldText(i == currentItem);
            canvas.drawText(adapter.getItemText(i), getWidth() / 2f, y + textOffset, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Without an adapter the touch is not consumed, so it goes back to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // Each gesture starts with no leftover drag.
                scrollingOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollingOffset += event.getY() - lastTouchedY;
                lastTouchedY = event.getY();
                // Dragging down brings the previous items into the middle, dragging up the next.
                int steps = Math.round(scrollingOffset / itemHeight);
                int last = adapter.getItemsCount() - 1;
                // For example, with item height 72 and offset 40, steps rounds 0.56 to 1 and item
                // 3 becomes 2; the offset then drops by 72 to -32, so the labels stay under the
                // finger. The clamp keeps item within 0..last.
                int item = Math.max(0, Math.min(last, currentItem - steps));
                scrollingOffset -= (currentItem - item) * itemHeight;
                // At either end the wheel can't move further, so the overshoot is dropped and the
                // labels can't slide past the first or last item.
                if ((item == 0 && scrollingOffset > 0) || (item == last && scrollingOffset < 0)) {
                    scrollingOffset = 0;
                }
                // setCurrentItem ignores an unchanged index, so listeners hear only of real
                // changes.
                setCurrentItem(item);
                invalidate();
                break;
            default:
                // ACTION_UP, ACTION_CANCEL and any other action discard the partial drag.
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    public void setViewAdapter(WheelModelAdapter adapter) {
        this.adapter = adapter;
        // The new adapter starts at item 0, and the listeners are not told.
        currentItem = 0;
        invalidate();
    }

    /**
     * Makes an item the current one and tells the changing listeners; an index outside the
     * adapter, or the item already current, changes nothing.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Listeners run in the order they were added, after currentItem already holds the new
        // index.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice for each change.
        changingListeners.add(listener);
    }
}
