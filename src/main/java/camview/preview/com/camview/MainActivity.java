/*
 * Runs a full-screen camera preview whose size the user picks with preset radio buttons or two
 * range seek bars, stores the chosen size through AppPreferences as integer pixels and as
 * density-independent strings, and starts the FloatingCamera_Back service once overlay drawing is
 * allowed. Runtime permissions go through Dexter, and the overlay permission goes through the
 * system settings screen, with the answer read back in onActivityResult. mCamera is the one camera
 * handle shared by every path: onPause releases it and sets it to null, and onResume, setViewSize
 * and the permission callback each reopen it when they find it null. Views and listeners are
 * looked up again in initializeView, which onStart and onResume both call.
 */
package camview.preview.com.camview;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.List;

/**
 * One activity owns the camera, the preview view and all size controls; the size it persists is
 * what the other classes read under the PREF_WIDTH, PREF_HEIGHT and matching _STRING keys.
 */
public class MainActivity extends Activity {

    /**
     * Measured size in pixels of the root layout, set once in onGlobalLayout; it bounds both seek
     * bars and the range in which their live labels are shown.
     */
    private int width;
    private int height;
    private RadioGroup radioGroup;
    private RadioButton rdBtnOne, rdBtnTwo, rdBtnThree, rdBtnFour;
    /**
     * Null whenever no camera is held: before the first open, after releaseCamera, or when opening
     * failed.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout cameraPreview;
    private View thumbView;
    private Button mButton;
    private AppPreferences appPref;
    private LinearLayout cameraText;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int APP_PERMISSION_REQUEST = 102;
    /**
     * Screen size in pixels, filled only by getScreenResolution.
     */
    private static int widthScreen, heightScreen;
    private IndicatorSeekBar newSeekbarHeight, newSeekbarWidth;
    private FrameLayout layout;
    private TextView tvProgress, tvProgressTwo, textMax, textMaxTwo;
    private RelativeLayout linBottom;
    private SeekBar seekbarHeight, seekbarWidth;
    boolean permissionGranted = false;
    private ImageView imagePreview;
    private Context myContext;
    /**
     * Set only when Dexter reports a permanent denial, where it is always false because not all
     * permissions were granted; onResume retries Camera.open only while it is false.
     */
    private boolean checkIfTrue;
    /**
     * True after the overlay settings screen has been launched or its result found the permission
     * granted; while true, the start button no longer checks canDrawOverlays.
     */
    private boolean drawOverLay = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Seeds a 400 by 400 pixel default before any control exists, so the service side has
        // sizes even if the user never touches a control.
        appPref = new AppPreferences(getApplicationContext());
        // The string key holds the same size in dp: for example, at densityDpi 480 the factor is
        // 480/160 = 3, so 400 px is stored as "133.33333".
        appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(400, this)));
        appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(400, this)));
        appPref.setIntPrefs("PREF_WIDTH", 400);
        appPref.setIntPrefs("PREF_HEIGHT", 400);

        // Keeps the display awake while the preview is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myContext = this;
        // The boolean result is only logged inside checkCameraHardware; onCreate goes on either
        // way.
        checkCameraHardware(myContext);
        layout = findViewById(R.id.linearLayout);
        // Runs after the first layout pass, when the layout has real measured sizes; it relies on
        // onStart having run initializeView first, since the seek bar and text fields are assigned
        // there.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before API 16 the removal method had the older removeGlobalOnLayoutListener
                // name; either way the listener is removed so the ranges are set only once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                width = layout.getMeasuredWidth();
                height = layout.getMeasuredHeight();
                // Each bar runs from 400 up to its measured dimension minus 100, so a layout 1500
                // px high gives a height range of 400 to 1400; textMax and textMaxTwo show the
                // full measured sizes, not the bar maxima.
                newSeekbarHeight.setMin(400);
                newSeekbarHeight.setMax(height - 100);
                Log.e("HEIGHT", String.valueOf(height));
                textMax.setText(String.valueOf(height));
                textMaxTwo.setText(String.valueOf(width));
                newSeekbarWidth.setMin(400);
                newSeekbarWidth.setMax(width - 100);

            }
        });


        // mCamera is still null when the activity is first created, so this goes through the
        // Dexter permission request, which opens the camera itself once everything is granted.
        if (mCamera == null) {
            requestMultiplePermissions();
        } else {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);

            cameraPreview = findViewById(R.id.cPreview);
            mPreview = new CameraPreview(myContext, mCamera);
            cameraPreview.addView(mPreview);
            appPref = new AppPreferences(getApplicationContext());
            imagePreview = findViewById(R.id.imagePreview);

            // On API 23 and above the preview controls are set up only once overlay drawing is
            // allowed; otherwise the settings screen is opened and onActivityResult calls
            // initializeView on RESULT_OK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, APP_PERMISSION_REQUEST);
            } else {
                initializeView();
                appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(400, this)));
                appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(400, this)));
                appPref.setIntPrefs("PREF_WIDTH", 400);
                appPref.setIntPrefs("PREF_HEIGHT", 400);
                newSeekbarWidth.setProgress(400);
                newSeekbarHeight.setProgress(400);
                setViewSize(cameraPreview, 400, 400);
                rdBtnOne.setChecked(true);
            }
        }
    }


    /**
     * Asks the package manager for the camera feature and logs YES or NO.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            Log.e("Have camera ", "YES");
            return true;

        } else {
            // no camera on this device
            Log.e("Have camera ", "NO");
            return false;
        }
    }

    /**
     * Asks for camera, storage and audio together; the listener opens the camera only when all
     * three are granted and disables the controls when any is permanently denied.
     */
    private void requestMultiplePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Camera.open with no argument opens the first back-facing camera, and
                            // the 90 degree turn makes the preview upright in portrait.
                            mCamera = Camera.open();
                            mCamera.setDisplayOrientation(90);
                            cameraPreview = findViewById(R.id.cPreview);
                            cameraText = findViewById(R.id.cameraText);
                            linBottom = findViewById(R.id.linBottom);
                            mPreview = new CameraPreview(MainActivity.this, mCamera);
                            // Clears any earlier CameraPreview so a repeated grant does not stack
                            // a second preview in the frame.
                            cameraPreview.removeAllViews();
                            cameraPreview.addView(mPreview);
                            // Re-enables the bottom controls and swaps the placeholder text for
                            // the preview, undoing what onResume or a permanent denial disabled.
                            setViewAndChildrenEnabled(linBottom, true);
                            cameraText.setVisibility(View.GONE);
                            cameraPreview.setVisibility(View.VISIBLE);
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permanently, disable the controls and show the camera text
                            checkIfTrue = report.areAllPermissionsGranted();
                            // Both checks can run on the same report; a permanently denied
                            // permission means not all were granted, so only this branch acts in
                            // that case.
                            Log.e("Denied", "Denied");
                            linBottom = findViewById(R.id.linBottom);
                            cameraPreview = findViewById(R.id.cPreview);
                            setViewAndChildrenEnabled(linBottom, false);
                            cameraText.setVisibility(View.VISIBLE);
                            cameraPreview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale, so the system
                        // dialog appears again.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.e("Error", error.toString());
                    }
                })
                .onSameThread().check();
    }

    /**
     * Walks the view tree depth first and sets the same enabled state on the view and every
     * descendant, so the whole bottom panel turns on or off together.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        try {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                    setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
                }
            }
        } catch (Exception e) {
            // Any failure while walking the tree is printed and swallowed, leaving the views
            // changed so far as they are.
            e.printStackTrace();
        }
    }

    /**
     * Looks up every control and attaches all listeners; since onStart and onResume both call it,
     * each call replaces the listeners set by the one before.
     */
    private void initializeView() {
        mButton = findViewById(R.id.btn);
        radioGroup = findViewById(R.id.myRadioGroup);
        rdBtnOne = findViewById(R.id.rdBtnOne);
        rdBtnTwo = findViewById(R.id.rdBtnTwo);
        rdBtnThree = findViewById(R.id.rdBtnThree);
        rdBtnFour = findViewById(R.id.rdBtnFour);
        seekbarHeight = findViewById(R.id.seekbarHeight);
        seekbarWidth = findViewById(R.id.seekbarWidth);
        newSeekbarHeight = findViewById(R.id.newHeightSeekbar);
        newSeekbarWidth = findViewById(R.id.newWidthSeekbar);
        tvProgress = findViewById(R.id.tvProgress);
        tvProgressTwo = findViewById(R.id.tvProgressTwo);
        textMax = findViewById(R.id.textMax);
        textMaxTwo = findViewById(R.id.textMaxTwo);
        linBottom = findViewById(R.id.linBottom);
        cameraText = findViewById(R.id.cameraText);
        cameraPreview = findViewById(R.id.cPreview);

        // Tapping the placeholder text asks for the permissions again, which is how a user
        // recovers after denying them.
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicked", "Clicked");
                requestMultiplePermissions();
            }
        });

        // Starts the floating camera service only if overlay drawing is allowed and the service is
        // not already running, then closes this activity.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawOverLay stays true once the user has come back from the overlay settings
                // with the permission granted. From then on a click skips the canDrawOverlays
                // check and goes straight to starting the service.
                if (!drawOverLay) {
                    // Below API 23 overlays need no runtime grant, so only newer versions check
                    // canDrawOverlays and open the settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(myContext)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, APP_PERMISSION_REQUEST);
                        // Set as soon as settings are launched; onActivityResult then replaces it
                        // with the real answer from canDrawOverlays.
                        drawOverLay = true;
                    } else {
                        // isIsServiceRun is a static flag on the service class; while it is set a
                        // second widget is refused with a toast instead.
                        if (FloatingCamera_Back.isIsServiceRun()) {
                            Log.e("HERE", FloatingCamera_Back.isIsServiceRun() + "");
                            Toast.makeText(MainActivity.this, "Close the current widget", Toast.LENGTH_LONG).show();
                        } else {
                            startService(new Intent(MainActivity.this, FloatingCamera_Back.class));
                            // The activity finishes right after starting the service, so the
                            // preview here closes.
                            finish();
                        }
                    }
                } else {
                    // This test repeats the else condition, so the branch always runs and takes
                    // the same start-or-refuse path without the overlay check.
                    if (drawOverLay) {
                        if (FloatingCamera_Back.isIsServiceRun()) {
                            Log.e("HERE", FloatingCamera_Back.isIsServiceRun() + "");
                            Toast.makeText(MainActivity.this, "Close the current widget", Toast.LENGTH_LONG).show();
                        } else {
                            startService(new Intent(MainActivity.this, FloatingCamera_Back.class));
                            finish();
                        }
                    }
                }
            }
        });

        // Both seek bar listeners are registered through runOnUiThread; called from lifecycle
        // methods that are already on the UI thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newSeekbarHeight.setOnSeekChangeListener(new OnSeekChangeListener() {
                    int progressChangedValue = 0;

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        // progressChangedValue only records the last value; the label text follows
                        // the thumb while dragging.
                        progressChangedValue = seekParams.progress;
                        tvProgress.setText(String.valueOf(seekParams.progress));
                        // The live value label is shown only strictly between 420 and height - 100.
                        if (seekParams.seekBar.getProgress() > 420 && seekParams.seekBar.getProgress() < height - 100) {
                            tvProgress.setVisibility(View.VISIBLE);
                        } else {
                            tvProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // The same visibility rule is applied on release so the label is right for
                        // where the thumb came to rest.
                        if (seekBar.getProgress() > 420 && seekBar.getProgress() < height - 100) {
                            tvProgress.setVisibility(View.VISIBLE);
                        } else {
                            tvProgress.setVisibility(View.INVISIBLE);
                        }
                        // Only on release is the height saved, in dp and in pixels, so dragging
                        // does not write preferences on every step.
                        appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(seekBar.getProgress(), MainActivity.this)));
                        appPref.setIntPrefs("PREF_HEIGHT", seekBar.getProgress());
                        // Width comes from preferences rather than the other bar, so the preview
                        // keeps the width last saved by either bar or a preset.
                        setViewSize(cameraPreview, appPref.getIntWidth("PREF_WIDTH"), seekBar.getProgress());
                    }
                });
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newSeekbarWidth.setOnSeekChangeListener(new OnSeekChangeListener() {
                    int progressChangedValue = 0;

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        progressChangedValue = seekParams.progress;
                        tvProgressTwo.setText(String.valueOf(seekParams.progress));
                        // Same rule as the height label but bounded by the measured width: with
                        // width 1080 the label shows only for values 421 to 979.
                        if (seekParams.seekBar.getProgress() > 420 && seekParams.seekBar.getProgress() < width - 100) {
                            tvProgressTwo.setVisibility(View.VISIBLE);
                        } else {
                            tvProgressTwo.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // Applies the width label rule again after the thumb is released.
                        if (seekBar.getProgress() > 420 && seekBar.getProgress() < width - 100) {
                            tvProgressTwo.setVisibility(View.VISIBLE);
                        } else {
                            tvProgressTwo.setVisibility(View.INVISIBLE);
                        }
                        appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(seekBar.getProgress(), MainActivity.this)));
                        appPref.setIntPrefs("PREF_WIDTH", seekBar.getProgress());
                        // Mirrors the height handler: the new width with the last stored height.
                        setViewSize(cameraPreview, seekBar.getProgress(), appPref.getIntHeight("PREF_HEIGHT"));
                    }
                });
            }
        });

        // Each preset tints the chosen button white and the other three black, writes both sizes
        // to preferences, moves both bars and resizes the preview, so all four stay in step.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Preset one is 400 by 400 pixels, the same as the onCreate default.
                if (checkedId == R.id.rdBtnOne) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rdBtnOne.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorWhite)));
                        rdBtnTwo.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnThree.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnFour.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                    }
                    appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(400, MainActivity.this)));
                    appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(400, MainActivity.this)));
                    appPref.setIntPrefs("PREF_WIDTH", 400);
                    appPref.setIntPrefs("PREF_HEIGHT", 400);
                    newSeekbarWidth.setProgress(400);
                    newSeekbarHeight.setProgress(400);
                    setViewSize(cameraPreview, 400, 400);
                } else if (checkedId == R.id.rdBtnTwo) {
                    // Preset two is 400 wide and 500 high; the tint only runs on API 23 and above,
                    // but the sizes are applied on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rdBtnOne.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnTwo.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorWhite)));
                        rdBtnThree.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnFour.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                    }
                    appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(400, MainActivity.this)));
                    appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(500, MainActivity.this)));
                    appPref.setIntPrefs("PREF_WIDTH", 400);
                    appPref.setIntPrefs("PREF_HEIGHT", 500);
                    newSeekbarWidth.setProgress(400);
                    newSeekbarHeight.setProgress(500);
                    cameraPreview = findViewById(R.id.cPreview);
                    setViewSize(cameraPreview, 400, 500);
                } else if (checkedId == R.id.rdBtnThree) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rdBtnOne.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnTwo.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnThree.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorWhite)));
                        rdBtnFour.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                    }
                    // Preset three swaps preset two: 500 wide and 400 high.
                    appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(500, MainActivity.this)));
                    appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(400, MainActivity.this)));
                    appPref.setIntPrefs("PREF_WIDTH", 500);
                    appPref.setIntPrefs("PREF_HEIGHT", 400);
                    newSeekbarWidth.setProgress(500);
                    newSeekbarHeight.setProgress(400);
                    cameraPreview = findViewById(R.id.cPreview);
                    setViewSize(cameraPreview, 500, 400);
                } else if (checkedId == R.id.rdBtnFour) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rdBtnOne.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnTwo.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnThree.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorBlack)));
                        rdBtnFour.setCompoundDrawableTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.colorWhite)));
                    }
                    // Preset four is the largest, 700 wide and 600 high, the only one past 500 on
                    // either side.
                    appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(700, MainActivity.this)));
                    appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(600, MainActivity.this)));
                    appPref.setIntPrefs("PREF_WIDTH", 700);
                    appPref.setIntPrefs("PREF_HEIGHT", 600);
                    newSeekbarWidth.setProgress(700);
                    newSeekbarHeight.setProgress(600);
                    cameraPreview = findViewById(R.id.cPreview);
                    setViewSize(cameraPreview, 700, 600);
                }
            }
        });


        // These plain SeekBars are separate from the IndicatorSeekBar pair and use fixed maxima of
        // 300 and 420.
        seekbarHeight.setMax(300);
        seekbarWidth.setMax(420);
        seekbarHeight.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    int progressChangedValue = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressChangedValue = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The height bar here changes nothing; on release it only shows the stored
                        // height string in a toast.
                        Toast.makeText(MainActivity.this,
                                "Seek bar progress is :" + appPref.getStringPrefs("PREF_HEIGHT_STRING"), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        seekbarWidth.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    int progressChangedValue = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressChangedValue = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // This bar's one value sets both dp strings, and on release the preview is
                        // made square at that many pixels, such as 300 by 300 for progress 300.
                        appPref.setStringPrefs("PREF_HEIGHT_STRING", Float.toString(MainActivity.convertPixelsToDp(seekBar.getProgress(), MainActivity.this)));
                        appPref.setStringPrefs("PREF_WIDTH_STRING", Float.toString(MainActivity.convertPixelsToDp(seekBar.getProgress(), MainActivity.this)));
                        Toast.makeText(MainActivity.this,
                                "Seek bar progress is :" + appPref.getStringPrefs("PREF_HEIGHT_STRING"), Toast.LENGTH_SHORT).show();
                        // The integer PREF_WIDTH and PREF_HEIGHT values are not touched here, so
                        // the IndicatorSeekBar handlers still resize from the older stored pair.
                        setViewSize(cameraPreview, seekBar.getProgress(), seekBar.getProgress());
                        convertDpToPixel(seekBar.getProgress(), MainActivity.this);
                    }
                }
        );
    }

    /**
     * Reads the default display metrics, stores them in widthScreen and heightScreen, shows them
     * in a toast and returns them as "{width,height}", for example "{1080,1920}".
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.e("Screen-width", String.valueOf(width));
        Log.e("Screen-height", String.valueOf(height));
        widthScreen = width;
        heightScreen = height;
        Toast.makeText(context, width + "\n" + height, Toast.LENGTH_LONG).show();
        return "{" + width + "," + height + "}";
    }

    /**
     * Scales dp by densityDpi / 160: at densityDpi 320, 100 dp becomes 200 px; the value is also
     * written to the log.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Log.e("DP", String.valueOf(dp));
        Log.e("Con", String.valueOf(context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp));
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The inverse of convertDpToPixel: pixels divided by densityDpi / 160, so 400 px at densityDpi
     * 240 gives about 266.67 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * This sets both the width and the height in pixels. If the camera has been released, it
     * reopens it and attaches a new preview first.
     */
    private void setViewSize(View view, int width, int height) {
        // Reopens the camera after onPause released it, so a size change never works on a null
        // handle.
        if (mCamera == null) {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);

            cameraPreview = findViewById(R.id.cPreview);
            mPreview = new CameraPreview(myContext, mCamera);
            cameraPreview.addView(mPreview);
        }
        // The preview gets the new size before the frame is resized; this runs even when the
        // layout params turn out to be null.
        mPreview.refreshCamera(mCamera, width, height);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params yet cannot be resized here, so only the preview is
        // refreshed.
        if (params == null) return;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }


    /**
     * Handles only the return from the overlay settings screen; other request codes pass through
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_PERMISSION_REQUEST) {
            // Recomputed on every return, so a user who backs out without allowing overlays leaves
            // drawOverLay false and meets the settings check again on the next tap.
            drawOverLay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        }
        // Views are initialised again only when settings reports RESULT_OK.
        if (requestCode == APP_PERMISSION_REQUEST && resultCode == Activity.RESULT_OK) {
            initializeView();
        }
    }

    /**
     * Asks ActivityManager for running services and matches by fully qualified class name,
     * returning true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds views and listeners, then either reopens a released camera or swaps the held camera
     * for a freshly opened one.
     */
    @Override
    public void onResume() {
        Log.e("onResume", "onResume");
        // initializeView runs before super.onResume, so the controls exist before any camera or
        // visibility changes below.
        initializeView();
        setVisible(true);
        super.onResume();

        // The usual case after onPause, since releaseCamera leaves mCamera null; the panel is
        // first disabled with the placeholder shown, so a failed open leaves that state.
        if (mCamera == null) {
            Log.e("onResume", "NULL");
            linBottom = findViewById(R.id.linBottom);
            setViewAndChildrenEnabled(linBottom, false);
            cameraText.setVisibility(View.VISIBLE);
            cameraPreview.setVisibility(View.GONE);
            // Camera.open throws a RuntimeException when the camera is busy or not allowed; the
            // catch keeps the activity running with the controls disabled.
            try {
                // After a permanent denial this stays false, so the camera is opened again on
                // every resume.
                if (!checkIfTrue) {
                    Log.e("Coming here", "No");
                    mCamera = Camera.open();
                    mCamera.setDisplayOrientation(90);

                    cameraPreview = findViewById(R.id.cPreview);
                    cameraText = findViewById(R.id.cameraText);
                    linBottom = findViewById(R.id.linBottom);

                    mPreview = new CameraPreview(MainActivity.this, mCamera);
                    // Removes the old CameraPreview, which still holds a released camera, before
                    // adding one built for the new handle.
                    cameraPreview.removeAllViews();
                    cameraPreview.addView(mPreview);
                    setViewAndChildrenEnabled(linBottom, true);
                    cameraText.setVisibility(View.GONE);
                    cameraPreview.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("onResume", "NOT-NULL");
            // The old handle is released before opening again, since the camera cannot be opened
            // twice at once.
            mCamera.release();
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            // The single-argument refresh gives the existing preview the new camera without a
            // size.
            mPreview.refreshCamera(mCamera);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground so other apps and the
        // floating service can open it.
        releaseCamera();
    }

    /**
     * Stops the preview, drops the frame callback and releases the camera, in that order, then
     * nulls the field so the reopen paths can tell it is gone.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            // The null is the signal onResume and setViewSize test for; without it they would use
            // a released camera.
            mCamera = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looks up views and attaches listeners before onResume and before the first layout pass,
        // which the layout listener set in onCreate depends on.
        initializeView();
        setVisible(true);
    }

}
