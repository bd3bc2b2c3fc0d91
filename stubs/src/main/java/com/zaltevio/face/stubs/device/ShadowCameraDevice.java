/*
 * Keeps the last opened camera and the next JPEG in static state, which Device reads and sets.
 */
package com.zaltevio.face.stubs.device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera, on top of Robolectric's ShadowCamera: it keeps the camera that was opened
 * last, so that the host can feed it preview frames, and its takePicture hands the JPEG callback the picture
 * that the host set (Robolectric's hands an empty array); autofocus succeeds on the main thread.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    private static Camera sOpenedCamera;
    private static byte[] sPicture = new byte[0];

    @RealObject
    private Camera mRealCamera;

    @Implementation
    protected static Camera open(int cameraId) {
        sOpenedCamera = ShadowCamera.open(cameraId);
        return sOpenedCamera;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        if (sOpenedCamera == mRealCamera) {
            sOpenedCamera = null;
        }
    }

    /**
     * Shutter and raw are never called, and jpeg runs at once; Android delivers all of them later.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(sPicture.clone(), mRealCamera);
        }
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, mRealCamera);
            }
        });
    }

    /** The camera that is open now, or null. */
    public static Camera getOpenedCamera() {
        return sOpenedCamera;
    }

    /** The JPEG that the next picture gives. */
    public static void setPicture(byte[] jpeg) {
        sPicture = jpeg;
    }
}
