package com.obletec.dream.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.MyColor;
import com.obletec.dream.ble.custom_mode_view.Effectstype;
import com.obletec.dream.ble.dialog.NiftyDialogBuilder;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.BlackWiteSelectView;
import com.obletec.dream.ble.view.RgbColorPicker;

import java.util.ArrayList;

/**
 * Edits the colours the music tab lights the lamps with: a row of swatches (a tap removes one),
 * an add button opening the colour dialog, and a "default colours" box. Confirm returns the
 * colours and the box's state.
 */
public class EditMusicColorActivity extends Activity {

	private ArrayList<MyColor> colors;
	private String[] address;
	private LinearLayout layoutColors;
	private CheckBox checkBoxDefault;
	/** -1 while nothing has been picked in the dialog. */
	private int selColor = -1;
	/** While a preview send is queued, further picks only update the dialog. */
	private boolean bSendRing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_music_color);
		Intent intent = getIntent();
		colors = (ArrayList<MyColor>) intent.getSerializableExtra("color");
		// Opened without a "color" extra, the list starts empty.
		if (colors == null) {
			colors = new ArrayList<MyColor>();
		}
		address = intent.getStringArrayExtra("address");
		checkBoxDefault = (CheckBox) findViewById(R.id.checkBox_default_color);
		checkBoxDefault.setChecked(intent.getBooleanExtra("default_color", false));
		layoutColors = (LinearLayout) findViewById(R.id.linearLayout_colors);
		showColors();
		findViewById(R.id.button_add_color).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorSelectDialog();
			}
		});
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// With default colours ticked no colours go back, so the music tab uses its
				// built-in ones.
				if (checkBoxDefault.isChecked()) {
					data.putExtra("color", new ArrayList<MyColor>());
				} else {
					data.putExtra("color", colors);
				}
				data.putExtra("default_color", checkBoxDefault.isChecked());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * One square swatch per colour; tapping a swatch removes its colour.
	 */
	private void showColors() {
		layoutColors.removeAllViews();
		// 40 dp in pixels, e.g. 120 px at density 3, with margins of size / 8 = 15 px on each
		// side.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < colors.size(); i++) {
			MyColor color = colors.get(i);
			// The index stays valid because every removal rebuilds all the swatches.
			final int index = i;
			View swatch = new View(this);
			swatch.setBackgroundColor(Color.rgb(Math.round(color.r * 255), Math.round(color.g * 255),
					Math.round(color.b * 255)));
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					colors.remove(index);
					showColors();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			layoutColors.addView(swatch, params);
		}
	}

	/**
	 * The colour dialog of the other screens; picks are previewed on the lights, and OK adds the
	 * picked colour.
	 */
	private void showColorSelectDialog() {
		// Reset so that OK with no pick in this dialog adds nothing, rather than the colour from
		// an earlier dialog.
		selColor = -1;
		final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(this, R.style.dialog_untran);
		dialogBuilder
				.withTitle(getString(R.string.text_title_select_color))
				.withTitleColor("#FF000000")
				.withDividerColor("#00000000")
				.withTitleBarColor("#FFCC99")
				.setMessageHide()
				.withIcon(getResources().getDrawable(R.drawable.add_device_nor))
				.isCancelableOnTouchOutside(false)
				.withDuration(200)
				.withEffect(Effectstype.SlideBottom)
				.withButton1Text(getString(R.string.text_dialog_ok))
				.withButton2Text(getString(R.string.text_dialog_cancel))
				.withBtn1Selector(R.drawable.btn_rgb_dialog_selector)
				.withBtn2Selector(R.drawable.btn_rgb_dialog_selector);
		// Three fifths of the y value from Tool.getDisplayMetrics, e.g. 1920 gives 1152.
		int h = Tool.getDisplayMetrics(this).y * 3 / 5;
		dialogBuilder.setCustomView(R.layout.color_selector_layout, this, h);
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
			public void onColorSelect(int color, float angle, float scale) {
				// The black-white bar restarts from the wheel colour; its own picks come in
				// through the listener below.
				bwPicker.setStartColor(color);
				pickColor(color, colorSelTV, tvR, tvG, tvB);
			}
		});
		bwPicker.setOnSelectColor(new BlackWiteSelectView.OnSelectColor() {

			@Override
			public void onColorSelect(int color, int progress) {
				pickColor(color, colorSelTV, tvR, tvG, tvB);
			}
		});
		dialogBuilder.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selColor != -1) {
					int[] rgb = Tool.getRGB(selColor);
					colors.add(new MyColor(rgb[0], rgb[1], rgb[2]));
					showColors();
				}
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setButton2Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.show();
	}

	/**
	 * Shows a picked colour in the dialog and sends it to the lights, at most once per 50 ms.
	 */
	private void pickColor(int color, TextView colorSelTV, TextView tvR, TextView tvG, TextView tvB) {
		// Final because the delayed send reads it.
		final int[] rgb = Tool.getRGB(color);
		tvR.setText("R:" + rgb[0]);
		tvG.setText("G:" + rgb[1]);
		tvB.setText("B:" + rgb[2]);
		colorSelTV.setBackgroundColor(color);
		selColor = color;
		// Only the first pick in a 50 ms window queues a send, and that send carries that pick's
		// rgb. Later picks in the window only update selColor and the labels.
		if (bSendRing) {
			bSendRing = false;
			GCD.dispatch_after(50, new GCD.Block() {

				@Override
				public void IBuild() {
					NetConnectBle.getInstanceByGroup(address).setRgb(rgb[0], rgb[1], rgb[2]);
					// Re-armed after the write, so the next pick can queue a new send.
					bSendRing = true;
				}
			});
		}
	}
}
