/*
 * Drives a sound-reactive lighting tab: a RecordThread posts audio levels to recordHandler on the
 * main thread, which turns each level into a smoothed 0..100 brightness, redraws the circle image
 * and makes sure a sender thread is running. That sender wakes every periodTimeB ms, picks a new
 * colour every periodTimeC ms (random, or cycled from the user's slot colours) and pushes it to
 * the activity scaled by brightness. The threads share brightness and rColor through synchronized
 * accessors and the mode flags through volatile fields. initView must run before onShow, which
 * restarts recording; unCheck stops both loops.
 */
package com.obletec.dream.ble.tab;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.adapter.OnSeekBarChangeListenerAdapter;
import com.obletec.dream.ble.bean.CustomColorBean;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.custom_mode_view.Effectstype;
import com.obletec.dream.ble.dialog.NiftyDialogBuilder;
import com.obletec.dream.ble.record.Parameter;
import com.obletec.dream.ble.record.RecordThread;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.BlackWiteSelectView;
import com.obletec.dream.ble.view.CircleImage;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.RgbColorPicker;

import java.util.ArrayList;
import java.util.Random;

public class SubTabDisco extends SubTabView {

    /**
     * Recorder posting levels to recordHandler; replaced by a new instance on every onShow.
     */
    private RecordThread recThread;

    private SeekBar seekBarSensitivity;
    private CircleImage circleimg;
    private CheckBox cbDefault;
    private TextView tvSensitivity;

    /**
     * True while sensitivity is 0; setBrightness then keeps a below-threshold brightness instead
     * of zeroing it.
     */
    private boolean isOnZero;

    private Thread sendBrightThread;
    /**
     * True from just before the sender thread starts until its loop ends; sendDiscoValue checks it
     * so repeated calls start no second sender.
     */
    private volatile boolean isBStartSend = false;
    private int periodTimeC = 1500;// 颜色切换速度
    private int periodTimeB = 80;// 滤波速度
    /**
     * Written by setBrightness on the main thread and read by the sender thread, both through
     * synchronized accessors; capped at 100.
     */
    private int brightness = 0;// 由声音转换过的音量
    private int rColor = Color.RED;// 音频颜色
    /**
     * Loop condition of the sender thread; unCheck clears it and onShow sets it again.
     */
    private volatile boolean bSendBrightness = true;
    /**
     * Last random colour; the sender pushes it while runAllColors is false, and the starting 100
     * is used until the first change.
     */
    private int color = 100;
    /**
     * When true the sender cycles its snapshot of selColors; when false it uses random colours.
     * Checking the default box sets it false.
     */
    private volatile boolean runAllColors = false;
    /**
     * Asks the sender to take a new snapshot of selColors and restart from its first entry; the
     * sender clears it.
     */
    private volatile boolean bRefreshColors = false;//刷新颜色列表

    private ArrayList<ColorTextView> colorViews;
    private Effectstype effect;

    /**
     * Previous raw level passed to setBrightness, not the smoothed result, so each step compares
     * new input with old input.
     */
    private int preBright;

    /**
     * Colours for list mode, edited on the main thread by slot taps, the run button and the
     * dialog; the sender works from a clone taken when bRefreshColors is set.
     */
    public ArrayList<Integer> selColors = new ArrayList<Integer>();
    /**
     * Current colour from the list, written by the sender thread and used for output while
     * runAllColors is true.
     */
    private int c;
    Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Parameter.MSG_DISCO_VALUE:
                    // The level arrives as a Double and is scaled to a percentage, so 0.42 becomes
                    // 42.
                    int db = (int) Math.round((Double) msg.obj * 100);
                    // The current colour is read first so the circle is redrawn in the colour
                    // being sent.
                    int color = getSendColor();
                    setBrightness(db, color);
                    setSendColor(color);
                    // Called on every level; it starts a sender only when none is running, so a
                    // sender that has exited is brought back by the next level.
                    sendDiscoValue();
                    mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public SubTabDisco(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        mContentView = View.inflate(mActivity, R.layout.tab_disco, null);
        seekBarSensitivity = (SeekBar) mContentView.findViewById(R.id.seekBar_sensity);
        // Set before the listener is attached, so this default changes neither the label nor
        // isOnZero.
        seekBarSensitivity.setProgress(50);
        circleimg = (CircleImage) mContentView.findViewById(R.id.circleImage1);
        recThread = new RecordThread(recordHandler);

        // The saved threshold is restored; with none saved (0) the bar stays at 50.
        int saved = SharePersistent.getInt(mActivity, CommonConstant.KEY_DISCO_THRESHOLD);
        if (saved != 0) {
            seekBarSensitivity.setProgress(saved);
        }
        tvSensitivity = (TextView) findViewById(R.id.textView_sensity_value);
        tvSensitivity.setText(seekBarSensitivity.getProgress() + "%");
        seekBarSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSensitivity.setText(progress + "%");
                // isOnZero follows the live value so setBrightness sees the change while the thumb
                // is still moving.
                if (progress == 0) {
                    isOnZero = true;
                } else {
                    isOnZero = false;
                }
            }
        });

        seekBarSensitivity.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The value is saved only when the finger lifts; a saved 0 is restored as 50 next
                // time.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    SharePersistent.savePreference(mActivity, CommonConstant.KEY_DISCO_THRESHOLD, seekBarSensitivity.getProgress());
                    if (seekBarSensitivity.getProgress() == 0) {
                        isOnZero = true;
                    } else {
                        isOnZero = false;
                    }
                }
                // Returning false lets the SeekBar handle the touch itself.
                return false;
            }
        });
        cbDefault = (CheckBox) mContentView.findViewById(R.id.checkBox_default);
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means random colours; unchecked means the slot colours, with a fresh
                // snapshot requested.
                if (isChecked) {
                    runAllColors = false;
                    bRefreshColors = false;
                } else {
                    runAllColors = true;
                    bRefreshColors = true;
                }
            }
        });
        // Set after the listener is attached so the mode flags follow the checked state.
        cbDefault.setChecked(true);
        initSixColorTextView();
    }

    private void initSixColorTextView() {
        // Slots are found by tags discoviewColor1 to discoviewColor6; each tag is also the key of
        // that slot's saved colour.
        String tagStart = "discoviewColor";
        colorViews = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Slot 6 holds no saved colour and acts as the run button.
            if (i == 6) {
                ColorTextView view = (ColorTextView) mContentView.findViewWithTag(tagStart + i);
                view.setText(R.string.run);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.layout_scale));
                        // getSelectColor counts every slot whose colour is not -1; with none set,
                        // a toast asks for a colour.
                        if (getSelectColor().size() == 0) {
                            Tool.ToastShow(mActivity, mActivity.getString(R.string.text_select_disco_color));
                        } else {
                            // While the default box is checked, list mode is refused and the box
                            // is animated to point the user at it.
                            if (cbDefault.isChecked()) {
                                Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.myanim);
                                cbDefault.startAnimation(an);
                            } else {
                                // Rebuilds selColors from all slots and asks the sender to
                                // snapshot it from the first entry.
                                setSendColors();
                                runAllColors = true;
                                bRefreshColors = true;
                            }
                        }
                    }
                });
                colorViews.add(view);
            } else {
                final ColorTextView view = (ColorTextView) mContentView.findViewWithTag(tagStart + i);

                // A saved bean with colour -1 is an emptied slot and is left blank, like a missing
                // bean.
                CustomColorBean bean = (CustomColorBean) SharePersistent.getObjectValue(mActivity, view.getTag().toString());
                if (bean != null) {
                    int beanColor = bean.getBeanColor();
                    if (beanColor != -1) {
                        OvalShape os = new OvalShape();//符合一个矩形区域的无边框椭圆。
                        ShapeDrawable sd = new ShapeDrawable(os);
                        sd.getPaint().setColor(bean.getBeanColor());//设置颜色
                        sd.getPaint().setStyle(Paint.Style.FILL);//装入图形并填充(可不写)
                        view.setBackgroundDrawable(sd);

                        view.setAngle(bean.getAngle());
                        view.setScale(bean.getScale());
                        view.setProgress((int) bean.getProgress());
                        view.setColor(beanColor);

                        view.setText("");
                        if (selColors == null) {
                            selColors = new ArrayList<>();
                        }
                        // Restored colours are appended in slot order, so selColors starts as the
                        // saved list.
                        selColors.add(beanColor);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.layout_scale));
                        if (view.getColor() == -1) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.text_select_color), Toast.LENGTH_SHORT).show();
                        } else {
                            if (cbDefault.isChecked()) {
                                Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.myanim);
                                cbDefault.startAnimation(an);
                            } else {
                                // A tap narrows the list to this one colour; with one entry the
                                // sender sets it once per snapshot rather than every period.
                                selColors.clear();
                                selColors.add(view.getColor());
                                runAllColors = true;
                                bRefreshColors = true;
                            }
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press opens the editor for this slot, keyed by its tag.
                        showColorSelectDialog(v.getTag().toString());
                        return true;
                    }
                });
                colorViews.add(view);
            }
        }
    }

    /**
     * Builds a fresh list on every call, leaving selColors untouched.
     */
    private ArrayList<Integer> getSelectColor() {
        ArrayList<Integer> colors = new ArrayList<>();
        for (ColorTextView tv : colorViews) {
            if (tv.getColor() != -1) {
                colors.add(tv.getColor());
            }
        }
        return colors;
    }

    /**
     * Unlike getSelectColor, this rewrites the shared selColors in place, so the sender's next
     * clone sees the new contents.
     */
    private void setSendColors() {
        if (selColors == null) {
            selColors = new ArrayList<>();
        } else {
            selColors.clear();
        }
        for (ColorTextView tv : colorViews) {
            int c = tv.getColor();
            if (c != -1) {
                selColors.add(c);
            }
        }
    }

    private int selColor = -1;

    /**
     * Long-press editor for one slot. selColor stays -1 until the picker reports a colour, and it
     * is reset after OK or Cancel.
     */
    private void showColorSelectDialog(final String tag) {
        final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(mActivity, R.style.dialog_untran);
        effect = Effectstype.SlideBottom;

        dialogBuilder.withTitle(mActivity.getString(R.string.text_title_select_color)).withTitleColor("#FF000000").withDividerColor("#00000000")
                .withTitleBarColor("#FFCC99").setMessageHide().withIcon(mActivity.getResources().getDrawable(R.drawable.add_device_nor))
                .isCancelableOnTouchOutside(false).withDuration(200).withEffect(effect).withButton1Text(mActivity.getString(R.string.text_dialog_ok))
                .withButton2Text(mActivity.getString(R.string.text_dialog_cancel)).withBtn1Selector(R.drawable.btn_rgb_dialog_selector)
                .withBtn2Selector(R.drawable.btn_rgb_dialog_selector);
        // Dialog height is three fifths of display height, e.g. 1920 px gives 1152.
        int h = Tool.getDisplayMetrics(mActivity).y * 3 / 5;

        dialogBuilder.setCustomView(R.layout.color_selector_layout, mActivity, h);
        dialogBuilder.setDialogBackgroundColor(0xffd3fbff);

        View view = dialogBuilder.getContentView();
        RgbColorPicker picker = (RgbColorPicker) view.findViewById(R.id.MyColorPickerImageView4RGB01);
        final BlackWiteSelectView bwPicker = (BlackWiteSelectView) view.findViewById(R.id.blackWiteSelectView);
        final TextView colorSelTV = (TextView) view.findViewById(R.id.textView_select);
        final TextView tvR = (TextView) view.findViewById(R.id.textViewR);
        final TextView tvG = (TextView) view.findViewById(R.id.textViewG);
        final TextView tvB = (TextView) view.findViewById(R.id.textViewB);
        // Both pickers only record the choice in selColor and the preview; the slot changes only
        // on OK.
        picker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener() {

            @Override
            public void onColorSelect(int color, float angle, float scale) {
                int[] colors = Tool.getRGB(color);
                // The wheel colour becomes the start of the black-white scale, so the second
                // picker shades the first choice.
                bwPicker.setStartColor(color);
                tvR.setText("R:" + colors[0]);
                tvG.setText("G:" + colors[1]);
                tvB.setText("B:" + colors[2]);
                colorSelTV.setBackgroundColor(color);
                selColor = color;
            }
        });
        bwPicker.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {

            @Override
            public void onColorSelect(int color, int progress) {
                int[] colors = Tool.getRGB(color);
                tvR.setText("R:" + colors[0]);
                tvG.setText("G:" + colors[1]);
                tvB.setText("B:" + colors[2]);
                colorSelTV.setBackgroundColor(color);
                selColor = color;
            }
        });
        dialogBuilder.setButton1Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorTextView tv = getColorTextView(tag);
                if (tv != null) {
                    // With no colour picked, OK empties the slot: its colour leaves selColors, the
                    // default label and background return, and -1 is saved under its tag.
                    if (-1 == selColor) {
                        Integer color = tv.getColor();
                        // color is an Integer, so remove(Object) drops the first equal value
                        // instead of treating it as an index.
                        if (selColors.contains(color)) {
                            selColors.remove(color);
                        }

                        tv.setText(mActivity.getString(R.string.text_diy_rgb));
                        CustomColorBean bean = new CustomColorBean(tv.getTag().toString(), selColor, 0, 0, 0);
                        tv.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.color_block_selector));
                        tv.setColor(selColor);
                        tv.setAngle(0);
                        tv.setScale(0);
                        tv.setProgress(0);
                        SharePersistent.setObjectValue(mActivity, tv.getTag().toString(), bean);

                        selColor = -1;
                    } else {
                        tv.setText("");
                        Integer color = tv.getColor();
                        if (selColors.contains(color)) {
                            selColors.remove(color);
                        }
                        // The slot's old colour is swapped for the new one at the end of
                        // selColors, and the new one is saved with zeroed angle, scale and
                        // progress.
                        selColors.add(selColor);

                        OvalShape os = new OvalShape();//符合一个矩形区域的无边框椭圆。
                        ShapeDrawable sd = new ShapeDrawable(os);
                        sd.getPaint().setColor(selColor);//设置颜色
                        sd.getPaint().setStyle(Paint.Style.FILL);//装入图形并填充(可不写)
                        tv.setBackgroundDrawable(sd);

                        tv.setColor(selColor);
                        CustomColorBean bean = new CustomColorBean(tv.getTag().toString(), selColor, 0, 0, 0);
                        SharePersistent.setObjectValue(mActivity, tv.getTag().toString(), bean);
                        selColor = -1;
                    }
                }
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.setButton2Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only forgets the pick; the slot and selColors stay as they were.
                selColor = -1;
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Linear search over the slots by tag text; returns null when no tag matches.
     */
    private ColorTextView getColorTextView(String tag) {
        for (ColorTextView view : colorViews) {
            if (view.getTag().toString().equals(tag)) {
                return view;
            }
        }
        return null;
    }


    @Override
    public void onShow() {
        // Asks a recorder still running to stop. The flag is shared and the old thread is not
        // joined, so one that has not yet seen it false carries on once it is set again here,
        // before start(), where a stop request made after start() is kept.
        if (recThread != null && recThread.isAlive()) {
            Parameter.isblow = false;
        }
        // A fresh RecordThread is made each time because a Thread can be started only once.
        recThread = new RecordThread(recordHandler);
        Parameter.isblow = true;
        recThread.start();
        bSendBrightness = true;
        // Returns the tab to random-colour mode each time it is shown.
        cbDefault.setChecked(true);
        // If the previous sender has not yet left its loop, isBStartSend is still true, so no new
        // thread starts and the old one carries on because bSendBrightness is true again.
        sendDiscoValue();
    }

    @Override
    public void check() {
    }

    @Override
    public void unCheck() {
        // Neither thread is joined; the sender leaves its loop at its next check of
        // bSendBrightness.
        Parameter.isblow = false;
        bSendBrightness = false;
    }

    @Override
    public void onSetTabFlag() {
        tabFlag = TAB_DISCO;
    }

    Random rand = new Random();

    private int getRandomColor() {
        // nextInt(256) gives 0..255 per channel.
        int colorR = rand.nextInt(256);
        int colorG = rand.nextInt(256);
        int colorB = rand.nextInt(256);
        int color = Tool.rgb2Int(colorR, colorG, colorB);
        return color;
    }

    private void sendDiscoValue() {
        // This starts at most one sender thread. isBStartSend is set here, before the thread
        // runs, and cleared by the thread when its loop ends.
        if ((sendBrightThread == null || isBStartSend == false)) {
            sendBrightThread = new Thread(new Runnable() {
                // Milliseconds since the last colour change; as a field of this Runnable it starts
                // at 0 for each new sender, so the first change waits a full periodTimeC.
                int delay = 0;

                @Override
                public void run() {
                    int s;
                    int index = 0;
                    // Marks that a one-colour list still needs its colour set; reset with each new
                    // snapshot.
                    boolean oneTime = true;
                    ArrayList<Integer> colors = null;
                    // Runs until unCheck clears bSendBrightness or the activity finishes. Each
                    // pass waits periodTimeB ms and pushes one RGB value, so there are about 12
                    // frames per second at 80 ms.
                    while (bSendBrightness) {
                        Tool.delay(periodTimeB);
                        // delay counts up by periodTimeB per pass, so the colour changes every
                        // periodTimeC / periodTimeB passes. At 1500 / 80 that is the 19th pass,
                        // about 1.5 s.
                        if (delay >= periodTimeC) {
                            delay = 0;

                            if (runAllColors) {
                                if (bRefreshColors) {
                                    // The clone means later edits to selColors are not seen until
                                    // the next refresh request.
                                    colors = (ArrayList<Integer>) selColors.clone();
                                    bRefreshColors = false;
                                    oneTime = true;
                                    index = 0;
                                }
                                if (colors != null && (s = colors.size()) > 0) {
                                    // Wraps the index after the last colour, so three colours play
                                    // in the order 0, 1, 2, 0.
                                    if (index > s - 1) {
                                        index = 0;
                                    }
                                    if (s == 1) {
                                        if (oneTime) {

                                            c = colors.get(0);
                                            setSendColor(c);

                                            oneTime = false;
                                        }
                                    } else {
                                        c = colors.get(index);
                                        setSendColor(c);
                                    }
                                    ++index;
                                } else {
                                    color = getRandomColor();
                                    setSendColor(color);
                                }

                            } else {
                                color = getRandomColor();
                                setSendColor(color);
                            }
                        }
                        // Each channel is scaled by brightness as a percentage, e.g. red 200 at
                        // brightness 40 gives 80.
                        if (runAllColors) {
                            int[] sc = Tool.getRGB(c);
                            mActivity.setRgb((int) (sc[0] * getBrightness() * 0.01), (int) (sc[1] * getBrightness() * 0.01), (int) (sc[2] * getBrightness() * 0.01));
                            delay += periodTimeB;
                        } else {
                            int[] c = Tool.getRGB(color);
                            mActivity.setRgb((int) (c[0] * getBrightness() * 0.01), (int) (c[1] * getBrightness() * 0.01), (int) (c[2] * getBrightness() * 0.01));
                            delay += periodTimeB;
                        }

                        // Also stops when the activity is finishing, even while bSendBrightness is
                        // still true.
                        if (mActivity.isFinishing()) {
                            break;
                        }
                    }
                    isBStartSend = false;
                    // On exit the light is left at full brightness.
                    mActivity.setBrightNess(100);
                }
            });
            isBStartSend = true;
            sendBrightThread.start();
        }
    }

    /**
     * synchronized pairs with setBrightness so the sender thread reads the value the main thread
     * last wrote.
     */
    private synchronized int getBrightness() {
        return brightness;
    }

    /**
     * Smooths the level: d is the change from the previous raw level; rises are amplified more at
     * low levels and falls are steeper above 50. E.g. preBright 10 and v 13 gives 10 + 3 * 7 = 31;
     * preBright 60 and v 50 gives 60 - 10 * 5 = 10.
     */
    private synchronized void setBrightness(int v, int color) {

        int d = v - preBright;
        if (d <= 5 && d >= 0) {
            // An unchanged level is reported as it is.
            if (d == 0) {
                brightness = v;
            } else if (preBright < 50) {
                if (preBright < 15) {
                    brightness = preBright + d * 7;
                } else {
                    brightness = preBright + d * 4;
                }
            } else {
                brightness = preBright + d * 2;

            }
        } else if (d > 5) {

            // A jump of more than 30 is reported as the level itself.
            if (d > 30) {
                brightness = v;
            } else if (preBright > 50) {
                // For example, preBright 60 and v 67 gives 60 + 35 = 95.
                brightness = preBright + d * 5;
            } else {
                brightness = preBright + d * 5;
            }
        } else if (d < 0) {
            if (preBright > 50) {
                brightness = preBright + d * 5;
            } else {
                brightness = preBright + d * 2;
            }
        }
        // A negative result becomes 5, not 0; results above 100 are capped.
        if (brightness < 0) {
            brightness = 5;
        }
        if (brightness > 100) {
            brightness = 100;
        }

        // Stored raw, so the next call compares against this input, not the smoothed value.
        preBright = v;

        // The threshold is 100 minus sensitivity: at sensitivity 70, brightness must exceed 30 to
        // show on the circle.
        if (brightness > 100 - seekBarSensitivity.getProgress()) {
            circleimg.redrawCircle(brightness, color, 10);
        } else {
            circleimg.redrawCircle(0, color, 10);
            // Below the threshold the output is zeroed, except at sensitivity 0, where the
            // threshold is 100 and the capped value never exceeds it, so brightness is kept.
            if (!isOnZero)
                brightness = 0;

        }


        // A second gate on the raw level: at sensitivity 50 the limit is 50 * 0.5 - 15 = 10, so v
        // under 10 gives 0; at sensitivity 0 the limit is 35.
        int progress = 100 - seekBarSensitivity.getProgress();
        if (v < progress * 0.5 - 15) {
            brightness = 0;
        }


    }

    /**
     * Written by both the handler and the sender thread under the object lock; the handler reads
     * it to colour the circle.
     */
    private synchronized void setSendColor(int color) {
        rColor = color;
    }

    private synchronized int getSendColor() {
        return rColor;
    }
}
