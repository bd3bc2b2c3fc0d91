/*
 * Groups the camera module's callback interfaces for preview frames, JPEG pictures and open
 * errors. It also holds CameraProxy, which the frame and picture callbacks receive in place of the
 * bare Camera.
 */
package com.zaltevio.camerasdk;

import android.hardware.Camera;

/**
 * Callback types of the camera module and the proxy it hands them.
 */
public interface CameraManager {

    interface CameraPreviewDataCallback {
        /**
         * @param rotateDegree clockwise rotation that turns the frame upright on the screen
         */
        void onPreviewFrame(byte[] data, CameraProxy camera, int rotateDegree);
    }

    interface CameraPictureCallback {
        /**
         * @param data the JPEG picture
         */
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    interface CameraOpenErrorCallback {
        void onCameraDisabled(int cameraId);

        void onDeviceOpenFailure(int cameraId);

        void onReconnectionFailure(CameraManager mgr);
    }

    /**
     * The opened camera with the parameters the module set on it.
     */
    class CameraProxy {
        private final Camera mCamera;
        private final Camera.Parameters mParameters;

        /**
         * Package-private, so only code in this package, such as PhotoModule, builds proxies; both
         * fields are fixed at construction.
         */
        CameraProxy(Camera camera, Camera.Parameters parameters) {
            mCamera = camera;
            mParameters = parameters;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public Camera.Parameters getParameters() {
            return mParameters;
        }
    }
}
