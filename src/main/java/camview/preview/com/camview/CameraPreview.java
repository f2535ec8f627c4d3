package camview.preview.com.camview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a camera on its own surface. The camera is opened and released by whoever creates the
 * preview; this class only starts and stops the preview on it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder mHolder;
    /**
     * This is not final because refreshCamera swaps in another camera.
     */
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped and restarted on the same camera so it follows the changed
        // surface.
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owner releases the camera (MainActivity in onPause).
    }

    public void refreshCamera(Camera camera) {
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // A preview that is not running, or a camera already released, has nothing to stop.
            Log.e("CameraPreview", "stopPreview: " + e.getMessage());
        }
        // The new camera is set only after the stop, so the stop reaches the camera that was
        // running.
        mCamera = camera;
        startPreview();
    }

    /**
     * The surface is set to width x height px, the size that MainActivity.setViewSize then gives
     * the container.
     */
    public void refreshCamera(Camera camera, int width, int height) {
        // The size is set before the restart so the restarted preview uses it.
        mHolder.setFixedSize(width, height);
        refreshCamera(camera);
    }

    private void startPreview() {
        try {
            // The display must be attached before startPreview, and any failure is only logged.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("CameraPreview", "startPreview: " + e.getMessage());
        }
    }
}
