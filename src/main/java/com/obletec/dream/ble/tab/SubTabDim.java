/*
 * A dimming tab: dragging on a ring picker turns its angle into a brightness percent that is
 * shown, sent to the device and saved when the finger lifts. Picking a list entry sends a preset
 * mode and moves the picker to match. A segmented control switches between two panels. The picker
 * callback and the delayed blocks share brightnessPercent and the bSendRing throttle flag.
 * initView must run before onShow, which uses the toggle button it creates.
 */
package com.obletec.dream.ble.tab;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.adapter.ModelAdapter;
import com.obletec.dream.ble.bean.AdapterBean;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.view.MyColorPickerImageView;
import com.obletec.dream.ble.view.SegmentedRadioGroup;

import java.util.ArrayList;

public class SubTabDim extends SubTabView {

	private ToggleButton tgbtn;
	private MyColorPickerImageView pickerImageView;
	private TextView textViewBrightNess;
	private TextView textViewCurrentModel;
	private ListView listViewModel;
	private SegmentedRadioGroup segmentButton;
	private View relativeLayoutTab1;
	private View relativeLayoutTab2;
	/**
	 * Last percent computed from the picker angle; it is read later by the delayed resend and by
	 * the save on finger release.
	 */
	private int brightnessPercent = 0;
	/**
	 * Throttle gate for brightness sends: true means no send is pending.
	 */
	private boolean bSendRing = true;
	/**
	 * Assigned in buildModel, which runs before the item click listener that uses it is set.
	 */
	private ModelAdapter maAdapter;

	public SubTabDim(MainTabActivity activity){
		super(activity);

	}

	@Override
	public void initView() {
		mContentView = View.inflate(mActivity, R.layout.sub_tab_dim, null);

		pickerImageView = (MyColorPickerImageView) findViewById(R.id.pikerImageView);
		textViewBrightNess = (TextView) findViewById(R.id.textViewBrightNess);
		textViewCurrentModel = (TextView) findViewById(R.id.textViewCurretModel);

		relativeLayoutTab1 = findViewById(R.id.relativeLayoutTabDim1);
		relativeLayoutTab2 = findViewById(R.id.relativeLayoutTabDim2);

		pickerImageView.setInnerCircle(0.25f);
		pickerImageView.setOnTouchPixListener(new MyColorPickerImageView.OnTouchPixListener() {
			@Override
			public void onColorSelect(int pix, float degrees) {
				// The angle maps linearly to a percent and the cast truncates it; for example 90
				// degrees gives 25 and 200 degrees gives 55.
				brightnessPercent = (int) ((degrees / 360f) * 100f);
				textViewBrightNess.setText(mActivity.getResources()
						.getString(R.string.brightness) + ":" + brightnessPercent + "%");
				setDimBrightness(brightnessPercent);
				// The immediate send can be dropped by the throttle while one is pending; this
				// delayed resend of the latest brightness lets the final position still reach the
				// device.
				GCD.dispatch_after(200, new GCD.Block() {
					@Override
					public void IBuild() {
						setDimBrightness(brightnessPercent);
					}
				});
			}
		});

		pickerImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Saving only on release keeps every drag step from being stored, while sends
					// still happen during the drag.
					mActivity.saveBrightNess(brightnessPercent);
				}
				// Returning false leaves the event unconsumed, so the picker's own touch handling
				// still gets it.
				return false;
			}
		});

		listViewModel = (ListView) findViewById(R.id.listViewModel);
		listViewModel.setAdapter(buildModel());
		listViewModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				maAdapter.setIndex(pos);
				maAdapter.notifyDataSetChanged();
				AdapterBean abean = maAdapter.getItem(pos);
				String label = mActivity.getResources().getString(R.string.current_mode_format, abean.getLabel());
				String value = abean.getValue();
				textViewCurrentModel.setText(label);
				// The entry's value must be an integer string, or parseInt throws
				// NumberFormatException.
				setDimMode(Integer.parseInt(value));

				// Choosing a mode also shows the power switch as on.
				mActivity.ivOnOff.setBackground(mActivity.getResources()
						.getDrawable(R.drawable.power_switch_on));
			}
		});

		segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentedButtonDim);
		RadioButton rd1 = (RadioButton) findViewById(R.id.radioButtonOneDim);
		RadioButton rd2 = (RadioButton) findViewById(R.id.radioButtonTwoDim);
		segmentButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.radioButtonOneDim == checkedId) {
					relativeLayoutTab1.setVisibility(View.VISIBLE);
					relativeLayoutTab2.setVisibility(View.GONE);
					rd1.setTextColor(Color.BLACK);
					rd2.setTextColor(Color.BLACK);
				} else {
					relativeLayoutTab1.setVisibility(View.GONE);
					relativeLayoutTab2.setVisibility(View.VISIBLE);
					rd1.setTextColor(Color.BLACK);
					rd2.setTextColor(Color.BLACK);
				}
			}
		});

		tgbtn = (ToggleButton) findViewById(R.id.toggleButton1);
		// The toggle stays hidden but is still kept in step with the light state in onShow.
		tgbtn.setVisibility(View.GONE);
	}

	// Throttles sends: while one is pending, further calls are dropped.
	private void setDimBrightness(final int dimPercent) {
		// The first call claims the flag and sends 10 ms later, then reopens it. A call made
		// inside that window is dropped, so a burst of drag events yields roughly one send per
		// window.
		if (bSendRing) {
			bSendRing = false;
			GCD.dispatch_after(10, new GCD.Block() {
				@Override
				public void IBuild() {
					mActivity.setDim(dimPercent);
					bSendRing = true;
				}
			});
		}
	}

	private void setDimMode(int value) {
		mActivity.setDimModel(value);
		// The mode value becomes a picker offset around 128: value 130 moves it by 20, and value
		// 128 moves it by 0.
		pickerImageView.moveTx((value - 128) * 10);
	}

	private ModelAdapter buildModel() {
		String[] ary = mActivity.getResources().getStringArray(R.array.dm_mode);
		ArrayList<AdapterBean> abs = new ArrayList<AdapterBean>();
		for (String s : ary) {
			// Each array entry must hold a comma; the first part and the second part go to
			// AdapterBean, and any further parts are ignored.
			String[] label = s.split(",");
			AdapterBean abean = new AdapterBean(label[0], label[1]);
			abs.add(abean);
		}
		maAdapter = new ModelAdapter(mActivity, abs);
		return maAdapter;
	}

	@Override
	public void check() {

	}

	@Override
	public void unCheck() {
	}

	@Override
	public void onShow() {
		// Syncs the toggle to the activity's light state each time the tab is shown.
		tgbtn.setChecked(mActivity.isLightOpen);
	}

	@Override
	public void onSetTabFlag() {
		tabFlag = TAB_DIM;
	}

}
