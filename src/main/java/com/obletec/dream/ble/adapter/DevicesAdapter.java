/*
 * Shows DeviceInfo rows, each with a display name, a MAC and a connected icon, and keeps a count
 * of online devices next to the list. The display name comes from matching the upper-cased device
 * name against category prefixes in R.array.group_category, with a fallback label for empty names.
 * updateDevice flips connection flags by MAC and moves the count only on real state changes.
 * setOnLineDevice seeds that count. updateDeviceName renames devices and sets an App-wide rename
 * flag, which getView reads when it picks the fallback label.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.App;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.utils.LogUtil;

import java.util.ArrayList;

public class DevicesAdapter extends BaseAdapter {

    private ArrayList<DeviceInfo> DeviceList;
    private Context mContext;
    /**
     * Not derived from the list: it starts at 0, is overwritten by setOnLineDevice, and changes
     * only in updateDevice.
     */
    private int onlineCount;

    public DevicesAdapter(ArrayList<DeviceInfo> devices, Context context) {
        DeviceList = devices;
        mContext = context;
    }

    @Override
    public int getCount() {
        return DeviceList == null ? 0 : DeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty or missing list gives null rather than an element.
        return (DeviceList == null || DeviceList.size() == 0) ? null : DeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.devicelist_item_layout, parent, false);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceInfo info = DeviceList.get(position);
        // The first four entries of group_category are tested in order, so the array needs at
        // least four. The first prefix that matches wins, even when a later entry would also
        // match.
        String[] categorys = mContext.getResources().getStringArray(R.array.group_category);
        String text = info.getName().toUpperCase();
        LogUtil.e("name", text);
        String name;
        if (text.startsWith(categorys[0])) {
            name = mContext.getResources().getString(R.string.text_rgb_device);
        } else if (text.startsWith(categorys[1])) {
            name = mContext.getResources().getString(R.string.text_rgbw_hv_device);
        } else if (text.startsWith(categorys[2])) {
            name = mContext.getResources().getString(R.string.text_rgb_cw_hv_device);
        } else if (text.startsWith(categorys[3])) {
            name = mContext.getResources().getString(R.string.text_spi_device);
        } else {
            // The unknown-device label is used only for an empty name with no rename recorded.
            // Otherwise the raw, not upper-cased, name is shown, which can be empty once a rename
            // was recorded.
            if (!App.getApp().getIsUserReName() && TextUtils.isEmpty(text)) {
                name = mContext.getResources().getString(R.string.text_unknow_device);
            } else {
                name = info.getName();
            }
        }
        holder.tvName.setText(name);
        holder.tvAddress.setText(info.getMac());
        if (info.isBconnect()) {
            holder.imgIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void refreshLists(ArrayList<DeviceInfo> devices) {
        // A null or empty list is ignored and the old rows stay, but the view is still told to
        // redraw.
        if (devices != null) {
            if (devices.size() > 0) {
                this.DeviceList = devices;
            }
        }
        notifyDataSetChanged();
    }

    public void updateDevice(boolean connected, String mac) {
        // Connect and disconnect events with a non-empty mac are applied.
        if ((mac != null) && (!mac.equals(""))) {
            for (int i = 0; i < DeviceList.size(); i++) {
                // Every entry with this mac whose state changes is marked and counted up or down.
                if (DeviceList.get(i).getMac().equals(mac) && DeviceList.get(i).isBconnect() != connected) {
                    DeviceList.get(i).setBconnect(connected);
                    // For example, if two entries share the MAC and both are offline, a connect
                    // event raises the count by 2. A repeated connect event changes nothing.
                    if (connected) {
                        onlineCount += 1;
                    } else {
                        onlineCount -= 1;
                    }
                }
            }
        }
        // Redraws even when the MAC was null or empty.
        notifyDataSetChanged();
    }

    public int getOnlineDevice() {
        return onlineCount;
    }

    public void setOnLineDevice(int count) {
        this.onlineCount = count;
    }

    public void updateDeviceName(String mac, String name) {
        // Every entry with this MAC is renamed. Each match also sets the App-wide rename flag,
        // which changes the empty-name fallback in getView for all rows.
        if ((mac != null) && (!"".equals(mac))) {
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).getMac().equals(mac)) {
                    Log.e("getName", DeviceList.get(i).getName());
                    DeviceList.get(i).setName(name);
                    App.getApp().setUserReName(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 根据Mac地址寻找设备.
     */
    public DeviceInfo getDeviceByMac(String mac) {
        // Returns the first entry with this MAC, or null when there is none or the MAC is null or
        // empty.
        DeviceInfo info = null;
        if ((mac != null) && (!mac.equals(""))) {
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).getMac().equals(mac)) {
                    info = DeviceList.get(i);
                    return info;
                }
            }
        }
        return info;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView tvName;
        TextView tvAddress;

    }

}
