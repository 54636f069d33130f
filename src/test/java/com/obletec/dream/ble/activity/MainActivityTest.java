/*
 * Drives the launcher screen the way a user does, with clicks, long clicks and dialog buttons, and
 * three lights in range: two DREAM_RGB and one DREAM_SPI. It checks the header text, the light and
 * group lists, the intent that opens a control screen, the packets each StubBleLight receives, and
 * what GroupDeviceDao holds afterwards. The @Before method builds a fresh AppHost and launcher, so
 * no group or rename carries over between tests. The private helpers at the end reproduce
 * gestures. A light row's long-click menu has rename at item 0 and add-to-group at item 1, and
 * every dialog is reached as ShadowDialog's latest one.
 */
package com.obletec.dream.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.db.GroupDeviceDao;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher, run as a user runs it, with two RGB lights and one SPI light in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

	/**
	 * These are in the same order as the AppHost arguments, so row i of the light list and
	 * host.lights.get(i) both refer to the (i+1)th address here.
	 */
	private static final String A1 = "AA:BB:CC:00:00:01", A2 = "AA:BB:CC:00:00:02", A3 = "AA:BB:CC:00:00:03";
	/**
	 * The exact packet one power click is expected to leave as a light's newest packet; tests
	 * compare it byte for byte with last().
	 */
	private static final byte[] OFF = {0x7E, 0x04, 0x04, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, (byte) 0xef};

	private AppHost host;
	private Activity launcher;
	private ListView lights;
	private ExpandableListView groups;

	/**
	 * Runs before each test. The launcher has already listed and connected all three lights when
	 * it returns, since the first test reads 3/3 with no further step.
	 */
	@Before
	public void startLauncher() throws Exception {
		host = new AppHost("DREAM_RGB", A1, "DREAM_RGB", A2, "DREAM_SPI", A3);
		launcher = host.startLauncher();
		lights = (ListView) launcher.findViewById(R.id.listView_devices);
		groups = (ExpandableListView) launcher.findViewById(R.id.expandableListView_groups);
	}

	@Test
	public void scanListsEachLightByCategoryAndCountsTheConnected() {
		// The header joins as "title | connected/listed | Refresh"; no group exists until a test
		// creates one.
		assertEquals("Lights | 3/3 | Refresh", header());
		assertEquals("RGB light | " + A1 + " | RGB light | " + A2 + " | SPI light strip | " + A3, AppHost.texts(lights));
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void refreshEmptiesTheListAndScansAgain() {
		// Disconnecting A1 drops only the first number, 3/3 to 2/3, so it counts connections while
		// the second counts listed lights.
		host.service.disconnect(A1);
		AppHost.idle();
		assertEquals("Lights | 2/3 | Refresh", header());
		// Refresh empties the list completely (0/0), and the lights only come back once the host
		// answers the new scans.
		launcher.findViewById(R.id.textView_refresh).performClick();
		AppHost.idle();
		assertEquals("Lights | 0/0 | Refresh", header());
		assertEquals(0, lights.getAdapter().getCount());
		host.answerScans();
		assertEquals("Lights | 3/3 | Refresh", header());
		assertEquals(3, lights.getAdapter().getCount());
	}

	@Test
	public void tappingALightOpensItsControlScreenWhosePowerButtonCommandsThatLight() throws Exception {
		// Row 1 is A2. The intent carries a one-element address array and group false, so the
		// power click must reach A2 and leave A1 with no packets at all.
		Activity screen = tapLight(1);
		Intent intent = screen.getIntent();
		assertEquals("DREAM_RGB", intent.getStringExtra("devname"));
		assertEquals("DREAM_RGB", intent.getStringExtra("type"));
		assertArrayEquals(new String[]{A2}, intent.getStringArrayExtra("address"));
		assertFalse(intent.getBooleanExtra("group", true));
		assertTrue(intent.getBooleanExtra("onoff", false));

		screen.findViewById(R.id.imageButton_power).performClick();
		AppHost.idle();
		assertArrayEquals(OFF, last(host.lights.get(1)));
		assertTrue(host.lights.get(0).packets().isEmpty());
	}

	@Test
	public void groupOfBothRgbLightsOpensAControlScreenThatCommandsBoth() throws Exception {
		// Category 0 shows as "RGB light". The group row is followed by its member rows in
		// AppHost.texts, with 2/2 counting both members.
		createGroup("Hall", 0);
		addToGroup(0, "Hall");
		addToGroup(1, "Hall");
		assertEquals("Hall | RGB light | 2/2 | DREAM_RGB | " + A1 + " | DREAM_RGB | " + A2, AppHost.texts(groups));

		// Child 0 is the group header. Clicking it starts a group screen whose address array keeps
		// the order the lights were added, A1 then A2.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Activity screen = AppHost.startNext(launcher);
		Intent intent = screen.getIntent();
		assertTrue(intent.getBooleanExtra("group", false));
		assertEquals("Hall", intent.getStringExtra("groupname"));
		assertEquals("DREAM_RGB", intent.getStringExtra("type"));
		assertArrayEquals(new String[]{A1, A2}, intent.getStringArrayExtra("address"));

		screen.findViewById(R.id.imageButton_power).performClick();
		AppHost.idle();
		assertArrayEquals(OFF, last(host.lights.get(0)));
		assertArrayEquals(OFF, last(host.lights.get(1)));
		assertTrue(host.lights.get(2).packets().isEmpty());
	}

	@Test
	public void renamedLightShowsItsLatestNameInTheListAndItsGroupAfterANewScan() throws Exception {
		// Renaming Desk, Lamp, then Desk again, followed by a rescan, must show the latest name
		// both in the list and in the group. The single entry in getAllReNameDevices shows that
		// repeated renames of one address keep one record.
		createGroup("Hall", 0);
		addToGroup(0, "Hall");
		rename(0, "Desk");
		rename(0, "Lamp");
		rename(0, "Desk");
		launcher.findViewById(R.id.textView_refresh).performClick();
		AppHost.idle();
		host.answerScans();
		assertEquals("Desk | " + A1, AppHost.texts(lights.getChildAt(0)));
		assertEquals("Hall | RGB light | 1/1 | Desk | " + A1, AppHost.texts(groups));
		assertEquals("Desk", new GroupDeviceDao(launcher).getAllGroupDevices().get("Hall").get(0).getName());
		assertEquals(1, new GroupDeviceDao(launcher).getAllReNameDevices().size());
	}

	@Test
	public void aLightThatAdvertisesNoNameIsListedAsUnknownAndOpensItsControlScreen() throws Exception {
		// A fourth light that advertises a null name is installed beside the others. It must be
		// answered and then connected, with an idle after each step, before it counts as 4/4.
		StubBleLight nameless = StubBleLight.install(launcher, null, "AA:BB:CC:00:00:04");
		nameless.answerScan();
		AppHost.idle();
		nameless.connectPending();
		AppHost.idle();
		assertEquals("Lights | 4/4 | Refresh", header());
		assertEquals(launcher.getString(R.string.text_unknow_device) + " | AA:BB:CC:00:00:04",
				AppHost.texts(lights.getAdapter().getView(3, null, lights)));
		host.tapLight(3);
		Activity screen = AppHost.startNext(launcher);
		// The type extra is empty for this light, yet its power button still sends the same OFF
		// packet.
		assertEquals("", screen.getIntent().getStringExtra("type"));
		screen.findViewById(R.id.imageButton_power).performClick();
		AppHost.idle();
		assertArrayEquals(OFF, last(nameless));
	}

	@Test
	public void deletingAGroupRemovesItAndItsMembers() throws Exception {
		createGroup("Hall", 0);
		createGroup("all", 0);
		createGroup("Strip", 1);
		addToGroup(2, "Strip");
		addToGroup(0, "Hall");
		String hall = "Hall | RGB light | 1/1 | DREAM_RGB | " + A1;
		// Hall is shown expanded, so the visible rows are Hall(0), its light(1), all(2), Strip(3),
		// its light(4). The first deleteGroup(2) removes "all", Strip then moves up to row 2, and
		// the second call removes it.
		assertEquals(hall + " | all | RGB light | 0/0 | Strip | SPI light strip | 1/1 | DREAM_SPI | " + A3, AppHost.texts(groups));
		deleteGroup(2);
		assertEquals(hall + " | Strip | SPI light strip | 1/1 | DREAM_SPI | " + A3, AppHost.texts(groups));
		deleteGroup(2);
		assertEquals(hall, AppHost.texts(groups));
		GroupDeviceDao dao = new GroupDeviceDao(launcher);
		// Stored groups read as "name,type"; after the deletes, Strip's member row is gone from
		// the database too.
		assertEquals(Arrays.asList("Hall,DREAM_RGB"), dao.getAllGroups());
		assertNull(dao.getGroupDevice("Strip", "DREAM_SPI", A3));
	}

	@Test
	public void groupsSharingANameKeepTheirLightsWhenOneIsAddedOrDeleted() throws Exception {
		createGroup("Hall", 0);
		addToGroup(0, "Hall");
		createGroup("Den", 0);
		// This second Hall has category 1 and shows A1 as a member, because members follow the
		// group name. The visible rows are Hall(0), A1(1), Den(2), Hall(3), A1(4), so
		// deleteGroup(3) removes the second Hall only.
		createGroup("Hall", 1);
		String hall = "Hall | RGB light | 1/1 | DREAM_RGB | " + A1 + " | Den | RGB light | 0/0";
		assertEquals(hall + " | Hall | SPI light strip | 1/1 | DREAM_RGB | " + A1, AppHost.texts(groups));
		deleteGroup(3);
		assertEquals(hall, AppHost.texts(groups));
	}

	@Test
	public void anEmptyGroupNameIsRefusedAndTheUserTold() throws Exception {
		// A name of only spaces is refused. getAllGroups returns null, not an empty list, when no
		// group is stored.
		createGroup("  ", 0);
		assertEquals(launcher.getString(R.string.text_group_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		assertNull(new GroupDeviceDao(launcher).getAllGroups());
	}

	@Test
	public void aGroupNameInUseIsRefusedAndAnEmptyGroupDoesNotOpen() throws Exception {
		createGroup("Hall", 0);
		// The reset means the next toast check can only pass if the duplicate attempt itself shows
		// the toast.
		ShadowToast.reset();
		createGroup("Hall", 0);
		assertEquals(launcher.getString(R.string.text_group_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(1, new GroupDeviceDao(launcher).getAllGroups().size());

		// Hall has no lights, so clicking it toasts text_group_no_light and starts no activity.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertEquals(launcher.getString(R.string.text_group_no_light), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	// --- what the user does ---

	private String header() {
		return AppHost.texts(launcher.findViewById(R.id.layout_header));
	}

	private Activity tapLight(int position) throws Exception {
		// The row index is passed as both position and id.
		lights.performItemClick(lights.getChildAt(position), position, position);
		return AppHost.startNext(launcher);
	}

	/**
	 * Types the name into the dialog's first EditText, picks the category row, then confirms. The
	 * pick must come before the positive button.
	 */
	private void createGroup(String name, int category) {
		launcher.findViewById(R.id.button_add_group).performClick();
		AppHost.idle();
		View content = latest().getWindow().getDecorView();
		find(content, EditText.class).setText(name);
		ListView categories = find(content, ListView.class);
		categories.performItemClick(categories.getChildAt(category), category, category);
		clickPositive();
	}

	private void addToGroup(int light, String group) {
		lights.getChildAt(light).performLongClick();
		AppHost.idle();
		ListView menu = latest().getListView();
		// Menu item 1 opens a choice dialog. Its radio button is clicked in every laid-out row
		// whose name equals the group, so with duplicate names each matching row gets a click.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		AppHost.idle();
		ListView choices = find(latest().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < choices.getChildCount(); i++) {
			View row = choices.getChildAt(i);
			if (group.equals(((TextView) row.findViewById(R.id.textView_group_name)).getText().toString())) {
				row.findViewById(R.id.radioButton_select_group).performClick();
			}
		}
		AppHost.idle();
	}

	private void deleteGroup(int row) {
		// The long click on a group row opens a confirmation dialog, and its positive button
		// deletes the group.
		groups.getChildAt(row).performLongClick();
		AppHost.idle();
		clickPositive();
	}

	private void rename(int light, String name) {
		lights.getChildAt(light).performLongClick();
		AppHost.idle();
		ListView menu = latest().getListView();
		// Menu item 0 opens the rename dialog.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		AppHost.idle();
		find(latest().getWindow().getDecorView(), EditText.class).setText(name);
		clickPositive();
	}

	private static AlertDialog latest() {
		// This cast assumes the app builds its dialogs with the support library's AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void clickPositive() {
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static byte[] last(StubBleLight light) {
		List<byte[]> packets = light.packets();
		// Reads the newest packet only, so anything sent earlier is ignored; a light that has
		// received nothing makes get(-1) throw.
		return packets.get(packets.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
