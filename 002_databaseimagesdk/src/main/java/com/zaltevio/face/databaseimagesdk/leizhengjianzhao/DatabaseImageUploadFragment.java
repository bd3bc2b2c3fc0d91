/*
 * Runs the semi-ID photo screen: a front-camera preview, a shutter button, a preview of the
 * captured picture and four upload-state panels. onCreate builds a DatabaseImageUploadManager from
 * the UserInfo in the arguments. onCreateView inflates the layout, wires the buttons and starts
 * the camera module with the manager as its shutter callback. The manager then calls back
 * onCaptured with the picture and, after its upload task, one of onUploadSuccess, onUploadFail or
 * onUploadRefused, which switch the visible panel. The host activity must implement
 * OnUploadResultListener; it receives the same results and the cancel request from the back
 * buttons.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.camerasdk.ui.CameraRootView;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.ui_utility.DisplayUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

public class DatabaseImageUploadFragment extends Fragment implements
        DatabaseImageUploadManager.OnCaptureIDCardEventListener, OnUploadResultListener {
    public static final String TAG = "DBImageUploadFragment2";

    /**
     * Inflated in onCreateView; initCamera and showUploadState look views up through it, so
     * neither may run before onCreateView.
     */
    private View rootView;
    private PhotoModule photoModule;
    private DatabaseImageUploadManager uploadManager;

    /**
     * The UserInfo travels as its string form under UserInfo.BUNDLE_KEY and onCreate rebuilds it
     * with UserInfo.fromString, so toString and fromString must round-trip.
     */
    public static DatabaseImageUploadFragment newInstance(UserInfo userInfo) {
        DatabaseImageUploadFragment fragment = new DatabaseImageUploadFragment();
        Bundle args = new Bundle();
        args.putString(UserInfo.BUNDLE_KEY, userInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by startCaptureSemiIDCard and read by reUploadListener to choose which capture to
     * restart; the same value is pushed into the manager.
     */
    private int databaseImageType;

    public DatabaseImageUploadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment built without newInstance has no arguments and fails here, before any
        // UserInfo parsing.
        if (getArguments() == null) {
            LogUtil.wtf(TAG, "You should at least set RequiredSDKParameters");
            throw new IllegalArgumentException("You should at least set RequiredSDKParameters");
        }

        UserInfo userInfo = UserInfo.fromString(getArguments().getString(UserInfo.BUNDLE_KEY));
        String userId = userInfo.getUserId();

        try {
            // The cast fails if the host activity does not implement OnUploadResultListener; the
            // catch rethrows it with a message naming the activity.
            OnUploadResultListener listener = (OnUploadResultListener) getActivity();
            // This fragment is passed twice: as the Fragment through which the manager reaches the
            // activity and checks isAdded, and as the listener that receives onCaptured.
            uploadManager = new DatabaseImageUploadManager(getFragment(), userId, listener, getFragment());
            uploadManager.setUserInfo(userInfo);
        } catch (ClassCastException e) {
            LogUtil.e(TAG, "failed to create new DatabaseImageUploadManager, Exception: " + e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnUploadResultListener");
        }
    }

    /**
     * Needs rootView and uploadManager to exist, so it can run only after onCreate and after the
     * layout is inflated.
     */
    private void initCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Find the front-facing camera.
        int numCameras = Camera.getNumberOfCameras();
        // Each front-facing camera overwrites the intent extra, so the last front camera in index
        // order wins; with none, the extra is left untouched.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                getActivity().getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
            }
        }

        int previewViewId = ResourceGetter.getResourceIdByName(getActivity().getPackageName(), "id",
                "yitu_face_cameraPreviewView");
        photoModule = new PhotoModule();
        photoModule.init(getActivity(), rootView.findViewById(previewViewId));
        photoModule.setPlaneMode(true, false);
        // The manager implements CameraManager.CameraPictureCallback, and its onPictureTaken
        // rotates the picture and starts the upload.
        photoModule.setShutterRawDataCallback(uploadManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();

        // Resource ids are resolved by name at run time, so the layout must define every name used
        // here.
        int viewId = ResourceGetter.getResourceIdByName(packageName, "layout",
                "yitu_database_image_leiizhengjianzhao");

        rootView = inflater.inflate(viewId, container, false);

        int previewViewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_cameraPreviewView");

        cameraPreview = (CameraRootView) rootView.findViewById(previewViewId);

        int takePictureButtonId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_takePictureButton");
        ImageButton takePictureButton = (ImageButton) rootView.findViewById(takePictureButtonId);
        takePictureButton.setOnClickListener(takePictureListener);

        int idcardPreviewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardPreviewImageView");
        idcardPreview = (ImageView) rootView.findViewById(idcardPreviewId);

        int captureLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_captureLayout");
        captureLayout = (RelativeLayout) rootView.findViewById(captureLayoutId);

        int idcardImagePreviewLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardImagePreviewLayout");
        idcardImagePreviewLayout = (RelativeLayout) rootView
                .findViewById(idcardImagePreviewLayoutId);

        int semiIdcardHintLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_captureSemiIDCardHintLayout");
        semiIdcardHintLayout = (RelativeLayout) rootView.findViewById(semiIdcardHintLayoutId);

        int progressBarId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_fileUploadProgressBar");
        // The manager drives this bar from its upload task.
        uploadManager.setUploadProgressView((ProgressBar) rootView.findViewById(progressBarId));
        // Runs after the preview view is found, because the camera module is bound to that same
        // view.
        initCamera();

        int reButton1Id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_reUploadButton1");
        Button reButton1 = (Button) rootView.findViewById(reButton1Id);
        int cancelButton1Id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPage1");
        Button cancelButton1 = (Button) rootView.findViewById(cancelButton1Id);
        // Both retry buttons and both back buttons share one listener each, so they behave the
        // same whichever panel shows them.
        reButton1.setOnClickListener(reUploadListener);
        cancelButton1.setOnClickListener(returnMainListener);

        int reButton2Id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_reUploadButton2");
        Button reButton2 = (Button) rootView.findViewById(reButton2Id);
        int cancelButton2Id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPage2");
        Button cancelButton2 = (Button) rootView.findViewById(cancelButton2Id);
        reButton2.setOnClickListener(reUploadListener);
        cancelButton2.setOnClickListener(returnMainListener);

        int returnOkButton3Id = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPageOK");
        Button returnOkButton3 = (Button) rootView.findViewById(returnOkButton3Id);
        returnOkButton3.setOnClickListener(returnMainListener);

        // The screen opens in capture mode with the waiting panel shown.
        showCaptureLayout();

        showUploadState(0);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // photoModule is created in onCreateView, so these lifecycle calls assume the view was
        // built first.
        photoModule.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume stops and then restarts the camera module.
        photoModule.onPause();
        photoModule.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        photoModule.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        photoModule.onStop();
    }

    private DatabaseImageUploadFragment getFragment() {
        return this;
    }

    /**
     * Public entry for a new semi-ID capture. It returns to the capture layout, records the image
     * type here and in the manager (which chooses rotation and cropping from it), then resizes the
     * preview. It uses views, so it must follow onCreateView.
     */
    public void startCaptureSemiIDCard() {
        showCaptureLayout();
        // 3: semi ID card image
        databaseImageType = DatabaseImageType.类证件照;
        uploadManager.setDatabaseImageType(databaseImageType);
        adjustPreviewSize();
    }

    /**
     * Restarts capture only when the last type was DatabaseImageType.类证件照; any other value makes
     * the button do nothing.
     */
    private View.OnClickListener reUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (databaseImageType) {
            case DatabaseImageType.类证件照:
                startCaptureSemiIDCard();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Cancel goes straight to the activity; this fragment's own onUploadCancel is not called.
     */
    private View.OnClickListener returnMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((OnUploadResultListener) getActivity()).onUploadCancel();
        }
    };

    /**
     * Returns when there is no manager, since captures could not be handled. Runtime exceptions
     * from the capture call are logged and swallowed so that a failed shot does not crash the
     * screen.
     */
    private View.OnClickListener takePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (uploadManager == null) {
                return;
            }

            try {
                photoModule.captureWithCallBack();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "Exception thrown by autoFocus(), " + e);
            }
        }
    };

    private ImageView idcardPreview;
    private RelativeLayout captureLayout;
    private RelativeLayout idcardImagePreviewLayout;
    private RelativeLayout semiIdcardHintLayout;
    private CameraRootView cameraPreview;

    /**
     * The manager calls this twice per shot: with the full rotated picture, then with the cropped
     * one from its background task. Posting to the view moves the view changes onto the UI thread.
     */
    @Override
    public void onCaptured(final Bitmap idcardBitmap) {
        idcardPreview.post(new Runnable() {
            @Override
            public void run() {
                showIdcardPreviewLayout();

                idcardPreview.setImageBitmap(idcardBitmap);
                ViewGroup.LayoutParams layoutParams = idcardPreview.getLayoutParams();
                // Keeps the bitmap's aspect ratio at the view's current width: a 1000 px wide view
                // showing an 800x600 bitmap gets a height of 1000 / 800 * 600 = 750.
                layoutParams.height = (int) ((double) idcardPreview.getWidth()
                        / idcardBitmap.getWidth() * idcardBitmap.getHeight());
                idcardPreview.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Sizes the preview to the full screen width at a 16:9 portrait ratio, then restarts the
     * camera module. For example, a 1080 px wide screen gives a height of 1080 / 9 * 16 = 1920.
     */
    private void adjustPreviewSize() {
        Point screenSize = DisplayUtil.getScreenMetrics(getActivity());
        ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();

        layoutParams.width = screenSize.x;
        layoutParams.height = (int) (screenSize.x / 9.0d * 16.0d);
        cameraPreview.setLayoutParams(layoutParams);
        photoModule.onPause();
        photoModule.onResume();
    }

    /**
     * Shows the capture panel and the semi-ID hint, hides the picture preview and resets the state
     * to waiting.
     */
    private void showCaptureLayout() {
        captureLayout.setVisibility(View.VISIBLE);
        idcardImagePreviewLayout.setVisibility(View.GONE);
        showUploadState(0);
        semiIdcardHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps to the picture preview after a capture and resets the state to waiting until the
     * manager reports a result.
     */
    private void showIdcardPreviewLayout() {
        captureLayout.setVisibility(View.GONE);
        idcardImagePreviewLayout.setVisibility(View.VISIBLE);
        showUploadState(0);
    }

    // 0: waiting, 1: ok, 2: failed, 3: refused
    private void showUploadState(int newState) {
        // The four panels are looked up on every call, so this needs both rootView and an attached
        // activity. A value outside 0 to 3 hides all four.
        String packageName = getActivity().getPackageName();

        int uploadWaitingLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_progressBarLayout");
        RelativeLayout uploadWaitingLayout = (RelativeLayout) rootView
                .findViewById(uploadWaitingLayoutId);

        int uploadOkLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultOk");
        RelativeLayout uploadOkLayout = (RelativeLayout) rootView.findViewById(uploadOkLayoutId);

        int uploadFailLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultFail");
        RelativeLayout uploadFailLayout = (RelativeLayout) rootView
                .findViewById(uploadFailLayoutId);

        int uploadRefusedLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultRefused");
        RelativeLayout uploadRefusedLayout = (RelativeLayout) rootView
                .findViewById(uploadRefusedLayoutId);

        // For states 0 to 3, exactly one of the four panels is visible after these lines.
        uploadWaitingLayout.setVisibility(newState == 0 ? View.VISIBLE : View.GONE);
        uploadOkLayout.setVisibility(newState == 1 ? View.VISIBLE : View.GONE);
        uploadFailLayout.setVisibility(newState == 2 ? View.VISIBLE : View.GONE);
        uploadRefusedLayout.setVisibility(newState == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the manager's task after the upload, and only while this fragment is added, which
     * keeps getActivity non-null inside showUploadState.
     */
    @Override
    public void onUploadSuccess() {
        showUploadState(1);
    }

    @Override
    public void onUploadFail() {
        showUploadState(2);
    }

    @Override
    public void onUploadRefused() {
        showUploadState(3);
    }

    /**
     * Left empty; cancellation is handled by the activity through returnMainListener.
     */
    @Override
    public void onUploadCancel() {
    }

}
