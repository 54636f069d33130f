/*
 * Stores device groups, their member devices and user-given device names in three SQLite tables
 * reached through SQLiteHelper. group_s holds name and type pairs, group_content_name holds one
 * row per device address in a group, and ble_history holds a name per address. Each method that
 * touches the database opens its own handle and closes it before returning, so no two calls share
 * an open connection. Saves look a row up first and then update it or, failing that, insert a new
 * one. Most save, get and delete methods reject null and empty strings up front, returning false
 * or null instead of throwing.
 */
package com.obletec.dream.ble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.dream.ble.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDeviceDao {
    private SQLiteHelper sqLiteHelper;

    public GroupDeviceDao(Context context) {
        sqLiteHelper = new SQLiteHelper(context);
    }

    /**
     * Returns each group as one "name,type" string, and null rather than an empty list when
     * group_s has no rows, so callers must check for null.
     */
    public ArrayList<String> getAllGroups() {
        ArrayList<String> groups = null;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        String sql = String.format("select * from %s", "group_s");
        Cursor cursor = sdb.rawQuery(sql, new String[]{});
        String txt = "";
        while (cursor.moveToNext()) {
            if (groups == null)
                groups = new ArrayList<>();
            txt = "";
            txt += cursor.getString(cursor.getColumnIndex("group_name"));
            txt += ",";
            txt += cursor.getString(cursor.getColumnIndex("group_type"));
            groups.add(txt);
        }
        cursor.close();
        sdb.close();
        return groups;
    }

    /**
     * Maps each group name to its devices, carrying only address and name, and returns null when
     * there are no groups. getAllGroups runs first and closes its own handle before this method
     * opens a second one.
     */
    public Map<String, List<DeviceInfo>> getAllGroupDevices() {
        Map<String, List<DeviceInfo>> childDevice = null;
        ArrayList<String> groups = getAllGroups();
        if (null != groups) {
            SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
            for (String s : groups) {
                if (childDevice == null)
                    childDevice = new HashMap<>();
                List<DeviceInfo> devices = new ArrayList<>();
                // entries are "group_name,group_type"
                String[] txt = s.split(",");
                String sql = String.format("select * from %s where %s = ?", "group_content_name", "group_name");
                // Devices are looked up by group name alone and the map is keyed by that name, so
                // groups sharing a name but differing in type yield the same list under one key.
                Cursor cursor = sdb.rawQuery(sql, new String[]{txt[0]});
                while (cursor.moveToNext()) {
                    DeviceInfo device = new DeviceInfo();
                    device.mac = cursor.getString(cursor.getColumnIndex("address"));
                    device.name = cursor.getString(cursor.getColumnIndex("deviceName"));
                    devices.add(device);
                }
                cursor.close();
                childDevice.put(txt[0], devices);
            }
            sdb.close();
        }
        return childDevice;
    }

    /**
     * Returns false for null or empty arguments. When the exact name and type pair already exists,
     * updateGroup's result is not used and this still returns false; true means a new row was
     * inserted, and insert's -1 marks a failed one.
     */
    public boolean saveGroup(String groupName, String type) {
        if (null == groupName || null == type || groupName.equals("") || type.equals(""))
            return false;
        boolean value = false;
        if (findGroup(groupName, type)) {
            updateGroup(groupName, type);
        } else {
            SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("group_name", groupName);
            values.put("group_type", type);
            long id = sdb.insert("group_s", null, values);
            sdb.close();
            if(id != -1)
                value = true;
        }
        return value;
    }

    /**
     * Rows are matched on the same name and type that are written, so a match leaves the stored
     * values as they were; the return value only tells whether any row matched.
     */
    private boolean updateGroup(String groupName, String type) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_name", groupName);
        values.put("group_type", type);
        int rows = sdb.update("group_s", values, "group_name =? and group_type =?", new String[]{groupName, type});
        sdb.close();
        return rows != 0;
    }

    /**
     * True when at least one row holds this exact name and type; the cursor and handle are closed
     * before returning.
     */
    private boolean findGroup(String groupName, String type) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        String sql = String.format("select * from %s where %s = ? and %s = ?", "group_s", "group_name", "group_type");
        Cursor cursor = sdb.rawQuery(sql, new String[]{groupName, type});
        if(cursor != null){
            boolean value = cursor.moveToFirst();
            cursor.close();
            sdb.close();
            return value;
        }
        return false;
    }

    /**
     * Removes only the group_s row, not its members in group_content_name. findGroup closes its
     * handle, so a fresh one is opened for the delete; false means bad input, an unknown pair or
     * nothing deleted.
     */
    public boolean deleteGroup(String name, String type) {
        int count = 0;
        if(null != name && null != type && !"".equals(name) && !"".equals(type))
            if (findGroup(name, type)){
                SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
                if (sdb != null && sdb.isOpen())
                {
                    count = sdb.delete("group_s", "group_name =? and group_type =?", new String[]{name, type});
                    sdb.close();
                }
            }
        return count != 0;
    }

    /**
     * Deletes every member row of the group only while the group itself still exists in group_s,
     * so it must run before deleteGroup; afterwards the lookup fails and nothing is removed.
     */
    public boolean deleteGroupDevices(String name, String type) {
        int count = 0;
        if(null != name && null != type && !"".equals(name) && !"".equals(type))
            if (findGroup(name, type)){
                SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
                if (sdb != null && sdb.isOpen())
                {
                    count = sdb.delete("group_content_name", "group_name =? and group_type =?", new String[]{name, type});
                    sdb.close();
                }
            }
        return count != 0;
    }

    /**
     * Renames the group row only, with no input checks; member rows keep the old name until
     * updateDeviceGroupName runs with the same values.
     */
    public void updateGroupName(String type, String oldName, String newName) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_name", newName);
        sdb.update("group_s", values, "group_name =? and group_type =?", new String[]{oldName, type});
        sdb.close();
    }

    /**
     * Moves every member row of the old name and type to the new name; oldName comes before type
     * here, the reverse of updateGroupName.
     */
    public void updateDeviceGroupName(String oldName, String type, String newName) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_name", newName);
        sdb.update("group_content_name", values, "group_name =? and group_type =?", new String[]{oldName, type});
        sdb.close();
    }

    /**
     * Adds or refreshes one device in a group, keyed by address, type and group name. A device
     * whose mac is null or empty is never found by getGroupDevice, so it always goes in as a new
     * row.
     */
    public boolean saveGroupDevice(DeviceInfo device, String type, String group) {
        if(null == group || null == type || null == device || "".equals(group) || "".equals(type))
            return false;
        boolean value = false;
        if (getGroupDevice(group, type, device.mac) != null) {
            value = updateGroupDevice(device, type, group);
        }
        else {
            SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Null fields are left out, so an insert takes the column default and an update keeps
            // the stored value.
            if(device.name != null)
                values.put("deviceName", device.name);
            if(device.mac != null)
                values.put("address", device.mac);
            values.put("group_name", group);
            values.put("group_type", type);
            long id = sdb.insert("group_content_name", null, values);
            sdb.close();
            if(id != -1)
                value = true;
        }
        return value;
    }

    /**
     * Returns the first matching row with address, name and group name filled, or null on bad
     * input or no match; the group type is not copied into the result.
     */
    public DeviceInfo getGroupDevice(String group, String type, String mac) {
        if(null == group || null == type || null == mac || "".equals(group) || "".equals(type) || "".equals(mac))
            return null;
        DeviceInfo device = null;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        String sql = String.format("select * from %s where %s = ? and %s = ? and %s = ?", "group_content_name", "address", "group_type", "group_name");
        Cursor cursor = sdb.rawQuery(sql, new String[]{mac, type, group});
        if (cursor.moveToNext()) {
            device = new DeviceInfo();
            device.mac = cursor.getString(cursor.getColumnIndex("address"));
            device.name = cursor.getString(cursor.getColumnIndex("deviceName"));
            device.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        }
        cursor.close();
        sdb.close();
        return device;
    }

    /**
     * Only changes an existing row with this address, type and group; it never inserts, so false
     * means no such row.
     */
    public boolean updateGroupDevice(DeviceInfo device, String type, String group) {
        if(null == device || null == type || null == group || "".equals(type) || "".equals(group))
            return false;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(device.name != null)
            values.put("deviceName", device.name);
        if(device.mac != null)
            values.put("address", device.mac);
        values.put("group_name", group);
        values.put("group_type", type);
        int rows = sdb.update("group_content_name", values, "address =? and group_type =? and group_name =?", new String[]{device.mac, type, group});
        sdb.close();
        return rows != 0;
    }

    /**
     * Removes the device from this one group only; rows for the same address in other groups stay,
     * and no result is reported.
     */
    public void deleteGroupDevice(DeviceInfo info, String type, String group) {
        if(null == group || null == type || null == info || "".equals(group) || "".equals(type))
            return;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        if (sdb != null && sdb.isOpen())
        {
            sdb.delete("group_content_name", "group_name =? and group_type =? and address =?", new String[]{group, type,info.getMac()});
            sdb.close();
        }
    }

    /**
     * Only a null address is rejected; a null name is stored as given. An address keeps one row.
     */
    public void saveReNameDevice(String name, String mac) {
        if(null == mac)
            return;
        // With a non-null name, an identical stored pair is rewritten in place; a null name skips
        // the lookup and always goes through delete and insert.
        if(null != name && findReNameDevice(mac, name)){
            updateReNameDevice(mac, name);
        }else{
            SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
            // A new name replaces the address's earlier row.
            sdb.delete("ble_history", "address = ?", new String[]{mac});
            ContentValues values = new ContentValues();
            values.put("devicename", name);
            values.put("address", mac);
            sdb.insert("ble_history", null, values);
            sdb.close();
        }
    }

    /**
     * Rewrites rows matching this exact address and name with those same values; saveReNameDevice
     * calls it only after findReNameDevice found such a row.
     */
    public void updateReNameDevice(String mac, String name) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("address", mac);
        values.put("devicename", name);
        sdb.update("ble_history", values, "address =? and devicename =?", new String[]{mac, name});
        sdb.close();
    }
    /**
     * True only when one row holds both this address and this name; the same address under another
     * name gives false.
     */
    public boolean findReNameDevice(String mac, String name) {
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        String sql = String.format("select * from %s where %s = ? and %s = ?", "ble_history", "address", "devicename");
        Cursor cursor = sdb.rawQuery(sql, new String[]{mac, name});
        if(cursor != null){
            boolean value = cursor.moveToFirst();
            cursor.close();
            sdb.close();
            return value;
        }
        return false;
    }

    /**
     * Copies the name onto every membership row of this address, across all groups; a null name is
     * written as null.
     */
    public void updateAllGroupDevices(String mac, String name) {
        if(null == mac)
            return;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deviceName", name);
        sdb.update("group_content_name", values, "address =?", new String[]{mac});
        sdb.close();
    }

    /**
     * Returns every stored name and address pair, and an empty list, not null, when ble_history
     * has no rows.
     */
    public ArrayList<DeviceInfo> getAllReNameDevices() {
        String name, mac;
        SQLiteDatabase sdb = sqLiteHelper.getWritableDatabase();
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        String sql = String.format("select * from %s", "ble_history");
        Cursor cursor = sdb.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            DeviceInfo info = new DeviceInfo();
            name = cursor.getString(cursor.getColumnIndex("devicename"));
            mac = cursor.getString(cursor.getColumnIndex("address"));
            info.setName(name);
            info.setMac(mac);
            devices.add(info);
        }
        cursor.close();
        sdb.close();
        return devices;
    }
}
