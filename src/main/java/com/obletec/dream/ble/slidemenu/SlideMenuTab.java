/*
 * Manages the horizontal tab strip of the slide menu and the content area beneath it. The
 * constructor binds views that must already exist in the activity's layout. addTab appends each
 * SingleTabIndicatorView to both the internal list and the strip, sizes it to a share of the
 * display and wires its click. Selecting a tab, by click or by check(index), checks it, unchecks
 * every other tab and puts its SubTabView's view alone into the content container. Lifecycle and
 * result calls from the activity are forwarded to each sub tab in the order the tabs were added.
 */
package com.obletec.dream.ble.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.tab.SubTabMusic;
import com.obletec.dream.ble.utils.Tool;

import java.util.ArrayList;

/**
 * 侧滑菜单中，水平标签管理类
 * 
 */
public class SlideMenuTab {
	/**
	 * Holds a tab flag (SubTabView.TAB_*), not a list index.
	 */
	private int checkedTabFlag = 0;

	private ImageView imagePrevious = null, imageNext = null;
	private LinearLayout layoutTabs;
	private RelativeLayout tabContainer;
	private ArrayList<SingleTabIndicatorView> tabs;
	private HorizontalScrollView scrollMenu;
	private Activity activity;

	private OnTabClickListener onTabClickListener;

	public SlideMenuTab(Activity activity) {
		this.activity = activity;
		tabContainer = (RelativeLayout) activity
				.findViewById(R.id.relativeLayout_content);
		tabs = new ArrayList<SingleTabIndicatorView>();
		imagePrevious = (ImageView) activity.findViewById(R.id.ivPreviousButton);
		imageNext = (ImageView) activity.findViewById(R.id.ivNextButton);
		scrollMenu = (HorizontalScrollView) activity
				.findViewById(R.id.horizontalScrollView_menu);
		layoutTabs = (LinearLayout) activity.findViewById(R.id.linearLayout_tab);

		scrollMenu.setOnTouchListener(new ScrollListenerImpl());

		// This arrow state assumes the strip starts at its left edge; only later touch moves
		// update it.
		imagePrevious.setVisibility(View.INVISIBLE);
		imageNext.setVisibility(View.VISIBLE);
	}

	/**
	 * 选中指定下标的tab
	 * 
	 * @param index
	 */
	public void check(int index) {
		// index is a position in the order of addTab calls; a value out of range throws
		// IndexOutOfBoundsException.
		SingleTabIndicatorView tabIndicator = tabs.get(index);
		checkTab(tabIndicator);

		// Unlike a click, this notifies the listener after checking, and does so even when the tab
		// is already the checked one.
		if (onTabClickListener != null) {
			onTabClickListener.onClick(tabIndicator);
		}

		checkedTabFlag = tabIndicator.getSubTab().getTabFlag();
	}

	public void setCheckedPager(int tabFlag) {
		checkedTabFlag = tabFlag;
	}

	public int getCheckedPager() {
		return checkedTabFlag;
	}

	public void musicStop(){
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			// Only the first tab with the music flag is stopped, and its SubTabView must be a
			// SubTabMusic or the cast throws ClassCastException.
			if(indicator.getSubTab().getTabFlag() == SubTabView.TAB_MUSIC){
				SubTabMusic stm = (SubTabMusic)indicator.getSubTab();
				stm.playStop();
				break;
			}
		}
	}
	
	public void onDestroy() {
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			indicator.getSubTab().onDestroy();
		}
	}

	public void onResume() {
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			indicator.getSubTab().onResume();
		}
	}

	public void onPause() {
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			indicator.getSubTab().onPause();
		}
	}

	public void addTab(final SingleTabIndicatorView tabIndicator, int tabNum) {
		tabs.add(tabIndicator);
		View view = tabIndicator.getView();

		// The width is Tool.getDisplayMetrics(activity).x divided by tabNum in integer pixels; for
		// example, 1080 with 4 tabs gives 270. A tabNum of 0 throws ArithmeticException.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				Tool.getDisplayMetrics(activity).x / tabNum,
				ViewGroup.LayoutParams.FILL_PARENT);
		view.setLayoutParams(lp);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the tab whose flag is already recorded is ignored. Because
				// checkedTabFlag starts at TAB_NONE, the first click on a tab with any other flag
				// goes through.
				if (getCheckedPager() == tabIndicator.getSubTab().getTabFlag()) {
					return;
				}

				// The listener runs before checkTab, so the previously checked tab is still
				// checked when it is called.
				if (onTabClickListener != null) {
					onTabClickListener.onClick(tabIndicator);
				}
				checkTab(tabIndicator);
				setCheckedPager(tabIndicator.getSubTab().getTabFlag());
			}
		});
		layoutTabs.addView(view);

	}

	public ArrayList<SingleTabIndicatorView> getTabs() {
		return tabs;
	}

	/**
	 * Removes only the shown content view; the tab list, the strip and the recorded flag stay as
	 * they are.
	 */
	public void clearTabs() {
		tabContainer.removeAllViews();
	}

	public void checkTab(SingleTabIndicatorView singleIndicatorView) {
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			// SingleTabIndicatorView does not override equals, so this matches the same instance
			// only. Passing an indicator that is not in the list unchecks every tab and leaves the
			// container unchanged.
			if (indicator.equals(singleIndicatorView)) {
				indicator.check();
				// Clearing first keeps at most one content view in the container.
				tabContainer.removeAllViews();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);

				tabContainer.addView(indicator.getTabContentView(), lp);
			} else {
				indicator.uncheck();
			}
		}
	}

	public OnTabClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	/**
	 * tab点击监听
	 */
	public interface OnTabClickListener {
		void onClick(SingleTabIndicatorView indicator);
	}

	/**
	 * 根据滚动位置显示或隐藏左右箭头
	 */
	private class ScrollListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Arrows: both are hidden when the strip is narrower than the view; "previous" is
				// hidden near the left edge (scrollX within 2 pixels); "next" is hidden when the
				// right edge is within 2 pixels of the content width.
				View view = ((HorizontalScrollView) v).getChildAt(0);
				// For example, content 1000 wide in a 400-wide view scrolled to 598 gives scroll
				// 998, which is within 2 of 1000, so only the next arrow is hidden.
				int scroll = v.getScrollX()
						+ v.getWidth();
				int value = view.getMeasuredWidth();

				if (value < scroll) {
					imagePrevious.setVisibility(View.INVISIBLE);
					imageNext.setVisibility(View.INVISIBLE);
				} else if (value - 2 <= scroll) {
					imageNext.setVisibility(View.INVISIBLE);
				} else if (v.getScrollX() <= 2) {
					imagePrevious.setVisibility(View.INVISIBLE);
					imageNext.setVisibility(View.VISIBLE);
				} else if (value > scroll) {
					imagePrevious.setVisibility(View.VISIBLE);
					imageNext.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}

			// Returning false leaves the touch to the scroll view, so scrolling still works.
			return false;
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int isize = tabs.size();
		for (int i = 0; i < isize; i++) {
			SingleTabIndicatorView indicator = tabs.get(i);
			indicator.getSubTab().onActivityResult(requestCode, resultCode,data);
		}
	}
}
