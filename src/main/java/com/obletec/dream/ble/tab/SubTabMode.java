/*
 * Builds the mode tab, where the user sets brightness, speed and a colour mode that are passed on
 * to the owning activity. Two seek bars and a wheel of mode names are bound to mCtView after
 * initView inflates the layout. Brightness is sent through a 50 ms gate while dragging, sent once
 * more after release and saved on finger lift. Speed is sent on every change and saved on lift.
 * Wheel changes parse a numeric mode code from the chosen string-array entry, keep it in model and
 * send it.
 */
package com.obletec.dream.ble.tab;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.wheel.OnWheelChangedListener;
import com.obletec.dream.ble.wheel.WheelModelAdapter;
import com.obletec.dream.ble.wheel.WheelView;

public class SubTabMode extends SubTabView {
    private ImageButton imgBtnPre;
    private ImageButton imgBtnNext;
    private WheelView listViewModel;
    private TextView tvMode;
    private TextView tvSpeed;
    private TextView tvBrightness;
    private SeekBar seekbarSpeed;
    private SeekBar seekbarBrightness;
    private WheelModelAdapter wheelAdapterModel;
    /**
     * Holds the last mode code from the wheel, and the Pre and Next buttons derive wheel indexes
     * from it by subtracting 0x80.
     */
    private int model = 0x80;
    /**
     * True when no brightness send is pending; setBrightNess clears it and the delayed block sets
     * it back.
     */
    private boolean bSendBright = true;

    public SubTabMode(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        // The layout must be inflated before initViews, because every findViewById call there
        // reads from mContentView.
        mContentView = View.inflate(mActivity, R.layout.tab_mode, null);
        initViews();
    }

    @Override
    public void onShow() {

    }

    private void initViews() {
        imgBtnPre = (ImageButton) mContentView.findViewById(R.id.imageButtonPre);
        imgBtnNext = (ImageButton) mContentView.findViewById(R.id.imageButtonNext);
        seekbarBrightness = (SeekBar) mContentView.findViewById(R.id.seekBar_brightness);
        seekbarSpeed = (SeekBar) mContentView.findViewById(R.id.seekBar_speed);
        // Both bars start at 100 so they match the "100" written into the labels just below.
        seekbarBrightness.setProgress(100);
        seekbarSpeed.setProgress(100);

        tvSpeed = (TextView) mContentView.findViewById(R.id.textView_speed);
        tvBrightness = (TextView) mContentView.findViewById(R.id.textView_brightness);
        tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "100"));
        tvBrightness.setText(mActivity.getResources().getString(R.string.brightness_set, String.valueOf(100)));

        seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                // After release the final progress is sent 200 ms later, but through the gated
                // setter, so it is dropped if a send is still pending at that moment.
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        setBrightNess(seekBar.getProgress());
                    }
                });
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar sBar, int progress,
                                          boolean changed) {
                String brightNess = mActivity.getResources().getString(R.string.brightness_set, String.valueOf(progress));
                tvBrightness.setText(brightNess);

                // This goes through the gate, so a fast drag sends only some of its values; each
                // change also shows the power switch as on.
                setBrightNess(progress);

                mActivity.ivOnOff.setBackground(mActivity.getResources().getDrawable(R.drawable.power_switch_on));
            }
        });

        seekbarBrightness.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the brightness goes straight to the activity without the gate and
                // is saved; returning false lets the seek bar still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setBrightNess(seekbarBrightness.getProgress());
                    mActivity.saveBrightNess();
                }
                return false;
            }
        });

        seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        // A speed of 0 is never sent: progress 0 becomes 1.
                        mActivity.setSpeed(Math.max(1, seekBar.getProgress()));
                    }
                });
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar sBar, int progress,
                                          boolean changed) {
                // A speed progress of 0 is both sent and shown as 1, so the lowest speed the user
                // sees is 1.
                if (progress == 0) {
                    mActivity.setSpeed(1);
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "1"));
                } else {
                    mActivity.setSpeed(progress);
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, progress + ""));
                }
            }
        });

        seekbarSpeed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setSpeed(Math.max(1, seekbarSpeed.getProgress()));
                    mActivity.saveSpeed();
                }
                return false;
            }
        });

        listViewModel = (WheelView) mContentView.findViewById(R.id.listViewModel);
        tvMode = (TextView) mContentView.findViewById(R.id.textView_mode);

        // Each entry is "name,modeCode"
        final String[] rgbModel = mActivity.getResources().getStringArray(R.array.rgb_mode);
        // Only the names go to the wheel; the codes stay in rgbModel and are parsed when the
        // selection changes.
        String[] strings = new String[rgbModel.length];

        for (int i = 0; i < rgbModel.length; i++) {
            String[] datas = rgbModel[i].split(",");
            strings[i] = datas[0];
        }

        wheelAdapterModel = new WheelModelAdapter(mActivity, strings);
        listViewModel.setViewAdapter(wheelAdapterModel);
        listViewModel.setCurrentItem(0);
        tvMode.setText(strings[0]);
        listViewModel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String[] datas = rgbModel[newValue].split(",");
                // Every entry needs a comma followed by an integer; otherwise this line throws
                // when that entry is selected.
                model = Integer.parseInt(datas[1]);
                tvMode.setText(datas[0]);

                mActivity.setRgbMode(model);

                LogUtil.i("ble", "model string:" + datas[0]);

                // The same mode is sent again 200 ms later; the block reads the field when it
                // runs, so a newer selection made in between is sent instead.
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        mActivity.setRgbMode(model);
                    }
                });
            }
        });

        imgBtnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre does nothing unless model is above 0x80; for model 0x83 the wheel moves to
                // index 2, and the label is read from index 3.
                if (model > 0x80) {
                    listViewModel.setCurrentItem(model - 0x80 - 1);
                    mActivity.setRgbMode(model);
                    String[] datas = rgbModel[model - 0x80].split(",");
                    tvMode.setText(datas[0]);
                }
            }
        });

        imgBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes below 0x80 are treated as 0x80; from 0x80 the wheel moves to index 1 and
                // the label is read from index 0.
                if (model < 0x80) {
                    model = 0x80;
                }
                listViewModel.setCurrentItem(model - 0x80 + 1);
                mActivity.setRgbMode(model);
                String[] datas = rgbModel[model - 0x80].split(",");
                tvMode.setText(datas[0]);
            }
        });
    }

    // Sends at most one brightness update per 50 ms
    private void setBrightNess(int progress) {
        // Calls made during the 50 ms wait are dropped, not queued, and the send uses the progress
        // from the first call. For example, progress 10, 11 and 12 arriving within 50 ms sends
        // only 10.
        if (bSendBright) {
            bSendBright = false;

            GCD.dispatch_after(50, new GCD.Block() {
                @Override
                public void IBuild() {
                    mActivity.setBrightNess(progress);
                    bSendBright = true;
                }
            });
        }
        // This runs on every call, including calls the gate drops.
        LogUtil.i("ble", "progress:" + progress);
    }

    @Override
    public void onSetTabFlag() {
        // Marks this view as the mode tab for the shared tab logic.
        tabFlag = TAB_MODE;
    }

    @Override
    public void check() {

    }

    @Override
    public void unCheck() {

    }
}
