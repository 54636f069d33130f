/*
 * Lets the user build or edit a custom lighting mode and returns it to the caller as the activity
 * result. The launching intent supplies an edit flag, a mode name and a device group address. In
 * edit mode the stored mode with that name fills in the 16 color blocks, the speed and the style;
 * otherwise the first three blocks start as red, green and blue. Tapping a block opens a color
 * dialog that previews each pick on the devices. The chosen color is held in selColor until OK
 * writes it to the block. Save packs every non-empty block, with the style and speed, into a
 * CustomModeBean, and Back returns a cancelled result.
 */
package com.obletec.dream.ble.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.ColorCell;
import com.obletec.dream.ble.bean.CustomModeBean;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.custom_mode_view.Effectstype;
import com.obletec.dream.ble.dialog.NiftyDialogBuilder;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.BlackWiteSelectView;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.RgbColorPicker;
import com.obletec.dream.ble.view.SegmentedRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 自定义模式设置
 */
public class CustomModeActivity extends Activity
{
	private EditText edModeName;
	private SegmentedRadioGroup segment;
	/**
	 * Name of the mode being edited, used to find its stored bean; it is only meaningful when
	 * bEditMode is true.
	 */
	private String currentModeName = "";
	private boolean bEditMode = false;
	private ImageButton imgBtnBack;
	private Button btnSave;
	private CustomModeBean customBean;
	/**
	 * The 16 color blocks in layout order; the save step and tag lookups read this list.
	 */
	private ArrayList<ColorTextView> colorBlocks;
	/**
	 * Color picked in the open dialog, or -1 for no pick; the OK button consumes it and resets it
	 * to -1.
	 */
	private int selColor = -1;
	private SeekBar seekbarSpeed;
	private TextView tvSpeed;
	/**
	 * Device group that receives live color previews through NetConnectBle.getInstanceByGroup.
	 */
	private String[] address;
	/**
	 * True when no preview send is pending; the picker listeners clear it and the delayed send
	 * sets it again.
	 */
	private boolean bSendRing = true;
	private Effectstype effect;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
		setContentView(R.layout.new_mode_layout);
		colorBlocks = new ArrayList<>();
		edModeName = (EditText) findViewById(R.id.editText_modename);
		segment = (SegmentedRadioGroup) findViewById(R.id.segmentedRadioGroup1);
		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras() is read directly for "edit",
		// "mode" and "address".
		bEditMode = intent.getExtras().getBoolean("edit");
		currentModeName = intent.getExtras().getString("mode");
		address = intent.getExtras().getStringArray("address");
		if (bEditMode)
		{
			edModeName.setText(currentModeName);
		} else
		{
			// A new mode gets a default name built from the mode label and a timestamp in the
			// "MM-dd HH:mm:ss" pattern.
			edModeName.setText(getString(R.string.text_custom_mode) + " " + getModeName());
		}
		imgBtnBack = (ImageButton) findViewById(R.id.imageButton_back);
		imgBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				pushDataBack(null);
			}
		});
		seekbarSpeed = (SeekBar) findViewById(R.id.seekBar_speed);
		tvSpeed = (TextView) findViewById(R.id.textView_speed);
		seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 0 is shown as speed 1, which matches how saveCustomMode raises 0 to 1.
				if (progress == 0)
				{
					tvSpeed.setText(getResources().getString(R.string.speed_set, "1"));
				} else
				{
					tvSpeed.setText(getResources().getString(R.string.speed_set, progress + ""));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
		// Moving away from the initial progress of 0 fires the listener, so the speed label is
		// filled before any user input.
		seekbarSpeed.setProgress(50);
		btnSave = (Button) findViewById(R.id.button_save);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				saveCustomMode();
			}
		});
		// Runs last because edit mode overwrites the seek bar progress and segment choice set up
		// above.
		initColorBlock(bEditMode);
	}

	private String getModeName()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	private void showAlertDialog(int title,int msg)
	{
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle(getResources().getString(title)).
				setMessage(getResources().getString(msg)).
				setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).
				create();
		alertDialog.show();
	}

	/**
	 * 保存自定义模式
	 */
	public void saveCustomMode()
	{
		String name = edModeName.getText().toString().trim();
		// An empty or blank name only shakes the field; nothing is saved and the activity stays
		// open.
		if (name.isEmpty())
		{
			Animation an = AnimationUtils.loadAnimation(this, R.anim.myanim);
			edModeName.startAnimation(an);
		} else
		{
			ArrayList<ColorCell> list = new ArrayList<>();
			for (ColorTextView cell : colorBlocks)
			{
				// A block color of -1 marks an empty block, which is left out of the mode.
				if (cell.getColor() != -1)
				{
					ColorCell color = new ColorCell(cell.getTag().toString(), cell
							.getColor());
					list.add(color);
				}
			}
			// A mode needs at least two colored blocks; with fewer, a tip is shown and nothing is
			// returned.
			if (list.size() < 2)
			{
				showAlertDialog(R.string.tips,R.string.text_select_two_color);
			} else
			{
				int style = segment.getCheckedRadioButtonId();
				int speed = seekbarSpeed.getProgress();
				if (speed == 0)
				{
					speed = 1;
				}
				// Maps the checked radio button to the stored style code: gradient 0, jump 1,
				// strobe 2. If no button is checked, the id falls to the default and becomes 0.
				// initColorBlock applies the reverse mapping.
				switch (style)
				{
					case R.id.radio_gradent:
						style = 0;
						break;
					case R.id.radio_jump:
						style = 1;
						break;
					case R.id.radio_strobe:
						style = 2;
						break;
					default:
						style = 0;
				}
				customBean = new CustomModeBean(name, style, speed, list);
				pushDataBack(customBean);
			}

		}

	}

	private void setCellColor(int color, ColorTextView view)
	{
		// All eight radii are 5, giving the x and y radius for each of the four corners.
		RoundRectShape roundRectShape = new RoundRectShape(new float[] { 5
				, 5, 5, 5, 5, 5, 5, 5 }, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		view.setBackgroundDrawable(shapeDrawable);
		// Also stores the color on the view, which is what saveCustomMode and the OK button read.
		view.setColor(color);
	}

	/**
	 * 初始化颜色矩形选择框
	 *
	 * @param isEdit 是否是编辑模式默认颜色
	 */
	private void initColorBlock(boolean isEdit)
	{
		CustomModeBean bean = null;
		if (isEdit)
		{
			ArrayList<CustomModeBean> customColors = (ArrayList<CustomModeBean>)
					SharePersistent.getObjectValue(
					this, CommonConstant.KEY_CUSTOM_MODE);
			if (null != customColors && !customColors.isEmpty())
			{
				for (CustomModeBean b : customColors)
				{
					// The first stored mode whose name equals the edited name wins; if none
					// matches, every block stays empty.
					if (b.getModeName().equals(currentModeName))
					{
						bean = b;
						break;
					}
				}
			}
		}
		for (int i = 0; i < 16; i++)
		{
			// Relies on the generated ids colorBlock1 onward being consecutive integers for all 16
			// blocks.
			ColorTextView view = (ColorTextView) findViewById(R.id.colorBlock1 +
					i);
			if (null != bean)
			{
				ArrayList<ColorCell> cells = bean.getColorCells();
				String tag = view.getTag().toString();
				// Each block takes the color saved under its tag; a block with no saved cell keeps
				// its default look.
				int color = findColorCell(cells, tag);
				if (color != -1)
				{
					setCellColor(color, view);
				}
				int speed = bean.getSpeed();
				seekbarSpeed.setProgress(speed);
				int style = bean.getMode();
				switch (style)
				{
					case 0:
						segment.check(R.id.radio_gradent);
						break;
					case 1:
						segment.check(R.id.radio_jump);
						break;
					case 2:
						segment.check(R.id.radio_strobe);
						break;
					default:
						break;
				}
			} else
			{
				if (!isEdit)
				{
					if (i < 3)
					{
						// The shift binds tighter than the OR, so block 0 gets 0xffff0000 (red),
						// block 1 shifts by 8 to 0xff00ff00 (green), and block 2 shifts by 16 to
						// 0xff0000ff (blue).
						int color = 0xff000000 | 0xff0000 >> (i * 8);
						setCellColor(color, view);
					}
				}
			}
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					v.startAnimation(AnimationUtils.loadAnimation(
							CustomModeActivity.this,
							R.anim.layout_scale));
					// The block's tag tells the dialog which block its OK button must update.
					showColorEditDialog(view.getTag().toString());
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View v)
				{
					// A long press empties the block: color -1 and the plain background, so save
					// skips it.
					view.setColor(-1);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable
									.color_block_shap_comm));
					return true;
				}
			});
			colorBlocks.add(view);
		}
	}

	/**
	 * Returns the color of the first cell whose tag equals the given tag, or -1 for null or empty
	 * input or when no cell matches.
	 */
	private int findColorCell(ArrayList<ColorCell> cells, String tag)
	{
		if (null == cells)
		{
			return -1;
		}
		if (cells.isEmpty())
		{
			return -1;
		}
		if (null == tag)
		{
			return -1;
		}
		if (tag.isEmpty())
		{
			return -1;
		}
		for (ColorCell cell : cells)
		{
			if (cell.getCellTag().equals(tag))
			{
				return cell.getCellColor();
			}
		}
		return -1;
	}

	private void pushDataBack(CustomModeBean bean)
	{
		Intent intent = new Intent();
		// The extra is added even when bean is null; the caller tells the cases apart by the
		// result code.
		intent.putExtra("custombean", bean);
		if (null != bean)
		{
			setResult(Activity.RESULT_OK, intent);
		} else
		{
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	private void setColorText(TextView tvR, TextView tvG, TextView tvB,
							  ColorTextView colorview)
	{
		// Tool.getRGB returns the red, green and blue parts at indexes 0, 1 and 2.
		int[] colors = Tool.getRGB(colorview.getColor());
		tvR.setText("R:" + colors[0]);
		tvG.setText("G:" + colors[1]);
		tvB.setText("B:" + colors[2]);
	}

	/**
	 * color is a color resource id, not a color value. It is resolved three times, and the bright
	 * end of the slider is selected with moveEdge(100).
	 */
	private void updateColor(BlackWiteSelectView bwPicker, TextView
			colorSelTV, int color)
	{
		bwPicker.setStartColor(getResources().getColor(color));
		bwPicker.moveEdge(100);
		colorSelTV.setBackgroundColor(getResources().getColor(color));
		// Storing the resolved color in selColor makes the dialog's OK button apply it.
		selColor = getResources().getColor(color);
	}

	/**
	 * 点击颜色块弹出颜色对话框
	 *
	 * @param tag 颜色块的标签
	 */
	private void showColorEditDialog(final String tag)
	{
		final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder
				(CustomModeActivity.this, R.style
						.dialog_untran);
		 effect = Effectstype.SlideBottom;
		dialogBuilder.withTitle(getString(R.string.text_title_select_color))
				.withTitleColor("#FF000000").withDividerColor("#00000000").withTitleBarColor
				("#FFCC99").setMessageHide().
				 withIcon(getResources()
						 .getDrawable(R.drawable.add_device_nor))
				.isCancelableOnTouchOutside(false).withDuration(200)
				.withEffect(effect)
				.withButton1Text(getString(R.string.text_dialog_ok))
				.withButton2Text(getString(R.string.text_dialog_cancel))
				.withBtn1Selector(R.drawable.btn_rgb_dialog_selector)
				.withBtn2Selector(R.drawable.btn_rgb_dialog_selector);
		// The dialog is two thirds of the display height; for a 1920-pixel display this gives 4 *
		// 1920 / 6 = 1280.
		int height =
				4 * Tool.getDisplayMetrics(CustomModeActivity.this).y / 6;
		dialogBuilder.setCustomView(R.layout.color_selector_layout,
				CustomModeActivity.this, height);
		dialogBuilder.setDialogBackgroundColor(0xffd3fbff);


		View view = dialogBuilder.getContentView();

		final RgbColorPicker picker = (RgbColorPicker)
				view.findViewById(R.id.MyColorPickerImageView4RGB01);
		final BlackWiteSelectView bwPicker = (BlackWiteSelectView) view
				.findViewById(R.id.blackWiteSelectView);
		final TextView colorSelTV = (TextView) view.findViewById(R.id
				.textView_select);
		final TextView tvR = (TextView) view.findViewById(R.id.textViewR);
		final TextView tvG = (TextView) view.findViewById(R.id.textViewG);
		final TextView tvB = (TextView) view.findViewById(R.id.textViewB);
		// Each pick updates the brightness slider's start color, the RGB labels and the swatch,
		// and records it in selColor.
		picker.setOnTouchPixListener(new RgbColorPicker.OnTouchPixListener()
		{
			@Override public void onColorSelect(int color, float angle, float
					scale)
			{
				final int[] colors = Tool.getRGB(color);
				bwPicker.setStartColor(color);
				tvR.setText("R:" + colors[0]);
				tvG.setText("G:" + colors[1]);
				tvB.setText("B:" + colors[2]);

				colorSelTV.setBackgroundColor(color);
				selColor = color;
				if (bSendRing)
				{
					bSendRing = false;
					// Sends at most one preview per 50 ms window, using the color that opened the
					// window; picks made while a send is pending only update the screen.
					GCD.dispatch_after(50, new GCD.Block()
					{
						@Override public void IBuild()
						{
							NetConnectBle.getInstanceByGroup(address).setRgb
									(colors[0], colors[1], colors[2]);
							bSendRing = true;
						}
					});
				}
			}
		});
		// A brightness change previews and records the adjusted color in the same way as a hue
		// pick, and it shares the same pending-send flag.
		bwPicker.setOnSelectColor(new BlackWiteSelectView.OnSelectColor()
		{
			@Override public void onColorSelect(int color, int progress)
			{
				final int[] colors = Tool.getRGB(color);
				tvR.setText("R:" + colors[0]);
				tvG.setText("G:" + colors[1]);
				tvB.setText("B:" + colors[2]);
				colorSelTV.setBackgroundColor(color);
				selColor = color;
				if (bSendRing)
				{
					bSendRing = false;

					GCD.dispatch_after(50, new GCD.Block()
					{
						@Override public void IBuild()
						{
							NetConnectBle.getInstanceByGroup(address).setRgb
									(colors[0], colors[1], colors[2]);
							bSendRing = true;
						}
					});
				}
			}
		});
		dialogBuilder.setButton1Click(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// If no block has the tag, the dialog just closes and selColor keeps its value.
				ColorTextView tv = getColorTextView(tag);
				if (null != tv)
				{
					tv.setColor(selColor);
					// A selColor of -1 (no pick) empties the block instead of painting it.
					if (-1 != selColor)
					{
						RoundRectShape roundRectShape = new RoundRectShape(new
								float[] { 5
								, 5, 5, 5, 5, 5, 5, 5 }, null, null);
						ShapeDrawable shapeDrawable = new ShapeDrawable
								(roundRectShape);
						shapeDrawable.getPaint().setColor(selColor);
						shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
						tv.setBackgroundDrawable(shapeDrawable);
					} else
					{
						tv.setBackgroundDrawable(getResources().
								getDrawable(R.drawable
										.color_block_shap_comm));
					}
					tv.setColor(selColor);
					// Cleared so the next dialog does not reuse this pick.
					selColor = -1;
				}
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setButton2Click(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// A cancelled pick is dropped too, so the next dialog starts with no selection.
				selColor = -1;
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.show();
	}

	private ColorTextView getColorTextView(String tag)
	{
		// Returns the first block whose tag text equals the tag, or null when none does.
		ColorTextView colorTextView = null;
		for (ColorTextView tv : colorBlocks)
		{
			if (tv.getTag().toString().equals(tag))
			{
				colorTextView = tv;
				break;
			}
		}
		return colorTextView;
	}
}
