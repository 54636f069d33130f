/*
 * Feeds an expandable list whose groups are header strings of the form "name,category" and whose
 * children are DeviceInfo lists in childDevice, keyed by the text before the first comma.
 * groupName holds that name part for each header at the same index, so adding, deleting and
 * renaming headers updates both lists together. Headers that share a name share one device list.
 * Group rows show a category label taken from the text after the comma, plus a connected/total
 * count. Child rows show name, MAC and a connected icon. Most mutators change the map and its
 * lists in place and then call notifyDataSetChanged.
 */
package com.obletec.dream.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> groupHeader = new ArrayList<String>();
    private Map<String, List<DeviceInfo>> childDevice = new HashMap<String, List<DeviceInfo>>();
    private Context mContext;
    private ArrayList<String> groupName = new ArrayList<String>();

    /**
     * The header list and the map are the caller's objects, not copies, and may be null, which
     * replaces the empty defaults.
     */
    public GroupAdapter(Context context, ArrayList<String> parent, Map<String, List<DeviceInfo>> child) {
        groupHeader = parent;
        childDevice = child;
        mContext = context;
        if (parent != null) {
            for (int i = 0; i < parent.size(); i++) {
                // groupName takes the untrimmed text before the first comma, e.g. "Hall,X" gives
                // "Hall".
                groupName.add(parent.get(i).split(",")[0]);
            }
        }
    }

    /**
     * Returns the live map, so changes by the caller show up in the adapter.
     */
    public Map<String, List<DeviceInfo>> getGroupDevice() {
        return childDevice;
    }

    public void clearChilds(String gName) {
        if ((gName != null) && (!gName.equals(""))) {
            if ((childDevice != null) && (childDevice.containsKey(gName)) && (childDevice.get(gName) != null)) {
                // Empties the list in place without a redraw, so every header sharing this name
                // sees it empty.
                childDevice.get(gName).clear();
            }
        }
    }

    /* 添加整组的设备*/
    public boolean addChilds(String gName, ArrayList<DeviceInfo> list) {
        // Returns true only for a non-null list and a name that findGroup finds among the headers,
        // even if every device was already present. An absent or null entry gets a fresh copy of
        // the list.
        boolean state = false;
        if ((gName != null) && (!gName.equals(""))) {
            if ((list != null) && (findGroup(gName))) {
                if (childDevice == null) {
                    childDevice = new HashMap<String, List<DeviceInfo>>();
                }
                if (childDevice.containsKey(gName)) {
                    if (childDevice.get(gName) == null) {
                        List<DeviceInfo> cList = new ArrayList<>();
                        cList.addAll(list);
                        childDevice.remove(gName);
                        childDevice.put(gName, cList);
                        notifyDataSetChanged();
                        state = true;
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            LogUtil.e("设备加入分组后的name", list.get(i).getName());
                            // Duplicates are detected by the list's contains, that is by
                            // DeviceInfo equality. A device already in the group is skipped.
                            if (!childDevice.get(gName).contains(list.get(i))) {
                                childDevice.get(gName).add(list.get(i));
                                notifyDataSetChanged();
                            }
                        }
                        state = true;
                    }
                } else {
                    List<DeviceInfo> cList = new ArrayList<>();
                    cList.addAll(list);
                    childDevice.put(gName, cList);
                    notifyDataSetChanged();
                    state = true;
                }
            }
        }
        return state;
    }

    /* 添加单个设备*/
    public void addChild(String gName, DeviceInfo child) {
        // Only names already in the map receive devices; an unknown group name is ignored without
        // a redraw.
        if ((gName != null) && (!gName.equals("")) && (child != null)) {
            if (childDevice == null) {
                childDevice = new HashMap<String, List<DeviceInfo>>();
            }
            if (childDevice.containsKey(gName)) {
                List<DeviceInfo> temp = childDevice.get(gName);
                if (temp.isEmpty()) {
                    childDevice.get(gName).add(child);
                    notifyDataSetChanged();
                } else {
                    // skip the device if the group already holds one with the same mac and name
                    for (DeviceInfo item : temp) {
                        if (item.getMac().equals(child.getMac()) && item.getName().equals(child.getName())) {
                            return;
                        }
                    }
                    childDevice.get(gName).add(child);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void disConnectedAllDevices() {
        // Clears the connected flag of every device in every group, and redraws even when the map
        // is empty.
        if (childDevice != null && !childDevice.isEmpty()) {
            Iterator<Map.Entry<String, List<DeviceInfo>>> iterator = childDevice.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<DeviceInfo>> entry = iterator.next();
                String groupKey = entry.getKey();
                List<DeviceInfo> deviceInfos = entry.getValue();
                for (int i = 0; i < deviceInfos.size(); i++) {
                    childDevice.get(groupKey).get(i).setBconnect(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /* 查找主内的某个分组.*/
    public boolean findGroup(String gName) {
        boolean istrue = false;
        // The name part of each header is trimmed before comparing, so a header "Hall ,X" matches
        // "Hall".
        if ((gName != null) && (!gName.equals("")) && (groupHeader != null) && (groupHeader.size() > 0)) {
            String temp = "";
            for (String item : groupHeader) {
                temp = item.split(",")[0].trim();
                if (temp.equals(gName)) {
                    istrue = true;
                    return istrue;
                }
            }
        }
        return istrue;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the header at this index and uses its name part as the key. The result is null
        // when that name has no device list.
        Object obj = null;
        String temp = "";
        if (groupHeader != null) {
            temp = groupHeader.get(groupPosition);
            if (childDevice != null) {
                String[] text = temp.split(",");
                if (childDevice.containsKey(text[0])) {
                    if (childPosition <= childDevice.get(text[0]).size()) {
                        obj = childDevice.get(text[0]).get(childPosition);
                    }
                }
            }
        }
        return obj;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_device, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvMac = (TextView) convertView.findViewById(R.id.tvMac);
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildHolder) convertView.getTag();
        }
        // When a lookup fails, the row is returned unchanged, so a recycled row keeps its old
        // text.
        if (groupHeader != null && groupHeader.size() >= groupPosition) {
            String temp = groupHeader.get(groupPosition);
            if (childDevice != null) {
                String[] text = temp.split(",");
                if (childDevice.containsKey(text[0])) {
                    if (childDevice.get(text[0]).size() >= childPosition) {
                        DeviceInfo info = childDevice.get(text[0]).get(childPosition);
                        if (info != null) {
                            viewHolder.tvName.setText(info.getName());
                            viewHolder.tvMac.setText(info.getMac());
                            if (info.isBconnect()) {
                                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.imgIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when the map has no entry for the header's name.
        int size = 0;
        String temp = "";
        if (childDevice != null) {
            if (groupHeader != null) {
                if (groupHeader.size() >= groupPosition) {
                    temp = groupHeader.get(groupPosition);
                    String[] text = temp.split(",");
                    if (childDevice.containsKey(text[0])) {
                        size = childDevice.get(text[0]).size();
                    }
                }
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole header string, category included, not just the name.
        String temp = null;
        if ((groupHeader != null) && (groupHeader.size() >= groupPosition)) {
            temp = groupHeader.get(groupPosition);
        }
        return temp;
    }

    @Override
    public int getGroupCount() {
        return groupHeader != null ? groupHeader.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (groupHeader != null && groupHeader.size() >= groupPosition) ? groupPosition : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder group;
        if (convertView == null) {
            group = new GroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header, parent, false);
            // The refresh label, indicator and category visibility are set only at inflation,
            // because recycled rows keep these settings.
            convertView.findViewById(R.id.textView_refresh).setVisibility(View.GONE);
            group.tvGroupName = (TextView) convertView.findViewById(R.id.textView_group);
            group.tvDetail = (TextView) convertView.findViewById(R.id.textView_device);
            group.tvCategory = (TextView) convertView.findViewById(R.id.textView_category);
            group.imgIndicator = (ImageView) convertView.findViewById(R.id.imageView_indicator);
            group.imgIndicator.setVisibility(View.INVISIBLE);
            group.tvCategory.setVisibility(View.VISIBLE);
            convertView.setTag(group);
        } else {
            group = (GroupHolder) convertView.getTag();
        }
        if (groupHeader != null && groupHeader.size() > 0) {
            // Each header needs text after a comma, since cate[1] is read as its category.
            String title = groupHeader.get(groupPosition);
            String[] cate = title.split(",");
            LogUtil.e("title", title);
            String[] categorys = mContext.getResources().getStringArray(R.array.group_category);
            String text = cate[1].toUpperCase();
            String name;
            // The first four category prefixes are tried in order, as in the device list. Anything
            // else gets the unknown-device label.
            if (text.startsWith(categorys[0])) {
                name = mContext.getResources().getString(R.string.text_rgb_device);
            } else if (text.startsWith(categorys[1])) {
                name = mContext.getResources().getString(R.string.text_rgbw_hv_device);
            } else if (text.startsWith(categorys[2])) {
                name = mContext.getResources().getString(R.string.text_rgb_cw_hv_device);
            } else if (text.startsWith(categorys[3])) {
                name = mContext.getResources().getString(R.string.text_spi_device);
            } else {
                name = mContext.getResources().getString(R.string.text_unknow_device);
            }
            group.tvCategory.setText(name);
            // Reads the name by index from groupName, which relies on it staying aligned with
            // groupHeader.
            group.tvGroupName.setText(groupName.get(groupPosition));
            if (childDevice != null) {
                int size = 0;
                int connectedCount = 0;
                if (childDevice.containsKey(cate[0])) {
                    size = childDevice.get(cate[0]).size();
                    for (int i = 0; i < size; i++) {
                        if (childDevice.get(cate[0]).get(i).getBconnect()) {
                            connectedCount += 1;
                        }
                    }
                }
                // For example, a group with 3 devices of which 1 is connected shows "1/3". A name
                // with no list shows "0/0".
                title = String.format(Locale.US, "%d/%d", connectedCount, size);
                group.tvDetail.setText(title);
            } else {
                group.tvDetail.setText("0/0");
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when groups are added or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 添加主分组下的某一个组.
     *
     * @return boolean True 添加成功； False 添加失败.
     */
    public boolean addGroup(String gName) {
        boolean isTrue = false;
        if ((gName != null) && (!gName.equals(""))) {
            // With no header list yet, a new empty device list is stored for the name, replacing
            // any list the map already held for it.
            if (groupHeader == null) {
                groupHeader = new ArrayList<String>();
                groupHeader.add(gName);
                groupName.add(gName.split(",")[0]);
                if (childDevice == null) {
                    childDevice = new HashMap<String, List<DeviceInfo>>();
                }
                childDevice.put(gName.split(",")[0], new ArrayList<DeviceInfo>());
                notifyDataSetChanged();
                isTrue = true;
            } else {
                // Only an exactly equal header string is rejected. The same name with a different
                // category is added as a separate header.
                if (!groupHeader.contains(gName)) {
                    groupHeader.add(gName);
                    groupName.add(gName.split(",")[0]);
                    if (childDevice == null) {
                        childDevice = new HashMap<String, List<DeviceInfo>>();
                    }
                    // A name already in use keeps its device list, which the new header shares.
                    if (!childDevice.containsKey(gName.split(",")[0])) {
                        childDevice.put(gName.split(",")[0], new ArrayList<DeviceInfo>());
                    }
                    notifyDataSetChanged();
                    isTrue = true;
                } else {
                    isTrue = false;
                }
            }
        }
        return isTrue;
    }

    /**
     * 获取子分组下得所有Device信息.
     *
     * @param position int 某个分组的索引值
     * @return List<DeviceInfo>  该子分组下得所有设备.
     */
    public ArrayList<DeviceInfo> getChilds(int position) {
        // The result holds the same DeviceInfo objects in a new list. It is null, never empty,
        // when the group has no devices or no entry.
        ArrayList<DeviceInfo> list = new ArrayList<>();
        String temp = "";
        if (groupHeader != null) {
            temp = groupHeader.get(position);
            if (childDevice != null) {
                String[] text = temp.split(",");
                if (childDevice.containsKey(text[0])) {
                    if (childDevice.get(text[0]).size() > 0) {
                        for (int i = 0; i < childDevice.get(text[0]).size(); i++) {
                            list.add(childDevice.get(text[0]).get(i));
                        }
                    } else {
                        list = null;
                    }
                } else {
                    list = null;
                }
            } else {
                list = null;
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * 删除某个组
     *
     * @param gName String 组名字.
     * @param Type  String 设备类型
     */
    public void deleteGroup(String gName, String Type) {
        // The header is found by its whole text "gName,Type"; only the first equal header is
        // removed.
        if ((Type != null) && (gName != null) && (!"".equals(Type)) && (!"".equals(gName))) {
            String temp = gName + "," + Type;
            if (groupHeader != null) {
                for (String item : groupHeader) {
                    if (item.equals(temp)) {
                        // groupName loses the entry at the removed header's index.
                        groupName.remove(groupHeader.indexOf(item));
                        groupHeader.remove(item);
                        // Stopping right after the removal keeps the for-each from continuing over
                        // a list that just changed, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
            // The device list goes only when no group of that name is left, since groups sharing
            // a name share it.
            if ((childDevice != null) && childDevice.containsKey(gName) && !groupName.contains(gName)) {
                childDevice.remove(gName);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取子分组下得所有设备
     *
     * @param gName String 某个组的名字
     * @return List<DeviceInfo>
     */
    public ArrayList<DeviceInfo> getGroupChild(String gName) {
        // Returns the map's own list, so changes by the caller alter the group directly.
        if ((childDevice != null) && (!childDevice.isEmpty()) && (!"".equals(gName))) {
            return (ArrayList<DeviceInfo>) childDevice.get(gName);
        } else {
            return null;
        }
    }

    class GroupHolder {
        public TextView tvGroupName;
        public TextView tvDetail;
        public TextView tvCategory;
        public ImageView imgIndicator;
    }

    class ChildHolder {
        ImageView imgIcon;
        TextView tvName;
        TextView tvMac;
    }

    /**
     * 更新设备的名字.
     *
     * @param mac  String 要修改的设备的Mac地址.
     * @param name String 要修改的设备名字.
     */
    public void updateDeviceName(String mac, String name) {
        if ((childDevice != null) && (!childDevice.isEmpty())) {
            // Renames every device with this MAC in every group and redraws only when the map has
            // entries.
            Iterator<Map.Entry<String, List<DeviceInfo>>> iterator = childDevice.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<DeviceInfo>> entry = iterator.next();
                String groupKey = entry.getKey();
                List<DeviceInfo> deviceInfos = entry.getValue();
                for (int i = 0; i < deviceInfos.size(); i++) {
                    if (deviceInfos.get(i).getMac().equals(mac)) {
                        childDevice.get(groupKey).get(i).setName(name);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 重命名分组.
     *
     * @param oldName String 原本组名字.
     * @param newName String 要更改的新组名.
     */
    public void renameGroup(String oldName, String newName) {
        String temp = "";
        List<DeviceInfo> tempList;
        // Every header whose name equals oldName is renamed and keeps its category, e.g. "Hall,X"
        // becomes "Den,X". The device list moves on the first match, so later matches find no
        // oldName key.
        for (int i = 0; i < groupName.size(); i++) {
            if (groupName.get(i).equals(oldName)) {
                groupName.set(i, newName);
                temp = newName + "," + groupHeader.get(i).split(",")[1];
                groupHeader.set(i, temp);
                if (childDevice.containsKey(oldName)) {
                    tempList = childDevice.get(oldName);
                    childDevice.remove(oldName);
                    // A name already in use keeps its devices and gains those of the renamed group.
                    if (childDevice.get(newName) != null) {
                        childDevice.get(newName).addAll(tempList);
                    } else {
                        childDevice.put(newName, tempList);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the name part for a header index, without the category.
     */
    public String getGroupName(int position) {
        return groupName.get(position);
    }

    public void updateGroupDevices(boolean isConnected, String mac) {
        // Sets the flag on every device with this MAC across all groups. The list is redrawn even
        // when the MAC is null or empty.
        if ((mac != null) && (!mac.equals(""))) {
            if ((childDevice != null) && (!childDevice.isEmpty())) {
                Iterator<Map.Entry<String, List<DeviceInfo>>> iterator = childDevice.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<DeviceInfo>> entry = iterator.next();
                    String groupKey = entry.getKey();
                    List<DeviceInfo> deviceInfos = entry.getValue();
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        if (deviceInfos.get(i).getMac().equals(mac)) {
                            childDevice.get(groupKey).get(i).setBconnect(isConnected);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * remove 组内的某一个设备.
     *
     * @param groupName String.
     * @param info      DeviceInfo.
     */
    public void removeGroupChild(String groupName, DeviceInfo info) {
        // Only the first equal device is removed. The list is redrawn only when the group exists.
        if ((groupName != null) && (!"".equals(groupName)) && (info != null) && (childDevice != null)
                && (childDevice.containsKey(groupName)) && (childDevice.get(groupName) != null)) {
            if (childDevice.get(groupName).contains(info)) {
                childDevice.get(groupName).remove(info);
            }
            notifyDataSetChanged();
        }
    }
}
