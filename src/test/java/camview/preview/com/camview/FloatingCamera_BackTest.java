/*
 * Drives the floating widget through its whole life under Robolectric. A preset is first picked in
 * a MainActivity that was launched with permissions granted, so a size is stored. The test then
 * creates the service and finds its overlay among the window manager's views. It checks the window
 * flag, the preview's size and the camera orientation, then taps close and destroys the service to
 * check that the window, the camera and the static flag are all torn down.
 */
package camview.preview.com.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatingCamera_BackTest {

    @Test
    public void theWidgetShowsTheCameraAtTheStoredSizeUntilItIsClosed() {
        MainActivity activity = MainActivityTest.launchGranted().get();
        // This preset stores 700 x 600 px, the size the asserts below expect on the widget's
        // preview.
        activity.findViewById(R.id.rdBtnFour).performClick();

        // Only create() runs, so onCreate executes but the service is never started with an
        // intent.
        ServiceController<FloatingCamera_Back> controller = Robolectric.buildService(FloatingCamera_Back.class).create();
        FloatingCamera_Back service = controller.get();
        assertTrue(FloatingCamera_Back.isIsServiceRun());
        List<View> overlays = overlays(service);
        // The helper keeps only overlay-type windows, so the activity's own window does not count
        // here.
        assertEquals(1, overlays.size());
        View widget = overlays.get(0);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) widget.getLayoutParams();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        ViewGroup container = widget.findViewById(R.id.floatingPreview);
        assertTrue(container.getChildAt(0) instanceof CameraPreview);
        assertEquals(700, container.getChildAt(0).getLayoutParams().width);
        assertEquals(600, container.getChildAt(0).getLayoutParams().height);
        // The camera field is private and has no getter, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(service, "mCamera");
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        widget.findViewById(R.id.btnClose).performClick();
        // Under Robolectric, stopSelf only records the request; destroy() must still be called to
        // run onDestroy.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(overlays(service).isEmpty());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(FloatingCamera_Back.isIsServiceRun());
    }

    /**
     * Matches windows by TYPE_APPLICATION_OVERLAY, the type the service picks on Android O and
     * later.
     */
    private static List<View> overlays(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}
