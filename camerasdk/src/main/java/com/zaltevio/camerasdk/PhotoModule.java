/*
 * Wraps one android.hardware.Camera behind a TextureView and follows the host screen's lifecycle.
 * init adds the view, and onResume opens the camera with sizes and rotation taken from the intent
 * and starts the preview. The texture's arrival and the camera's opening may come in either order,
 * and setPreviewTexture joins them. onPause, onStop and onDestory all release the camera, so it
 * reopens at the next onResume. The registered callbacks are read anew at each frame or picture,
 * so they may be set before or after the camera opens.
 */
package com.zaltevio.camerasdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevio.camerasdk.utils.CameraUtil;

import java.io.IOException;
import java.util.List;

/**
 * Drives one android.hardware.Camera for a screen. The activity's intent names the camera and the
 * wanted sizes: "android.intent.extras.CAMERA_FACING" (camera id), "max-preview-width" (int),
 * "target-preview-ratio" (float, width / height), "max-picture-size" (int, picture width),
 * "preview-horizontal-flip" / "preview-vertical-flip" (boolean, mirror the shown preview).
 */
public class PhotoModule {
    private static final String TAG = PhotoModule.class.getSimpleName();

    private Activity mActivity;
    private TextureView mPreview;
    private Camera mCamera;
    private CameraManager.CameraProxy mCameraProxy;
    private Point mPreviewSize;
    /**
     * Clockwise degrees that turn a preview frame upright; set in openCamera and sent with every
     * frame.
     */
    private int mRotateDegree;
    private CameraManager.CameraPreviewDataCallback mPreviewDataCallback;
    private Handler mPreviewDataHandler;
    private CameraManager.CameraPictureCallback mPictureCallback;

    /**
     * Adds the preview view to previewContainer, which must be a ViewGroup (e.g. CameraRootView).
     */
    public void init(Activity activity, View previewContainer) {
        mActivity = activity;
        // A process-wide static that each init overwrites.
        CameraUtil.sContext = activity;
        mPreview = new TextureView(activity);
        mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Runs when the surface arrives after the camera has opened. Before that,
                // setPreviewTexture does nothing and openCamera attaches the surface itself.
                setPreviewTexture(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        ((ViewGroup) previewContainer).addView(mPreview, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The module only has the plain mode: the bare preview in the container, no camera controls.
     */
    public void setPlaneMode() {
        setPlaneMode(false, false);
    }

    public void setPlaneMode(boolean flag1, boolean flag2) {
        Log.d(TAG, "plane mode " + flag1 + ", " + flag2);
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onResume() {
        // The guard keeps a second onResume without a pause from opening the camera again.
        if (mCamera == null) {
            openCamera();
        }
    }

    public void onPause() {
        // releaseCamera returns at once when nothing is open, so pause, stop and destroy in a row
        // release the camera only once.
        releaseCamera();
    }

    public void onStop() {
        releaseCamera();
    }

    public void onDestory() {
        releaseCamera();
    }

    /**
     * Every preview frame goes to callback on the camera's thread.
     */
    public void setPreviewDataCallback(CameraManager.CameraPreviewDataCallback callback) {
        setPreviewDataCallback(callback, null);
    }

    /**
     * Every preview frame goes to callback, posted to handler.
     */
    public void setPreviewDataCallback(CameraManager.CameraPreviewDataCallback callback,
                                       Handler handler) {
        // Both fields are read at every frame, so a change applies from the next frame on.
        mPreviewDataCallback = callback;
        mPreviewDataHandler = handler;
    }

    /**
     * The JPEG of every picture taken goes to callback.
     */
    public void setShutterRawDataCallback(CameraManager.CameraPictureCallback callback) {
        mPictureCallback = callback;
    }

    /**
     * Focuses, then takes a picture.
     */
    public boolean captureWithCallBack() {
        return captureWithCallBack(true);
    }

    /**
     * @return false when no camera is open
     */
    public boolean captureWithCallBack(boolean focusFirst) {
        if (mCamera == null) {
            return false;
        }
        if (focusFirst) {
            // The picture is taken when focusing ends, whether it succeeded or not.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    takePicture();
                }
            });
        } else {
            takePicture();
        }
        // true only means a picture was requested; the JPEG arrives later through the picture
        // callback.
        return true;
    }

    public void autoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TAG, "onAutoFocus " + success);
                }
            });
        }
    }

    /**
     * @return the preview size in camera pixels (landscape), null before the camera is open
     */
    public Point getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * @return the open camera, null when none is open
     */
    public CameraManager.CameraProxy getCameraProxy() {
        return mCameraProxy;
    }

    private void openCamera() {
        Intent intent = mActivity.getIntent();
        // Defaults to camera 0. An id outside 0 to count-1 leaves the camera closed and
        // getCameraProxy null.
        int cameraId = intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0);
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            Log.e(TAG, "no camera " + cameraId);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, for example
            // when it is in use; the module then stays closed.
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to open camera " + cameraId, e);
            return;
        }

        // 0 means no wanted ratio, and pickSize then takes the widest allowed size.
        float ratio = intent.getFloatExtra("target-preview-ratio", 0f);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size previewSize = pickSize(parameters.getSupportedPreviewSizes(),
                intent.getIntExtra("max-preview-width", Integer.MAX_VALUE), ratio);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The picture size follows the same rule, with max-picture-size as the width cap and the
        // same ratio, so preview and picture tend to share a shape.
        Camera.Size pictureSize = pickSize(parameters.getSupportedPictureSizes(),
                intent.getIntExtra("max-picture-size", Integer.MAX_VALUE), ratio);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Frames reach onPreviewFrame as NV21 bytes.
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        mCameraProxy = new CameraManager.CameraProxy(mCamera, parameters);
        mPreviewSize = new Point(previewSize.width, previewSize.height);

        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
        int displayDegree = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 on an unrotated display gives 270 for the frames, and
            // the view is told (360 - 270) % 360 = 90 to undo the mirroring.
            mRotateDegree = (info.orientation + displayDegree) % 360;
            // the front preview is shown mirrored
            mCamera.setDisplayOrientation((360 - mRotateDegree) % 360);
        } else {
            // Example: a back sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
            mRotateDegree = (info.orientation - displayDegree + 360) % 360;
            mCamera.setDisplayOrientation(mRotateDegree);
        }
        // A scale of -1 mirrors only the shown view, not the frame data or the pictures.
        mPreview.setScaleX(intent.getBooleanExtra("preview-horizontal-flip", false) ? -1 : 1);
        mPreview.setScaleY(intent.getBooleanExtra("preview-vertical-flip", false) ? -1 : 1);

        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // The fields are copied to finals at frame time, so a posted runnable delivers the
                // callback, proxy and rotation of that frame even if they change before it runs.
                final CameraManager.CameraPreviewDataCallback callback = mPreviewDataCallback;
                final CameraManager.CameraProxy proxy = mCameraProxy;
                final int rotateDegree = mRotateDegree;
                // With no callback set, the frame is dropped.
                if (callback == null) {
                    return;
                }
                if (mPreviewDataHandler == null) {
                    callback.onPreviewFrame(data, proxy, rotateDegree);
                } else {
                    mPreviewDataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPreviewFrame(data, proxy, rotateDegree);
                        }
                    });
                }
            }
        });
        // Without a surface yet the preview starts once the texture view has one.
        if (mPreview.isAvailable()) {
            setPreviewTexture(mPreview.getSurfaceTexture());
        }
        mCamera.startPreview();
        Log.d(TAG, "camera " + cameraId + " open, preview " + mPreviewSize + ", rotate "
                + mRotateDegree);
    }

    /**
     * Among sizes not wider than maxWidth: the closest to ratio (when > 0), then the widest. The
     * first size when none fits.
     */
    private static Camera.Size pickSize(List<Camera.Size> sizes, int maxWidth, float ratio) {
        // Example: sizes 1920x1080, 1280x720 and 640x480 with maxWidth 1280 and ratio 1.33. 1920
        // is skipped, 1280x720 is kept with diff 0.44, and then 640x480 with diff 0 wins. Diffs
        // within 0.01 count as a tie won by the wider size, so ratio 0 picks the widest. An empty
        // list makes get(0) throw.
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > maxWidth) {
                continue;
            }
            float diff = ratio > 0 ? Math.abs((float) size.width / size.height - ratio) : 0;
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    private void setPreviewTexture(SurfaceTexture surface) {
        if (mCamera == null) {
            return;
        }
        try {
            // An IOException is only logged, and the preview then has no surface.
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            Log.e(TAG, "failed to set preview texture", e);
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Taken at request time, because releaseCamera may set mCameraProxy to null before the
        // JPEG arrives.
        final CameraManager.CameraProxy proxy = mCameraProxy;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // taking a picture stops the preview
                camera.startPreview();
                if (mPictureCallback != null) {
                    mPictureCallback.onPictureTaken(data, proxy);
                }
            }
        });
    }

    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        // The frame callback is removed before stopping, so no frame reaches the module during
        // teardown; mPreviewSize keeps its last value.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Nulling the camera lets the next onResume open it again and makes capture calls return
        // false.
        mCamera = null;
        mCameraProxy = null;
    }
}
