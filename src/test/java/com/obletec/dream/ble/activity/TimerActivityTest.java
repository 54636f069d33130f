/*
 * Saves on and off timers from the timer screen and checks the frames the lights receive, first
 * for one light and then for a two-light group. secondsUntil repeats the screen's rule for the
 * time left. Because a few seconds pass between taking the reading and saving, assertToGo accepts
 * any value from the rule's current answer up to the answer taken before the save. head masks the
 * time bytes so the fixed bytes can be compared as text.
 */
package com.obletec.dream.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.db.GroupDeviceDao;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    /**
     * The MAC addresses given to the lights that are put in range.
     */
    private static final String A = "AA:BB:CC:00:00:01", B = "AA:BB:CC:00:00:02";

    /** computeTime's rule: seconds from now to the next hour:minute of the clock. */
    private static int secondsUntil(int[] time) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, time[0]);
        at.set(Calendar.MINUTE, time[1]);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Example: at 22:30:15 a target of {1, 0} gives 3600 − 81015 = −77415 s, which becomes
        // 8985 s (2 h 29 m 45 s) once a day is added.
        int seconds = (int) ((at.getTimeInMillis() - now.getTimeInMillis()) / 1000);
        // A target earlier today, or earlier in the current minute, wraps to the same time
        // tomorrow.
        return seconds < 0 ? seconds + 24 * 3600 : seconds;
    }

    /** The clock time the given minutes from now. */
    private static int[] inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Drops the seconds, so the time left is a little under the given minutes.
        return new int[]{at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
    }

    /** The time to go lies between the rule's answers before the save and now. */
    private static void assertToGo(int before, int[] time, byte[] frame) {
        // Bytes 3–4 are minutes, high byte first, and byte 7 adds seconds. For example 0x00, 0x78
        // and 30 give 120 × 60 + 30 = 7230 s.
        int toGo = ((frame[3] & 0xff) << 8 | (frame[4] & 0xff)) * 60 + (frame[7] & 0xff);
        // The upper bound is the reading taken before the save; the lower bound is the rule's
        // answer now, which has only shrunk since the save.
        assertTrue(before + " " + toGo, toGo <= before && toGo >= secondsUntil(time));
    }

    private static String head(byte[] frame) {
        // Dots replace bytes 3, 4 and 7, which change with the clock. Formatting a byte with %02x
        // prints a negative value as its two hex digits, so (byte) 0xef shows as "ef".
        return String.format("%02x %02x %02x . . %02x %02x . %02x", frame[0], frame[1], frame[2], frame[5], frame[6], frame[8]);
    }

    /** Opens the timer from the screen, sets each timer (null: disabled) and saves. */
    private static Activity setTimers(Activity screen, int[] on, int[] off) throws Exception {
        screen.findViewById(R.id.imageButton_alarm).performClick();
        // The alarm button starts the timer screen for the light or group shown.
        Activity timer = AppHost.startNext(screen);
        set(timer, R.id.checkBox_timer_on, R.id.timePicker_on, on);
        set(timer, R.id.checkBox_timer_off, R.id.timePicker_off, off);
        // Saving must finish the timer screen; idle lets the sends queued by the save run.
        timer.findViewById(R.id.button_save).performClick();
        AppHost.idle();
        assertTrue(timer.isFinishing());
        return timer;
    }

    private static void set(Activity timer, int box, int picker, int[] time) {
        // A null time leaves the checkbox as the screen set it.
        if (time != null) {
            ((CheckBox) timer.findViewById(box)).setChecked(true);
            ((TimePicker) timer.findViewById(picker)).setHour(time[0]);
            ((TimePicker) timer.findViewById(picker)).setMinute(time[1]);
        }
    }

    private static String title(Activity timer) {
        return ((TextView) timer.findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void onAndOffTimesSavedReachTheLight() throws Exception {
        AppHost host = new AppHost("DREAM_RGB", A);
        Activity launcher = host.startLauncher();
        host.tapLight(0);
        Activity screen = AppHost.startNext(launcher);
        StubBleLight light = host.lights.get(0);
        // Only packets after this mark are the timer's own.
        int sent = light.packets().size();
        // Two hours and five and a half hours ahead, so both times stay well clear of the current
        // minute.
        int[] on = inMinutes(120), off = inMinutes(330);
        int[] before = {secondsUntil(on), secondsUntil(off)};

        Activity timer = setTimers(screen, on, off);

        assertEquals(screen.getString(R.string.text_rgb_device), title(timer));
        List<byte[]> frames = light.packets().subList(sent, light.packets().size());
        // Exactly two frames are sent, the on timer first and then the off timer; bytes 5–6 are 01
        // 00 for on and 00 ff for off.
        assertEquals(2, frames.size());
        assertEquals("7e 01 0d . . 01 00 . ef", head(frames.get(0)));
        assertEquals("7e 01 0d . . 00 ff . ef", head(frames.get(1)));
        assertToGo(before[0], on, frames.get(0));
        assertToGo(before[1], off, frames.get(1));
    }

    @Test
    public void aDisabledTimerSendsEveryLightOfTheGroupItsDisablingFrame() throws Exception {
        // Two lights in range, both placed below in the group "Hall" through the DAO before the
        // launcher reads its groups.
        AppHost host = new AppHost("DREAM_RGB", A, "DREAM_RGB", B);
        GroupDeviceDao dao = new GroupDeviceDao(host.app);
        dao.saveGroup("Hall", "DREAM_RGB");
        for (String address : new String[]{A, B}) {
            DeviceInfo info = new DeviceInfo();
            info.setMac(address);
            info.setName("DREAM_RGB");
            dao.saveGroupDevice(info, "DREAM_RGB", "Hall");
        }
        Activity launcher = host.startLauncher();
        ExpandableListView groups = (ExpandableListView) launcher.findViewById(R.id.expandableListView_groups);
        // Clicking group row 0 opens the control screen for the whole group rather than for one
        // light.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Activity screen = AppHost.startNext(launcher);
        int[] off = inMinutes(45);
        int before = secondsUntil(off);

        Activity timer = setTimers(screen, null, off);

        // For a group, the timer screen's title is the group's name.
        assertEquals("Hall", title(timer));
        for (StubBleLight light : host.lights) {
            List<byte[]> packets = light.packets();
            // Each light's last two packets are the disabling frame for the unchecked on timer,
            // then the off timer frame.
            byte[] disabled = packets.get(packets.size() - 2), offFrame = packets.get(packets.size() - 1);
            // Arrays.toString prints signed bytes: 126 is 0x7e, -1 is 0xff and -17 is 0xef.
            assertEquals("[126, 0, 13, -1, -1, 1, -1, -1, -17]", Arrays.toString(disabled));
            assertEquals("7e 01 0d . . 00 ff . ef", head(offFrame));
            assertToGo(before, off, offFrame);
        }
    }
}
