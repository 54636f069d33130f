/*
 * Tests the control screen's back-button menu, the back key on each light type, and receiver
 * registration across pause and resume. Its static helpers and fields are also used by
 * SPIEditActivityTest. host and screen hold the last opened light and screen, so reopen needs a
 * host set first, and destroy always acts on whatever screen was opened last.
 */
package com.obletec.dream.ble.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.*;
import android.widget.*;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.service.BluetoothLeServiceSingle;
import com.obletec.dream.ble.utils.SharePersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityMenuTest {

    /** The host and the controller of the last screen opened by {@link #open}. */
    public static AppHost host;
    /**
     * The controller is kept so destroy can drive the lifecycle that finish alone does not run.
     */
    public static ActivityController<? extends Activity> screen;

    /** Opens the control screen of one light as the user does: launcher, then its row. */
    public static MainTabActivity open(String name, String address) throws Exception {
        host = new AppHost(name, address);
        host.startLauncher();
        return reopen();
    }

    public static MainTabActivity reopen() throws Exception {
        // Row 0 is used, so this suits hosts built with a single light.
        Activity launcher = host.launcher.get();
        host.tapLight(0);
        screen = AppHost.start(shadowOf(launcher).getNextStartedActivity());
        return (MainTabActivity) screen.get();
    }

    /** Closes the last screen opened and ends it as Android does. */
    public static void destroy() {
        // finish marks the activity, and the controller then runs pause, stop and destroy as the
        // system would.
        screen.get().finish();
        screen.pause().stop().destroy();
        AppHost.idle();
    }

    static void pressBack(Activity activity) {
        // A full press needs both the down and the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    @Test
    public void spiMenuOpensSettingsOrClosesAndOtherLightsClose() throws Exception {
        MainTabActivity spi = open("DREAM_SPI", "AA:BB:CC:00:06:11");
        spi.findViewById(R.id.imageButton_back).performClick();
        // For SPI, back shows a popup menu instead of leaving. re_layout1 starts SPIEditActivity
        // with this light's address and dismisses the menu, while re_layout3 finishes the screen.
        PopupWindow menu = shadowOf(spi.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.re_layout1).performClick();
        Intent settings = shadowOf(spi).getNextStartedActivity();
        assertEquals(SPIEditActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("AA:BB:CC:00:06:11", settings.getStringArrayExtra("address")[0]);
        assertFalse(menu.isShowing());
        spi.findViewById(R.id.imageButton_back).performClick();
        shadowOf(spi.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_layout3).performClick();
        assertTrue(spi.isFinishing());

        MainTabActivity rgb = open("DREAM_RGB", "AA:BB:CC:00:06:12");
        // Other types have no menu: back finishes at once and no popup shows.
        rgb.findViewById(R.id.imageButton_back).performClick();
        assertTrue(rgb.isFinishing());
        assertFalse(shadowOf(rgb.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void backOnTheMicrophoneTabOffersListOrHomeScreen() throws Exception {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        MainTabActivity main = open("DREAM_RGB", "AA:BB:CC:00:06:13");
        // Registers a home screen, so the home intent resolves to a known component.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        AppHost.clickTab(main, R.string.tab_disco);
        pressBack(main);
        // btnCameraImage sends the user home in a new task and keeps this screen open, while
        // btnLocalImage closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCameraImage).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.home.Home", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(main.isFinishing());
        pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalImage).performClick();
        assertTrue(main.isFinishing());
        destroy();
    }

    @Test
    public void backOpensTheOptionsOnlyOnTheMicrophoneTabOfEveryLightType() throws Exception {
        String[] names = {"DREAM_SPI", "DREAM_HV3", "DREAM_HV4", "DREAM_HV5", "DREAM_RGB"};
        for (int i = 0; i < names.length; i++) {
            // The last address byte changes on each pass, so every type gets a separate light and
            // host.
            MainTabActivity main = open(names[i], "AA:BB:CC:00:06:2" + i);
            AppHost.clickTab(main, R.string.tab_disco);
            pressBack(main);
            Dialog options = ShadowDialog.getLatestDialog();
            assertTrue(names[i], options.isShowing() && !main.isFinishing());
            // Cancel closes the options, and back on the RGB tab then finishes the screen
            // directly.
            options.findViewById(R.id.btnCancel).performClick();
            AppHost.clickTab(main, R.string.tab_rgb);
            pressBack(main);
            assertTrue(names[i], main.isFinishing());
            destroy();
        }
    }

    @Test
    public void anUnchangedCloseKeepsTheSavedBrightnessAndSpeedAndEachDisconnectIsHeardOnce() throws Exception {
        host = new AppHost("DREAM_RGB", "AA:BB:CC:00:06:14");
        host.startLauncher();
        // Saved before the screen opens; the test closes it without touching either value, which
        // must survive.
        SharePersistent.savePreference(host.app, "brightnesskey", 80);
        SharePersistent.savePreference(host.app, "speedkey", 30);
        int before = disconnectReceivers();
        reopen();
        // Two pause and resume cycles still leave one extra receiver, so registration is not
        // repeated on resume, and destroy removes it again.
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(before + 1, disconnectReceivers());
        destroy();
        assertEquals(before, disconnectReceivers());
        assertEquals(80, SharePersistent.getInt(host.app, "brightnesskey"));
        assertEquals(30, SharePersistent.getInt(host.app, "speedkey"));
    }

    private static int disconnectReceivers() {
        return shadowOf(host.app).getReceiversForIntent(
                new Intent(BluetoothLeServiceSingle.ACTION_GATT_DISCONNECTED)).size();
    }
}
