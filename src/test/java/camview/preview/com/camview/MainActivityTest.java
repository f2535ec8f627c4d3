package camview.preview.com.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** Starts the app as the launcher does: the manifest's launcher entry, then the lifecycle. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Launches the app and plays the system's part on Dexter's permission screen: MainActivity is
     * paused under it, the user answers, and MainActivity comes back.
     */
    static ActivityController<MainActivity> launchAnswering(boolean grant) {
        ActivityController<MainActivity> controller = launch();
        Intent dexterIntent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        controller.pause();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(dexter.isFinishing());
        return controller.resume();
    }

    static Camera camera(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    @Test
    public void launchWithPermissionsGrantedShowsTheCameraAndSetsTheRanges() {
        MainActivity activity = launchAnswering(true).get();
        AppPreferences prefs = new AppPreferences(activity);
        assertEquals(400, prefs.getIntWidth("PREF_WIDTH"));
        assertEquals(400, prefs.getIntHeight("PREF_HEIGHT"));
        assertEquals(Float.toString(400 / 3f), prefs.getStringPrefs("PREF_WIDTH_STRING"));
        assertEquals(Float.toString(400 / 3f), prefs.getStringPrefs("PREF_HEIGHT_STRING"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        Camera camera = camera(activity);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        ViewGroup preview = activity.findViewById(R.id.cPreview);
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof CameraPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cameraText).getVisibility());
        assertTrue(activity.findViewById(R.id.linBottom).isEnabled());
        assertTrue(activity.findViewById(R.id.btn).isEnabled());

        View area = activity.findViewById(R.id.linearLayout);
        SeekBar heightBar = activity.findViewById(R.id.newHeightSeekbar);
        SeekBar widthBar = activity.findViewById(R.id.newWidthSeekbar);
        assertTrue(area.getMeasuredHeight() > 500);
        assertEquals(400, heightBar.getMin());
        assertEquals(area.getMeasuredHeight() - 100, heightBar.getMax());
        assertEquals(400, widthBar.getMin());
        assertEquals(area.getMeasuredWidth() - 100, widthBar.getMax());
        assertEquals(String.valueOf(area.getMeasuredHeight()), ((TextView) activity.findViewById(R.id.textMax)).getText().toString());
        assertEquals(String.valueOf(area.getMeasuredWidth()), ((TextView) activity.findViewById(R.id.textMaxTwo)).getText().toString());
    }
}
