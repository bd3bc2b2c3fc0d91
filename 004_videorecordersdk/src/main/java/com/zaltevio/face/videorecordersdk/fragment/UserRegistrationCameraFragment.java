/*
 * Runs a camera screen that photographs a document with the back camera, checks the picture for a
 * usable face and uploads it for user registration. newInstance supplies the user, image type,
 * handler and uploader. The fragment lifecycle then binds the views and drives the photo module
 * through start, resume, pause, stop and destroy. A tap on the shutter asks the photo module to
 * capture, and the picture comes back in onPictureTaken, which scales it, rotates it by the last
 * sensor orientation, makes its size even, runs face detection and encodes it as JPEG. The handler
 * learns of the image, of a failed check and of the upload result on new background threads, and
 * the orientation listener's latest value is the state shared between the sensor callback and that
 * capture path.
 */
package com.zaltevio.face.videorecordersdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.camerasdk.ui.CameraRootView;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.ui_utility.DisplayUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.UserImageRegistrationHandlerIf;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageIf;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class UserRegistrationCameraFragment extends Fragment implements
        CameraManager.CameraPictureCallback, View.OnTouchListener {
    public static final String TAG = UserRegistrationCameraFragment.class
            .getSimpleName();
    private UserInfo mUserInfo;
    private UserRegisterImageType mImageType;
    private UserImageRegistrationHandlerIf mUserImageRegisterationHandler;
    private ProgressBar mUploadProgressView;
    /**
     * Set first in newInstance and replaced in onAttach, so it holds whichever activity the
     * retained fragment is attached to now.
     */
    private Activity mActivity;
    private View mRootView;

    private CameraRootView mCameraPreviewView;
    private ImageView mPreviewCapturedImageView;
    private ImageView mTransparentShadeImageView;

    private Button mCaptureIDCardButton;
    private Button mCaptureLiveImageButton;
    private Button mBackButton;

    private ImageButton mTakePhotoImageButton;
    private ImageButton mChangeCameraDirectionButton;
    private TextView mHintFocusIDCardTextView;
    private TextView mHintUploadingTextView;

    private RelativeLayout mCaptureLayout;
    private RelativeLayout mIDCardImagePreviewLayout;
    private RelativeLayout mCaptureIDCardHintLayout;
    private RelativeLayout mCaptureSemiIDCardHintLayout;
    /**
     * Created only in newInstance. onPause and onStop check it for null, while onResume, onDetach,
     * onTouch and the capture path call it directly.
     */
    private PhotoModule mPhotoModule;
    private OnCaptureIDCardEventListener mOnCaptureIDCardEventListener;
    private RegisterImageIf mRegisterImageUploader;
    private String mPackageName;

    private View.OnClickListener mCaptureIDCardButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "capture button clicked");
            startCaptureIDCard();
        }
    };
    /**
     * Index of the back-facing camera found in setPhotoModule. If several cameras face back, the
     * last one in the scan wins.
     */
    private int mCameraIdx;

    /**
     * Called from the capture button. It shows the capture page and then resizes the preview view,
     * and the view must already be bound by onCreateView.
     */
    public void startCaptureIDCard() {
        LogUtil.i(TAG, "startCaptureIDCard...");
        gotoCaptureIDCardPage();
        initCameraPreview();
    }

    /**
     * Shows the capture layout and the full hint. It hides the captured-image preview and the
     * partial hint.
     */
    private void gotoCaptureIDCardPage() {
        mCaptureLayout.setVisibility(View.VISIBLE);
        mIDCardImagePreviewLayout.setVisibility(View.GONE);
        mCaptureIDCardHintLayout.setVisibility(View.VISIBLE);
        mCaptureSemiIDCardHintLayout.setVisibility(View.GONE);
    }

    private void initCameraPreview() {
        Point screenMetric = DisplayUtil.getScreenMetrics(mActivity);
        ViewGroup.LayoutParams previewViewLayoutParams = mCameraPreviewView
                .getLayoutParams();

        // 16:9 preview filling the screen width
        previewViewLayoutParams.width = screenMetric.x;
        // The division is done in double and then truncated. A 1080-pixel-wide screen gives 1080 /
        // 9 * 16 = 1920, and 720 gives 1280.
        previewViewLayoutParams.height = (int) ((double) screenMetric.x
                / 9 * 16);
        Log.d(TAG, "PreviewViewLayoutParam, width = "
                + previewViewLayoutParams.width + ", height = "
                + previewViewLayoutParams.height);
        mCameraPreviewView.setLayoutParams(previewViewLayoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touch requests autofocus. Returning false lets the event continue to other
        // handlers.
        mPhotoModule.autoFocus();
        return false;
    }

    /**
     * Only the one image type shown below is accepted; any other value throws before a fragment is
     * built. The activity is taken from the argument, so fields that need it are set here; the
     * fragment is kept across a configuration change, and onAttach hands it the new activity.
     */
    public static UserRegistrationCameraFragment newInstance(Activity activity, UserInfo userInfo,
                                                             String deviceId, UserRegisterImageType imageType,
                                                             UserImageRegistrationHandlerIf handler,
                                                             RegisterImageIf registerImageImpl) {
        // The check runs before any field is set, so a wrong type leaves nothing half built.
        if (imageType != UserRegisterImageType.证件照翻拍) {
            throw new RuntimeException("Type of image: " + imageType + " is not valid");
        }
        UserRegistrationCameraFragment fragment = new UserRegistrationCameraFragment();
        fragment.mUserInfo = userInfo;
        fragment.mImageType = imageType;
        fragment.mUserImageRegisterationHandler = handler;
        fragment.mRegisterImageUploader = registerImageImpl;
        fragment.mPhotoModule = new PhotoModule();
        fragment.mActivity = activity;
        // Read once here; every later resource lookup by name uses this package name.
        fragment.mPackageName = activity.getPackageName();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled here and again in onAttach, disabled in onDetach. If the device cannot report
        // orientation, the listener stays at -1 and captured images get no orientation rotation.
        mOrientationEventListener = new CameraOrientationListener(mActivity,
                SensorManager.SENSOR_DELAY_NORMAL);
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            LogUtil.e(TAG, "Cannot start orientation listener");
        }
    }

    private void setPhotoModule() {
        LogUtil.d(TAG, "[BEGIN] setPhotoModule");
        int id;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numOfCamera = Camera.getNumberOfCameras();
        int expectCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

        LogUtil.i(TAG, "num of camera : " + numOfCamera);
        // Scans all cameras without breaking early, so every back-facing match overwrites the
        // intent extra and mCameraIdx.
        for (int idx = 0; idx < numOfCamera; ++idx) {
            Camera.getCameraInfo(idx, cameraInfo);
            LogUtil.i(TAG, "camera id: " + idx + ", facing: "
                    + cameraInfo.facing + ", expect facing: "
                    + expectCameraFacing);
            if (cameraInfo.facing == expectCameraFacing) {
                // Stores the chosen camera index in the hosting activity's intent under this extra
                // key, so it stays available from the intent after this method returns.
                mActivity.getIntent().putExtra("android.intent.extras.CAMERA_FACING",
                        idx);
                mCameraIdx = idx;
            }
        }
        // The same preview view that onCreateView binds to mCameraPreviewView.
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_cameraPreviewView");
        LogUtil.d(TAG, "id: " + id + "package: " + mPackageName);
        // Needs mRootView to be inflated, which is why onCreateView calls this only after
        // inflating and binding the views.
        mPhotoModule.init(mActivity, mRootView.findViewById(id));
        mPhotoModule.setPlaneMode();
        mPhotoModule.onStart();
        // Registers this fragment so that captured picture data comes back through onPictureTaken.
        mPhotoModule.setShutterRawDataCallback(this);
        LogUtil.d(TAG, "[END] setPhotoModule");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhotoModule.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView called");
        int id;
        // Inflated without attaching to the container; the fragment machinery adds the returned
        // view.
        mRootView = inflater.inflate(
                ResourceGetter.getResourceIdByName(mPackageName, "layout",
                        "user_registration_camera_fragment"),
                container, false);
        LogUtil.e(TAG, "get root view: " + mRootView);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_cameraPreviewView");
        mCameraPreviewView = (CameraRootView) mRootView.findViewById(id);

        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_previewCapturedImageView");
        mPreviewCapturedImageView = (ImageView) mRootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_takePictureButton");
        mTakePhotoImageButton = (ImageButton) mRootView.findViewById(id);
        LogUtil.d(TAG,
                "set take photo image button, mTakePhotoImageButton: "
                        + mTakePhotoImageButton);
        // The shutter button starts a capture; see mTakePhotoButtonClickListener.
        mTakePhotoImageButton.setOnClickListener(mTakePhotoButtonClickListener);

        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_idcardSkeletonImageView");
        mTransparentShadeImageView = (ImageView) mRootView
                .findViewById(id);

        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_hintUploadingTextView");
        mHintUploadingTextView = (TextView) mRootView
                .findViewById(id);

        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_captureLayout");
        mCaptureLayout = (RelativeLayout) mRootView
                .findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_idcardImagePreviewLayout");
        mIDCardImagePreviewLayout = (RelativeLayout) mRootView
                .findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_captureIDCardHintLayout");
        mCaptureIDCardHintLayout = (RelativeLayout) mRootView
                .findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_captureSemiIDCardHintLayout");
        mCaptureSemiIDCardHintLayout = (RelativeLayout) mRootView
                .findViewById(id);

        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_captureIDCardButton");
        mCaptureIDCardButton = (Button) mRootView
                .findViewById(id);
        mCaptureIDCardButton.setOnClickListener(mCaptureIDCardButtonClickListener);

        // The order matters: the photo module needs the inflated root, and gotoCaptureIDCardPage
        // needs the four layouts bound just above.
        setPhotoModule();
        gotoCaptureIDCardPage();
        return mRootView;
    }

    /**
     * Returns the display's rotation constant, one of 0 to 3 for 0, 90, 180 or 270 degrees. The
     * shutter listener only logs it.
     */
    public int getWindowOrientation() {
        return mActivity.getWindowManager().getDefaultDisplay()
                .getRotation();
    }

    private View.OnClickListener mTakePhotoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.i(TAG, "take photo button clicked, autoFocus");
            // Used only for the log line; the rotation applied to the picture comes from the
            // sensor listener instead.
            int orientation = getWindowOrientation();
            LogUtil.d(TAG, "orientation: " + orientation);
            try {
                // The return value is only logged. The picture itself arrives asynchronously in
                // onPictureTaken.
                boolean rtn = mPhotoModule.captureWithCallBack();
                LogUtil.d(TAG, "take photo rtn: " + rtn);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "Exception thrown by autoFocus(), " + e);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach called");
        mActivity = activity;
        // On the first attach this is still null because onCreate has not run yet. On a re-attach
        // of the retained fragment it re-enables the listener that onDetach turned off.
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the photo module together with the attachment, so the retained fragment gives
        // up the camera while detached.
        mPhotoModule.onDestory();
        mOrientationEventListener.disable();
    }

    private class CameraOrientationListener extends OrientationEventListener {
        /**
         * Written on the sensor callback and read on the picture callback, hence volatile. It
         * stays at -1 until the first valid reading.
         */
        public volatile int mLatestOrientation = -1;

        public CameraOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // A negative angle means the device cannot tell its orientation, for example when
            // lying flat, so the previous value is kept.
            if (orientation < 0) {
                return;
            }
            // Maps sensor degrees to four buckets. For example, 30 and 320 give 0 (since 360 - 320
            // = 40 ≤ 45), 90 gives 3, 180 gives 2 and 270 gives 1, and 315 is the lowest angle
            // that falls back into 0.
            if (orientation < 45 || 360 - orientation <= 45) {
                mLatestOrientation = 0;
            } else if (orientation < 135 && orientation >= 45) {
                mLatestOrientation = 3;
            } else if (orientation < 225 && orientation >= 135) {
                mLatestOrientation = 2;
            } else {
                mLatestOrientation = 1;
            }
        }
    }

    private CameraOrientationListener mOrientationEventListener;

    @Override
    public void onPictureTaken(final byte[] data, final CameraManager.CameraProxy camera) {
        LogUtil.i(TAG, "onPictureTaken...");
        // The size comes from the camera's picture-size setting, not from decoding the bytes.
        int imageWidth = camera.getParameters().getPictureSize().width;
        int imageHeight = camera.getParameters().getPictureSize().height;
        int maxWidth = ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH;
        // For a portrait picture the width limit is shrunk by width over height. With a 3000x4000
        // picture it becomes three quarters of the upload width.
        if (imageWidth < imageHeight) {
            maxWidth = (int) ((float) maxWidth / imageHeight * imageWidth);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 halves the memory per pixel compared with ARGB_8888, at the cost of colour
        // depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = ImageUtil.getScaledBitmap(data, imageWidth,
                imageHeight, maxWidth, options);
        LogUtil.d(TAG, "scaled image size, width: " + bitmap.getWidth()
                + " height: " + bitmap.getHeight());
        int rotation = 0;
        // Turns the orientation bucket into degrees. A value of -1, meaning no reading yet,
        // matches no case and leaves rotation at 0.
        switch (mOrientationEventListener.mLatestOrientation) {
            case 0:
                rotation = 270;
                break;
            case 1:
                rotation = 0;
                break;
            case 2:
                rotation = 90;
                break;
            case 3:
                rotation = 180;
                break;
        }

        bitmap = ImageUtil.getRotateBitmap(bitmap, rotation);
        // Whatever the sensor said, the image ends up landscape; a picture still taller than wide
        // is turned a further 90 degrees.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmap = ImageUtil.getRotateBitmap(bitmap, 90);
        }

        // scale to a width of 1920 with even dimensions
        imageHeight = (int) ((float) ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH
                / bitmap.getWidth() * bitmap.getHeight());
        imageWidth = ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH;
        // The scaled height is truncated, and odd sizes are reduced by one. For example, a
        // 1000x751 bitmap at an upload width of 1920 gives 1441.92, which becomes 1441 and then
        // 1440.
        if (0x01 == (imageHeight & 0x01)) {
            --imageHeight;
        }
        if (0x01 == (imageWidth & 0x01)) {
            --imageWidth;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight,
                true);

        // Reads back the real size after scaling. Any side that is still odd is trimmed by one
        // pixel through a sub-bitmap, so the image handed on has even dimensions.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        if ((imageHeight & 0x01) == 0x01) {
            --imageHeight;
        }
        if ((imageWidth & 0x01) == 0x01) {
            --imageWidth;
        }
        if (imageHeight != bitmap.getHeight()
                || imageWidth != bitmap.getWidth()) {
            bitmap = ImageUtil.getSubBitmap(bitmap, imageWidth, imageHeight);
            LogUtil.d(TAG, "get sub image, width: " + bitmap.getWidth()
                    + " imageHeight: " + bitmap.getHeight());
        }

        boolean faceDetected = false;
        List<DetectedRect> faceRects = null;
        String faceDetectMessage = "";
        final byte[] image;
        // Only the first rectangle in the returned list is examined. An empty list means no face
        // was found.
        faceRects = FaceDetectionUtil.DetectAndroid(bitmap, 1);
        if (!faceRects.isEmpty()) {
            DetectedRect faceRect = faceRects.get(0);
            LogUtil.d(TAG, "face rect right: " + faceRect.rect.right
                    + "bitmap width: " + bitmap.getWidth());
            // Rejects a face whose right edge lies in the left half. For example, on a 1920-wide
            // image a right edge at 900 gives 1800 < 1920 and fails.
            if (faceRect.rect.right * 2 < bitmap.getWidth()) {
                faceDetectMessage = "未对准摄像瞄准框";
            } else if (faceRect.rect.width() < ApplicationParameters.REGISTER_IMAGE_MIN_FACE_PIXEL
                    || faceRect.rect.height() < ApplicationParameters.REGISTER_IMAGE_MIN_FACE_PIXEL) {
                faceDetectMessage = "上传图像中的人脸太小";
            } else {
                faceDetected = true;
            }
        } else {
            LogUtil.d(TAG, "no face on image");
            faceDetectMessage = "上传图像中没有人脸";
        }
        // Encoded whether or not the face check passed, so onImageTaken gets the picture in every
        // case.
        image = ImageUtil.convertBitmapToJPEGByteArray(bitmap, ApplicationParameters.USER_REGISTRATION_UPLOAD_IMAGE_QUALITY);

        // Each callback runs on its own new thread, so onImageTaken and the later failure or
        // result callback have no guaranteed order.
        if (null != mUserImageRegisterationHandler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mUserImageRegisterationHandler.onImageTaken(image);
                }
            }).start();
        }

        if (!faceDetected) {
            final String message = faceDetectMessage;
            if (null != mUserImageRegisterationHandler) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mUserImageRegisterationHandler.onImageUploadFail(UserImageRegistrationHandlerIf.IMAGE_QUALITY_VALIDATE_FAIL, message);
                    }
                }).start();
            }
            // A failed face check stops here: there is no upload and no pause/resume cycle of the
            // photo module.
            return;
        }
        // The upload runs off the callback thread. Its outcome is reported to the handler from
        // this same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "send message");
                int rtn = -1;
                String message = "";
                try {
                    LogUtil
                            .e(TAG, "Class of mRegisterImageUploader: " + mRegisterImageUploader.getClass().getSimpleName());
                    // Success is inferred from the call returning without an exception. rtn stays
                    // -1 only if an exception outside the three caught types escapes.
                    mRegisterImageUploader.UploadUserImage(mUserInfo, mImageType, image);
                    rtn = 0;
                } catch (TimeoutException e) {
                    LogUtil.e(TAG, "Upload user image", e);
                    rtn = UserImageRegistrationHandlerIf.NETWORK_ERROR;
                    message = "网络超时";
                } catch (IOException e) {
                    LogUtil.e(TAG, "upload user image", e);
                    rtn = UserImageRegistrationHandlerIf.NETWORK_ERROR;
                    message = "网络异常";
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "uplaod user image", e);
                    rtn = UserImageRegistrationHandlerIf.IMAGE_QUALITY_VALIDATE_FAIL;
                    message = "照片质量不合格";
                }
                LogUtil.d(TAG, "rtn: " + rtn + " message: " + message);
                // Checked only after the upload, so a missing handler still uploads the image but
                // hears nothing back.
                if (null == mUserImageRegisterationHandler) {
                    return;
                }
                if (rtn == 0) {
                    mUserImageRegisterationHandler.onImageUploadSuccess();
                } else {
                    mUserImageRegisterationHandler.onImageUploadFail(rtn,
                            message);
                }
            }
        }).start();
        // Runs right after the upload thread starts, without waiting for it. It takes the photo
        // module through pause and resume so the screen is ready for another shot.
        mPhotoModule.onPause();
        mPhotoModule.onResume();
    }


    /**
     * The three result methods below map to the constants that follow. Progress has a constant but
     * no method here.
     */
    private void onUploadSuccess() {
        displayResultLayouts(DISPLAY_SUCCESS_LAYOUT);
    }

    public void onUploadFail() {
        displayResultLayouts(DISPLAY_FAIL_LAYOUT);
    }

    public void onUploadRefused() {
        displayResultLayouts(DISPLAY_REFUSED_LAYOUT);
    }

    private static final int DISPLAY_PROGRESS_LAYOUT = 0;
    private static final int DISPLAY_SUCCESS_LAYOUT = 1;
    private static final int DISPLAY_FAIL_LAYOUT = 2;
    private static final int DISPLAY_REFUSED_LAYOUT = 3;

    /**
     * Looks up the four result layouts on every call and shows only the one that matches number. A
     * value outside 0 to 3 hides them all.
     */
    private void displayResultLayouts(int number) {
        int id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_progressBarLayout");
        RelativeLayout progressBarLayout = (RelativeLayout) mRootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_hintUploadResultOk");
        RelativeLayout okLayout = (RelativeLayout) mRootView.findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_hintUploadResultFail");
        RelativeLayout failLayout = (RelativeLayout) mRootView
                .findViewById(id);
        id = ResourceGetter.getResourceIdByName(mPackageName, "id", "yitu_face_hintUploadResultRefused");
        RelativeLayout refusedLayout = (RelativeLayout) mRootView
                .findViewById(id);

        progressBarLayout.setVisibility(number == DISPLAY_PROGRESS_LAYOUT ? View.VISIBLE
                : View.GONE);
        okLayout.setVisibility(number == DISPLAY_SUCCESS_LAYOUT ? View.VISIBLE
                : View.GONE);
        failLayout.setVisibility(number == DISPLAY_FAIL_LAYOUT ? View.VISIBLE
                : View.GONE);
        refusedLayout.setVisibility(number == DISPLAY_REFUSED_LAYOUT ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "[START] onStop");
        super.onStop();
        LogUtil.i(TAG, "LivenessDetectionFragment.onStop()...");
        // An IllegalArgumentException while the photo module stops is logged and swallowed, so
        // onStop still completes.
        try {
            if (null != mPhotoModule) {
                mPhotoModule.onStop();
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "" + e);
        }
        LogUtil.d(TAG, "[START] onStop");
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "[START] onPause");
        super.onPause();
        LogUtil.i(TAG, "VerificationActivity.onPause()...");
        // Pausing releases the camera work that onResume restarts, keeping the two in step with
        // the fragment.
        if (null != mPhotoModule) {
            mPhotoModule.onPause();
        }
        LogUtil.d(TAG, "[END] onPause");
    }

    /**
     * Callback type for delivering a captured document bitmap. It is held in
     * mOnCaptureIDCardEventListener.
     */
    public interface OnCaptureIDCardEventListener {
        public void onCaptured(Bitmap idcardImage);
    }
}
