/*
 * Abstract base for the content pages behind the slide menu tabs. Its constructor calls initView
 * and then onSetTabFlag, so both run before a subclass's field initializers and constructor body.
 * initView is expected to build mContentView, which getView and findViewById return from. The
 * lifecycle hooks default to doing nothing; SlideMenuTab forwards the activity's calls to them.
 */
package com.obletec.dream.ble.slidemenu;

import android.content.Intent;
import android.view.View;

import com.obletec.dream.ble.activity.MainTabActivity;

/**
 *  侧滑菜单中，子标签类，该类作为抽象类
 * 
 */
public abstract class SubTabView {
	public static final int TAB_NONE = 0;
	public static final int TAB_RGB = 1;
	public static final int TAB_MODE = 2;
	public static final int TAB_MUSIC = 3;
	public static final int TAB_CUSTOM = 4;
	public static final int TAB_DISCO = 5;
	public static final int TAB_CAMERA = 6;
	public static final int TAB_CT = 7;
	public static final int TAB_DIM = 8;
	/**
	 * Stays TAB_NONE unless onSetTabFlag assigns a flag. SlideMenuTab compares these flags to
	 * track which tab is checked.
	 */
	protected int tabFlag = TAB_NONE;

	protected View mContentView;
	protected MainTabActivity mActivity;

	public SubTabView(MainTabActivity activity) {
		this.mActivity = activity;
		initView();
		onSetTabFlag();
	}

	public abstract void onShow();

	/**
	 * Initial view in this method.
	 */
	public abstract void initView();

	/**
	 * Set the tab flag.
	 */

	public abstract void onSetTabFlag();

	public void onResume() {
	}

	/**
	 * @return the tabFlag
	 */
	public int getTabFlag() {
		return tabFlag;
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Called when activity replay active.
	 */
	public void refreshData() {

	}

	/**
	 * Activity press back button.
	 */
	public boolean back() {
		return true;
	}

	public View getView() {
		return mContentView;
	}

	public MainTabActivity getActivity() {
		return mActivity;
	}

	public View createView(int viewId) {
		return View.inflate(getActivity(), viewId, null);
	}

	/**
	 * Throws NullPointerException if called before mContentView has been assigned.
	 */
	public View findViewById(int viewId) {
		return mContentView.findViewById(viewId);
	}

	/**
	 * 选中该标签的视图
	 */
	public abstract void check();

	/**
	 * 取消选中该标签时
	 */
	public abstract void unCheck();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
