/*
 * Wraps a header row for a grouped list that shows a title and a device count. Each tap on the row
 * flips an expanded flag, rotates the indicator image between 0 and -90 degrees and reports the
 * new state to a listener. The refresh label plays a scale animation and calls the refresh
 * callback. setContentView swaps in another root view and binds the same ids and handlers again,
 * keeping the current expanded state.
 */
package com.obletec.dream.ble.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;

import java.util.Locale;

public class ListHeaderView {
	private ImageView imgIndicator;
	private TextView tvGroupName;
	private TextView tvDevCount;
	private TextView tvRefresh;
	private TextView tvCategory;
	/**
	 * The row starts expanded, so the first tap collapses it and turns the indicator to -90
	 * degrees.
	 */
	private boolean bExpand = true;
	private View headerView;
	private Context mContext;

	private OnHeaderClickListener headerListener;
	public interface OnHeaderClickListener {
		void onHeaderClick(boolean bExpand);
		void onRefreshClick();
	}
	public ListHeaderView(Context context) {
		mContext = context;
		headerView = View.inflate(context, R.layout.list_header, null);
		initView();
	}

	private void initView() {
		// A null root skips binding and leaves any earlier child references in place.
		if (headerView != null) {
			imgIndicator = (ImageView)headerView.findViewById(R.id.imageView_indicator);
			tvGroupName = (TextView)headerView.findViewById(R.id.textView_group);
			tvDevCount = (TextView)headerView.findViewById(R.id.textView_device);
			tvRefresh = (TextView)headerView.findViewById(R.id.textView_refresh);
			tvCategory = (TextView)headerView.findViewById(R.id.textView_category);
			tvRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.layout_scale));
					if (headerListener != null) headerListener.onRefreshClick();
				}
			});
			// Later setHeaderColor or setHeaderResources calls replace this selector background.
			headerView.setBackgroundResource(R.drawable.header_selector);
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bExpand) {
						bExpand = false;
						// Clearing first drops the fill-after angle of the last rotation. The new
						// rotation turns about the image centre in 50 ms, and fill-after keeps the
						// final angle.
						imgIndicator.clearAnimation();
						RotateAnimation rAnima = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rAnima.setDuration(50);
						rAnima.setRepeatCount(0);
						rAnima.setFillAfter(true);
						imgIndicator.startAnimation(rAnima);
					} else {
						bExpand = true;
						imgIndicator.clearAnimation();
						RotateAnimation rAnima = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rAnima.setDuration(50);
						rAnima.setRepeatCount(0);
						rAnima.setFillAfter(true);
						imgIndicator.startAnimation(rAnima);
					}
					// The listener gets the state after the flip: true means the row is now
					// expanded.
					if (headerListener != null) headerListener.onHeaderClick(bExpand);
				}
			});
		}
	}

	/**
	 * The new view must contain the same ids, otherwise tvRefresh is null and setting its click
	 * listener throws.
	 */
	public void setContentView(View v) {
		headerView = v;
		initView();
	}
	public void setRefreshHide(boolean hide){

		if(tvRefresh != null){
			if (hide){
				tvRefresh.setVisibility(View.GONE);
			} else {
				tvRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
	 * without a leading "#".
	 */
	public void setHeaderColor(String color) {
		headerView.setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * The argument is a colour resource id, which is resolved through the context's resources.
	 */
	public void setHeaderColor(int color) {
		headerView.setBackgroundColor(mContext.getResources().getColor(color));
	}
	public void setHeaderResources(int color) {
		headerView.setBackgroundResource(color);
	}

	public View getContentView() {
		return headerView;
	}
	public void setTitle(String title) {
		tvGroupName.setText(title);
	}
	public void setDetail(int totalCount, int onCount) {
		// The online count comes first, so totalCount 5 and onCount 3 give "3/5". Locale.US keeps
		// the digits ASCII.
		String countStr = String.format(Locale.US, "%d/%d", onCount, totalCount);
		tvDevCount.setText(countStr);
	}
	public void setDetail(String online) {
		tvDevCount.setText(online);
	}
	public void  setHeaderClickListener( OnHeaderClickListener l) {
		headerListener = l;
	}
}
