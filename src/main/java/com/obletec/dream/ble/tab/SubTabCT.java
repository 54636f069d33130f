/*
 * Builds the colour-temperature tab. initView inflates the layout and wires three things: the
 * picker ring, which sends a warm/cool split to the activity; the mode list, filled from a string
 * array, which sends the chosen mode's integer value; and the segmented buttons, which switch
 * which of two panes is visible. Every view field, and the adapter through buildModel, is set only
 * in initView, so the listeners depend on it having run.
 */
package com.obletec.dream.ble.tab;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.adapter.ModelAdapter;
import com.obletec.dream.ble.bean.AdapterBean;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.view.RgbColorPicker;
import com.obletec.dream.ble.view.SegmentedRadioGroup;

import java.util.ArrayList;

/**
 * Colour temperature: a warm/cool wheel in one pane, the CT modes in the other.
 */
public class SubTabCT extends SubTabView {

	private RgbColorPicker ctPicker;
	private TextView textViewCT;
	private TextView textViewCurrentModel;
	private ListView listViewModel;
	private SegmentedRadioGroup segmentButton;
	private View relativeLayoutTab1;
	private View relativeLayoutTab2;
	/**
	 * Created by buildModel; the item click handler reads the chosen entry back from it.
	 */
	private ModelAdapter maAdapter;

	public SubTabCT(MainTabActivity activity) {
		super(activity);
	}

	@Override
	public void initView() {
		mContentView = View.inflate(mActivity, R.layout.sub_tab_ct, null);

		ctPicker = (RgbColorPicker) findViewById(R.id.ctPickerView);
		textViewCT = (TextView) findViewById(R.id.textViewCT);
		textViewCurrentModel = (TextView) findViewById(R.id.textViewCurretModelCT);

		relativeLayoutTab1 = findViewById(R.id.relativeLayoutTabCT1);
		relativeLayoutTab2 = findViewById(R.id.relativeLayoutTabCT2);

		ctPicker.setOnTouchCTListener(new RgbColorPicker.OnTouchCTListener() {
			@Override
			public void onCTselect(int r, float rp) {
				// The ring reports 0..255 from one end of its arc to the other: that share of 100
				// goes to warm, the rest to cool.
				int warm = r * 100 / 255;
				// For example, r = 128 gives warm = 12800 / 255 = 50 by integer division and cool
				// = 50; r = 255 gives 100 and 0; r = 0 gives 0 and 100.
				int cool = 100 - warm;
				textViewCT.setText(mActivity.getString(R.string.ct_warm_cool, warm, cool));
				mActivity.setCT(warm, cool);
			}
		});

		listViewModel = (ListView) findViewById(R.id.listViewModel);
		listViewModel.setAdapter(buildModel());
		listViewModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				maAdapter.setIndex(pos);
				maAdapter.notifyDataSetChanged();
				AdapterBean abean = maAdapter.getItem(pos);
				textViewCurrentModel.setText(mActivity.getResources().getString(R.string.current_mode_format, abean.getLabel()));
				// The value part of the entry must parse as an int, or parseInt throws
				// NumberFormatException inside the click handler.
				mActivity.setCTModel(Integer.parseInt(abean.getValue()));

				// Picking a mode also shows the activity's power button in its on state.
				mActivity.ivOnOff.setBackground(mActivity.getResources()
						.getDrawable(R.drawable.power_switch_on));
			}
		});

		segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentedButtonCT);
		segmentButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first segment shows pane one; any other checked id, including -1 when
				// the group is cleared, shows pane two.
				if (R.id.radioButtonOneCT == checkedId) {
					relativeLayoutTab1.setVisibility(View.VISIBLE);
					relativeLayoutTab2.setVisibility(View.GONE);
				} else {
					relativeLayoutTab1.setVisibility(View.GONE);
					relativeLayoutTab2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// ct_mode entries are "label,value" with an integer value.
	private ModelAdapter buildModel() {
		String[] ary = mActivity.getResources().getStringArray(R.array.ct_mode);
		ArrayList<AdapterBean> abs = new ArrayList<AdapterBean>();
		for (String s : ary) {
			// An entry without a comma leaves one element and label[1] throws; text after a second
			// comma is dropped.
			String[] label = s.split(",");
			abs.add(new AdapterBean(label[0], label[1]));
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
	}

	@Override
	public void onSetTabFlag() {
		tabFlag = TAB_CT;
	}

}
