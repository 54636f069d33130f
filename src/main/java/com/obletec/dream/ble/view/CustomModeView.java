/*
 * Builds one list row for a saved custom lighting mode, showing its name, speed, style and up to
 * 16 colour swatches, and wires the row's Delete, Edit and Send buttons to a listener. Send
 * disables its button and passes a Handler to the listener, and any message to that Handler
 * re-enables it. Delete asks for confirmation, removes the stored mode with the same name, writes
 * the list back and then tells the listener. Two rows are equal when their mode names are equal.
 */
package com.obletec.dream.ble.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.ColorCell;
import com.obletec.dream.ble.bean.CustomModeBean;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.utils.SharePersistent;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomModeView {
	private String modeName = "";
	private int speed = 1;
	private int style = 0;
	private View mContentView;
	private Context context;
	private Button btnDelete;
	private Button btnSend;
	private Button btnEdit;
	private OnCustomModeListener listener;
	private ArrayList<ColorCell> colors;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view. Whatever
	 * message arrives, it re-enables Send and shows the finished toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btnSend.setEnabled(true);
			Toast.makeText(context, context.getString(R.string.text_over), Toast.LENGTH_SHORT).show();
		}
	};

	public interface OnCustomModeListener {
		void onDeleteMode(String modeName);

		void onEdit(String modeName);

		/**
		 * The receiver signals that sending is done by posting any message to the given handler,
		 * and Send stays disabled until it does.
		 */
		void onSend(int style, int speed, ArrayList<ColorCell> colors, Handler handler);
	}

	public CustomModeView(Context context, String name, int speed, int style, ArrayList<ColorCell> cells) {
		this.context = context;
		this.modeName = name;
		this.speed = speed;
		this.style = style;
		// The cells are copied into a new list, so later changes to the caller's list do not reach
		// this row; a null list throws here.
		this.colors = new ArrayList<ColorCell>(cells);
		initView();

	}

	private void initView() {
		mContentView = View.inflate(context, R.layout.custom_mode_item, null);
		// The root view is tagged with the mode name, so it can be looked up by that name.
		mContentView.setTag(modeName);
		TextView tvName = (TextView) mContentView.findViewById(R.id.textView_mode_name);
		TextView tvStyle = (TextView) mContentView.findViewById(R.id.textView_mode_type);
		TextView tvSpeed = (TextView) mContentView.findViewById(R.id.textView_speed);

		btnDelete = (Button) mContentView.findViewById(R.id.button_delete);
		btnEdit = (Button) mContentView.findViewById(R.id.button_edit);
		btnSend = (Button) mContentView.findViewById(R.id.button_send);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog(R.string.tips, R.string.text_delete_mode);
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onEdit(modeName);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Send is disabled before the listener runs, so repeated taps cannot start a
				// second send; only a message to the handler enables it again.
				btnSend.setEnabled(false);
				if (listener != null)
					listener.onSend(style, speed, colors, handler);
			}
		});
		tvSpeed.setText(speed + "");
		tvName.setText(modeName);
		// Styles 0, 1 and 2 map to gradient, jumping and strobe, as CustomModeActivity saves them.
		// Any other value leaves the style text as inflated.
		switch (style) {
			case 0:
				tvStyle.setText(context.getString(R.string.text_gradent));
				break;
			case 1:
				tvStyle.setText(context.getString(R.string.text_jumping));
				break;
			case 2:
				tvStyle.setText(context.getString(R.string.text_strobe));
				break;
		}

		String cellTag = "color";

		// The layout's cells are tagged "color1" to "color16". A cell with no matching colour
		// keeps its layout background; cells match by tag, so a white (-1) cell is shown too.
		for (int i = 1; i <= 16; i++) {
			ColorTextView tv = (ColorTextView) mContentView.findViewWithTag(cellTag + i);

			int color = findColorCell(cellTag + i);

			if (colors.contains(new ColorCell(cellTag + i, color))) {

				// Eight values give the x and y radius of each of the four corners, all 5 pixels.
				float[] outerR =
					new float[] { 5, 5, 5, 5, 5, 5, 5, 5
					};
				RoundRectShape r = new RoundRectShape(outerR, null, null);
				ShapeDrawable shapeDrawable = new ShapeDrawable(r);

				shapeDrawable.getPaint().setColor(color);

				shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
				tv.setBackgroundDrawable(shapeDrawable);
			}
		}

	}

	/**
	 * Linear search that returns the colour of the first cell whose tag string equals cellTag. It
	 * returns -1 for a null or empty list or tag, or when nothing matches; for example "color9"
	 * with no such cell gives -1, which as an ARGB int is opaque white.
	 */
	public int findColorCell(String cellTag) {
		int cellColor = -1;
		if (this.colors != null && cellTag != null) {
			if (!colors.isEmpty() && !cellTag.isEmpty()) {
				for (ColorCell cell : colors) {
					if (cell.getCellTag().toString().equals(cellTag)) {
						cellColor = cell.getCellColor();
						break;
					}
				}
			}
		}
		return cellColor;
	}

	public View getContentView() {
		return mContentView;
	}

	public String getModeName() {
		return modeName;
	}

	public void showAlertDialog(int title, int msg) {
		// The positive button deletes and then dismisses, while the negative button only
		// dismisses.
		AlertDialog alertDialog =
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(title)).setMessage(context.getResources().getString(msg)).setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCustomMode();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.text_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();

	}

	/**
	 * Reads the persisted mode list and, if it is null or empty, does nothing at all.
	 */
	public void deleteCustomMode() {
		@SuppressWarnings("unchecked")
		ArrayList<CustomModeBean> datas = (ArrayList<CustomModeBean>) SharePersistent.getObjectValue(context, CommonConstant.KEY_CUSTOM_MODE);
		if (datas != null && !datas.isEmpty()) {

			Iterator<CustomModeBean> iterator = datas.iterator();
			while (iterator.hasNext()) {
				CustomModeBean modeBean = iterator.next();
				if (modeBean.getModeName().equals(modeName)) {
					// The loop breaks right after datas.remove, so the iterator is never advanced
					// again and no ConcurrentModificationException arises.
					datas.remove(modeBean);
					SharePersistent.setObjectValue(context, CommonConstant.KEY_CUSTOM_MODE, datas);
					break;
				}

			}
			// The listener is told whenever the stored list was non-empty, even if no mode had
			// this name.
			if (listener != null)
				listener.onDeleteMode(modeName);
		}

	}

	/**
	 * set listener
	 */
	public void setCustomModeListener(OnCustomModeListener listener) {
		this.listener = listener;
	}

	/**
	 * Only modeName is compared, and two null names count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomModeView other = (CustomModeView) obj;
		if (this.modeName == null) {
			if (other.modeName != null)
				return false;
		} else if (!this.modeName.equals(other.modeName))
			return false;

		return true;

	}


}
