/*
 * Runs a tab for a white-light device: a three-column grid of scene cells plus colour-temperature
 * and brightness sliders, each change sent through one SendMsg built from the hosting
 * MainTabActivity's group name, device name, address, info and type. Tapping a cell runs a fixed
 * action for the first three cells, opens a dialog to add a named scene for the last cell, or
 * replays a stored scene's colour and brightness. The scene list and the user-added list are
 * written through SharePersistent when the tab is unchecked or destroyed, and read back in
 * onResume. onResume uses mList, mUserAddList and adapter, which initView creates, so initView
 * must run first.
 */
package com.obletec.dream.ble.tab;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.activity.SceneManageActivity;
import com.obletec.dream.ble.adapter.WSceneAdapter;
import com.obletec.dream.ble.bean.SceneBean;
import com.obletec.dream.ble.net.SendMsg;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.SharePersistent;

import java.util.ArrayList;

public class SubTabNightMode extends SubTabView {
    /** 用于保存模式列表的key值*/
    public static final String W_SCENE_LIST = "w_scene_list";

    /** 用于保存用户自定义场景的key值*/
    public static final String W_USER_ADD_LIST = "w_user_add_list";

    /** SeekBar 进度值*/
    private int ctPro;
    /**
     * Latest brightness progress. Together with ctPro it lets either slider listener send the full
     * pair of values in one setRgb call.
     */
    private int briPro;

    /** 网络发流*/
    private SendMsg sendMsg;

    /**
     * Copied from the activity in initData and passed to SendMsg and to SceneManageActivity.
     */
    private String strGroupName;
    private String strDevName;
    private boolean isGroup;
    private String[] address;
    private boolean isOnOff;
    private int type;

    /** 色温SeekBar控件*/
    private SeekBar ctSeekBar;
    /** 亮度SeekBar控件*/
    private SeekBar briSeekBar;
    /** 色温SeekBar 显示进度的TextView*/
    private TextView ctTv;
    /** 亮度SeekBar 显示进度的TextView*/
    private TextView briTv;
    /** 模式Adapter*/
    private WSceneAdapter adapter;
    /** 模式列表*/
    private ArrayList<SceneBean> mList;
    /** 从SharePreperence获取到的模式列表*/
    private ArrayList<SceneBean> saveList;

    /** 用户自定义的模式保存*/
    private ArrayList<SceneBean> mUserAddList;

    /**
     * Scene colour and brightness on the 0..255 scale, set by the add dialog's confirm handler.
     */
    private int newColor;
    private int newPro;

    public SubTabNightMode(MainTabActivity activity) {
        super(activity);
    }

    /**
     * 接收数据的初始化
     */
    private void initData(){
        /** 模式列表的初始化*/
        mList = new ArrayList<>();
        // The four built-in cells are added only while saveList is null. If saveList was already
        // loaded, mList stays empty here until onResume copies the stored list in.
        mUserAddList = new ArrayList<>();
        if (saveList == null) {
            mList.add(0, new SceneBean(R.drawable.lighting_on, 0, mActivity.getString(R.string.text_open), 100));
            mList.add(1,new SceneBean(R.drawable.lighting_off, 0,mActivity.getString(R.string.text_close),10));
            mList.add(2,new SceneBean(R.drawable.scene_sleep, 1,mActivity.getString(R.string.text_night),1));
            // The add cell must stay last: the click handler treats position size-1 as add, and
            // new scenes are inserted just before it.
            mList.add(3,new SceneBean(R.drawable.scene_add, 0, mActivity.getString(R.string.scene_add),0));
        }
        strGroupName = mActivity.getGroupName();
        strDevName = mActivity.strDevName;
        address = mActivity.getAddress();
        type = mActivity.type;
        sendMsg = new SendMsg(strGroupName,strDevName,address,mActivity.info,type, mActivity);
    }

    /**
     * 根据模式设置进度条以及文字value
     * @param bri 亮度进度
     * @param col 色温进度
     */
    private void setViewData(int bri , int col){
        ctSeekBar.setProgress(col);
        briSeekBar.setProgress(bri);
        // The label maps progress linearly: 0 shows 6500K, 50 shows 4600K and 100 shows 2700K.
        ctTv.setText(mActivity.getString(R.string.ct_colon,(6500 - col*38) +"K"));
        briTv.setText(mActivity.getString(R.string.bri_colon,bri+"%"));
    }

    @Override
    public void initView() {
        initData();
        mContentView = View.inflate(mActivity, R.layout.subtab_night_mode,null);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Three columns; the scene cells flow across and then down.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,3));
        adapter = new WSceneAdapter(mActivity, mList);
        recyclerView.setAdapter(adapter);

        adapter.setOnAddImageClickListener(new WSceneAdapter.OnAddImageClickListener() {
            @Override
            public void onAddImageClick(int position) {
                // The last position is always the add cell. The dialog has already sent open and
                // full brightness; brightness is sent once more here.
                if(position == mList.size()-1){
                    showAddSceneDialog();
                    sendMsg.setBrightNess(100);
                }else {
                    // Positions 0 to 2 depend on the order of mList, which onResume may replace
                    // with the stored list.
                    switch (position){
                        case 0:
                            sendMsg.open();
                            sendMsg.setBrightNess(100);
                            break;
                        // Off: the switch-off goes out at once, then the lowest values (1,0,1)
                        // follow through GCD.dispatch_after with 400.
                        case 1:
                           sendMsg.close();
                            GCD.dispatch_after(400, new GCD.Block() {
                                @Override
                                public void IBuild() {
                                    sendMsg.setRgb(1,0,1);
                                }
                            });
                            // setProgress fires the slider listeners whenever the value changes,
                            // so this also sends setRgb at once; progress 1 scales to
                            // (int)(1*2.55) = 2.
                            setViewData(1,1);
                            sendMsg.setBrightNess(100);
                            break;
                        // Night light: the same low values and slider positions as case 1, but
                        // without switching off.
                        case 2:
                            GCD.dispatch_after(400, new GCD.Block() {
                                @Override
                                public void IBuild() {
                                    sendMsg.setRgb(1,0,1);
                                }
                            });
                            setViewData(1,1);
                            sendMsg.setBrightNess(100);
                            break;
                        // Reached for any cell from position 3 up to the one before the add cell,
                        // which means user-added scenes once any exist.
                        default:
                            /** 点击预设模式和自定义模式的情况*/
                            final int color = mList.get(position).color;
                            final int bri = mList.get(position).bri;
                            LogUtil.e("保存","color"+color+"bri"+bri);
                            // Stored scene values are on the 0..255 scale, so dividing by 2.55
                            // turns them back into slider percent, rounded as the stored value was cut
                            // down; 255 gives 100 and 127 gives 50.
                            setViewData((int)Math.round(bri/2.55),(int)Math.round(color/2.55));
                            GCD.dispatch_after(400, new GCD.Block() {
                                @Override
                                public void IBuild() {
                                    // The stored 0..255 values are sent as they are, not rebuilt
                                    // from the rounded slider percent.
                                    sendMsg.setRgb(color,0,bri);
                                }
                            });
                            // Every branch ends with brightness 100; the scene's own level travels
                            // as the third setRgb argument.
                            sendMsg.setBrightNess(100);
                            break;
                    }
                }

            }
        });

        Button editBtn = (Button) findViewById(R.id.scene_edit_btn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists go in as Serializable extras, so SceneManageActivity receives copies,
                // and changes it makes do not alter mList here.
                Intent i = new Intent(mActivity, SceneManageActivity.class);
                i.putExtra("userAddList", mUserAddList);
                i.putExtra("totalList", mList);
                i.putExtra("groupname",strGroupName);
                i.putExtra("group",isGroup);
                i.putExtra("devname", strDevName);
                i.putExtra("type", type);
                i.putExtra("address", address);
                i.putExtra("defaultScene",3);
                i.putExtra("mode", "w");
                mActivity.startActivity(i);
            }
        });

        ctSeekBar = (SeekBar) findViewById(R.id.ct_seek);
        briSeekBar = (SeekBar) findViewById(R.id.bri_seek);
        ctTv = (TextView) findViewById(R.id.ct_tv);
        briTv = (TextView) findViewById(R.id.bri_tv);
        ctSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ctPro = progress;
                // Progress is scaled by 2.55 and truncated; 100 gives 254, not 255, because the
                // double nearest 2.55 is slightly below it.
                sendMsg.setRgb((int)(ctPro*2.55),0,(int)(briPro*2.55));
                ctTv.setText(mActivity.getString(R.string.ct_colon,(6500 - progress*38) +"K"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Full brightness is sent as a drag starts, so the drag only changes the setRgb
                // values.
                sendMsg.setBrightNess(100);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After release, the final pair is sent once more through GCD.dispatch_after with
                // 200, repeating the last value sent during the drag.
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        sendMsg.setRgb((int)(ctPro*2.55),0,(int)(briPro*2.55));
                    }
                });
            }
        });

        // Mirrors the colour-temperature listener, with briPro updated instead of ctPro.
        briSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                briPro = progress;
                sendMsg.setRgb((int)(ctPro*2.55),0,(int)(briPro*2.55));
                briTv.setText(mActivity.getString(R.string.bri_colon,progress+"%"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sendMsg.setBrightNess(100);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        sendMsg.setRgb((int)(ctPro*2.55),0,(int)(briPro*2.55));
                    }
                });
            }
        });
    }

    /**
     * Switches the light on at full brightness, then shows a dialog whose own sliders preview
     * values live. Confirm stores a named scene; cancel copies the dialog values to the tab
     * sliders.
     */
    private void showAddSceneDialog(){
        sendMsg.open();
        sendMsg.setBrightNess(100);
        AlertDialog.Builder addSceneDialog = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.add_wsence_dialog_layout,null);
        final EditText sceneName = (EditText) view.findViewById(R.id.scene_name_et);
        final SeekBar ctSeekBar = (SeekBar) view.findViewById(R.id.ct_seek);
        final SeekBar briSeekBar = (SeekBar) view.findViewById(R.id.bri_seek);

        final TextView ctTv = (TextView) view.findViewById(R.id.ct_tv);
        final TextView briTv = (TextView) view.findViewById(R.id.bri_tv);

        // The local sliders shadow the fields, so this. picks the tab's sliders and the dialog
        // starts from their current positions.
        ctSeekBar.setProgress(this.ctSeekBar.getProgress());
        briSeekBar.setProgress(this.briSeekBar.getProgress());
        ctTv.setText(mActivity.getString(R.string.ct_colon,6500 - ctSeekBar.getProgress()*38 + "K"));
        briTv.setText(mActivity.getString(R.string.bri_colon,briSeekBar.getProgress()+"%"));

        ctSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview pairs this progress with the other dialog slider, not with ctPro or
                // briPro, so the tab's stored progress is left as it was.
                sendMsg.setRgb((int)(progress * 2.55),0,(int)(briSeekBar.getProgress()*2.55));
                ctTv.setText(mActivity.getString(R.string.ct_colon,6500 - progress*38 +"K"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        // After release, the final pair is sent again through GCD.dispatch_after
                        // with 200, as on the tab sliders.
                        sendMsg.setRgb((int)(seekBar.getProgress()*2.55),0,(int)(briSeekBar.getProgress()*2.55));
                    }
                });
            }
        });
        briSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the colour listener, pairing brightness progress with the dialog's
                // colour slider.
                sendMsg.setRgb((int)(ctSeekBar.getProgress()*2.55),0,(int)(progress *2.55));
                briTv.setText(mActivity.getString(R.string.bri_colon,progress+"%"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                GCD.dispatch_after(200, new GCD.Block() {
                    @Override
                    public void IBuild() {
                        sendMsg.setRgb((int)(ctSeekBar.getProgress()*2.55),0,(int)(seekBar.getProgress() *2.55));
                    }
                });

            }
        });
        addSceneDialog.setTitle(R.string.add_scene);
        addSceneDialog.setView(view);
        // A null listener only creates the button; its real handler is attached after show().
        addSceneDialog.setPositiveButton(R.string.confirm,null);
        addSceneDialog.setNegativeButton(R.string.cancell, null);

        final AlertDialog dialog = addSceneDialog.create();
        dialog.show();
        // getButton returns the button only after show(). A listener set on the button replaces
        // the builder's default handler, so the dialog closes only through dismiss() below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank name only shows a toast and leaves the dialog open. Surrounding
                // spaces are trimmed for the check and when the name is stored.
                if(TextUtils.isEmpty(sceneName.getText().toString().trim())){
                    Toast.makeText(mActivity,"请输入模式名称",Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.isEmpty(sceneName.getText().toString().trim())) {
                    // Truncated as on the tab sliders, so 100 percent yields 254 here.
                    newPro = (int)(briSeekBar.getProgress()*2.55);
                    newColor= (int)(ctSeekBar.getProgress()*2.55);
                    // Moving the tab sliders fires their listeners, which send these values to the
                    // light.
                    setViewData(briSeekBar.getProgress(),ctSeekBar.getProgress());
                    // 254 is raised to 255, so a slider at 100 is stored as full scale; the
                    // default branch then shows (int)Math.round(255/2.55) = 100 percent.
                    if (newPro == 254) {
                        newPro = newPro +1;
                    }
                    if (newColor == 254) {
                        newColor = newColor +1;
                    }
                    LogUtil.e("---", newPro +"----" +newColor);
                    final SceneBean bean = new SceneBean(0,newColor, sceneName.getText().toString().trim(),newPro);
                    // Inserting at size-1 keeps the add cell last.
                    mList.add(mList.size()-1,bean);
                    // The same bean is also kept in mUserAddList, which goes to
                    // SceneManageActivity and to storage.
                    mUserAddList.add(bean);
                    adapter.addAll(mList);
                    dialog.dismiss();
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still moves the tab sliders to the dialog values, so the previewed values
                // are sent again through the tab listeners.
                setViewData(briSeekBar.getProgress(),ctSeekBar.getProgress());
                dialog.dismiss();
            }
        });

    }
    /**
     * 选中这个Tab
     */
    @Override
    public void check() {

    }

    /**
     * 取消这个Tab
     */
    @Override
    public void unCheck() {
        // Leaving the tab persists both lists, so a later onResume can restore them.
        saveData();
    }

    /**
     * 把模式列表保存至SharedPreferences
     */
    private void saveData(){
        // The two keys are the ones onResume reads back.
        SharePersistent.setObjectValue(mActivity,W_SCENE_LIST,mList);
        SharePersistent.setObjectValue(mActivity,W_USER_ADD_LIST,mUserAddList);

    }

    /**
     * 刷新这个TAB上面的内容
     */
    @Override
    public void onShow() {

    }

    /**
     * 设置标记位
     */
    @Override
    public void onSetTabFlag() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists are saved here too, in case the tab is destroyed without being unchecked.
        saveData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();
        // A null result means nothing is stored, and the current lists are kept.
        saveList = (ArrayList<SceneBean>) SharePersistent.getObjectValue(mActivity, W_SCENE_LIST);
        ArrayList<SceneBean> addList = (ArrayList<SceneBean>) SharePersistent.getObjectValue(mActivity,W_USER_ADD_LIST);
        if(saveList != null){
            // The stored list replaces every cell, the built-in ones included, so its order
            // decides what positions 0 to 2 do.
            mList.clear();
            mList.addAll(saveList);
            adapter.addAll(mList);
        }
        if(addList != null){
            mUserAddList.clear();
            mUserAddList.addAll(addList);
        }
    }
}
