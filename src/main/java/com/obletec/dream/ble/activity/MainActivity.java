/*
 * Scans for BLE lights through a bound service, lists each light once, and keeps user-made groups
 * of lights stored through GroupDeviceDao and shown in an expandable list. Scan results and
 * connection changes arrive as broadcasts from the service. The receiver passes them to addDevice,
 * which adds a row and asks the service to connect, and to setConnected, which updates the light
 * list, the group list and the header's counts together. Tapping a light or a group header starts
 * MainTabActivity with the addresses to control. The receiver is registered and the service bound
 * in onCreate, and both are released in onDestroy.
 */
package com.obletec.dream.ble.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.adapter.CategoryAdapter;
import com.obletec.dream.ble.adapter.DevicesAdapter;
import com.obletec.dream.ble.adapter.GroupAdapter;
import com.obletec.dream.ble.adapter.SelectGroupAdapter;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.db.GroupDeviceDao;
import com.obletec.dream.ble.service.BluetoothLeServiceSingle;
import com.obletec.dream.ble.service.MyServiceConnection;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.view.ListHeaderView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Launcher: scans for lights and lists them, keeps the groups of lights, and opens the control
 * screen for a light or a group.
 */
public class MainActivity extends BaseProgressActivity {

	/**
	 * Rows of the light list, filled by addDevice and emptied by refreshDevices; click handlers
	 * index into it by list position, so its order must match the rows the adapter shows.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	/**
	 * The name each light advertises, by address. It gives the light's type, while DeviceInfo.name
	 * may hold the name the user gave it.
	 */
	private HashMap<String, String> advertisedNames = new HashMap<String, String>();
	/**
	 * Tracks which listed lights are connected and counts them for the header.
	 */
	private DevicesAdapter devicesAdapter;
	private ListHeaderView headerView;
	private GroupAdapter groupAdapter;
	private GroupDeviceDao groupDeviceDao;
	private ListView lvDevices;
	/**
	 * Each group header is a "name,type" string; its children are the member lights.
	 */
	private ExpandableListView elvGroups;
	/**
	 * Index into the category list of the create-group dialog.
	 */
	private int categoryIndex;
	/**
	 * Null until onConnect or didConnect supplies it; refreshDevices does nothing while it is
	 * null.
	 */
	private BluetoothLeServiceSingle mBluetoothLeService;
	private MyServiceConnection myServiceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views and adapters must exist before the receiver is registered, because every
		// broadcast handler writes to them.
		initView();
		// The receiver is registered before the service is bound, so no scan result is missed.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		connectBleService();
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_main);
		groupDeviceDao = new GroupDeviceDao(this);

		headerView = new ListHeaderView(this);
		headerView.setTitle(getString(R.string.text_lights));
		// The header's two numbers are the lights listed and the lights online; both start at
		// zero.
		headerView.setDetail(0, 0);
		((FrameLayout) findViewById(R.id.layout_header)).addView(headerView.getContentView());
		headerView.setHeaderClickListener(new ListHeaderView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(boolean bExpand) {
				lvDevices.setVisibility(bExpand ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onRefreshClick() {
				refreshDevices();
			}
		});

		lvDevices = (ListView) findViewById(R.id.listView_devices);
		devicesAdapter = new DevicesAdapter(deviceList, this);
		lvDevices.setAdapter(devicesAdapter);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceInfo info = deviceList.get(position);
				// The advertised name, not the possibly renamed one, goes to the control screen as
				// the type, so a renamed light still opens as its own kind.
				openControl(false, null, advertisedNames.get(info.getMac()), new String[]{info.getMac()});
			}
		});
		lvDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeviceMenu(deviceList.get(position));
				return true;
			}
		});

		elvGroups = (ExpandableListView) findViewById(R.id.expandableListView_groups);
		// Built from every stored group and every stored group member row.
		groupAdapter = new GroupAdapter(this, groupDeviceDao.getAllGroups(), groupDeviceDao.getAllGroupDevices());
		elvGroups.setAdapter(groupAdapter);
		expandGroups();
		// A tap on a group header opens the group; its members always show below it.
		elvGroups.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				openGroup(groupPosition);
				// Returning true consumes the click, so the list never collapses or expands the
				// group itself.
				return true;
			}
		});
		elvGroups.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The flat position counts header and member rows alike; the packed form tells
				// which kind was pressed and gives the group index. Returning false leaves a long
				// press on a member row unhandled.
				long packed = elvGroups.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					return false;
				}
				showDeleteGroupDialog(ExpandableListView.getPackedPositionGroup(packed));
				return true;
			}
		});

		findViewById(R.id.button_add_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateGroupDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		// Pairs with the bind in connectBleService.
		unbindService(myServiceConnection);
	}

	/**
	 * Clears the list and scans again; lights still connected are marked again as they are found.
	 */
	private void refreshDevices() {
		if (mBluetoothLeService != null) {
			deviceList.clear();
			devicesAdapter.setOnLineDevice(0);
			devicesAdapter.notifyDataSetChanged();
			headerView.setDetail(0, 0);
			// Found lights come back one by one as ACTION_SCAN_DEVICE broadcasts.
			mBluetoothLeService.scanLeDevice(true);
		}
	}

	private void addDevice(String name, String address) {
		// A scan reports a light again for each advertisement it hears.
		if (devicesAdapter.getDeviceByMac(address) != null) {
			return;
		}
		DeviceInfo info = new DeviceInfo();
		info.setMac(address);
		info.setName(name);
		// A name the user gave this light earlier replaces the advertised one; the last row wins.
		for (DeviceInfo renamed : groupDeviceDao.getAllReNameDevices()) {
			if (renamed.getMac().equals(address)) {
				info.setName(renamed.getName());
			}
		}
		// Kept even when the row shows a user-given name, because openControl needs the advertised
		// one.
		advertisedNames.put(address, name);
		deviceList.add(info);
		devicesAdapter.notifyDataSetChanged();
		headerView.setDetail(deviceList.size(), devicesAdapter.getOnlineDevice());
		// A light that is already connected gets no new connection and is marked online at once.
		// Any other light gets a connect request, and its ACTION_GATT_CONNECTED broadcast marks it
		// later.
		if (mBluetoothLeService.isConnected(address)) {
			setConnected(address, true);
		} else {
			mBluetoothLeService.connect(address);
		}
	}

	private void setConnected(String address, boolean connected) {
		// updateDevice marks and counts only a change of state.
		devicesAdapter.updateDevice(connected, address);
		// Updates the same light's state inside every group that lists it.
		groupAdapter.updateGroupDevices(connected, address);
		headerView.setDetail(deviceList.size(), devicesAdapter.getOnlineDevice());
	}

	/**
	 * For a single light, group is false and groupName is null; the advertised name goes in both
	 * devname and type.
	 */
	private void openControl(boolean group, String groupName, String type, String[] address) {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("group", group);
		intent.putExtra("groupname", groupName);
		intent.putExtra("devname", type);
		intent.putExtra("type", type);
		intent.putExtra("address", address);
		// The lights are on when they are powered, so the power button starts as on.
		intent.putExtra("onoff", true);
		startActivity(intent);
	}

	private void openGroup(int groupPosition) {
		ArrayList<DeviceInfo> members = groupAdapter.getChilds(groupPosition);
		// The control screen needs at least one address.
		if (members == null) {
			Toast.makeText(this, R.string.text_group_no_light, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each member's MAC, in list order, becomes an address the control screen sends to.
		String[] address = new String[members.size()];
		for (int i = 0; i < members.size(); i++) {
			address[i] = members.get(i).getMac();
		}
		openControl(true, groupAdapter.getGroupName(groupPosition), getGroupType(groupPosition), address);
	}

	/**
	 * The type part of the group header "name,type": the name its lights advertise.
	 */
	private String getGroupType(int groupPosition) {
		// Example: the header "Living,TypeA" splits into "Living" and "TypeA", and index 1 gives
		// "TypeA".
		return ((String) groupAdapter.getGroup(groupPosition)).split(",")[1];
	}

	private void expandGroups() {
		for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
			// Called after every change to the groups, so each group, new ones included, shows its
			// members.
			elvGroups.expandGroup(i);
		}
	}

	private void showDeviceMenu(final DeviceInfo info) {
		String[] items = new String[]{getString(R.string.text_rename), getString(R.string.text_add_to_group)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is rename and item 1 is add to group, matching the order of items.
				if (which == 0) {
					showRenameDialog(info);
				} else {
					showSelectGroupDialog(info);
				}
			}
		}).show();
	}

	private void showRenameDialog(final DeviceInfo info) {
		final EditText etName = new EditText(this);
		etName.setText(info.getName());
		new AlertDialog.Builder(this).setTitle(R.string.text_rename).setView(etName)
				.setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = etName.getText().toString().trim();
						// Both on-screen lists change at once, without reloading from the
						// database.
						devicesAdapter.updateDeviceName(info.getMac(), name);
						groupAdapter.updateDeviceName(info.getMac(), name);
						// Kept in ble_history for lights found later, and in every group row.
						groupDeviceDao.saveReNameDevice(name, info.getMac());
						groupDeviceDao.updateAllGroupDevices(info.getMac(), name);
					}
				}).setNegativeButton(R.string.text_dialog_cancel, null).show();
	}

	private void showSelectGroupDialog(final DeviceInfo info) {
		final ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
			names.add(groupAdapter.getGroupName(i));
		}
		SelectGroupAdapter selectAdapter = new SelectGroupAdapter(this, names);
		ListView lvGroups = new ListView(this);
		lvGroups.setAdapter(selectAdapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.text_add_to_group).setView(lvGroups)
				.setNegativeButton(R.string.text_dialog_cancel, null).create();
		selectAdapter.setSelectListener(new SelectGroupAdapter.OnSelectListener() {
			@Override
			public void onSelectGroup(String item) {
				// The names were gathered in group order, so the chosen name's index is the group
				// position that getGroupType reads the type from.
				int position = names.indexOf(item);
				groupDeviceDao.saveGroupDevice(info, getGroupType(position), item);
				// The new member appears without reloading the groups from the database.
				groupAdapter.addChild(item, info);
				expandGroups();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showCreateGroupDialog() {
		// A group's type is the name its lights advertise.
		final ArrayList<String> categorys = new ArrayList<String>();
		categorys.add(getString(R.string.text_dreamble));
		categorys.add(getString(R.string.text_spi));
		categorys.add(getString(R.string.text_hv_5));
		categorys.add(getString(R.string.text_hv_4));
		final CategoryAdapter categoryAdapter = new CategoryAdapter(this, categorys);
		// Reset each time the dialog opens, so the first category is preselected.
		categoryIndex = 0;
		categoryAdapter.selectItem(categoryIndex);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText etName = new EditText(this);
		etName.setHint(R.string.text_group_name);
		layout.addView(etName);
		ListView lvCategory = new ListView(this);
		lvCategory.setAdapter(categoryAdapter);
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field, because the OK listener reads the choice only after the dialog
				// closes.
				categoryIndex = position;
				categoryAdapter.selectItem(position);
			}
		});
		layout.addView(lvCategory);

		new AlertDialog.Builder(this).setTitle(R.string.text_new_group).setView(layout)
				.setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = etName.getText().toString().trim();
						String type = categorys.get(categoryIndex);
						// saveGroup refuses an empty name and a group that already exists.
						if (groupDeviceDao.saveGroup(name, type)) {
							// The same "name,type" form that getGroupType splits.
							groupAdapter.addGroup(name + "," + type);
							expandGroups();
						} else {
							Toast.makeText(MainActivity.this, R.string.text_group_name_empty, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.text_dialog_cancel, null).show();
	}

	private void showDeleteGroupDialog(int groupPosition) {
		// Name and type are read before the dialog shows, so the delete acts on the group that was
		// long-pressed.
		final String name = groupAdapter.getGroupName(groupPosition);
		final String type = getGroupType(groupPosition);
		new AlertDialog.Builder(this).setTitle(R.string.text_delete_group).setMessage(name)
				.setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The members go first: deleteGroupDevices only works while the group row exists.
						groupDeviceDao.deleteGroupDevices(name, type);
						groupDeviceDao.deleteGroup(name, type);
						// Removes the header matching both name and type from the list on screen.
						groupAdapter.deleteGroup(name, type);
						expandGroups();
					}
				}).setNegativeButton(R.string.text_dialog_cancel, null).show();
	}

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries the light's address in the "address" extra; a scan result also
			// carries its advertised "name".
			final String action = intent.getAction();
			if (BluetoothLeServiceSingle.ACTION_SCAN_DEVICE.equals(action)) {
				addDevice(intent.getStringExtra("name"), intent.getStringExtra("address"));
			} else if (BluetoothLeServiceSingle.ACTION_GATT_CONNECTED.equals(action)) {
				setConnected(intent.getStringExtra("address"), true);
			} else if (BluetoothLeServiceSingle.ACTION_GATT_DISCONNECTED.equals(action)) {
				setConnected(intent.getStringExtra("address"), false);
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		// Only the three actions handled in mGattUpdateReceiver are registered.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeServiceSingle.ACTION_SCAN_DEVICE);
		intentFilter.addAction(BluetoothLeServiceSingle.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeServiceSingle.ACTION_GATT_DISCONNECTED);
		return intentFilter;
	}

	/**
	 * Binds the BLE service; once bound it is started and scans.
	 */
	private void connectBleService() {
		// Kept in a field so that onDestroy can unbind the same connection.
		myServiceConnection = new MyServiceConnection();
		myServiceConnection.setServiceConnectListener(new MyServiceConnection.ServiceConnectListener() {
			@Override
			public void onConnect(ComponentName name, IBinder service, BluetoothLeServiceSingle bLeService) {
				mBluetoothLeService = bLeService;
				// If initialize fails, only a log line is written and no scan starts, so the list
				// stays empty.
				if (mBluetoothLeService.initialize()) {
					mBluetoothLeService.scanLeDevice(true);
				} else {
					LogUtil.e("ble", "Unable to initialize Bluetooth");
				}
			}

			@Override
			public void onDisConnect(ComponentName name) {
				LogUtil.e("ble", "ble service dis connect");
			}

			@Override
			public void didConnect(ComponentName name, BluetoothLeServiceSingle bLeService) {
				// Here the service is only stored; no scan is started.
				mBluetoothLeService = bLeService;
			}
		});
		// BIND_AUTO_CREATE creates the service if it is not running; the bind is asynchronous, so
		// onConnect comes later.
		bindService(new Intent(this, BluetoothLeServiceSingle.class), myServiceConnection, BIND_AUTO_CREATE);
	}
}
