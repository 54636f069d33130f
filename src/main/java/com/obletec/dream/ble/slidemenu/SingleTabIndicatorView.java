/*
 * Represents one tab button in the slide menu strip: an inflated tab_item view showing a label and
 * an icon, paired with the SubTabView whose content it controls. Both constructors store the
 * drawables, label and sub tab, and then build the view through initView. check and uncheck swap
 * the icon and the label color and forward the same state to the sub tab. The checked flag records
 * which of the two ran last.
 */
package com.obletec.dream.ble.slidemenu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;

public class SingleTabIndicatorView {
	private Activity activity;
	private String indicatorText;
	private int drawableNor, drawablePress;
	private SubTabView tabContent;
	private boolean checked;
	private View rootView;
	private int color_press = 0xFF5491CA;
	private int color_nor = 0xFF7C7B81;

	private OnTabItemClickListener itemClick;

	public SingleTabIndicatorView(Activity activity, int drawableNormal,
			int drawableChecked, int indicatorText, SubTabView subTab) {
		this.activity = activity;
		this.drawableNor = drawableNormal;
		this.drawablePress = drawableChecked;
		// Resolves a string resource id here; the String constructor below uses the label as
		// given.
		this.indicatorText = activity.getString(indicatorText);
		this.tabContent = subTab;
		initView();
	}

	public SingleTabIndicatorView(Activity activity, int drawableNormal,
			int drawableChecked, String indicatorText, SubTabView subTab) {
		this.activity = activity;
		this.drawableNor = drawableNormal;
		this.drawablePress = drawableChecked;
		this.indicatorText = indicatorText;
		this.tabContent = subTab;
		initView();
	}

	/**
	 * Each call replaces rootView with a new view that starts with the normal icon and the
	 * layout's default text color, whatever the checked state.
	 */
	public void initView() {
		rootView = View.inflate(activity, R.layout.tab_item, null);

		TextView tv = (TextView) rootView.findViewById(R.id.textView_item);
		tv.setText(indicatorText);
		tv.setTag(indicatorText);
		ImageView img = (ImageView) rootView.findViewById(R.id.imageView_tab);
		// The icon is set as the background rather than the image source, and check and uncheck
		// swap it the same way.
		img.setBackgroundResource(drawableNor);
	}

	public void setBackGroundColor(int color) {
		rootView.setBackgroundColor(color);
	}

	public void setBackGroundDrawable(Drawable drawable) {
		rootView.setBackgroundDrawable(drawable);
	}

	/**
	 * The views are looked up on every call rather than cached, so this acts on whichever view
	 * initView built last.
	 */
	public void check() {
		TextView tv = (TextView) rootView.findViewById(R.id.textView_item);
		ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_tab);
		iv.setBackgroundResource(drawablePress);
		tv.setTextColor(color_press);
		this.tabContent.check();
		this.checked = true;
	}

	public void uncheck() {
		TextView tv = (TextView) rootView.findViewById(R.id.textView_item);
		ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_tab);
		iv.setBackgroundResource(drawableNor);
		tv.setTextColor(color_nor);
		this.tabContent.unCheck();
		this.checked = false;
	}

	public SubTabView getSubTab() {
		return tabContent;
	}

	public View getTabContentView() {
		return tabContent.getView();
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Changes only the flag; unlike check and uncheck, it leaves the icon, the label color and the
	 * sub tab as they were.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View getView() {
		return rootView;
	}

	public void setTabItemListener(OnTabItemClickListener listener) {
		itemClick = listener;
	}

	public interface OnTabItemClickListener {
		public void onItemClick();
	}
}
