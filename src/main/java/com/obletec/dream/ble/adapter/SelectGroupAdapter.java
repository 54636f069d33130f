/*
 * Backs a list of group names in which each row has a radio button and at most one row is checked.
 * The names are copied at construction, and the checked row is tracked by index. A radio click
 * records that index, passes the chosen name to the OnSelectListener, then redraws every row so
 * the earlier choice is unchecked. Rows are recycled through a ViewHolder kept in each row view's
 * tag.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obletec.dream.ble.R;

import java.util.ArrayList;

public class SelectGroupAdapter extends BaseAdapter {

    private ArrayList<String> groupList;
    /**
     * Index of the checked row; -1 means nothing is checked yet, since no row position matches it.
     */
    private int itemSel = -1;
    private Context mContext;

    public SelectGroupAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        if (list != null) {
            // Copy so later changes to the caller's list do not alter the rows shown; a null list
            // leaves groupList null and the count at 0.
            groupList = new ArrayList<>(list);
        }
    }

    @Override
    public int getCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions at or past the end rather than throwing.
        return groupList == null || position >= groupList.size() ? null : groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflate and look up child views only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.group_item, null);
            vh = new ViewHolder();
            vh.tvGroup = (TextView) convertView.findViewById(R.id.textView_group_name);
            vh.rbBtn = (RadioButton) convertView.findViewById(R.id.radioButton_select_group);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final String group = groupList.get(position).toString();
        vh.tvGroup.setText(group);
        // Set in both branches because a recycled row may still show the checked state of the row
        // it showed before.
        if (itemSel == position) {
            vh.rbBtn.setChecked(true);
        } else {
            vh.rbBtn.setChecked(false);
        }
        vh.rbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSel = position;
                if (selectListener != null) {
                    selectListener.onSelectGroup(group);
                }
                // Redraws every row so only the row at itemSel stays checked; for example checking
                // row 2 after row 0 unchecks row 0.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * 定义列表项对象
     */
    class ViewHolder {
        TextView tvGroup;
        RadioButton rbBtn;

    }
    /**
     * Optional; when it is null a click still updates the checked row.
     */
    private OnSelectListener selectListener;
    public interface OnSelectListener{
        void onSelectGroup(String item);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

}
