package com.obletec.dream.ble;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: runs the app from its launcher in the Robolectric host with three
 * stand-in lights in range and prints what the screen shows. Asserts nothing; pom.xml keeps it out
 * of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The arguments are names and addresses in pairs, as AppHost reads them; two lights share
        // a name.
        AppHost host = new AppHost("DREAM_RGB", "AA:BB:CC:00:00:01", "DREAM_RGB", "AA:BB:CC:00:00:02",
                "DREAM_SPI", "AA:BB:CC:00:00:03");
        Activity activity = host.startLauncher();
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println(AppHost.texts(activity.findViewById(R.id.layout_header)));
        print("light", (ListView) activity.findViewById(R.id.listView_devices));
        ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.expandableListView_groups);
        // The expandable adapter's group count is printed separately, because print walks the flat
        // rows instead.
        System.out.println("groups: " + groups.getExpandableListAdapter().getGroupCount());
        print("group", groups);
    }

    private static void print(String what, ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convert view builds every row, including rows off screen. Rows are
            // numbered from 1.
            System.out.println(what + " " + (i + 1) + ": " + AppHost.texts(adapter.getView(i, null, list)));
        }
    }
}
