package com.obletec.dream.ble.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.Tool;

/**
 * Sets the time the lights of the calling screen switch on and the time they switch off. Each
 * timer can be enabled or not; saving sends both settings to every address.
 */
public class TimerActivity extends Activity {

	/** Mode the lights come on in when the on-timer fires. */
	private static final int TIMER_ON_MODE = 0;

	private String[] address;
	private CheckBox checkBoxOn;
	private CheckBox checkBoxOff;
	private TimePicker timePickerOn;
	private TimePicker timePickerOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		address = getIntent().getStringArrayExtra("address");
		// A group shows its own name; a single light shows the name of its kind, as its screen does.
		String name = getIntent().getStringExtra("name");
		TextView tvTitle = (TextView) findViewById(R.id.textView_title);
		if (getIntent().getBooleanExtra("group", false)) {
			tvTitle.setText(name);
		} else {
			tvTitle.setText(Protocol.getName(this, name));
		}
		checkBoxOn = (CheckBox) findViewById(R.id.checkBox_timer_on);
		checkBoxOff = (CheckBox) findViewById(R.id.checkBox_timer_off);
		timePickerOn = (TimePicker) findViewById(R.id.timePicker_on);
		timePickerOff = (TimePicker) findViewById(R.id.timePicker_off);
		// Only the display changes; getCurrentHour gives 0 to 23 in either view.
		timePickerOn.setIs24HourView(true);
		timePickerOff.setIs24HourView(true);
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveTimer();
			}
		});
	}

	/**
	 * An enabled timer is sent with its time (the frame also switches it on); a disabled one gets
	 * the frame that switches that timer off.
	 */
	private void saveTimer() {
		// One instance sends to every address, whether a single light or a group.
		NetConnectBle ble = NetConnectBle.getInstanceByGroup(address);
		if (checkBoxOn.isChecked()) {
			// The hour is 0 to 23 and the minute 0 to 59, as the pickers give them.
			ble.timerOn(timePickerOn.getCurrentHour(), timePickerOn.getCurrentMinute(), TIMER_ON_MODE);
		} else {
			ble.turnOnOffTimerOn(0);
		}
		// A gap between the two writes, as the other multi-frame sends keep.
		Tool.delay(200);
		if (checkBoxOff.isChecked()) {
			ble.timerOff(timePickerOff.getCurrentHour(), timePickerOff.getCurrentMinute());
		} else {
			ble.turnOnOrOffTimerOff(0);
		}
		// Closes after both frames are sent; no result goes back to the caller.
		finish();
	}
}
