/*
 * Holds one process-wide entry point for liveness detection. It gathers configuration, turns it
 * into the parameter object of an older face verification SDK, and hands back the fragment that
 * runs the check. Callers set parameters, then call init(). On the UI thread, init() builds the
 * fragment; a background thread then opens a pair verification session when one is needed and
 * prepares resources before reporting through OnInitializeFinishEventListener. start() launches
 * the fragment, and recycleFragment() removes it and returns the int state to uninitialised so
 * that init() may run again. Debug mode, verify type and debug text write static
 * ApplicationParameters fields that outlive this object.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;

import com.zaltevio.camerasdk.utils.CameraUtil;
import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.yitufaceverificationsdk.YituFaceVerificationSDK;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientAdapter;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientImpl2;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.ActionGeneratorIf;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.LivenessDetectionParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListenerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * 活体检测SDK入口类
 * 单例模式
 */
public class LivenessDetectionSDK {

    private static final String TAG = "LivenessDetectionSDK";

    /**
     * Stored by init() and read later by its UI runnable and background thread.
     */
    private UserInfo mUserInfo;
    private Activity mActivity;

    /**
     * Null until init()'s UI runnable has run and obtained it; the parameter setters check whether
     * it has been added to decide if they may still change anything.
     */
    private LivenessDetectionFragment mLivenessDetectionFragment;
    /**
     * Older SDK object created inside init(); it builds the fragment from the translated
     * parameters.
     */
    private YituFaceVerificationSDK mOldFaceVerificationSDK;

    /***
     * 拿来做同步锁
     */
    private static final Object lock = new Object();
    /**
     * Cleared by shutdown(), so the next getInstance() builds a fresh object with default
     * parameters.
     */
    private static LivenessDetectionSDK instance = null;

    /**
     * 获取单例对象
     *
     * @return LivenessDetectionSDK对象
     */
    public static LivenessDetectionSDK getInstance() {
        // Double-checked creation: the field is read once into a local, and the lock is taken only
        // when that read gives null. Inside the lock the field is read again, so threads that race
        // here build a single object, and later calls skip the lock entirely.
        LivenessDetectionSDK result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = new LivenessDetectionSDK();
                    instance = result;
                }
            }
        }
        return result;
    }

    /*
     * 当前的SDK工作状态
     */
    private static final int STATE_UNINITED = 0;
    private static final int STATE_INITED = 1;
    private static final int STATE_STARTED = 2;
    /**
     * init() moves this from UNINITED to INITED, and start() moves it from INITED to STARTED.
     * recycleFragment() returns it to UNINITED from either state, which is the only way to allow
     * another init().
     */
    private int mSdkState = STATE_UNINITED;

    private ActionGeneratorIf mActionGenerator;
    /**
     * Default verification client. It can be replaced until the fragment is added, and init()
     * wraps whichever client is current in an adapter.
     */
    private FaceImageVerificationClientIf mFaceImageVerificationClient;

    /**
     * These parameter fields are read when init()'s UI runnable executes, not when init() is
     * called.
     */
    private FaceImageVerificationParameter mFaceImageVerificationParameter;
    private ImageProcessParameter mImageProcessParameter;
    private CameraPreviewParameter mCameraPreviewParameter;
    private LivenessDetectionParameter mLivenessDetectionParameter;
    private VerificationResultListener mVerificationResultListener;

    /**
     * 该构造函数不应直接调用, 请使用getInstance()
     * <br/>
     */
    protected LivenessDetectionSDK() {
        // 设置默认参数
        mImageProcessParameter = new ImageProcessParameter(false, 0.9f, 0.0f, 90);

        mCameraPreviewParameter = new CameraPreviewParameter();

        mFaceImageVerificationParameter = new FaceImageVerificationParameter(3);

        mFaceImageVerificationClient = new FaceImageVerificationClientImpl2();

        // 活体检测默认参数
        // 需要全部通过3个活体检测, 最多允许活体检测失败0次
        mLivenessDetectionParameter = new LivenessDetectionParameter(3, 0);
    }

    /**
     * 从应用资源raw/yitutest中加载证书并配置HTTPS; 找不到该资源时跳过
     *
     * @param activity 用于获取应用的Resources
     */
    public static void setUpHTTPS(Activity activity) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        // The certificate resource is looked up by name in the application package. If it is
        // missing, the method warns and returns without touching HTTPS setup; any other failure
        // from setupCA() is passed to the caller as one of the declared exceptions.
        String packageName = activity.getPackageName();
        InputStream caInput;
        try {
            caInput = activity.getResources().openRawResource(
                    ResourceGetter.getResourceIdByName(packageName, "raw", "yitutest"));
        } catch (Resources.NotFoundException e) {
            LogUtil.w(TAG, "cannot found cert yitutest, skip");
            return;
        }
        RequestWithSignatureHelper.setupCA(caInput, "yitutest");
    }

    /**
     * 系统初始化. 在UI线程中创建LivenessDetectionFragment, 并在后台线程中准备资源
     *
     * @param activity 启动本Activity的对象
     * @param userInfo 用户信息
     * @param onInitializeFinishEventListener 初始化完成或失败时在UI线程中回调
     * @param startImmediately 如果为true, 则在底层资源加载完毕后立即启动SDK; 否则需要用户自己调用SDK的 start() 函数
     * @throws Exception 如果SDK已经初始化过
     */
    public void init(final Activity activity, UserInfo userInfo,
                            final OnInitializeFinishEventListener onInitializeFinishEventListener,
                            final boolean startImmediately) throws Exception{
        // 防止应用在事件处理或者别的线程抛出异常
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        LogUtil.e(TAG, "初始化SDK时出现异常", throwable);
                    }
                };

        // init() proceeds only from UNINITED. An unknown state value is logged but does not stop
        // initialisation.
        switch (mSdkState){
            case STATE_UNINITED:
                break;
            case STATE_INITED:
            case STATE_STARTED:
                LogUtil.e(TAG, "SDK已初始化");
                throw new Exception("SDK init()函数不允许在同一个session中调用两次");
            default:
                LogUtil.e(TAG, "SDK状态异常");
        }

        // Assigned on the calling thread before the UI work is posted, because both the runnable
        // and the background thread read these fields.
        this.mActivity = activity;
        this.mUserInfo = userInfo;

        // runOnUiThread runs the block at once when init() is called on the UI thread and
        // otherwise queues it. In the queued case mSdkState becomes INITED before the fragment
        // exists, so start() or getLivenessDetectionFragment() may meet a null fragment.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 重置统计
                    Metric.reset();
                    // 适配老SDK

                    int pairVerifyMode = 1;
                    // Maps the pair verification count to the older SDK's mode. 0 gives 0, 1 gives
                    // 2 and 3 gives 1; any other count, for example 2, logs a warning and falls
                    // back to mode 1.
                    switch (mFaceImageVerificationParameter.getPairVerificationNum()) {
                        case 0:
                            pairVerifyMode = 0;
                            break;
                        case 1:
                            pairVerifyMode = 2;
                            break;
                        case 3:
                            pairVerifyMode = 1;
                            break;
                        default:
                            pairVerifyMode = 1;
                            LogUtil.w(TAG, "错误的步骤数目, 将模式设置为比对3次");
                    }

                    // 构造老SDK使用的活体检测参数
                    com.zaltevio.face.yitufaceverificationsdk.datatype.
                            LivenessDetectionParameter livenessDetectionParameter =
                            new com.zaltevio.face.yitufaceverificationsdk.datatype.
                                    LivenessDetectionParameter(
                                    pairVerifyMode,
                                    1,
                                    mLivenessDetectionParameter.getMinPass(),
                                    mLivenessDetectionParameter.getMaxFail()
                            );

                    // Crop width and height come from the global ApplicationParameters constants,
                    // while crop percentage, vertical offset, pre-rotation and flip come from
                    // mImageProcessParameter.
                    livenessDetectionParameter.setImageProcessParameter(
                            ApplicationParameters.FACE_IMAGE_CROP_WIDTH,
                            ApplicationParameters.FACE_IMAGE_CROP_HEIGHT,
                            mImageProcessParameter.getCropWidthPercent(),
                            mImageProcessParameter.getVerticalOffsetPercent(),
                            mImageProcessParameter.getPreRotationDegree(),
                            mImageProcessParameter.isShouldFlip());

                    // Each camera preview setting is copied one by one from
                    // mCameraPreviewParameter into the older SDK's parameter object.
                    livenessDetectionParameter.setUseBackCamera(
                            mCameraPreviewParameter.isUseBackCamera());

                    livenessDetectionParameter.setAspectRatio(
                            mCameraPreviewParameter.getPreviewAspectRatio());

                    livenessDetectionParameter.setMaxPreviewWidth(
                            mCameraPreviewParameter.getMaxPreviewWidth());

                    livenessDetectionParameter.setCameraPreviewFlip(
                            mCameraPreviewParameter.isPreviewHorizontalFlip(),
                            mCameraPreviewParameter.isPreviewVerticalFlip());

                    // The adapters let the older SDK call into the current listener and
                    // verification client. The listener is whatever
                    // setVerificationResultListener() last stored, or null if it was never called.
                    VerificationResultListenerAdapter verificationResultListenerAdapter =
                            new VerificationResultListenerAdapter(
                                    mActivity, mVerificationResultListener);
                    FaceImageVerificationClientAdapter faceImageVerificationClientAdapter =
                            new FaceImageVerificationClientAdapter(mFaceImageVerificationClient);

                    // startImmediately is passed through, so the fragment itself decides whether
                    // to start once resources are ready; otherwise the caller must call start().
                    mOldFaceVerificationSDK = new YituFaceVerificationSDK();
                    /* 获得LivenessDetectionFragment. */
                    mLivenessDetectionFragment =
                            mOldFaceVerificationSDK.getLivenessDetectionFragment(
                                    mActivity,
                                    mUserInfo,
                                    livenessDetectionParameter,
                                    verificationResultListenerAdapter,
                                    faceImageVerificationClientAdapter,
                                    startImmediately);

                    /*
                     * 使用独立线程进行
                     * a) 发起新一轮的比对会话(仅当需要比对时)
                     * b) 准备资源
                     */
                    Thread initThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A verification session is opened only when at least one pair
                                // verification is requested. With a count of 0, as
                                // setVerifyType(0) sets, this step is skipped.
                                if (mFaceImageVerificationParameter.getPairVerificationNum() > 0) {
                                    mLivenessDetectionFragment.startPairVerificationSession();
                                }

                                /*
                                 * 准备Fragment所需要的资源.
                                 * 完毕后在UI线程中回调onFinish()
                                 */
                                mLivenessDetectionFragment.prepareResource();

                                // prepareResource() has already returned on this background thread
                                // when this runs, so onFinish() is delivered on the UI thread and
                                // only after preparation completes.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onInitializeFinishEventListener.onFinish();
                                    }
                                });
                            } catch (final Exception e) {
                                // Any Exception from either step is reported as onFail() on the UI
                                // thread. An Error is not caught here and reaches the uncaught
                                // handler, which only logs it, so the listener then receives no
                                // callback.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onInitializeFinishEventListener.onFail(e);
                                    }
                                });
                            }
                        }
                    }, "SDKInitThread");
                    // 记录初始化线程中未处理的异常
                    initThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                    // The background thread is started only after the fragment has been assigned,
                    // which the run method above relies on.
                    initThread.start();
                } catch (Exception e) {
                    LogUtil.e(TAG, "初始化SDK时出现异常", e);
                    // 初始化失败同样回调; 状态仍为INITED, 需先调用recycleFragment()才能再次init()
                    onInitializeFinishEventListener.onFail(e);
                }
            }
        });
        // Set as soon as the work is posted, not when it finishes. A second init() is therefore
        // rejected while preparation is still running and also after it has failed.
        mSdkState = STATE_INITED;
    }

    // ===========================以下为公开的API===========================

    /**
     * 启动人脸识别进程.
     *
     * @throws Exception 如果Fragment已被回收
     */
    public void start() throws Exception{
        // Only INITED leads on to starting. UNINITED and STARTED just log and return without an
        // exception, and an unknown state logs and still tries to start.
        switch (mSdkState){
            case STATE_UNINITED:
                LogUtil.e(TAG, "SDK尚未初始化");
                return;
            case STATE_INITED:
                break;
            case STATE_STARTED:
                LogUtil.e(TAG, "SDK已start, 不再启动");
                return;
            default:
                LogUtil.e(TAG, "SDK状态异常");
        }

        try{
            // A NullPointerException from this call is rethrown as a checked Exception and
            // mSdkState stays INITED. One way this happens is when the fragment is still null
            // because init()'s UI runnable has not run or failed before assigning it.
            mLivenessDetectionFragment.start();
        }catch(NullPointerException e){
            throw new Exception("Start()函数可能在recycleFragment之后被调用了，请检查集成方案或做相应处理", e);
        }

        // Reached only when the fragment started without throwing.
        mSdkState = STATE_STARTED;
    }

    /**
     * 释放单例对象.
     */
    public void shutdown() {
        // Only the static reference is dropped. Objects already held by callers keep their state,
        // and static ApplicationParameters values are left unchanged.
        instance = null;
    }

    /**
     * 设置图像处理的参数
     *
     * @param imageProcessParameter 输入的参数不允许为null
     * @throws NullPointerException 如果imageProcessParameter为null
     */
    public void setImageProcessParameter(ImageProcessParameter imageProcessParameter)
            throws NullPointerException {
        if (imageProcessParameter == null) {
            LogUtil.e(TAG, "输入的参数不允许为null: setImageProcessParameter");
            throw new NullPointerException("输入的参数不允许为null: setImageProcessParameter");
        }

        // All parameter setters share one rule: null throws, while a fragment that has already
        // been added causes the call to be logged and silently ignored. Before init(), the
        // fragment is null, so the value is always accepted.
        if (mLivenessDetectionFragment != null
                && isFragmentAdded(mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setImageProcessParameter");
            return;
        }

        mImageProcessParameter = imageProcessParameter;
    }

    /**
     * 获取图像处理的参数
     *
     * @return 图像处理的参数
     */
    public ImageProcessParameter getImageProcessParameter() {
        // Returns the stored object itself, so changes made to it by the caller reach the values
        // init() later reads.
        return mImageProcessParameter;
    }

    /**
     * 设置指令生成类, 本接口未实现
     * @param actionGenerator 指令生成类
     * @throws IllegalArgumentException 总是抛出
     */
    public void setActionGenerator(ActionGeneratorIf actionGenerator)
            throws NullPointerException, IllegalStateException {
        throw new IllegalArgumentException("本接口未实现");
    }

    /**
     * 设置应用的FaceImageVerificationClient
     *
     * @param faceImageVerifierClientIf 输入的参数不允许为null
     * @throws NullPointerException 如果faceImageVerifierClient为null
     */
    public void setFaceImageVerificationClient(
            FaceImageVerificationClientIf faceImageVerifierClientIf)
            throws NullPointerException {
        if (faceImageVerifierClientIf == null) {
            LogUtil.e(TAG, "输入的参数不允许为null");
            throw new NullPointerException(
                    "输入的参数不允许为null: setFaceImageVerificationClient");
        }

        // Same rule as the other setters: once the fragment is added, the client already wrapped
        // by init() stays in use.
        if (mLivenessDetectionFragment != null
                && isFragmentAdded(mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setFaceImageVerificationClient");
            return;
        }

        mFaceImageVerificationClient = faceImageVerifierClientIf;
    }

    /**
     * 设置FaceImageVerificationParameter
     *
     * @param faceImageVerificationParameter 输入的参数不允许为null
     * @throws NullPointerException 如果faceImageVerificationParameter为null
     */
    public void setFaceImageVerificationParameter(
            FaceImageVerificationParameter faceImageVerificationParameter)
            throws NullPointerException {
        if (faceImageVerificationParameter == null) {
            LogUtil.e(TAG, "输入的参数不允许为null");
            throw new NullPointerException(
                    "输入的参数不允许为null: setFaceImageVerificationParameter");
        }

        // setVerifyType(0) also goes through this method, so that call is silently ignored once
        // the fragment has been added.
        if (mLivenessDetectionFragment != null
                && isFragmentAdded(mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setFaceImageVerificationParameter");
            return;
        }

        this.mFaceImageVerificationParameter = faceImageVerificationParameter;
    }

    /**
     * 设置验证结果的Listener
     *
     * @param listener 输入的参数不允许为null
     * @throws NullPointerException 如果listener为null
     */
    public void setVerificationResultListener(VerificationResultListener listener)
            throws NullPointerException {
        if (listener == null) {
            LogUtil.e(TAG, "输入的参数不允许为null: setVerificationResultListener");
            throw new NullPointerException(
                    "输入的参数不允许为null: setVerificationResultListener");
        }

        if (mLivenessDetectionFragment != null
                && isFragmentAdded(mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setVerificationResultListener");
            return;
        }

        // Read by init() when it builds the result listener adapter; a listener set after that
        // point is not seen by the fragment.
        mVerificationResultListener = listener;
    }

    /**
     * 设置CameraPreviewParameter
     *
     * @param cameraPreviewParameter 输入的参数不允许为null
     * @throws NullPointerException 如果cameraPreviewParameter为null
     */
    public void setCameraPreviewParameter(final CameraPreviewParameter cameraPreviewParameter)
            throws NullPointerException {
        if (cameraPreviewParameter == null) {
            LogUtil.e(TAG, "输入的参数不允许为null: setCameraPreviewParameter");
            throw new NullPointerException(
                    "输入的参数不允许为null: setCameraPreviewParameter");
        }

        if (mLivenessDetectionFragment != null
                && isFragmentAdded(mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setCameraPreviewParameter");
            return;
        }

        mCameraPreviewParameter = cameraPreviewParameter;
    }

    /**
     * 获取init()中创建的LivenessDetectionFragment.
     *
     * @param activity 调用本函数的activity
     * @return LivenessDetectionFragment 活体检测fragment对象
     */
    public LivenessDetectionFragment getLivenessDetectionFragment(final Activity activity)
            throws NullPointerException, IllegalArgumentException {
        // The activity argument is not used; the method returns the field, which is null until
        // init()'s UI runnable has assigned it.
        return mLivenessDetectionFragment;
    }

    /**
     * 将已加载的LivenessDetectionFragment放入activity中. 本接口未实现
     *
     * @param livenessDetectionFragment 活体检测Fragment对象
     * @param activity 调用本接口的activity对象
     * @throws RuntimeException 总是抛出
     * @deprecated 本函数没用了，请删除调用
     */
    public void attachFragmentToActivity(LivenessDetectionFragment livenessDetectionFragment,
                                         Activity activity)
            throws NullPointerException, IllegalArgumentException{
        throw new RuntimeException("未实现");
    }

    /**
     * 将Fragment从activity中移除, 并重置SDK状态
     *
     * @param livenessDetectionFragment 活体检测Fragment对象
     * @param activity Fragment所在的activity对象
     * @throws NullPointerException 如果参数为null
     */
    public void recycleFragment(final LivenessDetectionFragment livenessDetectionFragment,
                                Activity activity)
            throws NullPointerException {
        // Recycling is accepted from INITED or STARTED and resets the state first, so init() may
        // be called again. From UNINITED it only warns and returns.
        switch (mSdkState){
            case STATE_UNINITED:
                LogUtil.w(TAG, "无Fragment资源可回收");
                return;
            case STATE_INITED:
            case STATE_STARTED:
                mSdkState = STATE_UNINITED;
                break;
            default:
                LogUtil.e(TAG, "SDK状态异常");
        }

        // A null fragment throws here, after the state has already been reset.
        // commitAllowingStateLoss lets the removal be committed even after the activity has saved
        // its state.
        if (livenessDetectionFragment.isAdded()) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(livenessDetectionFragment);
            ft.commitAllowingStateLoss();
        }

        // Clears the static context held by the camera utility so that it no longer refers to this
        // activity.
        CameraUtil.sContext = null;
    }

    /**
     * 查询LivenessDetectionFragment是否已经被添加到应用程序中.
     *
     * @param livenessDetectionFragment 活体检测Fragment的对象
     * @param activity The activity object
     * @return true 表示已添加 false表示未添加
     * @throws NullPointerException 参数为null
     */
    public boolean isFragmentAdded(final LivenessDetectionFragment livenessDetectionFragment,
                                   Activity activity)
            throws NullPointerException {
        // The activity argument is ignored; the result is the fragment's own isAdded() flag.
        return livenessDetectionFragment.isAdded();
    }

    /**
     * ！！必读 ！！
     * 调试模式开关
     * @param isEnabled 标记位, true表示开启调试模式, false表示关闭调试模式
     */
    public void setDebugMode(boolean isEnabled) {
        // Turning debug mode on makes image saving possible and lowers the minimum log level to 0.
        // Turning it off keeps logging enabled but raises the minimum log level to 3. These are
        // static fields shared by the whole process.
        if (isEnabled) {
            ApplicationParameters.SAVE_IMAGE = true;
            LogUtil.MIN_LOG_LEVEL = 0;
            LogUtil.ENABLE_LOG = true;

            LogUtil.w(TAG, "注意: 调试模式已经打开. 请不要发布的APK中打开调试模式.\n"
                            + " 算法处理的图片会被存储在手机的/sdcard/appdata/目录, "
                            + "可以用`adb pull /sdcard/appdata/ appdata`"
                            + "第三方手机工具将数据复制到开发机上"
            );
        } else {
            // This warning is logged before the level is raised, so it is emitted under the
            // settings that were in force before.
            LogUtil.w(TAG, "注意: 调试模式已经关闭. ");
            ApplicationParameters.SAVE_IMAGE = false;
            LogUtil.ENABLE_LOG = true;
            LogUtil.MIN_LOG_LEVEL = 3;
        }
    }

    /**
     * 设置验证方法
     *
     * @param verifyType 验证方法 取值范围:
     *                      0 (仅活体检测)
     *                      3(身份验证)
     *                      4(交叉比对)
     * @throws IllegalArgumentException 如果verifyType不在取值范围内
     */
    public void setVerifyType(int verifyType) {
        // 3 and 4 are written to the global VERIFY_TYPE. 0 leaves VERIFY_TYPE unchanged and
        // instead sets the pair verification count to 0, so init() uses mode 0 and opens no
        // session. Any other value, for example 1, throws.
        if(verifyType == 3) {
            ApplicationParameters.VERIFY_TYPE = verifyType;
        } else if(verifyType == 4) {
            ApplicationParameters.VERIFY_TYPE = verifyType;
        } else if(verifyType == 0 ) {
            setFaceImageVerificationParameter(new FaceImageVerificationParameter(0));
        } else {
            throw new IllegalArgumentException("verifyType只能是0(仅活体检测) 3(身份验证) 4(交叉比对)");
        }
    }

    /**
     * 是否打开调试信息显示
     * @param isVisible true表示打开, false表示关闭
     */
    public void setDebugTextHint(boolean isVisible) {
        // Static flag, so it applies process-wide and is not reset by shutdown().
        ApplicationParameters.SHOW_DEBUG_TEXT = isVisible;
    }
}
