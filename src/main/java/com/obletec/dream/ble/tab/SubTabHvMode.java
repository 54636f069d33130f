/*
 * Shows a mode screen for the light: a wheel of named effect modes with previous and next buttons,
 * plus brightness and speed sliders. Mode entries come from a string array of "name,code" pairs.
 * The wheel shows the names; a change sends the parsed code through setHvRgbMode and records it in
 * model, which the buttons then read. Brightness sends are throttled to one per 50 ms while
 * dragging, and releasing either slider sends its final value and asks the activity to save it.
 * Every control also sets the activity's power icon to its on image.
 */
package com.obletec.dream.ble.tab;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.adapter.OnSeekBarChangeListenerAdapter;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.wheel.OnWheelChangedListener;
import com.obletec.dream.ble.wheel.WheelModelAdapter;
import com.obletec.dream.ble.wheel.WheelView;

public class SubTabHvMode extends SubTabView {
    private ImageButton imgBtnPre;
    private ImageButton imgBtnNext;
    private WheelView listViewModel;
    private WheelModelAdapter wheelAdapterModel;
    private TextView tvMode;
    private TextView tvBrightness;
    private SeekBar seekbarBrightness;
    private TextView tvSpeed;
    private SeekBar seekbarSpeed;
    /**
     * Holds the code of the last mode picked on the wheel. It starts at 1 while the wheel starts
     * at index 0, and no mode is sent until the user acts.
     */
    private int model = 1;
    /**
     * True while no brightness send is pending; setBrightNess clears it and its delayed block sets
     * it again.
     */
    private boolean bSendBright = true;
    public SubTabHvMode(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        mContentView = View.inflate(mActivity, R.layout.tab_mode, null);
        initViews();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void check() {

    }

    @Override
    public void unCheck() {

    }

    private void initViews() {
        imgBtnPre = (ImageButton)mContentView.findViewById(R.id.imageButtonPre);
        imgBtnNext = (ImageButton)mContentView.findViewById(R.id.imageButtonNext);

        seekbarBrightness = (SeekBar)mContentView.findViewById(R.id.seekBar_brightness);
        seekbarSpeed = (SeekBar)mContentView.findViewById(R.id.seekBar_speed);
        // Both sliders start at 100 and their labels show the same value, but nothing is sent to
        // the device here.
        seekbarBrightness.setProgress(100);
        seekbarSpeed.setProgress(100);

        tvSpeed = (TextView)mContentView.findViewById(R.id.textView_speed);
        tvBrightness = (TextView)mContentView.findViewById(R.id.textView_brightness);
        tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "100"));
        tvBrightness.setText(mActivity.getResources().getString(R.string.brightness_set, String.valueOf(100)));

        seekbarBrightness.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String brightNess = mActivity.getResources().getString(R.string.brightness_set, String.valueOf(progress));
                tvBrightness.setText(brightNess);
                setBrightNess(progress);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
            }
        });

        // On release the final progress is sent directly, past the throttle, so a value dropped
        // while dragging still reaches the device, and then it is saved. Returning false leaves
        // the touch to the SeekBar, so dragging keeps working.
        seekbarBrightness.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setHvBrightness(seekbarBrightness.getProgress());
                    mActivity.saveBrightNess();
                }
                return false;
            }
        });

        // Speed is sent on every progress change, with no throttle.
        seekbarSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A speed of 0 is never sent; it is raised to 1 both on the device and in the
                // label, and by the release handler below.
                if (progress == 0) {
                    mActivity.setHvSpeed(1);
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set,"1"));
                } else {
                    mActivity.setHvSpeed(progress);
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, progress + ""));
                }
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
            }
        });

        seekbarSpeed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setHvSpeed(Math.max(1, seekbarSpeed.getProgress()));
                    mActivity.saveSpeed();
                    mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
                }

                return false;
            }
        });

        listViewModel = (WheelView)mContentView.findViewById(R.id.listViewModel);
        tvMode = (TextView)mContentView.findViewById(R.id.textView_mode);
        final String rgbModel[] = mActivity.getResources().getStringArray(R.array.hv_rgb_mode);
        String modelStrings[] = new String[rgbModel.length];
        for (int i = 0; i < rgbModel.length; ++i) {
            // Each entry is split at commas. Element 0 is the display name, and onChanged parses
            // element 1 as the mode code, so an entry with no second field or a non-numeric one
            // throws there.
            String[] datas = rgbModel[i].split(",");
            modelStrings[i] = datas[0];
        }
         wheelAdapterModel = new WheelModelAdapter(mActivity, modelStrings);
        listViewModel.setViewAdapter(wheelAdapterModel);
        listViewModel.setCurrentItem(0);
        tvMode.setText(modelStrings[0]);
        listViewModel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String[] datas = rgbModel[newValue].split(",");
                // Stores the parsed code, not the wheel index; the buttons below use it as a
                // 1-based position in rgbModel.
                model = Integer.parseInt(datas[1]);
                tvMode.setText(datas[0]);
                mActivity.setHvRgbMode(Integer.parseInt(datas[1]));
                LogUtil.i("ble", "model string:" + datas[0]);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
            }
        });

        imgBtnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model > 1) {
                    // With model 3 this asks the wheel for index 1. The code then sends model and
                    // shows the name at index model - 1, both read after the wheel call returns.
                    listViewModel.setCurrentItem(model - 1 -1);
                    mActivity.setHvRgbMode(model);
                    String[] datas = rgbModel[model - 1].split(",");
                    tvMode.setText(datas[0]);
                    mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
                }
            }
        });

        imgBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A model below 1 is first raised to 1. With model 1 the wheel is asked for index
                // 1, and model and the name at index model - 1 are read after that call.
                if (model < 1) model = 1;
                listViewModel.setCurrentItem(model - 1 + 1);
                mActivity.setHvRgbMode(model);
                String[] datas = rgbModel[model - 1].split(",");
                tvMode.setText(datas[0]);
                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
            }
        });
    }

    /**
     * The value is captured when the send is scheduled, so the first progress in a 50 ms window
     * goes out and later ones are dropped; the release handler sends the last one. The log line
     * runs on every call, whether or not a send was scheduled.
     */
    private void setBrightNess(final int progress) {
        if (bSendBright) {
            bSendBright = false;
            GCD.dispatch_after(50, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setHvBrightness(progress);
                    bSendBright = true;
                }
            });
        }
        LogUtil.i("ble", "progress:" + progress);
    }
    @Override
    public void onSetTabFlag() {
        tabFlag = TAB_MODE;
    }

}
