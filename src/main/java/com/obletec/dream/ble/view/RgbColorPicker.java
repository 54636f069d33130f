/*
 * Draws a round control from layered bitmaps and turns touches on it into colour,
 * colour-temperature, button and percentage events for listeners. onDraw decodes and scales each
 * image when it is missing or recycled. It also caches the view size and the ring radius r, which
 * onTouchEvent and move2Edge reuse, so touch handling depends on at least one draw having
 * happened. onTouchEvent turns each touch into an angle with angleFrom0 and a distance from the
 * centre. The ring, button-sector and inner-circle tests then decide whether it moves the knob,
 * presses a bottom button or steps the centre wheel. Listeners are told mostly on release; the
 * right button reports on press.
 */
package com.obletec.dream.ble.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.utils.DrawTool;

/**
 * 自定义控件的开发+RgbColorPicker（颜色选择器+滚轮选择器）
 */
public class RgbColorPicker extends AppCompatImageView {

    public final int MSG_SCROLL_UP = 1000;
    public final int MSG_SCROLL_DOWN = 1001;
    private static final int MIN_POINT = 2;
    private Context context;
    /**
     * Twenty frames of the centre wheel; scrollIndex picks the one onDraw paints, wrapping from 19
     * to 0 and back.
     */
    private Bitmap[] bitmapScroll = new Bitmap[20];
    private Bitmap scrollBg, bitmapBg, bitmapBtn1Press, bitmapBtn1Nor, bitmapBtn2Press, bitmapBtn2Nor, txmap, modeFlag, bitmap;
    private Paint p;
    /**
     * 小圆圈的坐标
     */
    private double tx, ty;
    double lx = 0;
    double ly = 0;

    private boolean btn1Press = false, btn2Press = false;
    private float btn1X = 0, btn2X = 0, btnY = 0;
    private boolean isUp;

    private OnBtnClickListener onBtnClickListener;
    private OnScrollPickListener onScrollPickListener;
    /**
     * View size cached by onDraw; onTouchEvent and both move2Edge overloads compute the centre
     * from these, so they are 0 until the first draw.
     */
    private int w, h;
    /**
     * r is the outer ring radius in pixels, set in onDraw; controlScale is the factor applied to
     * the ring image and reused to scale the four button images.
     */
    private float r, controlScale = 0;
    // 内环比例
    private float innerCircle = 0.6f;
    /**
     * borderWidth is the pixel margin subtracted from half the shorter side to get r; btnHeight is
     * the height of the last button image loaded and sets the buttons' top edge.
     */
    private int borderWidth = 46, btnHeight;
    // 底部缺口角度
    private float[] gapAngle = {225, 315};
    // 小圆圈图片宽高
    private int kx, ky;
    /**
     * -1 until the first wheel step; onDraw paints frame 0 in that state.
     */
    private int scrollIndex = -1;
    private int preTouchX = 0, preTouchY = 0;
    /**
     * Two separate percentages; isBrightness chooses which one the wheel changes, the text shows
     * and the release callback reports.
     */
    private int brightnessValue = 0, speedValue = 0;
    private boolean isBrightness = true;
    /**
     * startY is the reference Y of the current wheel drag, set on a press inside the inner circle;
     * endY is the latest Y seen while dragging.
     */
    private int endY;
    private int startY;
    // 控制模式
    private String mControlMode = CONTROL_RGB;
    private static final String CONTROL_RGB = "RGB";
    private static final String CONTROL_CT = "CT";

    /**
     * 自定义控件的开发+RgbColorPicker（颜色选择器+滚轮选择器）
     *
     * @param context context
     * @param attrs   attrs
     */
    public RgbColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RgbColorPicker);
        mControlMode = tArray.getString(R.styleable.RgbColorPicker_controlMode);
        tArray.recycle();
        // One shared Paint draws every bitmap and the percentage text, so the stroke style makes
        // the 50 px text render as outlines.
        p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.RED);
        // 设置字体大小
        p.setTextSize(50);
        // 画空心
        p.setStyle(Paint.Style.STROKE);
        this.context = context;
        // Keeps the rendered view in the drawing cache so onTouchEvent can read the colour under
        // the knob with getPixel.
        setDrawingCacheEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 将所有需要的滚轮图片放在数组中
     *
     * @param times 缩放后的边长
     */
    private void getScrollBmp(int times) {
        // Requires the twenty frame drawables to have consecutive resource ids starting at
        // scroll_frame_01. Only null or recycled slots are decoded, so frames already loaded keep
        // their first size even when times changes.
        for (int i = 0; i < 20; i++) {
            if (bitmapScroll[i] == null) {
                bitmapScroll[i] = DrawTool
                        .resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll_frame_01 + i), times, times);
            } else if (bitmapScroll[i].isRecycled()) {
                bitmapScroll[i] = DrawTool
                        .resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll_frame_01 + i), times, times);
            }
        }
    }

    /**
     * 重写onDraw事件
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        w = getWidth();
        h = getHeight();
        int center_x = w / 2;// 中心X坐标
        int center_y = h / 2;// 中心Y坐标
        // 整个外圆半径
        r = Math.min(w, h) / 2 - borderWidth;
        // Example: a 720 x 800 view gives r = 360 - 46 = 314, so the wheel frames are round(628 *
        // 0.956 * 0.6) = 360 px and the backdrop round(628 * 0.976 * 0.6) = 368 px, both inside
        // the inner circle of diameter 376.8.
        int scrollInnerCircle = Math.round(2 * r * 0.956f * innerCircle);
        int scrollOutsideCircle = Math.round(2 * r * 0.976f * innerCircle);
        getScrollBmp(scrollInnerCircle);
        // The backdrop is loaded once at the outer size; later frames reuse it even if the view is
        // resized.
        if (scrollBg == null || scrollBg.isRecycled()) {
            scrollBg = DrawTool
                    .resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wheel_pick), scrollOutsideCircle,
                            scrollOutsideCircle);
        }

        canvas.drawBitmap(scrollBg, center_x - scrollOutsideCircle / 2, center_y - scrollOutsideCircle / 2, p);
        if (scrollIndex != -1) {
            canvas.drawBitmap(bitmapScroll[scrollIndex], center_x - scrollInnerCircle / 2, center_y - scrollInnerCircle / 2, p);
        } else {
            canvas.drawBitmap(bitmapScroll[0], center_x - scrollInnerCircle / 2, center_y - scrollInnerCircle / 2, p);
        }
        // The icon for the current mode loads only when missing or recycled, which is how
        // setSpeedBrightnessMode forces the swap; its side is a sixth of the backdrop, e.g. 61 px
        // for 368.
        if (modeFlag == null || modeFlag.isRecycled()) {
            if (isBrightness) {
                // 加载亮度模式的图标
                modeFlag = DrawTool
                        .resizeBitmap(
                                BitmapFactory.decodeResource(context.getResources(), R.drawable.brightness_yellow), scrollOutsideCircle / 6,
                                scrollOutsideCircle / 6);
            } else {
                // 加载速度模式的图标
                modeFlag = DrawTool
                        .resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder_press), scrollOutsideCircle / 6,
                                scrollOutsideCircle / 6);
            }
        }
        // Placed a quarter of the backdrop size left of centre and vertically centred, e.g. 92 px
        // left for a 368 px backdrop.
        canvas.drawBitmap(modeFlag, center_x - scrollOutsideCircle / 4 - modeFlag.getWidth() / 2, center_y - modeFlag.getHeight() / 2, p);
        // 加载颜色选择器滑动的小圆圈
        if (txmap == null || txmap.isRecycled()) {
            txmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_picker_knob);
            kx = txmap.getWidth();
            ky = txmap.getHeight();
        }
        // A null, empty or unknown mode shows the RGB ring; only CT selects the colour-temperature
        // wheel.
        if (bitmapBg == null || bitmapBg.isRecycled()) {
            if (mControlMode == null) {
                bitmapBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.rgbring);
            } else if (mControlMode.equals(CONTROL_RGB) || "".equals(mControlMode)) {
                bitmapBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.rgbring);
            } else if (mControlMode.equals(CONTROL_CT)) {
                bitmapBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.wheel_color);
            } else {
                bitmapBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.rgbring);
            }
            // Scales the ring image so its height equals 2r, e.g. a 700 px tall image with r = 314
            // gives controlScale 628 / 700 ≈ 0.897. The same factor scales the buttons below, so
            // this block must run before theirs.
            controlScale = 2 * r / bitmapBg.getHeight();
            bitmapBg = DrawTool.scale(bitmapBg, controlScale);
            // r becomes half the scaled image's shorter side only on frames that reload bitmapBg;
            // on other frames it keeps the value computed from the view size.
            r = Math.min(bitmapBg.getWidth(), bitmapBg.getHeight()) / 2;
        }
        // 画外圈图片
        canvas.drawBitmap(bitmapBg, center_x - r, center_y - r, p);
        // Both coordinates at 0 means the knob has not been placed, so it starts at the top of the
        // ring, midway through the band: ty = h/2 - 0.8r, e.g. 400 - 251.2 = 148.8 for h = 800 and
        // r = 314.
        if (tx == 0 && ty == 0) {
            if (tx == 0) {
                tx = w / 2;
            }
            if (ty == 0) {
                ty = h / 2 - r + (r * (1 - innerCircle)) / 2;
            }
            // 画小圆圈
            canvas.drawBitmap(txmap, (float) (tx - kx / 2), (float) (ty - ky / 2), p);
        }
        // 画小圆圈
        canvas.drawBitmap(txmap, (float) (tx - kx / 2), (float) (ty - ky / 2), p);
        // Button images are scaled by the ring's controlScale, so they follow its size; btnHeight
        // ends up as the height of whichever image was loaded last.
        if (bitmapBtn1Press == null || bitmapBtn1Press.isRecycled()) {
            bitmapBtn1Press = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_left);
            bitmapBtn1Press = DrawTool.scale(bitmapBtn1Press, controlScale);
            btnHeight = bitmapBtn1Press.getHeight();
        }
        if (bitmapBtn1Nor == null || bitmapBtn1Nor.isRecycled()) {
            bitmapBtn1Nor = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_nor);
            bitmapBtn1Nor = DrawTool.scale(bitmapBtn1Nor, controlScale);
            btnHeight = bitmapBtn1Nor.getHeight();
        }
        // The left button's right edge and the right button's left edge sit hypot(2r/69.3,
        // 2r/69.3)/2 from the vertical centre line, about 6.4 px for r = 314; both are
        // bottom-aligned with the ring's lower edge at h/2 + r.
        btn1X = (float) (w / 2f - bitmapBtn1Press.getWidth() - (Math.hypot(r * 2 / 69.3f, r * 2 / 69.3f) / 2));
        btnY = h / 2f + r - btnHeight;
        if (bitmapBtn2Press == null || bitmapBtn2Press.isRecycled()) {
            bitmapBtn2Press = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_right);
            bitmapBtn2Press = DrawTool.scale(bitmapBtn2Press, controlScale);
            btnHeight = bitmapBtn2Press.getHeight();
        }
        if (bitmapBtn2Nor == null || bitmapBtn2Nor.isRecycled()) {
            bitmapBtn2Nor = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_nor);
            bitmapBtn2Nor = DrawTool.scale(bitmapBtn2Nor, controlScale);
            btnHeight = bitmapBtn2Nor.getHeight();
        }
        btn2X = (float) (w / 2f + Math.hypot((r * 2 / 69.3f), (r * 2 / 69.3f)) / 2);
        btnY = h / 2f + r - btnHeight;
        // 画左边按钮
        if (btn1Press) {
            canvas.drawBitmap(bitmapBtn1Press, btn1X, btnY, p);
        } else {
            canvas.drawBitmap(bitmapBtn1Nor, btn1X, btnY, p);
        }
        // 画右边按钮
        if (btn2Press) {
            canvas.drawBitmap(bitmapBtn2Press, btn2X, btnY, p);
        } else {
            canvas.drawBitmap(bitmapBtn2Nor, btn2X, btnY, p);
        }
        // 在此处设置在最上层显示的值
        String showString;
        if (isBrightness) {
            showString = Integer.toString(brightnessValue) + "%";
        } else {
            showString = Integer.toString(speedValue) + "%";
        }
        float width = p.measureText(showString);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // ascent is negative, so fontHeight is negative and the baseline moves below the middle;
        // e.g. ascent -46 and descent 12 give -58 and a baseline at (h + 58) / 2.
        int fontHeight = (int) Math.ceil(fontMetrics.ascent - fontMetrics.descent);
        canvas.drawText(showString, (w - width) / 2, (h - fontHeight) / 2, p);

    }

    /**
     * 设定小圆圈在颜色选择器上的位置
     *
     * @param offset 偏移量
     */
    public void move2Edge(double agl1, double offset) {
        // Angle is in degrees, counter-clockwise from the right as in angleFrom0; the sine is
        // subtracted because screen Y grows downward, so agl1 90 with offset 0.8 puts the knob
        // 0.8r straight above the centre. Before the first draw w, h and r are 0, leaving tx and
        // ty at 0, and onDraw then puts the knob at its default top spot.
        tx = (w / 2 + r * offset * Math.cos(Math.PI * agl1 / 180));
        ty = (h / 2 - r * offset * Math.sin(Math.PI * agl1 / 180));
        invalidate();
    }

    /**
     * Takes radians and recognises only six exact values compared with ==, so callers must pass
     * the same expressions as written here. The knob goes to radius 0.976r, the outer edge of the
     * touch ring; any other angle leaves it in place but still redraws.
     */
    public void move2Edge(double agl) {
        if (agl == 0) {
            tx = (w / 2 + (r * 0.976f));
            ty = (h / 2);
        } else if (agl == (Math.PI / 3.0f)) {
            tx = (w / 2 + (r * (0.976f) * (0.5)));
            ty = (h / 2 - (r * (0.976f) * (Math.sqrt(3) / 2)));
        } else if (agl == (Math.PI / 1.5f)) {
            tx = (w / 2 - (r * 0.976f) * (0.5));
            ty = (h / 2 - (r * 0.976f) * (Math.sqrt(3) / 2));
        } else if (agl == Math.PI) {
            tx = (w / 2 - (r * 0.976f));
            ty = h / 2;
        } else if (agl == (Math.PI * 4 / 3)) {
            tx = (w / 2 - (r * 0.976f) * (0.5));
            ty = (h / 2 + (r * 0.976f) * (Math.sqrt(3) / 2));
        } else if (agl == (Math.PI * 5 / 3)) {
            tx = (w / 2 + (r * 0.976f) * (0.5));
            ty = (h / 2 + (r * 0.976f) * (Math.sqrt(3) / 2));
        }
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * 触碰有变化的时候调用
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double eventX = (int) event.getX();
        double eventY = (int) event.getY();
        int center_x = w / 2;// 中心X坐标
        int center_y = h / 2;// 中心Y坐标
        // The drawing cache supplies the pixel read on release in RGB mode. Missing button images
        // are also filled from it, because each action branch below acts only when all five
        // bitmaps are non-null.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getDrawingCache();
        }
        if (bitmapBtn1Press == null || bitmapBtn1Press.isRecycled()) {
            bitmapBtn1Press = getDrawingCache();
        }
        if (bitmapBtn1Nor == null || bitmapBtn1Nor.isRecycled()) {
            bitmapBtn1Nor = getDrawingCache();
        }
        if (bitmapBtn2Press == null || bitmapBtn2Press.isRecycled()) {
            bitmapBtn2Press = getDrawingCache();
        }
        if (bitmapBtn2Nor == null || bitmapBtn2Nor.isRecycled()) {
            bitmapBtn2Nor = getDrawingCache();
        }
        Point eventPos = new Point((int) eventX, (int) eventY);
        Point center = new Point(center_x, center_y);
        // One angle for the whole event; each hit test below derives its own with angleFrom0 from
        // the same centre.
        float agl = angleFrom0(eventPos, center);
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_MOVE) {
            isUp = false;
            // Once the finger moves, the parent is asked not to intercept, so a scrolling
            // container does not take over the drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (bitmap != null && bitmapBtn1Nor != null && bitmapBtn1Press != null && bitmapBtn2Nor != null && bitmapBtn2Press != null) {
                // The product test rejects events with a zero coordinate or exactly one negative
                // coordinate. Dragging inside the ring band keeps the knob at the middle of the
                // band, following the finger's angle.
                if (eventX * eventY > 0 && inRgbCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle, gapAngle)) {// 在有效的颜色区域范围内
                    tx = getInnerX(agl);
                    ty = getInnerY(agl);
                    invalidate();
                } else if ((btn1Press) && !inBtnRect((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle, btn1Angle)) {
                    btn1Press = false;
                    invalidate();
                } else if (!inOutsideCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, gapAngle)
                        && inInnerCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle)) {
                    endY = (int) event.getY();
                    // One wheel step of travel: the inner circle height over 15 in integer
                    // division, e.g. (int)(2 * 314 * 0.6) = 376 and 376 / 15 = 25.
                    float z = getInnerCircleHeight() / 15;
                    // startY is set on ACTION_DOWN inside the inner circle and moved up to endY
                    // after each step, so distance is the travel since the last step.
                    int distance = startY - endY;
                    // 上滑，亮度需要增加的情况
                    if (distance > 0 && distance > z) {
                        // Upward drag: the frame index moves back by the travel in steps, rounded
                        // up when not an exact multiple, but the value rises by only 1 per handled
                        // move and stops at 100. Example z = 25, distance 60: 60 % 25 = 10, so 60
                        // / 25 + 1 = 3 frames, e.g. from -1 to 19, 18, 17.
                        if (isBrightness) {
                            if (brightnessValue != 100) {
                                if (Math.round(distance) % Math.round(z) == 0) {
                                    int scrollIndices = Math.round(distance) / Math.round(z);
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex -= 1;
                                        if (scrollIndex < 0) {
                                            scrollIndex = 19;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比增加
                                    brightnessValue++;
                                } else {
                                    // 多滑动一格，消除误差
                                    int scrollIndices = Math.round(distance) / Math.round(z) + 1;
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex -= 1;
                                        if (scrollIndex < 0) {
                                            scrollIndex = 19;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比增加
                                    brightnessValue++;
                                }
                            }
                        } else {
                            if (speedValue != 100) {
                                if (Math.round(distance) % Math.round(z) == 0) {
                                    int scrollIndices = Math.round(distance) / Math.round(z);
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex -= 1;
                                        if (scrollIndex < 0) {
                                            scrollIndex = 19;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比增加
                                    speedValue++;
                                } else {
                                    // 多滑动一格，消除误差
                                    int scrollIndices = Math.round(distance) / Math.round(z) + 1;
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex -= 1;
                                        if (scrollIndex < 0) {
                                            scrollIndex = 19;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比增加
                                    speedValue++;
                                }
                            }
                        }
                        // Resetting the reference means each further value step needs more than z
                        // pixels of new travel, even when the value is already at its limit.
                        startY = endY;
                    } else if (distance < 0 && Math.abs(distance) > z) {
                        // Downward drag mirrors the upward case: frames advance with wrap from 19
                        // to 0 and the value falls by 1, stopping at 0.
                        if (isBrightness) {
                            if (brightnessValue != 0) {
                                if ((Math.round(Math.abs(distance)) % Math.round(z) == 0)) {
                                    int scrollIndices = Math.round(Math.abs(distance)) / Math.round(z);
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex += 1;
                                        if (scrollIndex > 19) {
                                            scrollIndex = 0;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比减少
                                    brightnessValue--;
                                } else {
                                    int scrollIndices = Math.round(Math.abs(distance)) / Math.round(z) + 1;
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex += 1;
                                        if (scrollIndex > 19) {
                                            scrollIndex = 0;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比减少
                                    brightnessValue--;
                                }
                            }
                        } else {
                            if (speedValue != 0) {
                                if (Math.round(Math.abs(distance)) % Math.round(z) == 0) {
                                    int scrollIndices = Math.round(Math.abs(distance)) / Math.round(z);
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex += 1;
                                        if (scrollIndex > 19) {
                                            scrollIndex = 0;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比减少
                                    speedValue--;
                                } else {
                                    int scrollIndices = Math.round(Math.abs(distance)) / Math.round(z) + 1;
                                    for (int i = 0; i < scrollIndices; i++) {
                                        scrollIndex += 1;
                                        if (scrollIndex > 19) {
                                            scrollIndex = 0;
                                        }
                                        invalidate();
                                    }
                                    // 并且表示百分比减少
                                    speedValue--;
                                }
                            }
                        }
                        startY = endY;
                    }
                }
            }
        } else if (eventAction == MotionEvent.ACTION_DOWN) {// 按下触摸事件
            isUp = false;
            System.err.println("" + isUp);
            if (bitmap != null && bitmapBtn1Nor != null && bitmapBtn1Press != null && bitmapBtn2Nor != null && bitmapBtn2Press != null) {
                // A press in the ring band moves the knob at once; the colour is reported only on
                // release.
                if (eventX * eventY > 0 && inRgbCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle, gapAngle)) {// 在有效的颜色区域范围内
                    tx = getInnerX(agl);
                    ty = getInnerY(agl);
                    invalidate();
                } else if (eventX * eventY > 0 && inBtnRect((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle,
                        btn1Angle)) {
                    // The left button only shows as pressed here; its callback fires on release.
                    btn1Press = true;
                    invalidate();
                } else if (eventX * eventY > 0 && inBtnRect((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle,
                        btn2Angle)) {
                    // The right button toggles on each press and reports the new state straight
                    // away.
                    btn2Press = btn2Press ? false : true;
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onBtn2Select(btn2Press);
                    }
                    invalidate();
                } else if (!inOutsideCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, gapAngle)
                        && inInnerCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle)) {
                    // A press inside the inner circle starts a wheel drag; moves measure travel
                    // from this Y.
                    startY = (int) event.getY();
                }
            }
        }
        if (eventAction == MotionEvent.ACTION_UP) {
            // Release handling; the same ring, button and inner-circle tests decide which listener
            // is told.
            isUp = true;
            if (bitmap != null && bitmapBtn1Nor != null && bitmapBtn1Press != null && bitmapBtn2Nor != null && bitmapBtn2Press != null) {
                if (eventX * eventY > 0 && inRgbCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle, gapAngle)) {// 在有效的颜色区域范围内
                    // RGB mode reads the cached view pixel under the knob's new centre and passes
                    // it with the angle and a fixed 1; a mode that is neither RGB nor CT,
                    // including null, reports nothing.
                    if (CONTROL_RGB.equals(mControlMode)) {
                        tx = getInnerX(agl);
                        ty = getInnerY(agl);
                        invalidate();
                        if (onTouchPixListener != null) {
                            int c = bitmap.getPixel((int) tx, (int) ty);
                            onTouchPixListener.onColorSelect(c, agl, 1);
                        }
                    } else if (CONTROL_CT.equals(mControlMode)) {
                        // CT mode does not move the knob on release; the value comes from the
                        // touch angle via getCTangle, e.g. 90° gives 127.
                        invalidate();
                        if (onTouchCTListener != null) {
                            int color = getCTangle(agl);
                            onTouchCTListener.onCTselect(color, 1);
                        }
                    }
                } else if (eventX * eventY > 0 && inBtnRect((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle,
                        btn1Angle)) {
                    // Any release inside the left sector fires the left callback and clears its
                    // pressed look.
                    btn1Press = false;
                    invalidate();
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onBtn1Select();
                    }
                } else if (eventX * eventY > 0 && inRgbCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle,
                        btn2Angle)) {
                    invalidate();
                } else if (inInnerCircle((int) eventX, (int) eventY, r * 0.976f, center_x, center_y, innerCircle)) {
                    // A release inside the inner circle reports the active value after the drag.
                    invalidate();
                    if (onScrollPickListener != null) {
                        if (isBrightness) {
                            onScrollPickListener.onScrollPick(brightnessValue);
                        } else {
                            onScrollPickListener.onScrollPick(speedValue);
                        }
                    }
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private double getInnerX(float agl2) {
        // The knob radius is the middle of the ring band, 0.976r * (0.6 + 0.2) with innerCircle
        // 0.6, e.g. 234.24 px from the centre for r = 300.
        return (w / 2 + r * 0.976f * (innerCircle + (1 - innerCircle) / 2) * Math.cos(Math.PI * agl2 / 180));
    }

    private double getInnerY(float agl2) {
        return (h / 2 - r * 0.976f * (innerCircle + (1 - innerCircle) / 2) * Math.sin(Math.PI * agl2 / 180));
    }

    /**
     * 判断当前坐标是否在画的圆圈内
     *
     * @param mx 触碰的X坐标
     * @param my 触碰的Y坐标
     * @param rx 圆圈半径
     * @param x  中心X坐标
     * @param y  中心Y坐标
     * @return true在圈内，false在圈外
     */
    private boolean inCircle(double mx, double my, double rx, double x, double y, float[] agl) {
        boolean temp = false;
        // Distance is truncated to an int; the point counts when it is within rx and its angle is
        // outside the half-open range (agl[0], agl[1]].
        int nowr = (int) Math.sqrt((mx - x) * (mx - x) + (my - y) * (my - y));
        if (nowr <= rx) {
            Point eventPos = new Point((int) mx, (int) my);
            Point center = new Point((int) x, (int) y);
            float temp_agl = angleFrom0(eventPos, center);
            if (temp_agl > agl[0] && temp_agl <= agl[1]) {
                temp = false;
            } else {
                temp = true;
            }
        }
        return temp;
    }

    /**
     * 判断当前坐标是否在彩色区域
     *
     * @param x0         触碰X坐标
     * @param y0         触碰Y坐标
     * @param radiusWhen 外环大圆半径
     * @param cx         中心圆x坐标
     * @param cy         中心圆y坐标
     * @param in         内环比例
     * @param agl        彩色区域角度
     * @return true有效区域，false无效区域
     */
    private boolean inRgbCircle(int x0, int y0, float radiusWhen, int cx, int cy, float in, float[] agl) {
        // True only for points strictly between radiusWhen * in and radiusWhen whose rounded angle
        // is not strictly between agl[0] and agl[1], so with the gap 225–315 angles of exactly 225
        // or 315 still count. Example radiusWhen 292.8, in 0.6: distances 176 to 292 qualify.
        int tempR2 = (cx - x0) * (cx - x0) + (cy - y0) * (cy - y0);// 到中心距离的平方
        Point eventPos = new Point(x0, y0);
        Point center = new Point(cx, cy);
        int temp_agl = Math.round(angleFrom0(eventPos, center));
        int R2 = (int) Math.sqrt(tempR2);
        return (R2 < radiusWhen) && (R2 > radiusWhen * in) ? !((temp_agl > agl[0]) && (temp_agl < agl[1])) : false;
    }

    /**
     * 判断当前坐标是否在彩色区域
     *
     * @param x0         触碰X坐标
     * @param y0         触碰Y坐标
     * @param radiusWhen 外大圆半径
     * @param cx         中心圆x坐标
     * @param cy         中心圆y坐标
     * @param agl        默认角度
     * @return true有效区域，false无效区域
     */
    private boolean inOutsideCircle(int x0, int y0, float radiusWhen, int cx, int cy, float[] agl) {
        int tempR2 = (cx - x0) * (cx - x0) + (cy - y0) * (cy - y0);// 到中心距离的平方
        Point eventPos = new Point(x0, y0);
        Point center = new Point(cx, cy);
        int temp_agl = Math.round(angleFrom0(eventPos, center));
        int R2 = (int) Math.sqrt(tempR2);
        // True only at or beyond radiusWhen and outside the closed angle range [agl[0], agl[1]];
        // anything nearer the centre is false.
        return (R2 >= radiusWhen) ? !((temp_agl >= agl[0]) && (temp_agl <= agl[1])) : false;
    }

    /**
     * 顶一个有效的区域，设置一个比例，超出这个比例的区域被算作"无效"
     *
     * @param x0         触碰X坐标
     * @param y0         触碰Y坐标
     * @param radiusWhen 外大圆半径
     * @param cx         中心圆x坐标
     * @param cy         中心圆y坐标
     * @param in         内环比例
     * @return true有效区域，false无效区域
     */
    private boolean inInnerCircle(int x0, int y0, float radiusWhen, int cx, int cy, float in) {
        int tempR2 = (cx - x0) * (cx - x0) + (cy - y0) * (cy - y0);// 到中心距离的平方
        int R2 = (int) Math.sqrt(tempR2);
        // Boundary inclusive: with radiusWhen 292.8 and in 0.6, truncated distances up to 175
        // qualify.
        return (R2 <= radiusWhen * in);
    }

    private int getInnerCircleHeight() {
        // Diameter of the inner circle in whole pixels, e.g. 376 for r = 314; onTouchEvent divides
        // it by 15 for one wheel step.
        return (int) (2 * r * innerCircle);
    }

    /**
     * The two halves of the bottom gap as angleFrom0 measures them: the left button owns 225–270,
     * the right 270–315.
     */
    private float[] btn1Angle = {225, 270};
    private float[] btn2Angle = {270, 315};

    /**
     * 判断当前坐标是否在底部按钮
     *
     * @param x0         触碰X坐标
     * @param y0         触碰Y坐标
     * @param radiusWhen 总大圆半径
     * @param cx         中心圆x坐标
     * @param cy         中心圆y坐标
     * @param in         内环比例
     * @param agl        默认角度
     * @return 是否按压到
     */
    private boolean inBtnRect(int x0, int y0, float radiusWhen, int cx, int cy, float in, float[] agl) {
        // 到中心距离的平方
        int tempR2 = (cx - x0) * (cx - x0) + (cy - y0) * (cy - y0);
        Point eventPos = new Point(x0, y0);
        Point center = new Point(cx, cy);
        int temp_agl = Math.round(angleFrom0(eventPos, center));
        int R2 = (int) Math.sqrt(tempR2);
        // Same band as inRgbCircle, but true when the rounded angle lies in (agl[0], agl[1]], so
        // 270 belongs to the left button and 315 to the right.
        return (R2 < radiusWhen) && (R2 > radiusWhen * in) ? (temp_agl > agl[0]) && (temp_agl <= agl[1]) : false;
    }

    /**
     * Receives colours picked in RGB mode on release.
     */
    private OnTouchPixListener onTouchPixListener;

    public OnTouchPixListener getOnTouchPixListener() {
        return onTouchPixListener;
    }

    public void setOnTouchPixListener(OnTouchPixListener onTouchPixListener) {
        this.onTouchPixListener = onTouchPixListener;
    }

    /**
     * 定义触碰颜色时的接口回调
     */
    public interface OnTouchPixListener {
        /**
         * 颜色选择回调接口
         *
         * @param color 颜色
         * @param agl   角度
         * @param rp    半径
         */
        void onColorSelect(int color, float agl, float rp);
    }

    private OnTouchCTListener onTouchCTListener;

    public void setOnTouchCTListener(OnTouchCTListener onTouchCTListener) {
        this.onTouchCTListener = onTouchCTListener;
    }

    /**
     * Called on release in CT mode with the getCTangle value as the first argument and always 1 as
     * the second.
     */
    public interface OnTouchCTListener {
        /**
         * 色温选择回调接口
         *
         * @param r
         * @param rp
         */
        void onCTselect(int r, float rp);
    }

    /**
     * 定义底部按钮的接口回调
     */
    public interface OnBtnClickListener {
        /**
         * 开关按钮回调接口
         *
         * @param isOpen
         */
        void onBtn2Select(boolean isOpen);

        /**
         * 设置按钮回调接口
         */
        void onBtn1Select();
    }

    public void setOnBtnClickListener(OnBtnClickListener onClickListener) {
        onBtnClickListener = onClickListener;
    }

    /**
     * 定义中间滑动选择器的接口回调
     */
    public interface OnScrollPickListener {
        /**
         * 滑动选择后回调
         *
         * @param oldBright
         */
        void onScrollPick(int oldBright);
    }

    /**
     * Told on release inside the inner circle with brightnessValue or speedValue, whichever mode
     * is active.
     */
    public void setOnScrollListener(OnScrollPickListener onScrollListener) {
        onScrollPickListener = onScrollListener;
    }

    public float getInnerCircle() {
        return innerCircle;
    }

    /**
     * A new ratio changes the hit tests at once but does not rescale wheel frames already loaded.
     */
    public void setInnerCircle(float innerCircle) {
        this.innerCircle = innerCircle;
    }

    /**
     * 第一象限 0 - 90度 第二象限 90 - 180度 第三象限 180 - 270度 第四象限 270 - 360度
     */
    protected float angleFrom0(Point p0, Point center) {
        // Returns degrees counter-clockwise from the positive X axis with screen Y flipped: right
        // 0, up 90, left 180, down 270. Example: 10 px right and 10 px below the centre gives
        // asin(0.707) = 45 and the fourth-quadrant result 315. A point exactly at the centre makes
        // z 0 and the result NaN.
        int x = p0.x - center.x;
        int y = p0.y - center.y;
        double z = Math.hypot(Math.abs(x), Math.abs(y));
        // This local r shadows the ring radius field and holds the angle inside the quadrant.
        float r = 0;// 角度
        double sin = Math.abs(y) / z;
        r = (float) (Math.asin(sin) / Math.PI * 180);// 计算出对应的角度
        float x2;
        // Points on an axis meet more than one test and the first match wins: straight up gives 90
        // here, straight left 180 in the second branch.
        if (x >= 0 && y <= 0) {
            // 第一象限
            x2 = r;
        } else if (x <= 0 && y <= 0) {
            // 第二象限
            x2 = 180 - r;
        } else if (x <= 0 && y >= 0) {
            // 第三象限
            x2 = 180 + r;
        } else {
            // 第四象限
            x2 = 360 - r;
        }
        return x2;
    }

    /**
     * 设置控制模式
     *
     * @param controlMode 模式
     */
    public void setControlMode(String controlMode) {
        // Must follow the first draw, since bitmapBg is null until onDraw has loaded it.
        mControlMode = controlMode;
        // 回收bitmapBg，使onDraw按新模式重新加载
        bitmapBg.recycle();
        invalidate();
    }

    /**
     * 设置速度亮度模式
     *
     * @param isBrightness
     */
    public void setSpeedBrightnessMode(boolean isBrightness) {
        // Must follow the first draw, since modeFlag is null until then; the recycle makes onDraw
        // load the other icon.
        this.isBrightness = isBrightness;
        modeFlag.recycle();
        invalidate();
    }

    /**
     * 得到速度亮度模式
     *
     * @return
     */
    public boolean getSpeedBrightnessMode() {
        return this.isBrightness;
    }

    /**
     * Within 270–360 the value is 0 at 315 and rises toward either end, e.g. 300° gives |45 - 60|
     * * 0.9444 → 14 and 359° gives 41; below 270 it is (45 + agl) * 0.9444, e.g. 90° → 127 and
     * 225° → 254. Exactly 0° or 270° give 0.
     */
    public int getCTangle(float agl) {
        int color = 0;
        if (agl > 270 && agl < 360) {
            color = (int) (Math.abs(45 - (360 - agl)) * 0.9444f);
        } else if (agl > 0 && agl < 270) {
            color = (int) ((45 + agl) * 0.9444f);
        }
        return color;
    }

    public void setMode(String controlMode) {
        // Changes the mode without recycling bitmapBg, so touch handling switches at once while
        // the ring image stays until it is next reloaded.
        mControlMode = controlMode;
    }

    public void setBtn2(boolean isPress) {
        // Sets the right button state with no redraw or callback; it shows on the next draw.
        this.btn2Press = isPress;
    }

    public void setBrightnessValue(int value) {
        // Stored as given, with no redraw; the wheel stops only at exactly 0 and 100, so it stays
        // in that range only if this value does.
        this.brightnessValue = value;
    }
}
