/*
 * Checks the camera tab against StubCamera and StubBleLight. Setup opens a DREAM_RGB light's
 * control screen, switches to the camera tab and plays the surface callbacks a window would give
 * the preview, then takes the camera the tab opened. Tests feed colours through see(), which waits
 * until the tab asks for another frame, then compare the light's last colour packet (sent) with
 * the tab's labels and swatch (shown). Together they check live updates, the pick button freezing
 * and resending a colour, a pick with no frame, and the camera being released when the tab is
 * left.
 */
package com.obletec.dream.ble.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obletec.dream.ble.AppHost;
import com.obletec.dream.ble.R;
import com.obletec.dream.ble.stubs.StubBleLight;
import com.obletec.dream.ble.stubs.StubCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubTabCameraTest {

    /**
     * RED and BLUE differ by more than 4 in every channel, so a frame of one can never pass
     * assertNear for the other.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(30, 60, 220);

    private StubBleLight light;
    private Activity screen;
    private StubCamera camera;

    @Before
    public void openCameraTab() throws Exception {
        AppHost host = new AppHost("DREAM_RGB", "AA:BB:CC:00:00:01");
        light = host.lights.get(0);
        Activity launcher = host.startLauncher();
        host.tapLight(0);
        screen = AppHost.startNext(launcher);
        AppHost.clickTab(screen, R.string.tab_camera);
        // the preview's surface comes up, as the window system makes it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Callbacks are copied into an array before the loop, so a callback that adds or removes
        // callbacks while running does not disturb the iteration.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 240);
        // Runs the work the surface callbacks posted, so the camera below is the one the tab
        // opened for this surface.
        AppHost.idle();
        camera = StubCamera.latest();
    }

    /** The camera sees color; waits until the tab has handled the frame (it asks for the next). */
    private void see(int color) throws InterruptedException {
        camera.show(color);
        // Polls for up to 250 × 20 ms = 5 s, idling the main looper each round so the tab's posted
        // work can run and ask for the next frame.
        for (int i = 0; i < 250 && !camera.wantsFrame(); i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        assertTrue(camera.wantsFrame());
    }

    /** The channels of the last colour frame the light received. */
    private int[] sent() {
        List<byte[]> packets = light.packets();
        // Scans newest first, so the result is the most recent colour packet.
        for (int i = packets.size() - 1; i >= 0; i--) {
            byte[] p = packets.get(i);
            // A colour packet here is 9 bytes with 7 at index 1 and 3 at index 3; the channels at
            // 4–6 are masked because Java bytes are signed, so 0xc8 reads as 200, not -56.
            if (p.length == 9 && p[1] == 7 && p[3] == 3) {
                return new int[]{p[4] & 0xff, p[5] & 0xff, p[6] & 0xff};
            }
        }
        // Null when the light got no colour packet at all; pickBeforeAnyFrameSendsNothing relies
        // on this.
        return null;
    }

    /** What the tab shows: the R/G/B labels, then the swatch's colour. */
    private String shown() {
        int swatch = ((ColorDrawable) screen.findViewById(R.id.textView_colorpix).getBackground()).getColor();
        // Joins the texts of every view beside textViewR, then the swatch colour in hex, which
        // includes the alpha byte: Color.rgb(200, 40, 40) gives "ffc82828".
        return AppHost.texts((ViewGroup) screen.findViewById(R.id.textViewR).getParent()) + " | #" + Integer.toHexString(swatch);
    }

    private static String shows(int[] rgb) {
        // Builds the same format as shown() from channel values, so equal strings mean both the
        // labels and the swatch match those channels.
        return "R:" + rgb[0] + " | G:" + rgb[1] + " | B:" + rgb[2] + " | #" + Integer.toHexString(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    /** The centre colour came through the camera's frame and its JPEG within a few levels. */
    private static void assertNear(int color, int[] rgb) {
        int[] want = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            // Each channel may differ by at most 4 from the colour the camera was shown.
            assertTrue(java.util.Arrays.toString(rgb), Math.abs(want[i] - rgb[i]) <= 4);
        }
    }

    @Test
    public void theTabOpensTheCameraOnItsPreview() {
        SurfaceView preview = (SurfaceView) screen.findViewById(R.id.capture_preview);
        assertTrue(camera.isPreviewing());
        // The preview must go to the SurfaceView's own holder.
        assertSame(preview.getHolder(), camera.getPreviewDisplay());
        assertTrue(camera.wantsFrame());
        assertTrue(camera.hasRequestedAutoFocus());
    }

    @Test
    public void eachFrameShowsItsCentreColourAndGoesToTheLight() throws Exception {
        see(RED);
        int[] red = sent();
        assertNear(RED, red);
        assertEquals(shows(red), shown());
        see(BLUE);
        int[] blue = sent();
        assertNear(BLUE, blue);
        assertEquals(shows(blue), shown());
    }

    @Test
    public void pickFreezesTheShownColourAndSendsIt() throws Exception {
        see(RED);
        int[] red = sent();
        // Counted after the first frame has been handled, so the next assertion sees only what the
        // pick adds.
        int count = light.packets().size();
        click(R.id.button_colorpix);
        // A pick adds exactly one packet.
        assertEquals(count + 1, light.packets().size());
        assertEquals(shows(red), shows(sent()));
        // frozen: a new frame neither shows nor goes to the light
        see(BLUE);
        assertEquals(shows(red), shown());
        // The blue frame added no packet while the colour was frozen.
        assertEquals(count + 1, light.packets().size());
        // the next pick takes the colour the camera sees now
        click(R.id.button_colorpix);
        // The second pick sends close to the blue the camera now sees, and the tab shows that same
        // colour.
        assertNear(BLUE, sent());
        assertEquals(shows(sent()), shown());
    }

    @Test
    public void pickBeforeAnyFrameSendsNothing() {
        click(R.id.button_colorpix);
        // Nothing was shown yet, so no colour packet may exist.
        assertNull(sent());
    }

    @Test
    public void leavingTheTabStopsAndClosesTheCamera() throws Exception {
        see(RED);
        // Switching to another tab is what must stop the preview and release the camera.
        AppHost.clickTab(screen, R.string.tab_rgb);
        assertFalse(camera.isPreviewing());
        assertTrue(camera.isReleased());
        assertFalse(camera.wantsFrame());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idles after the click so work the tab posted has run before anything is checked.
        AppHost.idle();
    }
}
