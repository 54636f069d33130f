/*
 * Builds a drop-down menu popup from the popuwindow_menu layout, which has five clickable rows.
 * The constructor inflates the layout, sizes the window to its content, and makes it focusable and
 * closable by touches outside it. It then wires each row: the first four call the matching method
 * of the optional OnMenuItemClickListener and then dismiss, while the fifth only dismisses.
 * Callers may set a listener, rename rows 0 to 3, hide rows 0 to 4 or recolor the menu, and then
 * toggle it with showPopupWindow.
 */
package com.obletec.dream.ble.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.dream.ble.R;

/**
 * This class encapsulates building simple pop menu.
 */
public class AddPopWindow extends PopupWindow {
	private View contentView;
	private LinearLayout layoutContent;
	/**
	 * Optional; while it is null, row clicks only dismiss the popup. It is read at click time, so
	 * it can be set after construction.
	 */
	private OnMenuItemClickListener itemListener;
	RelativeLayout re_layout1;
	RelativeLayout re_layout2;
	RelativeLayout re_layout3;
	RelativeLayout re_layout4;
	RelativeLayout re_layout5;

	@SuppressWarnings("deprecation")
	public AddPopWindow(final Activity context) {

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's XML layout size is not applied; the window
		// size comes from the WRAP_CONTENT calls below.
		contentView = inflater.inflate(R.layout.popuwindow_menu, null);
		// 设置弹出窗体的View
		setContentView(contentView);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 点击窗体外部可关闭
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);

		re_layout1 = (RelativeLayout) contentView.findViewById(R.id.re_layout1);
		re_layout2 = (RelativeLayout) contentView.findViewById(R.id.re_layout2);
		re_layout3 = (RelativeLayout) contentView.findViewById(R.id.re_layout3);
		re_layout4 = (RelativeLayout) contentView.findViewById(R.id.re_layout4);
		re_layout5 = (RelativeLayout) contentView.findViewById(R.id.re_layout5);
		layoutContent = (LinearLayout) contentView.findViewById(R.id.layout_content);
		re_layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemListener != null)
					itemListener.item1Click();
				dismiss();
			}
		});
		re_layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemListener != null)
					itemListener.item2Click();
				
				dismiss();
			}
		});
		re_layout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemListener != null)
					itemListener.item3Click();
				
				dismiss();
			}
		});
		re_layout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemListener != null)
					itemListener.item4Click();
				dismiss();
			}
		});
		// The fifth row has no listener method, so clicking it only closes the menu.
		re_layout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Acts as a toggle: a call while the popup is showing dismisses it. When showing, it anchors
	 * below parent with an x offset of 0 and a y offset of 30 pixels.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 30);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on strings it cannot parse; for example,
	 * "#FF0000" paints only the layout_content area red, not the whole window.
	 */
	public void setMenuBackColor(String color) {
		layoutContent.setBackgroundColor(Color.parseColor(color));
	}

	public void setItemClickListener(OnMenuItemClickListener l) {
		itemListener = l;
	}
	
	public interface OnMenuItemClickListener {
		void item1Click();

		void item2Click();

		void item3Click();

		void item4Click();

	}
	
	/**
	 * Indexes are zero-based, so 0 hides re_layout1 and 4 hides re_layout5; any other value does
	 * nothing. GONE also drops the row's space from the menu.
	 */
	public void hideItem(int item){
		switch(item){
		case 0:
			re_layout1.setVisibility(View.GONE);
			break;
		
		case 1:
			re_layout2.setVisibility(View.GONE);
			break;
		case 2:
			re_layout3.setVisibility(View.GONE);
			break;
		case 3:
			re_layout4.setVisibility(View.GONE);
			break;
		case 4:
			re_layout5.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Only indexes 0 to 3 are handled, mapping to textView_item1 through textView_item4. The fifth
	 * row's text cannot be changed here, and any other value is ignored.
	 */
	public void setItemText(String txt,int item ){
		switch(item){
		case 0:
			((TextView)contentView.findViewById(R.id.textView_item1)).setText(txt);
			break;
		case 1:
			((TextView)contentView.findViewById(R.id.textView_item2)).setText(txt);
			break;
		case 2:
			((TextView)contentView.findViewById(R.id.textView_item3)).setText(txt);
			break;
		case 3:
			((TextView)contentView.findViewById(R.id.textView_item4)).setText(txt);
			break;
		}
	}

}
