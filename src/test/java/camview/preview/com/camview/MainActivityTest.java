/*
 * Tests MainActivity under Robolectric, from a launcher start through the Dexter permission
 * screen, size presets and seek bars, pause and resume, and the widget button. The helpers build
 * on one another: launch starts the app from the manifest's launcher intent, launchAnswering
 * pauses it and answers Dexter, and launchGranted then resumes it. FloatingCamera_BackTest reuses
 * these static helpers, as well as assertSize. The xxhdpi qualifier gives a density of 3, so 100
 * dp is 300 px; the expected dp strings and px sizes follow from that.
 */
package camview.preview.com.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * answerDexter compares this list with the requested permissions as sets, so the order of the
     * request does not matter.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** Starts the app as the launcher does: the manifest's launcher entry, then the lifecycle. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry points anywhere other than MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches the app; MainActivity is paused under Dexter's screen and the user answers there. */
    static ActivityController<MainActivity> launchAnswering(boolean grant) {
        ActivityController<MainActivity> controller = launch();
        // Dexter's screen covers the activity, so it is paused before the answer, as it would be
        // on a device.
        controller.pause();
        answerDexter(controller.get(), grant);
        return controller;
    }

    /** Plays the system's part on the permission screen that Dexter started from the activity. */
    static void answerDexter(Activity activity, boolean grant) {
        // getNextStartedActivity consumes the intent, so each call needs a fresh request from the
        // activity.
        Intent dexterIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        int[] results = new int[request.requestedPermissions.length];
        // Every permission gets the same answer, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The result array alone is only what Dexter is told; granting on the shadow
            // application also makes the app's later permission checks pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Dexter's screen must close itself once it has passed the results on.
        assertTrue(dexter.isFinishing());
    }

    static ActivityController<MainActivity> launchGranted() {
        return launchAnswering(true).resume();
    }

    static Camera camera(MainActivity activity) {
        // Reads the private field; it is null while the activity is paused.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    @Test
    public void launchWithPermissionsGrantedShowsTheCameraAndSetsTheRanges() {
        MainActivity activity = launchGranted().get();
        AppPreferences prefs = new AppPreferences(activity);
        // With nothing stored, the size is 400 px; at density 3 that is 400/3 dp, stored as
        // Float.toString of that float.
        assertEquals(400, prefs.getIntWidth("PREF_WIDTH"));
        assertEquals(400, prefs.getIntHeight("PREF_HEIGHT"));
        assertEquals(Float.toString(400 / 3f), prefs.getStringPrefs("PREF_WIDTH_STRING"));
        assertEquals(Float.toString(400 / 3f), prefs.getStringPrefs("PREF_HEIGHT_STRING"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        Camera camera = camera(activity);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        ViewGroup preview = activity.findViewById(R.id.cPreview);
        assertEquals(1, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cameraText).getVisibility());
        assertTrue(activity.findViewById(R.id.linBottom).isEnabled());
        assertTrue(activity.findViewById(R.id.btn).isEnabled());

        View area = activity.findViewById(R.id.linearLayout);
        SeekBar heightBar = activity.findViewById(R.id.newHeightSeekbar);
        SeekBar widthBar = activity.findViewById(R.id.newWidthSeekbar);
        // Keeps the height bar's max, height - 100, above its min of 400, so the range below is
        // not empty.
        assertTrue(area.getMeasuredHeight() > 500);
        assertEquals(400, heightBar.getMin());
        // Each bar's max is the measured side less 100 px, while the max labels show the full
        // measured side.
        assertEquals(area.getMeasuredHeight() - 100, heightBar.getMax());
        assertEquals(400, widthBar.getMin());
        assertEquals(area.getMeasuredWidth() - 100, widthBar.getMax());
        assertEquals(String.valueOf(area.getMeasuredHeight()), ((TextView) activity.findViewById(R.id.textMax)).getText().toString());
        assertEquals(String.valueOf(area.getMeasuredWidth()), ((TextView) activity.findViewById(R.id.textMaxTwo)).getText().toString());
    }

    @Test
    public void permanentDenialDisablesTheControlsAndATapOnTheTextAsksAgain() {
        // Checked before MainActivity resumes: Robolectric's camera opens without the permission.
        MainActivity activity = launchAnswering(false).get();
        View bottom = activity.findViewById(R.id.linBottom);
        assertFalse(bottom.isEnabled());
        assertFalse(activity.findViewById(R.id.rdBtnOne).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cPreview).getVisibility());

        // A tap on the text starts Dexter again; granting there enables the controls and shows the
        // preview.
        activity.findViewById(R.id.cameraText).performClick();
        answerDexter(activity, true);
        assertTrue(bottom.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cPreview).getVisibility());
    }

    @Test
    public void dpAndPixelsConvertByTheDensity() {
        Application app = RuntimeEnvironment.getApplication();
        // Density 3: 100 dp gives 300 px, and 300 px gives 100 dp back.
        assertEquals(300f, MainActivity.convertDpToPixel(100, app), 0.001f);
        assertEquals(100f, MainActivity.convertPixelsToDp(300, app), 0.001f);
    }

    @Test
    public void aPresetTintsItsButtonAndStoresAndAppliesItsSize() {
        MainActivity activity = launchGranted().get();
        // This preset stores 500 x 400 px.
        activity.findViewById(R.id.rdBtnThree).performClick();

        int[] buttons = {R.id.rdBtnOne, R.id.rdBtnTwo, R.id.rdBtnThree, R.id.rdBtnFour};
        for (int id : buttons) {
            // Only the chosen button is tinted white; the other three are black.
            int tint = ((RadioButton) activity.findViewById(id)).getCompoundDrawableTintList().getDefaultColor();
            assertEquals(id == R.id.rdBtnThree ? Color.WHITE : Color.BLACK, tint);
        }
        assertSize(activity, 500, 400);
        // The preset also moves both bars to its px values.
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.newWidthSeekbar)).getProgress());
        assertEquals(400, ((SeekBar) activity.findViewById(R.id.newHeightSeekbar)).getProgress());
    }

    @Test
    public void theHeightBarShowsItsLabelInsideItsRangeAndAppliesItsValueOnRelease() {
        MainActivity activity = launchGranted().get();
        IndicatorSeekBar bar = activity.findViewById(R.id.newHeightSeekbar);
        TextView label = activity.findViewById(R.id.tvProgress);
        // On a portrait screen the bar runs past the width - 100 of the width bar.
        int max = bar.getMax();
        assertTrue(max > activity.findViewById(R.id.linearLayout).getMeasuredWidth());
        // Both 420 and max hide the label and max - 1 shows it, so the shown band excludes these
        // two values.
        bar.setProgress(420);
        assertEquals(View.INVISIBLE, label.getVisibility());
        bar.setProgress(max);
        assertEquals(View.INVISIBLE, label.getVisibility());
        bar.setProgress(max - 1);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(String.valueOf(max - 1), label.getText().toString());

        // A release applies the bar's value as the height, and the width stays at its default of
        // 400 px.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertSize(activity, 400, max - 1);
    }

    @Test
    public void thePlainBarsMakeASquarePreviewAndToastTheStoredHeight() {
        MainActivity activity = launchGranted().get();
        SeekBar widthBar = activity.findViewById(R.id.seekbarWidth);
        SeekBar heightBar = activity.findViewById(R.id.seekbarHeight);
        // These plain bars have fixed maxima of 420 and 300, unlike the measured ranges of the
        // other bars.
        assertEquals(420, widthBar.getMax());
        assertEquals(300, heightBar.getMax());

        // A drag: touch at the old value, move, release at the new one.
        shadowOf(widthBar).getOnSeekBarChangeListener().onStartTrackingTouch(widthBar);
        // Width 300 px gives a square 300 x 300 container, and its dp string is 300 / 3 = 100.0.
        widthBar.setProgress(300);
        shadowOf(widthBar).getOnSeekBarChangeListener().onStopTrackingTouch(widthBar);
        ViewGroup.LayoutParams params = activity.findViewById(R.id.cPreview).getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(300, params.height);
        AppPreferences prefs = new AppPreferences(activity);
        assertEquals("100.0", prefs.getStringPrefs("PREF_WIDTH_STRING"));
        // After the square resize the stored height string also reads 100.0. Writing 120.0
        // straight into the prefs and then releasing the height bar shows that the toast reads the
        // stored string, not the bar.
        assertEquals("Seek bar progress is :100.0", ShadowToast.getTextOfLatestToast());

        prefs.setStringPrefs("PREF_HEIGHT_STRING", "120.0");
        shadowOf(heightBar).getOnSeekBarChangeListener().onStopTrackingTouch(heightBar);
        assertEquals("Seek bar progress is :120.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeShowsANewOneInANewPreview() {
        ActivityController<MainActivity> controller = launchGranted();
        MainActivity activity = controller.get();
        Camera before = camera(activity);
        controller.pause();
        // Pause releases the camera and clears the field, so nothing holds a released camera.
        assertTrue(shadowOf(before).isReleased());
        assertNull(camera(activity));

        // After two more resume cycles the container still has one child, so each resume replaces
        // the preview instead of adding one.
        controller.resume().pause().resume();
        Camera after = camera(activity);
        assertNotSame(before, after);
        ViewGroup container = activity.findViewById(R.id.cPreview);
        assertEquals(1, container.getChildCount());
        CameraPreview preview = (CameraPreview) container.getChildAt(0);
        assertTrue(activity.findViewById(R.id.linBottom).isEnabled());
        // The new camera does not preview until the surface exists, and Robolectric fires no
        // surface callbacks by itself.
        assertFalse(shadowOf(after).isPreviewing());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // surfaceCreated runs CameraPreview.startPreview, which sets this holder as the
            // display and starts the preview.
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(after).isPreviewing());
        assertSame(holder, shadowOf(after).getPreviewDisplay());
    }

    @Test
    public void theButtonAsksForTheOverlayThenStartsTheWidget() {
        MainActivity activity = launchGranted().get();
        activity.findViewById(R.id.btn).performClick();
        // Without overlay permission, the tap opens the system's overlay settings for this package
        // for a result, and starts no service.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        assertNull(shadowOf(activity).getNextStartedService());

        // Back without the permission: the next tap asks again and starts nothing.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.btn).performClick();
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertNull(shadowOf(activity).getNextStartedService());

        // Once overlays are allowed, the next tap starts the widget instead of asking again.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        activity.findViewById(R.id.btn).performClick();
        assertEquals(FloatingCamera_Back.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The activity finishes after starting the widget.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheOverlayAllowedTheButtonStartsTheWidgetUnlessOneRuns() {
        // Allowed before launch, so the first tap goes straight to the check for a running widget.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launchGranted().get();
        // Creating the service sets the static flag that the button checks.
        ServiceController<FloatingCamera_Back> running = Robolectric.buildService(FloatingCamera_Back.class).create();
        activity.findViewById(R.id.btn).performClick();
        // With a widget already up, the tap only shows a toast; it starts nothing and the activity
        // stays open.
        assertEquals("Close the current widget", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());

        // Destroying the service clears the flag, so the next tap starts a new widget.
        running.destroy();
        activity.findViewById(R.id.btn).performClick();
        assertEquals(FloatingCamera_Back.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The size is stored in px and dp, and given to the preview container. */
    static void assertSize(MainActivity activity, int width, int height) {
        // Compares the dp strings through the same convertPixelsToDp and Float.toString, so even
        // long fractions such as 400/3 must match exactly.
        AppPreferences prefs = new AppPreferences(activity);
        assertEquals(width, prefs.getIntWidth("PREF_WIDTH"));
        assertEquals(height, prefs.getIntHeight("PREF_HEIGHT"));
        assertEquals(Float.toString(MainActivity.convertPixelsToDp(width, activity)), prefs.getStringPrefs("PREF_WIDTH_STRING"));
        assertEquals(Float.toString(MainActivity.convertPixelsToDp(height, activity)), prefs.getStringPrefs("PREF_HEIGHT_STRING"));
        ViewGroup.LayoutParams params = activity.findViewById(R.id.cPreview).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }
}
