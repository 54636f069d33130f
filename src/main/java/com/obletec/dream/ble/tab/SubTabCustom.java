/*
 * Lists the user's saved custom lighting modes and sends a chosen mode to the device. The list is
 * stored in SharePersistent under KEY_CUSTOM_MODE; initView, onActivityResult and onDeleteMode
 * each reload it and rebuild the views through showModeList. Adding and editing happen in
 * CustomModeActivity, which is started for a result with one of the two request codes, and a
 * returned bean is saved back into the list. onSend runs the device commands on a background
 * thread and notifies the caller's handler when they are done.
 */
package com.obletec.dream.ble.tab;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.CustomModeActivity;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.bean.ColorCell;
import com.obletec.dream.ble.bean.CustomModeBean;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.CustomModeView;

import java.util.ArrayList;

public class SubTabCustom extends SubTabView implements CustomModeView.OnCustomModeListener {

	private Button btnAdd;
	private LinearLayout modeList;
	/**
	 * Request codes for adding and for editing; onActivityResult accepts a returned bean for
	 * either one.
	 */
	public static int REQUEST_CUSTOM_MODE=11111,REQUEST_MODE_EDIT=11111+1;
	
	/**
	 * Latest copy of the stored list; it may be null, which showModeList treats as an empty list.
	 */
	private ArrayList<CustomModeBean> beans=null;
	/**
	 * Views built from beans, in the same order; every showModeList clears and refills it.
	 */
	private ArrayList<CustomModeView> beanViews=new ArrayList<CustomModeView>();
	
	public SubTabCustom (MainTabActivity activity) {
		super(activity);
	}
	
	@Override
	public void initView() {
		mContentView = View.inflate(mActivity, R.layout.tab_custom, null);
		btnAdd=(Button) findViewById(R.id.button_add_mode);
 		modeList=(LinearLayout) findViewById(R.id.linearLayout_custom_mode);
 		
		beans=(ArrayList<CustomModeBean>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_CUSTOM_MODE);
		
 		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the number of modes now listed; edit set to false and an empty mode name
				// mark the request as a new mode.
				int count=modeList.getChildCount();
				
				Intent i=new Intent();
				i.putExtra("count", count);
				i.putExtra("edit", false);
				i.putExtra("mode", "");
				i.putExtra("address", mActivity.getAddress());
				i.setClass(mActivity, CustomModeActivity.class);
				mActivity.startActivityForResult(i,REQUEST_CUSTOM_MODE);
			}
		}); 
 		
 		showModeList(beans);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Reloaded on every result, so the list is refreshed even when the request was cancelled
		// or returned no bean.
		beans=(ArrayList<CustomModeBean>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_CUSTOM_MODE);
		if((requestCode==REQUEST_CUSTOM_MODE || requestCode==REQUEST_MODE_EDIT) && 
				resultCode==mActivity.RESULT_OK &&
				data!=null){
			CustomModeBean bean=(CustomModeBean) data.getSerializableExtra("custombean");
			if(bean!=null) {
				if(beans==null)
					beans=new ArrayList<CustomModeBean>();
 				
	            // contains and remove use CustomModeBean's equals; a matching edited mode replaces
	            // its old entry and moves to the end of the list before the list is saved.
	            if(beans.contains(bean)) {
	            	LogUtil.i("contains the bean", bean.getModeName()+","+beans.size());
					beans.remove(bean);
					beans.add(bean); 
					SharePersistent.setObjectValue(mActivity, CommonConstant.KEY_CUSTOM_MODE,beans); 
				} else {
					beans.add(bean);
					SharePersistent.setObjectValue(mActivity, CommonConstant.KEY_CUSTOM_MODE,beans); 
					LogUtil.i("custom mode", bean.getModeName()+","+beans.size());
				} 
			}
		}
		
		showModeList(beans); 
	}
	
	private void showModeList(ArrayList<CustomModeBean> beans) {
		
		// Views are rebuilt from scratch on every call, so their order follows the list.
		modeList.removeAllViews();
		if(beanViews==null) beanViews=new ArrayList<CustomModeView>();
		beanViews.clear();
		
		if(beans!=null){
			for(CustomModeBean bean:beans){ 
				CustomModeView view=new CustomModeView(mActivity, bean.getModeName(), bean.getSpeed(),bean.getMode(), bean.getColorCells());
				view.setCustomModeListener(this);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margin in pixels between entries.
				lp.topMargin=5;
				beanViews.add(view);
				modeList.addView(view.getContentView(), lp);
				
				LogUtil.i("add custom mode", bean.getModeName()+beanViews.size());
			}
		}
		
		// The tip layout is shown only when no mode is listed.
		if(modeList.getChildCount()==0)
			findViewById(R.id.linearLayout_tip).setVisibility(View.VISIBLE);
		else findViewById(R.id.linearLayout_tip).setVisibility(View.GONE);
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
		tabFlag = TAB_CUSTOM;
	}

	@Override
	public void onSend(final int mode, final int speed, final ArrayList<ColorCell> cells, final Handler handler){
		new Thread(new Runnable() { 
			@Override
			public void run() { 
				try {
					mActivity.startUserMode(mode);
					
					for(ColorCell color:cells){
						Tool.delay(200);
						if(color.getCellColor()!=-1){
							int[] rgb=Tool.getRGB(color.getCellColor());
							mActivity.setUserRgb(rgb[0], rgb[1], rgb[2]);
						} 
					}
					Tool.delay(200);
					mActivity.endUserMode(mode);
					Tool.delay(200);
					mActivity.setSpeed(speed);
				} catch (Exception e) { 
					// The error is printed and the handler is still notified below, so the caller
					// learns that sending has ended.
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();;
	}
 
	@Override
	public void onEdit(String modename) {
		Intent i=new Intent();
		// count 0 with edit true and the mode name asks CustomModeActivity to edit that existing
		// mode.
		i.putExtra("count", 0);
		i.putExtra("edit", true);
		i.putExtra("mode", modename);
		i.putExtra("address", mActivity.getAddress());
		i.setClass(mActivity, CustomModeActivity.class);
		mActivity.startActivityForResult(i,REQUEST_MODE_EDIT);
	}

	@Override
	public void onDeleteMode(String modename) {
		// Reloads the stored list instead of removing the mode locally, so the view matches what
		// storage now holds.
		beans=(ArrayList<CustomModeBean>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_CUSTOM_MODE);
		showModeList(beans);
	}

}
