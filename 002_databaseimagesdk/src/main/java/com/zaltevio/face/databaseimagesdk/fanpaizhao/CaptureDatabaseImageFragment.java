/*
 * Shows a back-camera preview under a card outline, takes a picture when the button is pressed,
 * cuts the outlined area out of it, checks it for a usable face and hands a JPEG to the listener.
 * newInstance sets every field before the fragment is attached. onCreateView inflates the layout
 * and starts the camera, and the lifecycle callbacks are passed on to PhotoModule. The click
 * handler stores the outline and preview geometry in fields and only then starts the capture,
 * because onPictureTaken reads those fields through cutIdcardImage. Results are posted through
 * callbackHandler, so the listener runs on that handler's thread.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.util.List;

public class CaptureDatabaseImageFragment extends Fragment implements View.OnTouchListener, CameraManager.CameraPictureCallback {
    public static final String TAG = CaptureDatabaseImageFragment.class.getSimpleName();
    /**
     * Selects the hint text and outline drawable in onCreateView; any value other than
     * CAPTURE_MODE_IDCARD_BACK gets the front-side setup.
     */
    private int mode = 0;
    public static final int CAPTURE_MODE_IDCARD_FRONT = 0;
    public static final int CAPTURE_MODE_IDCARD_BACK = 1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        photoModule.autoFocus();
        // Returning false leaves the touch event unconsumed, so other handlers still receive it
        // after focusing starts.
        return false;
    }


    /**
     * Convenience overload that posts listener callbacks to the activity's main looper.
     */
    public static CaptureDatabaseImageFragment newInstance(Activity activity, AccessInfo accessInfo, OnDatabaseImageCapturedEventListener listener, int mode) {
        return newInstance(activity, accessInfo, listener, mode, new Handler(activity.getMainLooper()));
    }

    /**
     * Sets fields directly instead of using an arguments bundle, so an instance only works when
     * built here: photoModule, listener and callbackHandler are never set anywhere else.
     */
    public static CaptureDatabaseImageFragment newInstance(Activity activity, AccessInfo accessInfo, OnDatabaseImageCapturedEventListener listener, int mode, Handler callbackHandler) {
        CaptureDatabaseImageFragment result = new CaptureDatabaseImageFragment();
        result.callbackHandler = callbackHandler;
        result.photoModule = new PhotoModule();
        result.activity = activity;
        result.packageName = activity.getPackageName();
        result.listener = listener;
        result.accessInfo = accessInfo;
        result.mode = mode;
        // Kept across a configuration change: the listener and handler can't be rebuilt.
        result.setRetainInstance(true);
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must run after rootView is inflated, since it looks up the preview view inside it.
     */
    private void initCamera() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // The loop doesn't break, so with several back-facing cameras the last one's index is the
        // one left in the intent.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // These extras go into the activity's intent before photoModule.init is called, so
                // they are already present when it starts.
                activity.getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
                activity.getIntent().putExtra("max-picture-size", 1920);
                activity.getIntent().putExtra("target-preview-ratio", 1.77f);
            }
        }

        int previewRootId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_cameraPreviewView");
        previewView = rootView.findViewById(previewRootId);
        photoModule.init(activity, previewView);
        photoModule.setPlaneMode(true, false);
        photoModule.onStart();
        // Registers this fragment as the receiver of the picture data, which arrives in
        // onPictureTaken.
        photoModule.setShutterRawDataCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        photoModule.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        int rootViewResId = ResourceGetter.getResourceIdByName(packageName, "layout", "yitu_database_image_fanpai");
        rootView = inflater.inflate(rootViewResId, container, false);
        int pictureButtonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_takePictureButton");
        takePictureButton = (ImageButton) rootView.findViewById(pictureButtonId);
        takePictureButton.setOnClickListener(captureClickListener);
        int skeletonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_idcardSkeletonImageView");
        skeletonImageView = (ImageView) rootView.findViewById(skeletonId);
        initCamera();
        if (mode == CAPTURE_MODE_IDCARD_BACK) {
            int hintBackId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_hintTextView");
            TextView textView = (TextView) rootView.findViewById(hintBackId);
            // Passes a string resource id, so the hint is loaded from the app's resources and is
            // not the id printed as a number.
            textView.setText(ResourceGetter.getResourceIdByName(packageName, "string", "yitu_face_database_image_hint_back"));
            int idcardShadeResId = ResourceGetter.getResourceIdByName(packageName, "drawable", "yitu_face_idcard_shade_skeleton_minimum1");
            skeletonImageView.setImageResource(idcardShadeResId);
        } else {
            int hintFrontId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_hintTextView");
            TextView textView = (TextView) rootView.findViewById(hintFrontId);
            textView.setText(ResourceGetter.getResourceIdByName(packageName, "string", "yitu_face_database_image_hint_front"));
            int idcardShadeResId = ResourceGetter.getResourceIdByName(packageName, "drawable", "yitu_face_idcard_shade_skeleton_minimum2");
            skeletonImageView.setImageResource(idcardShadeResId);
        }
        return rootView;
    }

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // View bounds are in the parent's coordinates, the same space as previewView's bounds
            // used below.
            skeletonBottom = skeletonImageView.getBottom();
            skeletonLeft = skeletonImageView.getLeft();
            skeletonRight = skeletonImageView.getRight();
            skeletonTop = skeletonImageView.getTop();

            Point previewSize = photoModule.getPreviewSize();
            previewWidth = previewSize.x;
            previewHeight = previewSize.y;

            // Centers a rectangle the size of the camera preview on previewView. For example,
            // previewView spanning 0..1080 by 0..1920 with a 1080x1920 preview gives center (540,
            // 960), cropLeft 0, cropRight 1080 and cropTop 0.
            int previewCenterX = (previewView.getLeft() + previewView.getRight()) / 2;
            int previewCenterY = (previewView.getTop() + previewView.getBottom()) / 2;
            cropLeft = previewCenterX - previewWidth / 2;
            cropRight = previewCenterX + previewWidth / 2;
            cropTop = previewCenterY - previewHeight / 2;
            cropBottom = previewCenterX + previewHeight / 2;
            // Capture starts only after the geometry above is stored, because onPictureTaken
            // depends on it.
            photoModule.captureWithCallBack(false);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance gets attached to each new activity, so the stored reference is
        // replaced here.
        this.activity = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the camera when the fragment leaves its activity; a later reattach would need
        // initCamera again, which onCreateView does.
        photoModule.onDestory();
    }

    private Activity activity;
    private PhotoModule photoModule;
    private View rootView;
    private ImageView skeletonImageView;
    private View previewView;
    /**
     * Outline bounds captured at click time, in parent coordinates.
     */
    private int skeletonLeft, skeletonRight, skeletonTop, skeletonBottom;
    /**
     * Screen rectangle of the camera preview centered on previewView, also captured at click time.
     */
    private int cropLeft, cropRight, cropTop, cropBottom;
    private int previewWidth, previewHeight;
    private ImageButton takePictureButton;
    private OnDatabaseImageCapturedEventListener listener;
    private AccessInfo accessInfo;
    private Handler callbackHandler;


    /**
     * Maps the outline from screen space onto the picture with the axes swapped: bitmap x follows
     * screen y, scaled by bitmapWidth / previewHeight, and bitmap y follows the distance from the
     * preview's right edge, scaled by bitmapHeight / previewWidth. Example: a 1920x1080 bitmap, a
     * 1080x1920 preview with cropTop 0 and cropRight 1080, and an outline of top 400, bottom 1400,
     * left 100, right 900 gives start (400, 180) and size 1000x800. It depends on the click
     * handler having set the fields. Bitmap.createBitmap throws IllegalArgumentException if the
     * region falls outside the bitmap.
     */
    public Bitmap cutIdcardImage(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int widthCropBound = skeletonTop - cropTop;
        int cutLeftPart = (int) (bitmapWidth * ((double) widthCropBound / previewHeight));
        int heightCropBound = cropRight - skeletonRight;
        int cutRightPart = (int) (bitmapHeight * ((double) heightCropBound / previewWidth));
        int resultWidth = (int) ((double) bitmapWidth * (skeletonBottom - skeletonTop) / previewHeight);
        int resultHeight = (int) ((double) bitmapHeight * (skeletonRight - skeletonLeft) / previewWidth);
        int startXPoint = cutLeftPart;
        int startYPoint = cutRightPart;
        return Bitmap.createBitmap(bitmap, startXPoint, startYPoint, resultWidth, resultHeight);
    }

    private String packageName;

    @Override
    public void onPictureTaken(byte[] data, CameraManager.CameraProxy camera) {
        String message = "";

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory of the decoded
        // full-size picture.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final Bitmap capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap idcardPortrait = cutIdcardImage(capturedBitmap);
        // Wide crops are scaled down to ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH keeping
        // the aspect ratio, and any odd target size is reduced by one.
        if (idcardPortrait.getWidth() > 1925) {
            float scale = (float) ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH / idcardPortrait.getWidth();
            int destWidth = ApplicationParameters.ID_CARD_UPLOAD_IMAGE_WIDTH;
            int destHeight = (int) (scale * idcardPortrait.getHeight());
            if (1 == (destHeight & 1)) {
                destHeight--;
            }
            if (1 == (destWidth & 1)) {
                destWidth--;
            }
            idcardPortrait = Bitmap.createScaledBitmap(idcardPortrait, destWidth, destHeight, true);
        }

        // Every crop, scaled or not, is cut to even width and height. For example, 1001x799
        // becomes 1000x798, while an already even size skips the extra copy.
        int resultWidth = idcardPortrait.getWidth();
        int resultHeight = idcardPortrait.getHeight();
        if ((resultHeight & 1) == 1) {
            resultHeight--;
        }
        if ((resultWidth & 1) == 1) {
            resultWidth--;
        }
        if (resultHeight != idcardPortrait.getHeight() || resultWidth != idcardPortrait.getWidth()) {
            idcardPortrait = ImageUtil.getSubBitmap(idcardPortrait, resultWidth, resultHeight);
        }

        // Only the first detected face is judged, and an empty list means failure.
        List<DetectedRect> faces = FaceDetectionUtil.DetectAndroid(idcardPortrait);
        boolean faceDetected = false;
        if (faces.isEmpty()) {
            LogUtil.w(TAG, "no face on image");
            message = "上传图像中没有人脸";
        } else {
            message = "检测成功";
            DetectedRect face = faces.get(0);
            // Rejects a face lying entirely in the left half. For example, with width 1000 and
            // rect.right 450, 900 < 1000 means misaligned.
            if (face.rect.right * 2 < idcardPortrait.getWidth()) {
                message = "未对准摄像瞄准框";
            } else if (face.rect.width() < ApplicationParameters.REGISTER_IMAGE_MIN_FACE_PIXEL
                    || face.rect.height() < ApplicationParameters.REGISTER_IMAGE_MIN_FACE_PIXEL) {
                message = "上传图像中的人脸太小";
                LogUtil.e(TAG, "should bigger than 140");
                LogUtil.e(TAG, "Current size: " + face.rect.width() + " * " + face.rect.height());
            } else {
                faceDetected = true;
            }
        }
        // The JPEG is built whether or not the checks passed, so the listener always receives
        // image bytes.
        final byte[] jpegData = ImageUtil.convertBitmapToJPEGByteArray(idcardPortrait, ApplicationParameters.USER_REGISTRATION_UPLOAD_IMAGE_QUALITY);
        final boolean finalFaceDetected = faceDetected;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The face is passed only when every check passed; otherwise it is null, which
                // tells the listener detection failed.
                listener.OnDatabaseImageCaptured(jpegData, (finalFaceDetected ? faces.get(0) : null
                ));

            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // The null check keeps onStop from failing on an instance not made by newInstance.
        if (photoModule != null) {
            photoModule.onStop();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (photoModule != null) {
            photoModule.onPause();
        }
    }
}
