/*
 * Runs as a started service that, in onCreate, opens the camera and inflates the widget layout. It
 * fills the layout's container with a CameraPreview sized from the pixel width and height held in
 * AppPreferences, then adds the layout as an overlay window. The close button calls stopSelf, and
 * onDestroy then removes the window and releases the camera. A static flag is set in onCreate and
 * cleared in onDestroy, so other code can tell through isIsServiceRun whether a widget is showing.
 */
package camview.preview.com.camview;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The floating widget: a window over other apps that shows the back camera at the size stored by
 * MainActivity, with a button that closes it.
 */
public class FloatingCamera_Back extends Service {

    /**
     * Static, so the flag belongs to the class rather than to one service object; it resets to
     * false only in onDestroy or when the process starts again.
     */
    private static boolean isServiceRun = false;
    private WindowManager mWindowManager;
    private View mFloatingView;
    private Camera mCamera;

    public static boolean isIsServiceRun() {
        return isServiceRun;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no binder the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRun = true;
        // Camera.open() with no argument opens the first back-facing camera; this service holds it
        // until onDestroy releases it.
        mCamera = Camera.open();
        // Turns the displayed preview 90 degrees clockwise; the test checks this value through the
        // camera's shadow.
        mCamera.setDisplayOrientation(90);

        AppPreferences appPref = new AppPreferences(getApplicationContext());
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_camera, null);
        FrameLayout container = mFloatingView.findViewById(R.id.floatingPreview);
        // The preview gets the stored px values as its layout size, so a preset chosen in
        // MainActivity shows at the same pixels here; with nothing stored, both sides fall back to
        // 400 px.
        container.addView(new CameraPreview(this, mCamera), new FrameLayout.LayoutParams(
                appPref.getIntWidth("PREF_WIDTH"), appPref.getIntHeight("PREF_HEIGHT")));
        mFloatingView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older versions take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // WRAP_CONTENT makes the window as large as the preview, and FLAG_NOT_FOCUSABLE leaves key
        // input with whatever app is underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window comes off first, then the preview stops and the camera is released, and the
        // flag is cleared last, so isIsServiceRun stays true until teardown is done.
        mWindowManager.removeView(mFloatingView);
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        isServiceRun = false;
    }
}
