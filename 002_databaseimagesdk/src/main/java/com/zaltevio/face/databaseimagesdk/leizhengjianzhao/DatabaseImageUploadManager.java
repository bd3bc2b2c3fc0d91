/*
 * Turns a camera shot into an uploaded semi-ID image. onPictureTaken rotates the JPEG data by its
 * EXIF orientation and the image type, shows it through OnCaptureIDCardEventListener, and starts a
 * FaceUploadTask. The task crops the picture to the face-guide area measured from the activity's
 * views and shows the crop. It then requires exactly one detected face of at least 200x200 px and
 * uploads the image as JPEG with the device's ANDROID_ID. onPostExecute maps the outcome to fail,
 * success or refused on both the fragment and the result listener. The image type and UserInfo
 * must be set through their setters before a shot.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.utils.ExifUtil;
import com.zaltevio.camerasdk.utils.FrameCaptureEventListener;
import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageUploaderImpl;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.util.List;

public class DatabaseImageUploadManager implements Camera.AutoFocusCallback,
        CameraManager.CameraPictureCallback, FrameCaptureEventListener {
    private static String TAG = "DBImageUploadManager";
    private Fragment fragment;
    private ProgressBar uploadProgressView;
    private OnUploadResultListener uploadResultListener;
    private OnCaptureIDCardEventListener captureListener;
    /**
     * Chooses the extra rotation in onPictureTaken and whether FaceUploadTask crops; it is 0 until
     * setDatabaseImageType is called.
     */
    private int databaseImageType;
    /**
     * Static, so it is shared by all managers; each new FaceUploadTask overwrites it with its
     * constructor argument.
     */
    private static int maxImageSize = 100;
    private byte[] imageData;
    private String userId;
    /**
     * The most recently started task; it stays referenced after it finishes.
     */
    private FaceUploadTask uploadTask;
    private UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setDatabaseImageType(int databaseImageType) {
        this.databaseImageType = databaseImageType;
    }

    public DatabaseImageUploadManager(Fragment fragment, String userId,
            OnUploadResultListener resultListener, OnCaptureIDCardEventListener captureListener) {
        this.fragment = fragment;
        this.uploadResultListener = resultListener;
        this.captureListener = captureListener;
        this.userId = userId;
    }

    public static interface OnCaptureIDCardEventListener {
        public void onCaptured(Bitmap idcardImage);
    }

    /**
     * Returns true whenever any task was ever started, even one that has already finished, because
     * the reference is never cleared.
     */
    public boolean cancelUploadTask() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            return true;
        }
        return false;
    }

    public void setUploadProgressView(ProgressBar progressBar) {
        uploadProgressView = progressBar;
    }

    /**
     * Both image callbacks only log and report the image as handled; the work happens in
     * onPictureTaken.
     */
    @Override
    public boolean handleImageCallback(final byte[] data, CameraManager.CameraProxy camera,
            ImageView showImageView, ImageView ratateSymbolView) {
        Log.i(TAG, "in handleImageCallback(final byte[] data,...)...");
        return true;
    }

    @Override
    public boolean handleImageCallback(final Bitmap b, ImageView showImageView,
            ImageView ratateSymbolView) {
        Log.i(TAG, "in handleImageCallback()...");
        return true;
    }

    /**
     * Logs only; the focus result does not affect capture or upload.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i(TAG, "onAutoFocus..." + success);

        Log.i(TAG, "onAutoFocus done");
    }

    @Override
    public void onPictureTaken(final byte[] data, CameraManager.CameraProxy camera) {
        LogUtil.i(TAG, "onPictureTaken...");

        float rotateDegree = 0;

        // 类证件照 adds no extra turn, 证件照翻拍 adds -90 degrees, and any other type adds none.
        switch (databaseImageType) {
        case DatabaseImageType.类证件照:
            rotateDegree = 0;
            break;
        case DatabaseImageType.证件照翻拍:
            rotateDegree = -90;
            break;
        default:
            break;
        }

        int exifOrientation = ExifUtil.getOrientation(ExifUtil.getExif(data));
        // The two 360 terms keep the sum non-negative before the modulo. For example, 类证件照 with
        // EXIF 90 gives (270 + 0 - 90 + 360) % 360 = 180; with EXIF 0 it gives 630 % 360 = 270.
        float deg = (360 - 90 + rotateDegree - exifOrientation + 360) % 360;

        final Bitmap bitmap = ImageUtil.getRotateBitmap(
                ImageUtil.convertByteArrayToBitmap(data, camera.getCamera()), deg);
        // First preview, with the full rotated picture; the task later reports the cropped
        // version.
        captureListener.onCaptured(bitmap);

        uploadTask = new FaceUploadTask(bitmap, maxImageSize);

        // Before Honeycomb, execute already ran tasks in parallel; from then on it would queue
        // them, so the thread pool is requested explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uploadTask.execute();
        }

        LogUtil.i(TAG, "onPictureTaken done");
    }

    /**
     * Computed on the first semi-ID upload and then reused for every later shot by this manager,
     * so later changes to the view sizes are not picked up.
     */
    private RectF cropRect;

    /**
     * Returns fractions from 0 to 1 of the preview: the guide layout's size relative to the
     * preview, enlarged by faceAreaScale, centred horizontally and around the guide's vertical
     * centre.
     */
    private RectF computeCropRect() {
        RectF ratioRect = new RectF();

        // Reads views through the activity. Once the user has left the screen the fragment has no
        // activity, and null is returned.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        String packageName = activity.getPackageName();
        int skeletonLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_faceSkeletonImageLayout");
        View skeletonLayout = activity.findViewById(
                skeletonLayoutId);
        int cameraPreviewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_cameraPreviewView");
        View cameraPreviewView = activity.findViewById(
                cameraPreviewId);

        // For example, a 600 px guide in a 1000 px wide preview gives 0.6 * 1.2 = 0.72 of the
        // width.
        Float faceWidthRatioPercent = ((float) skeletonLayout.getWidth() / cameraPreviewView
                .getWidth()) * faceAreaScale;
        Float faceHeightRatioPercent = ((float) skeletonLayout.getHeight() / cameraPreviewView
                .getHeight()) * faceAreaScale;
        // The guide's vertical centre: a 500 px tall guide with top 400 in a 1600 px preview gives
        // (400 + 250) / 1600 = 0.40625.
        Float faceTopRatioPercent = (float) (skeletonLayout.getTop() + skeletonLayout.getHeight() / 2)
                / cameraPreviewView.getHeight();

        // Clamps the rectangle to the preview. With the numbers above, left = 0.14 and right =
        // 0.86; with a height fraction of 500 / 1600 * 1.2 = 0.375, top = 0.21875 and bottom =
        // 0.59375.
        ratioRect.left = Math.max((1 - faceWidthRatioPercent) / 2, 0);
        ratioRect.right = Math.min((1 + faceWidthRatioPercent) / 2, 1);
        ratioRect.top = Math.max(faceTopRatioPercent - faceHeightRatioPercent / 2, 0);
        ratioRect.bottom = Math.min(faceTopRatioPercent + faceHeightRatioPercent / 2, 1);

        Rect rect = new Rect();
        skeletonLayout.getDrawingRect(rect);
        Log.i(TAG, "skeleton layout size: " + rect);
        cameraPreviewView.getDrawingRect(rect);
        Log.i(TAG, "preview view size: " + rect);

        Log.i(TAG, "face area ratio percent: " + ratioRect);

        return ratioRect;
    }

    /**
     * Enlarges the guide area by 20% on each axis so the crop keeps some margin around the face.
     */
    private float faceAreaScale = 1.2f;

    /**
     * The result pair is read in onPostExecute: first is null when the screen closed or the upload
     * threw, false when the image was rejected locally or by the server, and true on success;
     * second is the message to log.
     */
    private class FaceUploadTask extends AsyncTask<Void, Integer, Pair<Boolean, String>> {
        private Bitmap bitmap;

        public FaceUploadTask(Bitmap bitmap, int maxImageSize) {
            this.bitmap = bitmap;
            DatabaseImageUploadManager.maxImageSize = maxImageSize;
        }

        protected Pair<Boolean, String> doInBackground(Void... v) {
            Bitmap displayImage = bitmap;
            Rect displayImageCropRect;

            Log.i(TAG, "crop image to display area");
            displayImageCropRect = new Rect();
            // Only 类证件照 is cropped; any other type uses the whole rotated picture.
            if (databaseImageType == DatabaseImageType.类证件照) {
                if (cropRect == null)
                    cropRect = computeCropRect();
                // The user has left the screen: nothing is uploaded.
                if (cropRect == null) {
                    return new Pair<Boolean, String>(null, "界面已关闭, 不再上传");
                }
                displayImageCropRect.left = (int) (bitmap.getWidth() * cropRect.left);
                displayImageCropRect.top = (int) (bitmap.getHeight() * cropRect.top);
                // Width and height are truncated to even values: 1080 * 0.72 = 777.6 becomes 777
                // and then 776.
                displayImageCropRect.right = displayImageCropRect.left
                        + (int) (bitmap.getWidth() * cropRect.width()) / 2 * 2;
                displayImageCropRect.bottom = displayImageCropRect.top
                        + (int) (bitmap.getHeight() * cropRect.height()) / 2 * 2;
                displayImage = Bitmap.createBitmap(bitmap, displayImageCropRect.left,
                        displayImageCropRect.top, displayImageCropRect.width(),
                        displayImageCropRect.height());
            } else {
                displayImageCropRect = new Rect(0, 0, displayImage.getWidth(),
                        displayImage.getHeight());
            }
            // Drops this task's reference to the full-size picture once the crop exists.
            bitmap = null;

            Log.i(TAG, "display image crop rect: " + displayImageCropRect);
            // Called from the background thread; the fragment's onCaptured posts its view work to
            // the UI thread.
            captureListener.onCaptured(displayImage);

            Log.i(TAG, "TODO: illumination test");

            Log.i(TAG, "detect face on display image...");
            List<DetectedRect> faceRects = FaceDetectionUtil
                    .DetectAndroid(displayImage);

            Log.i(TAG, "detect face on display image...find " + faceRects.size() + " faces");
            // More than one face or none at all is a refusal, so the outcome reads as refused
            // rather than failed.
            if (faceRects.size() > 1) {
                return new Pair<Boolean, String>(false, "上传图像中有多张人脸");
            } else if (faceRects.size() == 0) {
                return new Pair<Boolean, String>(false, "上传图像中没有检测到人脸");
            }

            DetectedRect faceRect = faceRects.get(0);

            Log.i(TAG, "detect face on display image...face size: "
                    + faceRect.rect + ", score: " + faceRect.score);

            // Measured on the cropped image, so the face must span at least 200 px in both
            // directions within the guide area.
            if (faceRect.rect.width() < 200 || faceRect.rect.height() < 200) {
                return new Pair<Boolean, String>(false, "上传图像中的人脸太小");
            }

            Log.i(TAG, "find a suitable face, uploading...");

            // The user may have left the screen while the face was detected: nothing is uploaded.
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return new Pair<Boolean, String>(null, "界面已关闭, 不再上传");
            }
            // The device's ANDROID_ID is passed to the uploader as the device identifier.
            String deviceId = Settings.Secure.getString(activity
                    .getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            boolean result = false;
            String message = "上传成功";
            int uploadResult = OnUploadResultListener.UPLOAD_FAILED;
            // Sends image type 3 as JPEG at quality 80. On any exception the result is null (the
            // upload failed, see onPostExecute) and the message becomes the exception text.
            try {
                uploadResult = new DatabaseImageUploaderImpl(deviceId).UploadUserImage(userInfo,
                        DatabaseImageType.类证件照, ImageUtil.convertBitmapToJPEGByteArray(displayImage,
                                ApplicationParameters.USER_REGISTRATION_UPLOAD_IMAGE_QUALITY));
            } catch (Exception e) {
                return new Pair<Boolean, String>(null, e.toString());
            }

            // Only a return value of 0 from UploadUserImage counts as success; any other value is
            // reported as refused.
            result = uploadResult == 0;

            return new Pair<Boolean, String>(result, message);
        }

        /**
         * Reads the third value of each progress update, so an update must carry at least three
         * values; it does nothing when no progress bar was set.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (uploadProgressView != null) {
                uploadProgressView.setProgress(progress[2]);
            }
        }

        /**
         * Each outcome calls the fragment first, which switches its panel, and then the
         * activity-side listener given at construction.
         */
        protected void onPostExecute(final Pair<Boolean, String> result) {
            Boolean uploadOk = result.first;
            String message = result.second;
            Log.i(TAG, "database image upload message: " + message);
            // Each branch skips both callbacks if the fragment has been removed, because its state
            // views need an attached activity.
            if (uploadOk == null) {
                if (fragment.isAdded()) {
                    ((OnUploadResultListener) fragment).onUploadFail();
                    uploadResultListener.onUploadFail();
                }
            } else if (uploadOk) {
                if (fragment.isAdded()) {
                    ((OnUploadResultListener) fragment).onUploadSuccess();
                    uploadResultListener.onUploadSuccess();
                }
                Log.i(TAG, "upload database image success");
            } else {
                if (fragment.isAdded()) {
                    ((OnUploadResultListener) fragment).onUploadRefused();
                    uploadResultListener.onUploadRefused();
                }
                Log.i(TAG, "upload database image failed");
            }
        }
    }
}
