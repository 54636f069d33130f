/*
 * Shows a list of category keys, taking each row's label and icon from Protocol for that key. At
 * most one row is marked with a checked background: the row whose position equals the stored
 * selection index. selectItem and refreshLists replace that state and ask the list to redraw.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.utils.Protocol;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private ArrayList<String> mCategoryList;
	private Context mContext;
	/**
	 * A value of -1 marks no row, since no position ever equals it.
	 */
	private int index = -1;

	public CategoryAdapter(Context context, ArrayList<String> categoryList) {
		this.mCategoryList = categoryList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mCategoryList == null ? 0 : mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList == null ? 0 : mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once, with their child views cached in the tag, so a recycled row
		// skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_list_item, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.textView_category_group);
			holder.tvSelect = (TextView) convertView.findViewById(R.id.textView_select);
			holder.ImgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mCategoryList != null && mCategoryList.size() >= position) {
			holder.tvName.setText(Protocol.getName(mContext, mCategoryList.get(position)));
			holder.ImgIcon.setImageResource(Protocol.getIcon(mContext, mCategoryList.get(position)));
			// Every branch sets a background, because a recycled row may still carry the check
			// mark from an earlier position.
			if (index == position) {
				holder.tvSelect.setBackgroundResource(R.drawable.check_box_press);
			} else {
				holder.tvSelect.setBackgroundResource(android.R.color.transparent);
			}
		}
		return convertView;
	}

	public void selectItem(int item) {
		this.index = item;
		notifyDataSetChanged();
	}

	public void refreshLists(ArrayList<String> list) {
		// The caller's list object is kept as is, so later changes to it show on the next redraw.
		this.mCategoryList = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvName;
		ImageView ImgIcon;
		TextView tvSelect;
	}
}
