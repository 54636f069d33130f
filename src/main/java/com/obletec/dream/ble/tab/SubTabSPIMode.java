/*
 * Runs the SPI mode tab: on/off and start/stop toggles, brightness and speed bars, and a list of
 * effect modes, each sent to the device through MainTabActivity. The bars update their labels
 * while dragging and send only when the finger lifts. onShow reads the saved "device_data" string
 * and sets the toggles, bars and checked mode from it without sending toggle changes. The modes
 * list is filled from a string array, and a chosen row's value is parsed as hex to give the mode
 * code.
 */
package com.obletec.dream.ble.tab;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.activity.SPIEditActivity;
import com.obletec.dream.ble.adapter.OnSeekBarChangeListenerAdapter;
import com.obletec.dream.ble.adapter.SPIModelAdapter;
import com.obletec.dream.ble.bean.AdapterBean;
import com.obletec.dream.ble.custom_mode_view.Effectstype;
import com.obletec.dream.ble.dialog.NiftyDialogBuilder;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.SharePersistent;

import java.util.ArrayList;

/**
 * This class is the check listener for both toggles, so every setChecked made while it is attached
 * also reaches the device.
 */
public class SubTabSPIMode extends SubTabView implements CompoundButton.OnCheckedChangeListener {
    private SeekBar seekbarBrightness;
    private SeekBar seekbarSpeed;
    private ToggleButton openBtn;
    private ToggleButton startBtn;
    private TextView tvSpeed;
    private TextView tvBrightness;
    private ListView listViewModel;
    private SPIModelAdapter modelAdapter;
    private Effectstype effect;

    public SubTabSPIMode(MainTabActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {

        this.mContentView = View.inflate(this.mActivity, R.layout.tab_spi_mode, null);
        initViews();
    }

    @Override
    public void onShow() {
        // Fields 3 and 4 of the parsed data are read as decimal and 5..7 as hex, so "device_data"
        // must parse into at least eight entries or get() throws.
        String data = SharePersistent.getPreference(mActivity, "device_data");
        // Nothing is restored when the preference is null or empty; the views keep their current
        // state.
        if (null != data && !data.equals("")) {
            ArrayList<String> result = Protocol.parseData(data, 2);
            // The toggles' listener is off while the stored state is only being displayed, so
            // setChecked sends nothing to the device.
            openBtn.setOnCheckedChangeListener(null);
            startBtn.setOnCheckedChangeListener(null);
            // Any nonzero decimal turns the toggle on, such as "1" or "2"; "0" turns it off.
            if (Integer.parseInt(result.get(3)) != 0) {
                openBtn.setChecked(true);
            } else {
                openBtn.setChecked(false);
            }
            if (Integer.parseInt(result.get(4)) != 0) {
                startBtn.setChecked(true);
            } else {
                startBtn.setChecked(false);
            }
            openBtn.setOnCheckedChangeListener(this);
            startBtn.setOnCheckedChangeListener(this);

            // Brightness and speed are hex: "64" gives progress 100 and "0A" gives 10; a value of
            // 0 puts the bar at 0.
            if (Integer.parseInt(result.get(5), 16) != 0) {
                seekbarBrightness.setProgress(Integer.parseInt(result.get(5), 16));
                tvBrightness.setText(mActivity.getResources().getString(R.string.brightness_set, String.valueOf(Integer.parseInt(result.get(5), 16))));
            } else {
                seekbarBrightness.setProgress(0);
                tvBrightness.setText(mActivity.getResources().getString(R.string.brightness_set, "0"));
            }


            if (Integer.parseInt(result.get(6), 16) != 0) {
                seekbarSpeed.setProgress(Integer.parseInt(result.get(6), 16));
                tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "" + Integer.parseInt(result.get(6), 16)));
            } else {
                seekbarSpeed.setProgress(0);
                tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "0"));
            }

            // The stored mode is a hex list position; 0 leaves the list's check state as it was.
            if (Integer.parseInt(result.get(7), 16) != 0) {
                listViewModel.setItemChecked(Integer.parseInt(result.get(7), 16), true);

            }

        }

    }

    /**
     * 设置对话框
     */
    private void showSettingDialog(String message) {
        // The OK button opens SPIEditActivity; the Cancel button dismisses the dialog only if it
        // is still showing.
        final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(getActivity(), R.style.dialog_untran);
        effect = Effectstype.SlideBottom;
        dialogBuilder
                .withTitle(getActivity().getString(R.string.tips))
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(message)
                .withMessageColor("#B5B5B5")
                .withIcon(getActivity().getResources().getDrawable(R.drawable.icon))
                .isCancelableOnTouchOutside(false)
                .withDuration(200)
                .withButtonDrawable(R.drawable.btn_dialog_selector_2)
                .withTitleBarColor("#B5B5B5")
                .withEffect(effect)
                .withButton1Text(getActivity().getString(R.string.text_ok))
                .withButton2Text(getActivity().getString(R.string.text_cancel))
                .setButton1Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SPIEditActivity.class);
                        getActivity().startActivity(intent);
                    }
                })
                .setButton2Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogBuilder.isShowing()) {
                            dialogBuilder.dismiss();
                        }

                    }
                })
                .show();
    }

    /**
     * 填充listView adapter
     */
    private void buildModelAdapter() {
        // Each entry of spi_color_model is split at commas into the two AdapterBean values, so
        // each entry needs a comma; the value read back through getValue is parsed as hex, so "1A"
        // sends 26.
        ArrayList<AdapterBean> list = new ArrayList<AdapterBean>();
        String[] array = getActivity().getResources().getStringArray(R.array.spi_color_model);
        Log.i("ble", "model size:" + array.length);
        for (int i = 0; i < array.length; i++) {
            String[] adb = array[i].split(",");
            list.add(new AdapterBean(adb[0], adb[1]));
        }

        this.modelAdapter = new SPIModelAdapter(getActivity(), list);
        listViewModel.setAdapter(modelAdapter);
        listViewModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index marks the chosen row for drawing, and notifyDataSetChanged
                // redraws the rows with it.
                modelAdapter.setIndex(position);
                modelAdapter.notifyDataSetChanged();

                AdapterBean mod = (AdapterBean) parent.getAdapter().getItem(position);

                //发送
                mActivity.sendSpiMode(Integer.parseInt(mod.getValue(), 16));

            }
        });
    }

    private void initViews() {
        seekbarBrightness = (SeekBar) this.mContentView.findViewById(R.id.seekBar_brightness);
        seekbarSpeed = (SeekBar) this.mContentView.findViewById(R.id.seekBar_speed);
        openBtn = (ToggleButton) this.mContentView.findViewById(R.id.btn_open);
        startBtn = (ToggleButton) this.mContentView.findViewById(R.id.btn_start);
        tvSpeed = (TextView) this.mContentView.findViewById(R.id.textView_speed);
        tvBrightness = (TextView) this.mContentView.findViewById(R.id.textView_brightness);

        seekbarBrightness.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String brightNess = mActivity.getResources().getString(R.string.brightness_set, String.valueOf(progress));
                tvBrightness.setText(brightNess);

            }
        });

        // Brightness is sent once per touch, on ACTION_UP, with the bar's final progress;
        // returning false leaves the event to the SeekBar, so dragging still works.
        seekbarBrightness.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setBrightNess(seekbarBrightness.getProgress());
                }
                return false;
            }
        });

        seekbarSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (progress == 0) {
                    // Progress 0 is shown as speed 1, and ACTION_UP sends it as 1.
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "1"));
                } else
                    tvSpeed.setText(mActivity.getResources().getString(R.string.speed_set, "" + progress));
            }


        });

        // Like brightness, speed is sent only when the finger lifts, and returning false keeps the
        // SeekBar's own drag handling.
        seekbarSpeed.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.setSpeed(Math.max(1, seekbarSpeed.getProgress()));
                }
                return false;
            }
        });

        // The listeners are attached here and are detached only around the restore in onShow.
        this.openBtn.setOnCheckedChangeListener(this);
        this.startBtn.setOnCheckedChangeListener(this);

        // listViewModel must be found before buildModelAdapter runs, because that method sets its
        // adapter and click listener.
        listViewModel = (ListView) this.mContentView.findViewById(R.id.listViewModel);
        //填充adapter
        buildModelAdapter();

    }

    @Override
    public void onSetTabFlag() {
        this.tabFlag = TAB_MODE;
    }


    @Override
    public void check() {
    }

    @Override
    public void unCheck() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatch is by view id, so only the two layout toggles reach a handler.
        switch (buttonView.getId()) {
            case R.id.btn_open:
                onOpenClose(isChecked);
                break;
            case R.id.btn_start:
                // Starting the effect turns the light on first; stopping leaves the light as it
                // is.
                if (isChecked) openBtn.setChecked(true);
                // openBtn.setChecked(true) calls back here only if openBtn was off, so
                // spiOpenClose(true) goes out before spiStartStop(true) only in that case.
                onStartStop(isChecked);
                break;

            default:
                break;
        }

    }

    /**
     * 开始/停止的监听方法
     */
    private void onStartStop(boolean isChecked) {
        mActivity.spiStartStop(isChecked);
    }

    /**
     * 是否开灯的监听方法
     */
    private void onOpenClose(boolean isChecked) {
        mActivity.spiOpenClose(isChecked);
    }

}
