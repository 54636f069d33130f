package com.obletec.dream.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.service.BluetoothLeServiceSingle;
import com.obletec.dream.ble.stubs.StubBleLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: puts stand-in lights in range, hands the app's own BLE service to bindService
 * as Android would, and starts the activity the manifest names as launcher.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<StubBleLight> lights = new ArrayList<StubBleLight>();
    public BluetoothLeServiceSingle service;
    public ActivityController<? extends Activity> launcher;

    /** Lights given as name, address, name, address ... */
    public AppHost(String... namesAndAddresses) {
        // Arguments come in pairs; an odd count throws on the last name.
        for (int i = 0; i < namesAndAddresses.length; i += 2) {
            lights.add(StubBleLight.install(app, namesAndAddresses[i], namesAndAddresses[i + 1]));
        }
        service = Robolectric.setupService(BluetoothLeServiceSingle.class);
        // bindService for this component hands back this instance's binder, so tests reach the
        // same service through the service field.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeServiceSingle.class), service.onBind(null));
    }

    /** Starts the launcher, lets the lights answer its scan and connect. */
    public Activity startLauncher() throws Exception {
        // The intent comes from the package manager, so this is whatever activity the manifest
        // marks as launcher.
        launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerScans();
        return launcher.get();
    }

    /** Taps a light's row in the launcher, which asks for its control screen. */
    public void tapLight(int row) {
        ListView list = (ListView) launcher.get().findViewById(R.id.listView_devices);
        // getView with no convert view builds a fresh row, so the row need not be laid out on
        // screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    public static Activity startNext(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity()).get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class is read from the intent's component, so the intent must name an explicit
        // class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public void answerScans() {
        for (StubBleLight light : lights) {
            light.answerScan();
        }
        // Every scan answer is delivered before any connection completes, so the app sees all
        // lights before the first connect.
        idle();
        for (StubBleLight light : lights) {
            light.connectPending();
        }
        idle();
    }

    /** Taps the control screen's tab with that label, as the user does. */
    public static void clickTab(Activity screen, int label) {
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.linearLayout_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // A tab matches only if its visible texts, joined, equal the label exactly. Every
            // matching tab is clicked.
            if (texts(tabs.getChildAt(i)).equals(screen.getString(label))) {
                tabs.getChildAt(i).performClick();
            }
        }
        idle();
    }

    public static void idle() {
        // Runs everything posted to the main looper, so callbacks from clicks and BLE events have
        // happened before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, depth first, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Views that are invisible or gone, and all their children, are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, not even a separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
