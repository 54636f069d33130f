/*
 * Shows a TimerProgressDialog with a 6000 ms timeout and 2000 ms ticks, so the count starts at
 * 6000 / 2000 = 3 and then falls by one on each tick. The timeout posts what 42 with the string
 * "light" under the key "data" to the handler and closes the dialog. The loops poll in real time
 * and idle the main looper, giving up after 15 s.
 */
package com.obletec.dream.ble.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerProgressDialogTest {

    @Test
    public void countFallsEachIntervalAndTheTimeoutReachesTheHandler() throws Exception {
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles msg once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        TimerProgressDialog dialog = new TimerProgressDialog(RuntimeEnvironment.getApplication());
        dialog.setMsgHandler(handler, 42);
        dialog.showDialog(RuntimeEnvironment.getApplication(), "t", "Wait", true, false, 6000, 2000, "light");
        assertEquals("Wait (3)", shadowOf(dialog).getMessage().toString());

        // The first tick replaces the count; ticks come two seconds apart.
        long end = System.currentTimeMillis() + 15000;
        // Waits until the first tick changes "Wait (3)", idling the main looper so the update
        // runs.
        while (shadowOf(dialog).getMessage().toString().equals("Wait (3)") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Wait (2)", shadowOf(dialog).getMessage().toString());

        // Waits for the timeout message until the same 15 s deadline.
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        assertEquals(42, got[0].what);
        assertEquals("light", got[0].getData().getString("data"));
        assertFalse(dialog.isShowing());
    }
}
