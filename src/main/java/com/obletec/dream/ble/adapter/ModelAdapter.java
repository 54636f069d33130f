/*
 * Shows one text row per AdapterBean, reusing recycled rows, and paints the row whose position
 * equals index in COLOR_SELECTED. setIndex only stores the position and does not redraw, so the
 * highlight moves when the list next refreshes its rows.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.dream.ble.bean.AdapterBean;

import java.util.ArrayList;

/**
 * List of modes showing each entry's label; the row at index is drawn as selected.
 */
public class ModelAdapter extends BaseAdapter {

	/**
	 * An opaque colour, alpha 0xff, for the selected row.
	 */
	private static final int COLOR_SELECTED = 0xff80cbc4;

	private Context mContext;
	private ArrayList<AdapterBean> mList;
	/**
	 * Position of the selected row; -1 means none.
	 */
	private int index = -1;

	public ModelAdapter(Context context, ArrayList<AdapterBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AdapterBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the platform's simple_list_item_1 layout is a TextView, which the cast
			// below depends on.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(mList.get(position).getLabel());
		// Every row's background is set, so a recycled row that was once selected loses its
		// colour.
		tv.setBackgroundColor(position == index ? COLOR_SELECTED : Color.TRANSPARENT);
		return tv;
	}
}
