/*
 * Shows scenes as circles with titles in a RecyclerView and reports a click on any item by its
 * position. It keeps its own copy of the scenes, filled in the constructor and replaced by addAll,
 * which also redraws the list. The first three items and the last item show their own image
 * resource, while every item between them shows one shared colour.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.SceneBean;
import com.obletec.dream.ble.utils.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WSceneAdapter extends RecyclerView.Adapter<WSceneAdapter.SceneViewHolder> {

    private Context context;
    /**
     * Never reassigned; the constructor and addAll change only its contents, so the caller's list
     * is never held.
     */
    private final ArrayList<SceneBean> list = new ArrayList<>();
    private OnAddImageClickListener listener;

    public WSceneAdapter(Context context, ArrayList<SceneBean> list){
        this.context = context;

        this.list.clear();
        this.list.addAll(list);

        LogUtil.e("构造中的list", this.list.toString());
    }

    public void setOnAddImageClickListener(OnAddImageClickListener listener){
        this.listener = listener;
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.scene_item_layout, parent,false);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, final int pos) {
        // Example with six scenes: positions 0, 1, 2 and 5 use their own resId, while positions 3
        // and 4 use the shared colour.
        if (pos < 3 || pos == list.size() -1) {
            holder.sceneIv.setImageResource(list.get(pos).resId);
            holder.sceneTv.setText(list.get(pos).title);
        } else {
            holder.sceneIv.setImageResource(R.color.w_diy_scene);
            holder.sceneTv.setText(list.get(pos).title);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole item view is the click target; the listener must be set before any
                // item is clicked.
                listener.onAddImageClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnAddImageClickListener{
        void onAddImageClick(int pos);
    }

    class SceneViewHolder extends RecyclerView.ViewHolder {
        CircleImageView sceneIv;
        TextView sceneTv;
        View view;

        SceneViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            sceneIv = (CircleImageView) itemView.findViewById(R.id.circle_iv);
            sceneTv = (TextView) itemView.findViewById(R.id.scene_tv);
        }
    }

    /**
     * Replaces all items with a copy of the given list and redraws; the list passed in must not be
     * null.
     */
    public void addAll(ArrayList<SceneBean> list) {
        this.list.clear();
        this.list.addAll(list);

        notifyDataSetChanged();
    }
}
