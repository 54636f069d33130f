/*
 * Shows a list of scenes in a RecyclerView, one row per SceneBean, each with a colour circle, the
 * scene title and edit and delete icons. The adapter keeps the caller's list itself rather than a
 * copy, so changes the caller makes to that list appear once the adapter is notified. A click on
 * either icon goes to the one OnSceneClickListener, which tells the icons apart by the view it
 * receives and gets the row position that was bound.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.SceneManageActivity;
import com.obletec.dream.ble.bean.SceneBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SceneManagementAdapter extends RecyclerView.Adapter<SceneManagementAdapter.ManageViewHolder> {

    private final Context mContext;
    private final ArrayList<SceneBean> mList;
    /**
     * Shared by both icons in every row and set through setOnSceneClickListener; it must be set
     * before the first icon click.
     */
    private OnSceneClickListener clickListener;

    public void setOnSceneClickListener(OnSceneClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SceneManagementAdapter(SceneManageActivity mContext, ArrayList<SceneBean> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_management, parent, false);
        return new ManageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ManageViewHolder holder, final int position) {
        // Every row gets the same colour resource; the bean's resId and color fields are not read
        // here.
        holder.circleImageView.setImageResource(R.color.w_diy_scene);
        holder.titleTv.setText(mList.get(position).title);
        // The position reported is the one this row was bound with, and delete and edit report the
        // same value, so the listener must check the view to tell which icon was tapped.
        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onSceneClick(v, position);
            }
        });
        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onSceneClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return mList == null ? 0 : mList.size();
    }

    public interface OnSceneClickListener {
        void onSceneClick(View view, int pos);
    }

    /**
     * Looks up the four child views once per inflated row so binding only has to set values.
     */
    class ManageViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final CircleImageView circleImageView;
        private final ImageView editIv;
        private final ImageView delIv;
        private final TextView titleTv;

        public ManageViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            circleImageView = (CircleImageView) view.findViewById(R.id.scene_man_circle);
            editIv = (ImageView) view.findViewById(R.id.edit_scene_iv);
            delIv = (ImageView) view.findViewById(R.id.delete_scene_iv);
            titleTv = (TextView) view.findViewById(R.id.scene_title_tv);
        }
    }
}
