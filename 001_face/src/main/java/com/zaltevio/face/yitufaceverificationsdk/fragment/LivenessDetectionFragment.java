/*
 * Runs a camera-based face liveness check inside an Android fragment, optionally with server-side
 * pair verification. The newInstance factory checks its inputs, starts the pair-verifier client
 * and works out camera and pair-verification settings, writing the camera ones as extras on the
 * host activity's intent. Lifecycle callbacks drive a PhotoModule preview. Each resume builds a
 * VerificationManager on a worker thread and installs it as the preview-frame callback on a
 * dedicated handler thread. The manager reports back through the StatusHandlerIf and
 * DisplayDebugInfoIf methods here, which animate instruction views, play audio prompts, show wait
 * dialogs and collect pair-verification images, until a finish callback maps the result to the
 * caller's handler and uploads the session status. The native verifier factory passed to the
 * manager is created only in prepareResource.
 */
package com.zaltevio.face.yitufaceverificationsdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.face.nativecode.facial_action.FacialActionVerifierNativeFactoryWrapper2;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.configs.FacialActionType;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.utilities.utils.ZipUtil;
import com.zaltevio.face.yitufaceverificationsdk.activities.DisplayDebugInfoIf;
import com.zaltevio.face.yitufaceverificationsdk.activities.StatusHandlerIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.ActionSetGenerator;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.ResultWriter4Test;
import com.zaltevio.face.yitufaceverificationsdk.backend.UserStatusUploader;
import com.zaltevio.face.yitufaceverificationsdk.controller.VerificationManager;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter;
import com.zaltevio.face.yitufaceverificationsdk.datatype.PairVerificationConfig;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;
import com.zaltevio.face.yitufaceverificationsdk.views.InstructionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements both callback interfaces so one VerificationManager can drive the UI and report
 * results through the same object. Inputs are held in fields set by newInstance rather than in an
 * arguments Bundle. An instance made with the public no-argument constructor therefore has a null
 * mPackageName, mPhotoModule and pair-image list.
 */
public class LivenessDetectionFragment extends Fragment implements DisplayDebugInfoIf, StatusHandlerIf {
    public static final String TAG = LivenessDetectionFragment.class.getSimpleName();

    private View mRootView;

    /**
     * Posts to the main looper; created in onCreateView and cleared in onStop, after which
     * updateUI and similar calls find it null.
     */
    private Handler mUIHandler;
    /**
     * Frames from the camera preview are delivered to the VerificationManager on this handler; it
     * and its thread are created in onAttach and torn down in onStop.
     */
    private Handler mPreviewHandler;
    private HandlerThread mPreviewHandlerThread;
    private LivenessDetectionParameter mLivenessDetectionParam;
    private PairVerificationConfig mPairVerificationConfig;

    private AccessInfo mAccessInfo;
    private UserInfo mUserInfo;
    private Activity mActivity;

    private TextView mDebugTextView;
    /**
     * Number of pair verifications derived from the pair-verification mode in newInstance; stays 0
     * for mode 0 or an unknown mode.
     */
    private int mPairVerificationCnt = 0;
    private boolean mUseBackCamera = false;

    private static final int PROGRESS_RECT_NUM = 4;

    private String mPackageName; //包名

    /**
     * Collects images reported through onPairVerificationImg. They are handed to the result
     * handler when verification finishes, and the field is then set to null.
     */
    private List<DetectionFrame> mPairVerifyImgList;


    private LivenessVerificationHandlerIf mLivenessDetectionHandlerIf;
    private FacialActionVerifierNativeFactory2If mFacialActionVerifierNativeFactory;
    private FacePairVerifierClientIf mFacePairVerifierClient;
    private String mDeviceId;

    private VerificationManager mVerificationManager;
    private PhotoModule mPhotoModule;

    /**
     * When false, the setup thread builds the manager but does not start it; the caller must
     * invoke start() afterwards.
     */
    private boolean mStartImmediately = true;
    /**
     * Set to true by the first setVerificationManager call and never set back to false in this
     * class. Every later resume therefore ends the session as interrupted instead of building a
     * new manager.
     */
    private Boolean mVerificationManagerSetup = false;
    /**
     * Signature received with the latest batch of pair-verification images, passed along with them
     * to the result handler.
     */
    private String mVerificationImageSignature;

    private RelativeLayout mFaceSkeletonImageLayout;

    /**
     * Indeterminate wait dialog shown by popWaitToast; dismissed by withDrawToast, by the next
     * popWaitToast, or in onPause.
     */
    private ProgressDialog mAlertDialog;
    /**
     * Created once in newInstance and reused for every prompt: playAudio resets it before each
     * clip, onPause resets it, and onDestroy releases it.
     */
    private MediaPlayer mAudioPlayer;

    private ViewFlipper mInstructionViewSet;

    /**
     * Holds the two children of mInstructionViewSet in a fixed order: index 0 is the intro view
     * and index 1 the placeholder view. nextAction relies on these indices.
     */
    private ArrayList<InstructionView> mInstructionViewArr;

    /**
     * The slide pair animates the switch to the placeholder view and the flash pair animates the
     * return to the intro view; nextAction swaps between them.
     */
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation flashBackAnim;
    private Animation flashOutAnim;


    /**
     * Create a new instance of LivenessDetectionFragment
     */
    public static LivenessDetectionFragment newInstance(Activity activity,
                                                                  UserInfo userInfo,
                                                                  LivenessDetectionParameter livenessDetectionParameter,
                                                                  LivenessVerificationHandlerIf livenessDetectionHandlerIf,
                                                                  FacePairVerifierClientIf facePairVerifierClient,
                                                                  boolean startImmediately)
            throws IllegalArgumentException {
        // Only these three arguments are checked. facePairVerifierClient must also be non-null,
        // because initClient is called on it a few lines below.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (userInfo == null) {
            throw new IllegalArgumentException("userInfo is null");
        }
        if (livenessDetectionParameter == null) {
            throw new IllegalArgumentException("livenessDetectionParameter is null");
        }
        LivenessDetectionFragment fragment = new LivenessDetectionFragment();
        // The access info is used both to initialise the verifier client and later by
        // UserStatusUploader.
        fragment.mAccessInfo = userInfo.getAccessInfo();
        fragment.mActivity = activity;
        fragment.mUserInfo = userInfo;

        fragment.mLivenessDetectionHandlerIf = livenessDetectionHandlerIf;
        fragment.mLivenessDetectionParam = livenessDetectionParameter;
        fragment.mPhotoModule = new PhotoModule();
        fragment.mPackageName = activity.getPackageName();
        // The ANDROID_ID value is sent with session results by UserStatusUploader in
        // onFacialVerificationFinish.
        fragment.mDeviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        fragment.mStartImmediately = startImmediately;

        fragment.mAudioPlayer = new MediaPlayer();

        fragment.mFacePairVerifierClient = facePairVerifierClient;

        // The client gets its start, verify and end session URLs here, before
        // startPairVerificationSession can open a session.
        fragment.mFacePairVerifierClient.initClient(ServiceURLs.getStartPairVerifySessionURL(),
                ServiceURLs.getPairVerifySesionURL(),
                ServiceURLs.getEndPairVerifySessionURL(), fragment.mAccessInfo);

        //Set camera id for photo modules
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Front camera by default, back camera when the parameter asks for it.
        int numOfCameras = Camera.getNumberOfCameras();
        int cameraTypeId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        fragment.mUseBackCamera = livenessDetectionParameter.useBackCamera();
        if (fragment.mUseBackCamera) {
            cameraTypeId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // Camera settings reach the preview as extras on the activity's intent rather than as
        // arguments; PhotoModule.init later receives the same activity. The loop does not break,
        // so if several cameras share the wanted facing, the last index wins. If none matches, no
        // camera id or preview-size extras are written.
        for (int i = 0; i < numOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraTypeId) {
                activity.getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
                activity.getIntent().putExtra("max-preview-width", livenessDetectionParameter.getMaxPreviewWidth());
                activity.getIntent().putExtra("target-preview-ratio", livenessDetectionParameter.getAspectRatio());
            }
        }
        // The flip extras are written whether or not a matching camera was found.
        activity.getIntent().putExtra("preview-horizontal-flip", livenessDetectionParameter.isPreviewHorizontalFlip());
        activity.getIntent().putExtra("preview-vertical-flip", livenessDetectionParameter.isPreviewVerticalFlip());

        // The mode selects count and type. For example, mode 3 gives 3 verifications of type
        // TRIPLE_IMG_CROSS_VERIFY, mode 2 gives 1 of type SINGLE_IMG_CROSS_VERIFY, and mode 0
        // keeps 0 and the single type.
        fragment.mPairVerificationCnt = 0;
        int pairVerificationType = PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY;
        switch (fragment.mLivenessDetectionParam.getPairVerificationMode()) {
            case 0:
                //do nothing
                break;
            case 1:
                fragment.mPairVerificationCnt = 3;
                pairVerificationType = PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY;
                break;
            case 2:
                fragment.mPairVerificationCnt = 1;
                pairVerificationType = PairVerificationConfig.SINGLE_IMG_CROSS_VERIFY;
                break;
            case 3:
                fragment.mPairVerificationCnt = 3;
                pairVerificationType = PairVerificationConfig.TRIPLE_IMG_CROSS_VERIFY;
                break;
            case 4:
                fragment.mPairVerificationCnt = 1;
                pairVerificationType = PairVerificationConfig.TRIPLE_IMG_CROSS_VERIFY;
                break;
            // An unknown mode is only logged, so it behaves like mode 0: count 0 with the
            // single-image type.
            default:
                LogUtil.e(TAG, "invalid pair verification mode: " + fragment.mLivenessDetectionParam.getPairVerificationMode());
        }

        // The third constructor argument is always null here.
        fragment.mPairVerificationConfig = new PairVerificationConfig(fragment.mPairVerificationCnt,
                pairVerificationType, null);

        // Each new fragment starts a new action-set fetch and a new test-result session. The
        // action-set config file is looked up only in the app's private files folder.
        ActionSetGenerator.setConfigDir(activity.getFilesDir());
        ActionSetGenerator.NewSessionFetch();
        ResultWriter4Test.NewSession();

        // The list exists only for fragments built here; onPairVerificationImg appends to it.
        fragment.mPairVerifyImgList = new ArrayList<>();
        return fragment;
    }

    public LivenessDetectionFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, ids, strings and animations are all looked up by name in the host package
        // through ResourceGetter, so those resource names must exist in the app that embeds this
        // fragment.
        mRootView = inflater.inflate(ResourceGetter.getResourceIdByName(mPackageName, "layout", "yitu_face_activity_verification"),
                container, false);

        mUIHandler = new Handler(mRootView.getContext().getMainLooper());
        // The camera module is bound to the preview view and started here, but its preview is
        // resumed only in onResume.
        mPhotoModule.init(mActivity, mRootView.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "cameraPreviewView")));
        mPhotoModule.setPlaneMode(false, false);
        mPhotoModule.onStart();

        mFaceSkeletonImageLayout = (RelativeLayout) mRootView.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "faceSkeletonImageLayout"));
        mInstructionViewSet = (ViewFlipper) mRootView.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "instructionView"));

        mInstructionViewArr = new ArrayList<>();

        // The order of these two adds fixes the indices that nextAction uses: intro first,
        // placeholder second.
        mInstructionViewArr.add(new InstructionView(
                mActivity, mUIHandler,
                mInstructionViewSet.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "instroInstruct"))));
        mInstructionViewArr.add(new InstructionView(
                mActivity, mUIHandler,
                mInstructionViewSet.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "dummyInstruct"))
        ));

        InstructionView introInstructionViewInstance = mInstructionViewArr.get(0);

        // The intro view starts with the focus-and-start hint; ready() comes before firstStart()
        // on the same view.
        introInstructionViewInstance.setInstructionText(
                getString(ResourceGetter.getResourceIdByName(mPackageName, "string","yitu_face_hint_focus_and_start")));
        introInstructionViewInstance.ready();
        introInstructionViewInstance.firstStart();

        // The four animations are loaded once and swapped onto the flipper on each nextAction.
        slideInAnim = AnimationUtils.loadAnimation(mActivity, ResourceGetter.getResourceIdByName(mPackageName, "anim", "yitu_face_slide_in"));
        slideOutAnim = AnimationUtils.loadAnimation(mActivity, ResourceGetter.getResourceIdByName(mPackageName, "anim", "yitu_face_slide_out"));
        flashBackAnim = AnimationUtils.loadAnimation(mActivity, ResourceGetter.getResourceIdByName(mPackageName, "anim", "yitu_face_flash_back"));
        flashOutAnim = AnimationUtils.loadAnimation(mActivity, ResourceGetter.getResourceIdByName(mPackageName, "anim", "yitu_face_flash_out"));


        // This view is shared with the manager through setDebugTimeUsedText and updated here
        // through setDebugSpeedText.
        mDebugTextView = (TextView) mRootView.findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "frameRateText"));
        return mRootView;
    }

    /**
     * Runs on every onResume. Only the first call builds a manager. Any later call, for example
     * after onStop has stopped and dropped the manager, reports PAIR_VERIFY_INTERRUPTED with a
     * null client, so the caller's handler receives INTERRUPTED and the session id "invalid".
     */
    private void setVerificationManager() {
        //Set up the verification manager on a background thread; a second setup counts as an interruption
        synchronized (mVerificationManagerSetup) {
            if(mVerificationManagerSetup) {
                LogUtil.w(TAG, "活体检测过程被中断，请用户重新进行验证");
                onFacialVerificationFinish(PAIR_VERIFY_INTERRUPTED, 0, "活体检测过程被中断", null, null, null);
                return;
            }
            else{
                mVerificationManagerSetup = true;
            }
        }

        Thread setupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The manager is built on a worker thread, off the UI thread. A liveness mode
                    // of any nonzero value passes true for the sixth argument.
                    mVerificationManager = new VerificationManager
                            (LivenessDetectionFragment.this,
                                    mFacialActionVerifierNativeFactory,
                                    mFacePairVerifierClient,
                                    mUseBackCamera,
                                    mPairVerificationCnt,
                                    mLivenessDetectionParam.getLivenessDetectionMode() != 0,
                                    mLivenessDetectionParam.getMinPass(),
                                    mLivenessDetectionParam.getMaxFail());

                    // The user info, the debug view and this fragment as status handler are set
                    // before onStart, so callbacks from the manager find them in place.
                    mVerificationManager.setPairVerification(mUserInfo);
                    mVerificationManager.setDebugTimeUsedText(mDebugTextView);
                    mVerificationManager.setStatusHandler(LivenessDetectionFragment.this);
                    LogUtil.e(TAG, "mVerificationManager" + mVerificationManager);
                    // When not started here, start() must be called only after this thread has
                    // assigned mVerificationManager, because start() dereferences it directly.
                    if (mStartImmediately) {
                        mVerificationManager.onStart();
                    } else {
                        LogUtil.w(TAG, "[注意] 比对尚未开始，需要在Fragment的onResume被调用后，再调用SDK的start()方法启动比对");
                    }

                    // The frame callback is installed on the UI thread, and only after the manager
                    // exists. Frames are then delivered to the manager on mPreviewHandler's
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mPhotoModule.setPreviewDataCallback(mVerificationManager, mPreviewHandler);
                            } catch (NullPointerException e) {
                                LogUtil.e(TAG, "Photo module set callback", e);
                            }
                        }
                    });
                } catch (NullPointerException e) {
                }
            }
        });
        setupThread.setName("LivenessDetectionFragmentInit");
        setupThread.start();
    }

    /**
     * Precondition: the setup thread from onResume has finished assigning the manager; otherwise
     * this call throws NullPointerException.
     */
    public void start() {
        mVerificationManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera preview resumes before manager setup begins. Both steps are skipped for an
        // instance that has no PhotoModule, which is any instance not made by newInstance.
        if (mPhotoModule != null) {
            mPhotoModule.onResume();
            setVerificationManager();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the camera, closes any wait dialog and resets the audio player. The
        // manager itself is stopped only in onStop.
        if (mPhotoModule != null) {
            mPhotoModule.onPause();
        }

        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        } catch (NullPointerException e) {/*do nothing.*/}

        try {
            mAudioPlayer.reset();
        } catch (NullPointerException e) {/*do nothing.*/}
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview looper is quit first, so messages posted to mPreviewHandler afterwards are
        // dropped. onAttach creates a new thread only when the fragment is attached again.
        if (mPreviewHandlerThread != null) {
            mPreviewHandlerThread.getLooper().quit();
            mPreviewHandlerThread = null;
            mPreviewHandler = null;
        }
        try {
            if (mPhotoModule != null) {
                mPhotoModule.onStop();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "停止摄像头模块出错(如果是用户切回应用后再出错，可以忽略)", e);
        }

        try {
            // Removing all callbacks drops pending delayed runnables, such as the 500 ms updateUI
            // post and the 700 ms nextAction post, so they do not run after stop.
            if (mUIHandler != null) {
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler = null;
            }
            // Once the manager is stopped and dropped it is not rebuilt, because
            // mVerificationManagerSetup stays true.
            if (mVerificationManager != null) {
                mVerificationManager.onStop();
                mVerificationManager = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "停止处理线程失败", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio player lives as long as the fragment and is released with it.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The preview thread starts at attach time, before onCreateView and onResume, so
        // mPreviewHandler exists when the setup thread installs the frame callback.
        mPreviewHandlerThread = new HandlerThread("CameraPreviewHandler");
        mPreviewHandlerThread.start();
        mPreviewHandler = new Handler(mPreviewHandlerThread.getLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    static {
        // The native library is loaded when the class is first initialised, before any instance or
        // native factory is created.
        System.loadLibrary("facial_action");
    }

    /**
     * Makes the model available on disk and creates the native verifier factory. If the storage
     * path is not a writable directory, storage moves to external storage and the same prefix is
     * swapped in MODEL_PATH. For example, STORAGE_PATH "/a" with MODEL_PATH "/a/model" becomes
     * "<external>/model". The raw model zip is then copied and extracted.
     */
    public void prepareResource() {
        try {
            File storageDir = new File(ApplicationParameters.STORAGE_PATH);
            if(!storageDir.isDirectory() || !storageDir.canWrite()){
                ApplicationParameters.STORAGE_PATH = String.valueOf(
                        Environment.getExternalStorageDirectory());
                ApplicationParameters.MODEL_PATH = ApplicationParameters.MODEL_PATH.replace(
                        String.valueOf(storageDir),
                        ApplicationParameters.STORAGE_PATH);
            }
            String modelZipPath = ApplicationParameters.STORAGE_PATH + "/yitu_face_model2.zip";
            String modelDirPath = ApplicationParameters.MODEL_PATH;
            String packageName = mActivity.getPackageName();

            // The zip is written with append false, so each call overwrites the previous copy
            // before extraction.
            FileUtil.copy(mActivity.getResources().openRawResource(ResourceGetter.getResourceIdByName(packageName, "raw", "yitu_face_model2")),
                    new FileOutputStream(new File(modelZipPath), false));
            ZipUtil.extractFolder(modelZipPath, modelDirPath);
        } catch (IOException e) {
            // A failed copy or extract is logged and thrown, before the native factory is created.
            LogUtil.e(TAG, "", e);
            throw new RuntimeException("Fail to prepare facial action model", e);
        }
        // The factory is created only after the copy and extraction succeeded, and
        // createFacialActionVerifier is called on it at once.
        mFacialActionVerifierNativeFactory = new FacialActionVerifierNativeFactoryWrapper2();
        mFacialActionVerifierNativeFactory.createFacialActionVerifier();
    }

    /**
     * Opens a remote session with the user's id, citizen id, name and the pair-verification
     * config. A null or empty session id afterwards is reported to the caller as an IOException.
     */
    public void startPairVerificationSession() throws IOException, JSONException {
        mFacePairVerifierClient.startSession(mUserInfo.getUserId(), mUserInfo.getCitizenId(), mUserInfo.getUserName(), mPairVerificationConfig);
        if(mFacePairVerifierClient.getSessionId() != null && !mFacePairVerifierClient.getSessionId().isEmpty()) {
            //do nothing.
        }
        else {
            throw new IOException("无法启动比对会话, 请检查手机是否可以连接到网络");
        }
    }

    /**
     * Each non-null text is applied 500 ms later on the main thread; a null argument leaves that
     * text unchanged, and uiStatus is not used.
     */
    @Override
    public void updateUI(final int uiStatus, final String hint,
            final String nextFacialActionInstruction) {
        /**
         * 处理用户状态变化的回调函数
         */
        try {
            // Once onStop has cleared mUIHandler, this call falls into the outer catch and nothing
            // is posted.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (hint != null) {
                            setHintText(hint);
                        }
                        if (nextFacialActionInstruction != null) {
                            setStepHintText(nextFacialActionInstruction);
                        }
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "updateUI", e);
                    } catch (IllegalStateException e) {
                        LogUtil.e(TAG, "updateUI", e);
                    }

                }
            }, 500);
        } catch (NullPointerException e) {
            // ignore it
        }
    }

    @Override
    public void updateTimeOut(long timeLeft) {
        /**
         * 更新倒计时显示
         */
        // do nothing
    }

    @Override
    public void updateProgress(final int value, final UI_PROGRESS status) {
        /**
         * 更新进度条显示
         */
        // do nothing
    }

    private void setHintText(String hint) {
        // do nothing
    }

    private void setStepHintText(String subHint) {
        //do nothing
    }

    /**
     * Delivers the result on a new thread, so the caller's handler does not run on the reporting
     * thread, and separately uploads the session status. Both PAIR_VERIFY_TIME_OUT and
     * PAIR_VERIFY_NETWORK_ERROR map to NETWORK_ERR. An unknown code is only logged, but the images
     * are still delivered. Once that thread clears the handler field, any later finish call
     * returns at the first check.
     */
    @Override
    public void onFacialVerificationFinish(final int verificationResult, final float pairVerificationScore,
                                           final String scoreExplanation, final List<ActionResult> actionResults,
                                           final UserInfo userInfo, final FacePairVerifierClientIf facePairVerifierClient) {
        // With no handler set there is neither a callback nor a status upload.
        if (mLivenessDetectionHandlerIf == null) {
            LogUtil.e(TAG, "未设置结果响应回调，返回");
            return;
        }

        // The interruption path in setVerificationManager passes a null client, which yields the
        // session id "invalid".
        final String sessionId;
        if (facePairVerifierClient != null) {
            sessionId = facePairVerifierClient.getSessionId();
        } else {
            sessionId = "invalid";
        }
        // Taken before the thread below clears the field.
        final List<DetectionFrame> pairVerifyImgList = mPairVerifyImgList;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // map the verification result to the handler's fail reason code
                    if (verificationResult == VERIFICATION_RESULT_PASS) {
                        mLivenessDetectionHandlerIf.onVerificationSuccess(pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == VERIFICATION_RESULT_NOT_ALIVE) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.NOT_ALIVE, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == VERIFICATION_RESULT_NOT_SAME_USER_REGISTERED) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.PAIR_VERIFICATION_FAILED, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == VERIFICATION_RESULT_TIMEOUT) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.TIME_OUT, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == PAIR_VERIFY_TIME_OUT || verificationResult == PAIR_VERIFY_NETWORK_ERROR) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.NETWORK_ERR, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == PAIR_VERIFY_SDK_ERROR) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.SDK_ERR, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == PAIR_VERIFY_SERVER_ERROR) {
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.SERVER_ERROR, pairVerificationScore, scoreExplanation);
                    } else if (verificationResult == PAIR_VERIFY_INTERRUPTED){
                        mLivenessDetectionHandlerIf.onVerificationFail(LivenessVerificationHandlerIf.INTERRUPTED, pairVerificationScore, scoreExplanation);
                    } else {
                        LogUtil.e(TAG, "错误的比对结果: " + verificationResult);
                    }

                    // The images and signature are delivered after the success or failure
                    // callback, whatever the result code was.
                    mLivenessDetectionHandlerIf.onPairVerificationImg(mPairVerifyImgList, sessionId, mVerificationImageSignature);
                    mPairVerifyImgList = null;
                    mLivenessDetectionHandlerIf = null;
                } catch (Exception e) {
                    LogUtil.e(TAG, "无法调用结果处理回调函数: ", e);
                }
            }
        });
        thread.start();

        // The upload runs only when a client exists. It uses the list captured above and reads the
        // session id from the client again.
        if (facePairVerifierClient != null) {
            UserStatusUploader userStatusUploader = new UserStatusUploader(mAccessInfo, mDeviceId);
            userStatusUploader.sendSessionResultAsync(mActivity, actionResults,
                    verificationResult, pairVerificationScore, pairVerifyImgList, userInfo, facePairVerifierClient.getSessionId());
        }
    }

    @Override
    public void playSampleVideo(int facialActionType) {/*动作引导视频, 这里不需要播放*/}

    @Override
    public void stopSampleVideo() {/*这里不需要停止*/}

    @Override
    public void readyVideo(int facialActionType) {/*动作引导视频，这里不需要加载*/ }

    /**
     * Get the Uri of video in raw resource folder
     * @param facialActionType 动作类型
     * @return 该动作类型的示范动作视频的Uri,或null
     */
    private Uri getVideoUriByFacialActionType(int facialActionType) {
        try {
            switch (facialActionType) {
                case FacialActionType.EYE_CLOSE:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_close_eye"));
                case FacialActionType.EYE_OPEN:
                    LogUtil.e(TAG, "invalid action sample, EYE_OPEN");
                    break;
                case FacialActionType.MOUTH_OPEN:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_open_mouth"));
                case FacialActionType.MOUTH_CLOSE:
                    LogUtil.e(TAG, "invalid action sample, MOUTH_CLOSE");
                    break;
                case FacialActionType.NORMAL:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_normal"));
                case FacialActionType.HEAD_DOWN:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_head_down"));
                case FacialActionType.HEAD_UP:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_head_up"));
                case FacialActionType.HEAD_LEFT:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_head_left"));
                case FacialActionType.HEAD_RIGHT:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_face_head_right"));
                default:
                    break;
            }
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "", e);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Stops any clip that is playing, resets the player and prepares the new clip synchronously on
     * the calling thread before starting it. An id with no mapping gives a null Uri from
     * getAudioUriByAudioId. IO, null and state errors are logged and not rethrown.
     */
    @Override
    public void playAudio(int audioId) {
        Uri uri = getAudioUriByAudioId(audioId);
        try {
            if(mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }

            // cause null pointer exception when call reset() on not initialized player
            mAudioPlayer.reset();
            mAudioPlayer.setDataSource(mActivity, uri);
            mAudioPlayer.prepare();
            mAudioPlayer.start();
        } catch (IOException e) {
            LogUtil.e(TAG, "fail to set data source for audio player", e);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "", e);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "fail to play audio type: " + audioId, e);
        }

    }

    /**
     * Images are kept only while a result handler is set. After onFacialVerificationFinish has
     * cleared the handler, late batches are dropped with a warning. Each accepted batch replaces
     * the stored signature and appends its images.
     */
    @Override
    public void onPairVerificationImg(List<DetectionFrame> pairVerificationImgList, String signature) {
        if (mLivenessDetectionHandlerIf != null) {
            try {
                mVerificationImageSignature = signature;
                mPairVerifyImgList.addAll(pairVerificationImgList);
            } catch (NullPointerException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        else{
            LogUtil.w(TAG, "mLivenessDetectionHandlerIf is null");
        }
    }

    @Override
    public void finalize() {
        System.gc();
    }

    /**
     * Releases references held by the fragment. The finally block clears the fields whether the
     * loop completes or a NullPointerException ends it early. After this, mActivity is null, so
     * popWaitToast does nothing.
     */
    public void destory() {
        try{
            mActivity = null;

            // Every instruction view gets its own destory call before the list is dropped.
            for (int i = 0; i < mInstructionViewArr.size(); i++){
                mInstructionViewArr.get(i).destory();
            }
            System.gc();
        }catch(NullPointerException e){
            return;
        }finally{
            mInstructionViewArr = null;
            mPairVerifyImgList = null;
            mLivenessDetectionHandlerIf = null;
            mVerificationManager = null;
            mUIHandler = null;
            mInstructionViewSet = null;
            mAudioPlayer = null;
            mRootView = null;
        }
    }

    private Uri getAudioUriByAudioId(int audioId) {
        try {
            switch (audioId) {
                case AUDIO_EYE_CLOSE:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_eye_close_audio"));
                case AUDIO_MOUTH_OPEN:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_mouth_open_audio"));
                case AUDIO_HEAD_DOWN:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_head_down_audio"));

                case AUDIO_HEAD_UP:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_head_up_audio"));
                case AUDIO_HEAD_LEFT:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_head_left_audio"));

                case AUDIO_HEAD_RIGHT:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_head_right_audio"));

                case AUDIO_TIME_OUT:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_time_out_audio"));

                case AUDIO_VERIFICATION_FAIL:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_verification_fail_audio"));

                case AUDIO_VERIFICATION_PASS:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_verification_pass_audio"));

                case AUDIO_NOT_USER:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_not_user_audio"));
                case AUDIO_NEXT_ACTION:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_next_action_audio"));
                case AUDIO_GET_READY:
                    return Uri.parse("android.resource://"
                            + mPackageName + "/" + ResourceGetter.getResourceIdByName(mPackageName, "raw", "yitu_get_ready_audio"));
            }
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "", e);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "", e);
        }
        return null;
    }

    @Override
    public void updateReadyNotification(boolean readyNotification) {
        /**
         * 更新"准备就绪"的提示菜单
         */
        // do nothing
    }

    /**
     * Switches the instruction area in two steps. First it slides to the placeholder view, which
     * shows the action text, while the intro view is cleared and given the same text. Then, 700 ms
     * later, it flashes back to the intro view with the action image and countdown and begins the
     * instruction. This relies on index 0 being the intro view and index 1 the placeholder view,
     * as set in onCreateView.
     */
    @Override
    public void nextAction(int actionType, final long timeOutInMilliSec) {
        final InstructionView introInstructionViewInstance = mInstructionViewArr.get(0);
        final InstructionView dummyInstructionViewInstance = mInstructionViewArr.get(1);

        // The placeholder text is set before posting, so it is already in place when the flipper
        // slides to that view.
        dummyInstructionViewInstance.setInstructionText(
                FacialActionType.FacialActionTypeToString(actionType));
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                dummyInstructionViewInstance.ready();
                introInstructionViewInstance.pause();
                mInstructionViewSet.setInAnimation(slideInAnim);
                mInstructionViewSet.setOutAnimation(slideOutAnim);
                // Image 0 clears the intro view's action image while it is hidden, so the old
                // action does not show during the flash back.
                introInstructionViewInstance.setActionImageView(0);
                mInstructionViewSet.showNext();
                introInstructionViewInstance.setInstructionText(
                        FacialActionType.FacialActionTypeToString(actionType));
            }
        });

        // The 700 ms delay runs from the time of posting, which gives the slide time to finish
        // before the flash back; the timeout feeds the intro view's countdown.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInstructionViewSet.setInAnimation(flashBackAnim);
                mInstructionViewSet.setOutAnimation(flashOutAnim);
                introInstructionViewInstance.setCountDown(timeOutInMilliSec);
                introInstructionViewInstance.ready();
                introInstructionViewInstance.setActionImageView(actionType);
                mInstructionViewSet.showPrevious();
                introInstructionViewInstance.beginInstruction();
            }
        },700);
    }

    /**
     * Visibility is read from ApplicationParameters.SHOW_DEBUG_TEXT on every update, so changing
     * that flag takes effect with the next text.
     */
    @Override
    public void setDebugSpeedText(final String debugInfo) {
        try {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDebugTextView.setVisibility(
                            ApplicationParameters.SHOW_DEBUG_TEXT ? View.VISIBLE : View.INVISIBLE
                    );
                    mDebugTextView.setText(debugInfo);
                }
            });
        } catch (NullPointerException e) {
            /*do nothing...*/
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "Cannot set Debug speed test");
        }
    }

    /**
     * Does nothing once mActivity is null. An open dialog is dismissed on the calling thread, and
     * the new indeterminate dialog is created on the UI thread and stored for withDrawToast; the
     * timeout argument is not used.
     */
    @Override
    public void popWaitToast(final long timeout, final String suggestion) {

        if (mActivity != null) {
            try {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialog = ProgressDialog.show(mActivity, "请稍候", suggestion, true);
                    }
                });
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "mActivity is null");
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "Cannot popWaitToast");
            }
        }
    }

    /**
     * Checks the dialog on a background thread while holding its monitor, then posts the dismiss
     * to the UI thread. If destory has already cleared mActivity, the resulting
     * NullPointerException is ignored.
     */
    @Override
    public void withDrawToast() {
        if (mAlertDialog != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (mAlertDialog) {
                            if (mAlertDialog.isShowing()) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAlertDialog.dismiss();
                                    }
                                });

                            }
                        }
                    } catch (NullPointerException e) {
                        // ignore it
                    } catch (IllegalStateException e) {
                        LogUtil.e(TAG, "Cannot withDrawToast");
                    }
                }
            }).start();

        }
    }

    /**
     * Delegates to the pair-verifier client, which must be non-null, as it is for any fragment
     * made by newInstance.
     */
    public long getAverageRTT(){
        return mFacePairVerifierClient.getAverageRTT();
    }
}
