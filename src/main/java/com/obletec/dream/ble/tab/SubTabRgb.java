/*
 * Drives the RGB tab: a color wheel and a brightness bar set the light's color, and six saved
 * color slots recall or store a wheel position, bar position and color. Wheel picks recolor the
 * bar and, after a short delay, update the R/G/B labels and make a gated setRgb send; bar moves
 * send brightness instead. Slots are loaded from SharePersistent by tag at init, restore their
 * state on click and open a second picker dialog on long press. The dialog's pick lives in
 * selColor, selAngle, selScale and bwScale until OK stores it in the slot or either button resets
 * it.
 */
package com.obletec.dream.ble.tab;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.bean.CustomColorBean;
import com.obletec.dream.ble.custom_mode_view.Effectstype;
import com.obletec.dream.ble.dialog.NiftyDialogBuilder;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.BlackWiteSelectView;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.RgbColorPicker;

import java.util.ArrayList;

/**
 * Rgb模式（自定义颜色)
 */
public class SubTabRgb extends SubTabView {
    private RgbColorPicker imageViewPicker;
    private BlackWiteSelectView blackWiteSelectView;
    /**
     * Last RGB triple from the main wheel; the deferred label update reads it when it runs, so it
     * shows the newest pick rather than the one that scheduled it.
     */
    private int[] colors;
    private int brightness;
    /**
     * Send gate shared by the main wheel, slot clicks and both dialog pickers: true when no setRgb
     * send is waiting, false from scheduling until that send has run.
     */
    private boolean bSendRing = true;
    /**
     * The six slot views in tag order viewColor1 to viewColor6, searched by getColorTextView.
     */
    private ArrayList<ColorTextView> colorViews;
    /**
     * 0 (transparent, which no picker gives) means "no color chosen" in the slot dialog. An empty
     * slot is color -1 with progress and scale 0; a white (-1) pick always has its bar at 100 or,
     * from the wheel, scale 1.
     */
    private int selColor = 0;
    /**
     * Triple the pending send will use; every pick overwrites it, so a send that is already
     * scheduled goes out with the newest color.
     */
    private int[] sendRgb;
    /**
     * Wheel position of the dialog's last pick, stored in the slot on OK; if only the bar was
     * used, both stay 0 and the slot recalls the wheel origin.
     */
    private double selAngle = 0.0;
    private double selScale = 0.0;
    /**
     * Dialog bar progress; it stays 100 until the bar is moved, so a wheel-only pick is saved with
     * a full bar.
     */
    private int bwScale = 100;
    private Effectstype effect;

    public SubTabRgb(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        this.mContentView = View.inflate(this.mActivity, R.layout.tab_rgb, null);
        imageViewPicker = (RgbColorPicker) mContentView
                .findViewById(R.id.imageViewPicker);
        blackWiteSelectView = (BlackWiteSelectView) mContentView
                .findViewById(R.id.blackWiteSelectView);

        imageViewPicker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener() {

            // The wheel only recolors the bar and schedules the label update here; the color
            // reaches the device through updateRgbText.
            public void onColorSelect(int color, float angle, float scale) {
                colors = Tool.getRGB(color);


                blackWiteSelectView.setStartColor(color);

                GCD.dispatch_after(200, new GCD.Block() {

                    public void IBuild() {
                        updateRgbText(colors);
                    }
                });
            }
        });

        blackWiteSelectView.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {

            public void onColorSelect(int color, int progress) {
                // Progress is clamped to 1..100 before sending: 0 or below becomes 1, and 150
                // becomes 100.
                brightness = progress;
                if (progress <= 0) brightness = 1;
                if (progress > 100) brightness = 100;
                mActivity.setBrightNess(brightness);
                // Brightness is sent at once and again after 200; the deferred call reads the
                // brightness field when it runs, so it carries the latest value stored by then.
                GCD.dispatch_after(200, new GCD.Block() {

                    public void IBuild() {
                        mActivity.setBrightNess(brightness);
                    }
                });
            }
        });

        initSixColorTextView();
    }

    /**
     * Shows the triple and sends it while at most one send is pending. Example: picks A, B and C
     * inside the 50 delay schedule a single send, which reads sendRgb when it runs and sends C;
     * the gate reopens only after that send.
     */
    private void updateRgbText(int[] rgb) {
        sendRgb = rgb;
        TextView tvR = (TextView) findViewById(R.id.textViewR);
        tvR.setText("R:" + rgb[0]);
        TextView tvG = (TextView) findViewById(R.id.textViewG);
        tvG.setText("G:" + rgb[1]);
        TextView tvB = (TextView) findViewById(R.id.textViewB);
        tvB.setText("B:" + rgb[2]);
        if (bSendRing) {
            bSendRing = false;
            GCD.dispatch_after(50, new GCD.Block() {

                @Override
                public void IBuild() {
                    mActivity.setRgb(sendRgb[0], sendRgb[1], sendRgb[2]);
                    bSendRing = true;
                }
            });
        }

    }

    @Override
    public void onShow() {
        this.mActivity.open();
    }

    private void initSixColorTextView() {
        String tagStart = "viewColor";
        colorViews = new ArrayList<ColorTextView>();
        // Slot views are found by tag viewColor1 to viewColor6, and the same tag string is the
        // SharePersistent key of the slot's saved bean, so the layout must hold all six tags.
        for (int i = 1; i <= 6; i++) {
            final ColorTextView view = (ColorTextView) mContentView.findViewWithTag(tagStart + i);
            // A slot with no saved bean keeps its layout look.
            CustomColorBean bean = (CustomColorBean) SharePersistent.getObjectValue(mActivity, view.getTag().toString());
            if (bean != null) {
                // A saved bean with color -1 and progress and scale 0 is an emptied slot and keeps
                // the layout's default look.
                if (bean.getBeanColor() != -1 || bean.getProgress() != 0 || bean.getScale() != 0) {
                    // A saved slot is drawn as a filled oval of its color with the label text
                    // cleared, and the view keeps angle, scale, progress and color for later
                    // clicks.
                    OvalShape os = new OvalShape();
                    ShapeDrawable sd = new ShapeDrawable(os);
                    sd.getPaint().setColor(bean.getBeanColor());
                    sd.getPaint().setStyle(Paint.Style.FILL);
                    view.setBackgroundDrawable(sd);
                    view.setAngle(bean.getAngle());
                    view.setScale(bean.getScale());
                    view.setProgress((int) bean.getProgress());
                    view.setColor(bean.getBeanColor());
                    view.setText("");
                }
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.layout_scale));
                    // Same empty-slot test as at load time; an empty slot shows a hint instead of
                    // moving the pickers.
                    if (view.getColor() == -1 && view.getProgress() == 0 && view.getScale() == 0) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.text_select_color), Toast.LENGTH_SHORT).show();
                    } else {
                        // Recall moves the wheel to the saved angle and scale and the bar to the
                        // saved progress over the saved color, then sends the saved color itself
                        // through updateRgbText.
                        imageViewPicker.move2Edge(view.getAngle(), view.getScale());
                        blackWiteSelectView.setStartColor(view.getColor());
                        blackWiteSelectView.moveEdge(view.getProgress());
                        updateRgbText(Tool.getRGB(view.getColor()));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showColorSelectDialog(v.getTag().toString());
                    // The long press is consumed, so the click listener does not fire after it.
                    return true;
                }
            });
            colorViews.add(view);
        }

    }

    /**
     * Linear search of the six slots by tag; returns null when no slot matches.
     */
    private ColorTextView getColorTextView(String tag) {
        for (ColorTextView view : colorViews) {
            if (view.getTag().toString().equals(tag))
                return view;
        }
        return null;
    }

    private void setColorText(TextView tvR, TextView tvG, TextView tvB, ColorTextView colorview) {
        int[] colors = Tool.getRGB(colorview.getColor());
        tvR.setText("R:" + colors[0]);
        tvG.setText("G:" + colors[1]);
        tvB.setText("B:" + colors[2]);
    }

    /**
     * color is a color resource id, resolved through getResources before use; the bar is also set
     * to 100 and the dialog's selColor takes the resolved color.
     */
    private void updateColor(BlackWiteSelectView bwPicker, TextView colorSelTV, int color) {
        bwPicker.setStartColor(mActivity.getResources().getColor(color));
        bwPicker.moveEdge(100);
        colorSelTV.setBackgroundColor(mActivity.getResources().getColor(color));
        selColor = mActivity.getResources().getColor(color);
    }

    /**
     * Builds and shows the picker dialog for the slot with the given tag; its two pickers write
     * the shared sel fields and preview on the device, and OK commits them to that slot.
     */
    private void showColorSelectDialog(final String tag) {
        final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(mActivity, R.style.dialog_untran);
        effect = Effectstype.SlideBottom;
        dialogBuilder
                .withTitle(mActivity.getString(R.string.text_title_select_color))
                .withTitleColor("#FF000000")
                .withDividerColor("#00000000")
                .withTitleBarColor("#FFCC99")
                .setMessageHide()
                .withIcon(mActivity.getResources().
                        getDrawable(R.drawable.add_device_nor))
                .isCancelableOnTouchOutside(false)
                .withDuration(200)
                .withEffect(effect)
                .withButton1Text(mActivity.getString(R.string.text_dialog_ok))
                .withButton2Text(mActivity.getString(R.string.text_dialog_cancel))
                .withBtn1Selector(R.drawable.btn_rgb_dialog_selector)
                .withBtn2Selector(R.drawable.btn_rgb_dialog_selector);

        // Dialog height is three fifths of the display's y value in integer math: a y of 1920
        // gives 5760 / 5 = 1152.
        int h = Tool.getDisplayMetrics(mActivity).y * 3 / 5;
        dialogBuilder.setCustomView(R.layout.color_selector_layout, mActivity, h);
        dialogBuilder.setDialogBackgroundColor(0xFFD3FBFF);
        View view = dialogBuilder.getContentView();
        RgbColorPicker picker = (RgbColorPicker) view.findViewById(R.id.MyColorPickerImageView4RGB01);
        final BlackWiteSelectView bwPicker = (BlackWiteSelectView) view.findViewById(R.id.blackWiteSelectView);
        final TextView colorSelTV = (TextView) view.findViewById(R.id.textView_select);
        final TextView tvR = (TextView) view.findViewById(R.id.textViewR);
        final TextView tvG = (TextView) view.findViewById(R.id.textViewG);
        final TextView tvB = (TextView) view.findViewById(R.id.textViewB);
        picker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener() {

            @Override
            public void onColorSelect(final int color, float angle, float scale) {
                final int[] colors = Tool.getRGB(color);
                bwPicker.setStartColor(color);
                tvR.setText("R:" + colors[0]);
                tvG.setText("G:" + colors[1]);
                tvB.setText("B:" + colors[2]);
                colorSelTV.setBackgroundColor(color);
                selColor = color;
                selAngle = angle;
                selScale = scale;
                // The dialog previews picks on the device using the same bSendRing throttle as the
                // main picker, so sends from the two places never overlap; the send takes the
                // latest pick.
                sendRgb = colors;
                if (bSendRing) {
                    bSendRing = false;
                    GCD.dispatch_after(50, new GCD.Block() {

                        @Override
                        public void IBuild() {
                            mActivity.setRgb(sendRgb[0], sendRgb[1], sendRgb[2]);
                            bSendRing = true;
                        }
                    });
                }
            }
        });
        // The bar's color overwrites selColor, so the slot stores the brightness-adjusted color,
        // while selAngle and selScale keep the wheel's last position.
        bwPicker.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {

            @Override
            public void onColorSelect(final int color, int progress) {
                final int[] colors = Tool.getRGB(color);
                tvR.setText("R:" + colors[0]);
                tvG.setText("G:" + colors[1]);
                tvB.setText("B:" + colors[2]);
                colorSelTV.setBackgroundColor(color);
                bwScale = progress;
                selColor = color;
                sendRgb = colors;
                if (bSendRing) {
                    bSendRing = false;
                    GCD.dispatch_after(50, new GCD.Block() {

                        @Override
                        public void IBuild() {
                            mActivity.setRgb(sendRgb[0], sendRgb[1], sendRgb[2]);
                            bSendRing = true;
                        }
                    });
                }

            }
        });
        dialogBuilder.setButton1Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorTextView tv = getColorTextView(tag);
                if (tv != null) {
                    // selColor is still 0 when OK is pressed without touching either picker; the
                    // slot is then cleared, saved as empty and the main wheel is reset to the
                    // origin.
                    if (0 == selColor) {
                        tv.setText(mActivity.getString(R.string.text_diy_rgb));
                        // Bean arguments are tag, color, scale, progress and angle, the same order
                        // as the save in the other branch.
                        CustomColorBean bean = new CustomColorBean(tv.getTag().toString(), -1, 0.0, 0, 0.0);
                        tv.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.color_block_shap));
                        tv.setColor(-1);
                        tv.setAngle(0.0);
                        tv.setScale(0.0);
                        tv.setProgress(0);
                        imageViewPicker.move2Edge(0.0, 0.0);
                        SharePersistent.setObjectValue(mActivity, tv.getTag().toString(), bean);
                        selColor = 0;
                        bwScale = 100;
                    } else {
                        // The slot takes the pick, and the main wheel and bar move to it; nothing
                        // is sent to the device from this branch.
                        tv.setText("");
                        OvalShape os = new OvalShape();
                        ShapeDrawable sd = new ShapeDrawable(os);
                        sd.getPaint().setColor(selColor);
                        sd.getPaint().setStyle(Paint.Style.FILL);
                        tv.setBackgroundDrawable(sd);
                        tv.setColor(selColor);
                        tv.setAngle(selAngle);
                        tv.setScale(selScale);
                        tv.setProgress(bwScale);
                        blackWiteSelectView.moveEdge(bwScale);
                        blackWiteSelectView.setStartColor(selColor);
                        imageViewPicker.move2Edge(selAngle, selScale);
                        CustomColorBean bean = new CustomColorBean(tv.getTag().toString(), selColor, selScale, bwScale, selAngle);
                        SharePersistent.setObjectValue(mActivity, tv.getTag().toString(), bean);
                        // The sel fields are reset so the next dialog starts with no pick and the
                        // bar at 100.
                        selColor = 0;
                        selAngle = 0.0;
                        selScale = 0.0;
                        bwScale = 100;
                    }
                }
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setButton2Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel drops the pick without touching the slot; colors already previewed on the
                // device stay as sent.
                selColor = 0;
                selAngle = 0.0;
                selScale = 0.0;
                bwScale = 100;
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onSetTabFlag() {
        this.tabFlag = TAB_RGB;
    }


    @Override
    public void check() {

    }


    @Override
    public void unCheck() {

    }
}
