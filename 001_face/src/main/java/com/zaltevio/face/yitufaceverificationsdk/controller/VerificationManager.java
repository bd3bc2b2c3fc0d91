/*
 * Takes camera preview frames, drops the first few, and, once a crop configuration exists, pushes
 * each frame into a FrameBuffer that FacialActionVerificationWorker reads. A SessionManagerThread
 * polls the session manager whenever the shared semaphore gives a permit or 100 ms pass. It turns
 * each change of action or verifier state into sample video, audio, countdown and progress updates
 * through the status handler. When an action concludes, it packages the action's two frames,
 * reports them, optionally uploads them for pair verification, and moves to the next verifier.
 * When no verifier remains, or liveness detection is disabled, it closes the session, maps the
 * pair-verification status and similarity to a result code and reports it once. setStatusHandler
 * and setPairVerification should be called before onStart, and onStop only after onStart.
 */
package com.zaltevio.face.yitufaceverificationsdk.controller;

import android.hardware.Camera;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.configs.FacialActionType;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.activities.StatusHandlerIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.ResultWriter4Test;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameData;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessVerificationResult;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationWorker;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf.FacialActionVerificationState;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * One instance drives one session: onStart creates the buffer, session manager and both threads;
 * onStop interrupts the threads and releases them.
 */
public class VerificationManager implements CameraManager.CameraPreviewDataCallback {
    private static String TAG = "yituVerificationManager";

    /**
     * Set through setStatusHandler; onStart and the first-action branch check it for null before
     * use.
     */
    StatusHandlerIf mStatusHandler = null;

    /**
     * Volatile because the session thread increments it and reads it again at session end; counts
     * uploads whose pairVerify call returned without a RuntimeException.
     */
    private volatile int mPairVerificationPassed = 0;
    /**
     * Number of upload attempts so far; an upload is made only while this is below
     * mMaxPairVerificationCnt, so a cap of 0 disables uploads.
     */
    private int mPairVerificationCnt = 0;
    private int mMaxPairVerificationCnt = 0;

    private FacePairVerifierClientIf mFacePairVerifierClient;

    private LivenessDetectionFragment mContext;
    private FacialActionVerifierNativeFactory2If mFacialActionVerifierNativeFactory;
    private SessionManagerIf mSessonManager;
    private FrameBuffer mFrameBuffer;

    /**
     * Gains one entry per concluded action whose start frame and in-action frame were both
     * present; the whole list goes to onFacialVerificationFinish.
     */
    private List<ActionResult> mActionResults = new ArrayList<>();

    private Thread mVerificationWorker;

    private SessionManagerThread mSessionManagerThread;

    /**
     * Created with one permit, so the session thread's first tryAcquire returns at once; the same
     * semaphore is handed to SessionManagerImpl.
     */
    private Semaphore mNotifier;

    private boolean mUseBackCamera;

    /**
     * Incremented by the session thread for each action that ends in PASS, even when its frames
     * were missing.
     */
    private Integer mLivenessDetectionPassCnt = 0;

    /**
     * Both thresholds are passed unchanged to every SessionManagerImpl created in onStart.
     */
    private final int mMinLivenessDetectionPassCnt;
    private final int mMaxLivenessDetectionFailCnt;

    private final boolean mlivenessDetectionEnabled;

    /**
     * Reset in onStart; counts every preview frame, dropped ones included, and supplies both frame
     * ids of each FrameData.
     */
    private int mReceivedFrameCount = 0;

    /**
     * The three identity fields are copied from UserInfo by setPairVerification and sent with
     * every pairVerify call; they stay null if it was never called.
     */
    private String mUserId4PairVerification;
    private String mCitizenId4PairVerification;
    private String mUserName4PairVerification;

    private UserInfo mUserInfo;

    /**
     * userInfo must not be null, since its getters are called directly; mUserInfo is also passed
     * back unchanged in the final callback.
     */
    public void setPairVerification(UserInfo userInfo) {
        mUserInfo = userInfo;
        mUserId4PairVerification = userInfo.getUserId();
        mCitizenId4PairVerification = userInfo.getCitizenId();
        mUserName4PairVerification = userInfo.getUserName();
    }

    /**
     * Only stores configuration and resets counters; no thread starts and no buffer exists until
     * onStart.
     */
    public VerificationManager(LivenessDetectionFragment context,
                               FacialActionVerifierNativeFactory2If facialActionVerifierNativeFactory,
                               FacePairVerifierClientIf facePairVerifierClient,
                               boolean useBackCamera,
                               int maxPairVerificationCnt,
                               boolean livenessDetectionEnabled,
                               int minLivenessDetectionPassCnt,
                               int maxLivenessDetectionFailCnt) {
        mContext = context;
        mFacialActionVerifierNativeFactory = facialActionVerifierNativeFactory;
        mFacePairVerifierClient = facePairVerifierClient;
        this.mUseBackCamera = useBackCamera;

        mNotifier = new Semaphore(1);

        mPairVerificationPassed = 0;
        mPairVerificationCnt = 0;
        mMaxPairVerificationCnt = maxPairVerificationCnt;

        mMinLivenessDetectionPassCnt = minLivenessDetectionPassCnt;
        mMaxLivenessDetectionFailCnt = maxLivenessDetectionFailCnt;

        mlivenessDetectionEnabled = livenessDetectionEnabled;

        mLivenessDetectionPassCnt = 0;
    }

    public void setStatusHandler(StatusHandlerIf statusHandler) {
        mStatusHandler = statusHandler;
    }

    /**
     * The order matters: the buffer must exist before SessionManagerThread is built, because its
     * constructor calls rejectMillisecond and clearBuffer on it, and the session manager must
     * exist before either thread receives it.
     */
    public void onStart() {
        mReceivedFrameCount = 0;
        mFrameBuffer = new FrameBuffer(ApplicationParameters.FRAME_BUFFER_CAPACITY);
        // A fresh session manager is built on each start, so no verifier state carries over from a
        // previous session.
        mSessonManager = new SessionManagerImpl(mFacialActionVerifierNativeFactory,
                mMinLivenessDetectionPassCnt, mMaxLivenessDetectionFailCnt, mNotifier,
                mlivenessDetectionEnabled);
        mSessionManagerThread = new SessionManagerThread(mSessonManager);
        mSessionManagerThread.start();
        mVerificationWorker = new FacialActionVerificationWorker(mSessonManager,
                mFrameBuffer, mContext);
        mVerificationWorker.start();

        // The null check covers a missing handler; the NullPointerException catch covers a failure
        // inside playAudio, so that starting the session never fails on the audio cue.
        if (mStatusHandler != null) {
            try {
                // "get ready" audio
                mStatusHandler.playAudio(StatusHandlerIf.AUDIO_GET_READY);
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "fail to play get ready audio", e);
            }
        }
    }

    /**
     * Assumes onStart ran, since every field dereferenced here is created there. Interrupting the
     * session thread wakes its tryAcquire wait, which makes its loop break.
     */
    public void onStop() {
        mSessionManagerThread.interrupt();
        mSessionManagerThread = null;
        mVerificationWorker.interrupt();
        mVerificationWorker = null;
        mContext = null;
        mStatusHandler = null;
        mFacialActionVerifierNativeFactory = null;
        // Frames that arrive after this line find mFrameBuffer null, and onPreviewFrame logs the
        // resulting NullPointerException instead of throwing.
        mFrameBuffer.destory();
        mFrameBuffer = null;
        mSessonManager.destory();
        mSessonManager = null;
        mDebugTimeUsedText = null;
    }

    /**
     * Runs on the camera callback thread. Each frame gets the count before the increment as its
     * id. If SESSION_START_DROP_FRAMES were 5, frames 0 to 3 would be dropped and frame 4 would be
     * the first kept, because the count is already 5 by then.
     */
    @Override
    public void onPreviewFrame(byte[] cameraFrame,
                               CameraManager.CameraProxy camera, int rotateDegree) {
        // The first frames after start are skipped.
        FrameData frame = new FrameData();
        frame.data = cameraFrame;
        frame.frameId = mReceivedFrameCount;
        frame.captureFrameId = mReceivedFrameCount;
        frame.capturedTime = System.currentTimeMillis();
        mReceivedFrameCount++;
        if (mReceivedFrameCount < ApplicationParameters.SESSION_START_DROP_FRAMES) {
            return;
        }
        // Until the UI thread has set the static crop config, frames are discarded and the config
        // request is posted again, so several identical posts can queue before the first one runs.
        if (FrameData.sImageConfigForVerify == null) {
            calculateImageCropConfig(camera);
        } else {
            try {
                // With SAVE_IMAGE on, the current verifier goes along with the frame; otherwise
                // null is passed.
                if (ApplicationParameters.SAVE_IMAGE) {
                    mFrameBuffer.put(frame, mSessonManager.getCurrentVerifier());
                } else {
                    mFrameBuffer.put(frame, null);
                }
            } catch(InterruptedException e) {
                LogUtil.e(TAG, "failed to put to mFrameBuffer", e);
            } catch(NullPointerException e) {
                LogUtil.e(TAG, "fialed to put to frame buffer");
            }
        }
    }

    /**
     * The preview size is read on the calling thread and captured in the Runnable. The config
     * itself is built on the UI thread, so mContext must still be attached to an activity. The
     * config is static and therefore shared by every instance.
     */
    public void calculateImageCropConfig(CameraManager.CameraProxy camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameData.sImageConfigForVerify = new ImageForVerifyConf(
                        size.width, size.height,
                        ApplicationParameters.FACE_IMAGE_CROP_WIDTH,
                        ApplicationParameters.FACE_IMAGE_CROP_HEIGHT,
                        ApplicationParameters.FACE_CROP_WIDTH_PERCENT,
                        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT,
                        ApplicationParameters.PRE_ROTATION_DEGREE,
                        ApplicationParameters.HORIZONTAL_WHITE_MARGIN,
                        ApplicationParameters.FACE_IMAGE_SHOULD_FLIP);
            }
        });
    }

    /**
     * The return is always -1. The actual similarity is read later through
     * getPairVerificationSimilarity. Each upload that returns counts in mPairVerificationPassed.
     * Runtime failures are logged so the session loop continues.
     */
    private float sendImageContentForPairVerification(final List<DetectionFrame> actionFrames) {
        try {
            mFacePairVerifierClient.pairVerify(mUserId4PairVerification,
                    mCitizenId4PairVerification, mUserName4PairVerification,
                    actionFrames, null);
            mPairVerificationPassed++;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, e.toString());
        }
        return -1.0f;
    }

    /**
     * Reports 1 to the client only for IS_LIVENESS and 0 for every other result; failures are only
     * logged, so reporting the session outcome still goes ahead.
     */
    private void endSession(LivenessVerificationResult result) {
        try {
            mFacePairVerifierClient.endPairVerificationSession(
                    (result == LivenessVerificationResult.IS_LIVENESS) ? 1 : 0);
        } catch (JSONException | IOException | RuntimeException e) {
            LogUtil.w(TAG, "end session" + e);
        }
    }

    /**
     * Inner thread that reads and writes the outer instance's buffer, semaphore, counters and
     * handler. It remembers the verifier and state seen on its previous poll so that it can detect
     * transitions.
     */
    class SessionManagerThread extends Thread {
        private static final String TAG = "SessionManagerThread";

        /**
         * Refers to the same object as the outer mSessonManager; cleared after the loop ends
         * normally.
         */
        private SessionManagerIf mSessionManager2 = null;
        /**
         * The verifier and state seen on the previous poll; both start as null and START.
         */
        private FacialActionVerifierIf mUICurrentVerifier = null;
        private FacialActionVerificationState mUIVerifierState =
                FacialActionVerificationState.START;
        /**
         * Latest state read from the session manager; updateUISessionEnded uses it to choose the
         * time-out audio.
         */
        private FacialActionVerificationState mLastVerifierState =
                FacialActionVerificationState.START;

        /**
         * Runs on the thread that calls onStart, so the cooldown is applied and the buffer emptied
         * before either worker thread starts.
         */
        public SessionManagerThread(SessionManagerIf sessionManager) {
            mSessionManager2 = sessionManager;
            mFrameBuffer.rejectMillisecond(ApplicationParameters.GETREADY_COOLDOWN_MILLISECOND);
            if (ApplicationParameters.SAVE_IMAGE) {
                mFrameBuffer.clearBuffer(mSessionManager2.getCurrentVerifier());
            } else {
                mFrameBuffer.clearBuffer();
            }
            LogUtil.e(TAG, "mUICurrentVerifier: " + mUICurrentVerifier);
        }

        @Override
        public void run() {
            try {
                // Advances the session to its first action before polling begins; the loop then
                // reads it back through getCurrentVerifier.
                mUICurrentVerifier = mSessionManager2.nextFacialActionVerifier();
                LogUtil.e(TAG, "first verifier");

                FacialActionVerifierIf currentVerifier;
                FacialActionVerificationState currentVerificationState;
                while (true) {
                    try {
                        // 每隔100ms获取一次人脸检测结果
                        mNotifier.tryAcquire(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ee) {
                        LogUtil.e(TAG, "Wake up tryAquire() in SessionManagerThread..." +
                                "exit...这是界面销毁时的正常现象", ee);
                        break;
                    }
                    currentVerifier = mSessionManager2.getCurrentVerifier();
                    // Returns directly, which skips the field clearing after the loop.
                    if (currentVerifier == null) {
                        LogUtil.e(TAG, "currentVerifier == null");
                        return;
                    }

                    currentVerificationState = mSessionManager2.getCurrentVerifierState();
                    mLastVerifierState = currentVerificationState;
                    // States other than PASS, FAIL and TIME_OUT mean the action is still running
                    // and only UI transitions are handled; a concluded state collects frames and
                    // advances the session.
                    if ((currentVerificationState != FacialActionVerificationState.PASS) &&
                            (currentVerificationState != FacialActionVerificationState.FAIL) &&
                            (currentVerificationState != FacialActionVerificationState.TIME_OUT)) {
                        // While the first action is still in START, its time budget is reset on
                        // every poll, so the countdown does not run before the action begins.
                        if ((mUIVerifierState == FacialActionVerificationState.START)
                                && (mUIVerifierState == currentVerificationState)) {
                            if (mSessionManager2.currentStepNumber() == 0) {
                                currentVerifier.resetTimeLeftInMilliSec();
                            }
                        } else if (
                                (mUIVerifierState == FacialActionVerificationState.START)
                                && (mUIVerifierState != currentVerificationState)) {
                            // 如果换了一个Verifier（即开始验证新动作）
                            // update ui.
                            updateUI(mUICurrentVerifier, mUIVerifierState);
                            // Types without a mapping give 0, so no audio thread is started for
                            // them.
                            final int audioId = facialActionType2AudioId(
                                    mSessionManager2.getCurrentVerifier().getFacialActionType());
                            final int currentStepNumber = mSessionManager2.currentStepNumber();
                            if (audioId > 0) {
                                // Uses a separate thread so that the 1.5 s pause between cues does
                                // not hold up the 100 ms polling loop.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 除了第一个动作，其余动作需要插语音
                                            if (0 != currentStepNumber) {
                                                // Synchronizing on the session manager serializes
                                                // these cues with the end-of-session audio. If
                                                // onStop has cleared the field, the resulting
                                                // NullPointerException is caught below.
                                                synchronized(mSessonManager) {
                                                    if (mSessonManager.getCurrentVerifier() == null) {
                                                        return;
                                                    }
                                                    // "action changed" audio
                                                    mStatusHandler.playAudio(StatusHandlerIf.AUDIO_NEXT_ACTION);
                                                }
                                                try {
                                                    Thread.sleep(1500);
                                                } catch(InterruptedException e) {
                                                }
                                            }
                                            // Rechecks the step after the pause, so that the
                                            // action cue is skipped if the session has moved on or
                                            // ended in the meantime.
                                            synchronized(mSessonManager) {
                                                if ((mSessionManager2 == null) ||
                                                        (mSessionManager2.currentStepNumber() !=
                                                                currentStepNumber)) {
                                                    return;
                                                }
                                                if (mSessionManager2.getCurrentVerifier() == null) {
                                                    return;
                                                }

                                                mStatusHandler.playAudio(audioId);
                                            }
                                        } catch (NullPointerException e) {
                                            LogUtil.e(TAG, "", e);
                                        }
                                    }
                                }).start();
                            }

                            // Lifts the cooldown and empties the buffer, so that only frames
                            // captured during the new action are evaluated.
                            mFrameBuffer.rejectMillisecond(0);
                            if (ApplicationParameters.SAVE_IMAGE) {
                                mFrameBuffer.clearBuffer(
                                        mSessonManager.getCurrentVerifier());
                            } else {
                                mFrameBuffer.clearBuffer();
                            }

                            // The sum is 0 only before any step has concluded, so the ready notice
                            // and initial countdown are shown for the first action only.
                            if (mSessionManager2.getNumberOfFailStep() +
                                    mSessionManager2.getNumberOfTimeoutStep() +
                                    mSessionManager2.getNumberOfPassStep() == 0 &&
                                    mStatusHandler != null) {
                                mStatusHandler.updateReadyNotification(true);
                                mStatusHandler.updateTimeOut(
                                        currentVerifier.getTimeLeftInMilliSec());
                                mStatusHandler.nextAction(currentVerifier.getFacialActionType(),
                                        currentVerifier.getTimeLeftInMilliSec() - 1);
                            }
                        } else if (mUIVerifierState !=
                                FacialActionVerificationState.NOT_SURE) {
                            LogUtil.e(TAG,
                                    "in SessionManagerThread, neither concluded nor start, "
                                            + "mUIVerifierState = " + mUIVerifierState +
                                            ", currentVerificationState = " +
                                            currentVerificationState);
                        }
                    } else {
                        // The extra second gives the verifier time to store more images before its
                        // frames are read below.
                        if (ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
                            // 第三个动作或动作失败时多等待一秒，以保存额外的图像
                            if ((mSessionManager2.currentStepNumber() == 2) ||
                                    currentVerificationState == FacialActionVerificationState.FAIL) {
                                // If onStop interrupts this sleep, the InterruptedException
                                // reaches the outer catch and the thread ends there.
                                sleep(1000);
                            }
                        }
                        // 获取当前动作的图像，并提交到比对人脸服务
                        List<DetectionFrame> pairVerificationFrameList = new ArrayList<>();
                        // Read before nextFacialActionVerifier advances the session, so it is the
                        // concluded action's step.
                        int currentStepNumber = mSessionManager2.currentStepNumber();

                        boolean actionSucceeded =
                                currentVerificationState == FacialActionVerificationState.PASS;
                        ActionResult actionResult;

                        // Decided before the counter is incremented. With a cap of 1, only the
                        // first concluded action is uploaded; with 0, none is.
                        boolean sendContentForPairVerification =
                                mPairVerificationCnt < mMaxPairVerificationCnt;

                        try {
                            byte[] frameStart =
                                    currentVerifier.getFrameForIdentyVerification(currentStepNumber, ApplicationParameters.SAVE_IMAGE);
                            byte[] frameInTheAction =
                                    currentVerifier.getInActionFrameForIdentyVerification(currentStepNumber, ApplicationParameters.SAVE_IMAGE);
                            String frameSignature = currentVerifier.getVerificationImageSignature();
                            // An entry is added to mActionResults and the frames are reported only
                            // when both frames exist; otherwise the list stays empty.
                            if (frameStart != null && frameInTheAction != null) {
                                DetectionFrame pairVerificationFrame = new DetectionFrame();
                                pairVerificationFrame.actionOrder = currentStepNumber;
                                pairVerificationFrame.actionType = currentVerifier.getFacialActionType();
                                pairVerificationFrame.actionSucc = actionSucceeded;
                                pairVerificationFrame.image = frameStart;
                                pairVerificationFrame.imageType = DetectionFrame.FRONT_VIEW_FRAME;
                                pairVerificationFrameList.add(pairVerificationFrame);

                                DetectionFrame pairVerificationFrame2 = new DetectionFrame();
                                pairVerificationFrame2.actionOrder = currentStepNumber;
                                pairVerificationFrame2.actionType = currentVerifier.getFacialActionType();
                                pairVerificationFrame2.image = frameInTheAction;
                                pairVerificationFrame2.actionSucc = actionSucceeded;
                                pairVerificationFrame2.imageType = DetectionFrame.IN_ACTION_FRAME;
                                pairVerificationFrameList.add(pairVerificationFrame2);

                                actionResult = new ActionResult();
                                // 0 means the action passed and 1 that it failed or timed out.
                                actionResult.actionResult = actionSucceeded ? 0 : 1;
                                actionResult.actionType = currentVerifier.getFacialActionType();
                                mActionResults.add(actionResult);
                                // The handler is not checked for null here; a NullPointerException
                                // is caught and logged just below.
                                mStatusHandler.onPairVerificationImg(pairVerificationFrameList,
                                        frameSignature);
                            } else {
                                LogUtil.e(TAG, "捕获的图片内容为NULL");
                            }
                        } catch(NullPointerException e) {
                            LogUtil.e(TAG, "", e);
                        }

                        if (actionSucceeded) {
                            mLivenessDetectionPassCnt++;
                        }
                        // The upload runs even when the list is empty because a frame was missing,
                        // and it counts against the cap either way.
                        if (sendContentForPairVerification) {
                            mPairVerificationCnt++;
                            /* 发送比对图像到服务端
                             */
                            sendImageContentForPairVerification(pairVerificationFrameList);
                        }

                        // A cooldown and an emptied buffer keep frames of the finished action from
                        // being evaluated for the next one.
                        mFrameBuffer.rejectMillisecond(
                                ApplicationParameters.GETREADY_COOLDOWN_MILLISECOND);
                        if (ApplicationParameters.SAVE_IMAGE) {
                            mFrameBuffer.clearBuffer(
                                    mSessonManager.getCurrentVerifier());
                        } else {
                            mFrameBuffer.clearBuffer();
                        }
                        // Captured before advancing, so that progress is reported at the index of
                        // the action that just ended.
                        int prevStep = mSessionManager2.currentStepNumber();
                        currentVerifier = mSessionManager2.nextFacialActionVerifier();

                        // With liveness detection disabled, the session ends after the first
                        // concluded action, whatever verifiers remain.
                        if (!mlivenessDetectionEnabled) {
                            updateUISessionEnded(mSessionManager2.isLiveness());
                            break;
                        }

                        // All Test has finished.
                        if (currentVerifier == null) {
                            // Passing a null next verifier makes updateUI show an empty action
                            // name and pass -1 to readyVideo.
                            updateUI(prevStep, mUICurrentVerifier, currentVerifier,
                                    currentVerificationState);
                            LivenessVerificationResult result = mSessionManager2.isLiveness();
                            updateUISessionEnded(result);
                            break;
                        }
                        updateUI(prevStep,
                                mUICurrentVerifier,
                                currentVerifier, currentVerificationState);
                        // The handler receives the fresh verifier's time before the reset below;
                        // Math.max keeps the value given to nextAction from going below 0.
                        mStatusHandler.updateTimeOut(currentVerifier.getTimeLeftInMilliSec());
                        mStatusHandler.nextAction(currentVerifier.getFacialActionType(),
                                Math.max(0, currentVerifier.getTimeLeftInMilliSec() - 1));
                        currentVerifier.resetTimeLeftInMilliSec();
                    }
                    // Stored for the next poll's comparisons; after a concluded action these hold
                    // the new verifier and the old action's final state.
                    mUICurrentVerifier = currentVerifier;
                    mUIVerifierState = currentVerificationState;
                }
                // Reached only through a break, that is, after an interrupt or when the session
                // has ended.
                mSessionManager2 = null;
                mUICurrentVerifier = null;
                LogUtil.e(TAG, "Verification Manager exit...");
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        /**
         * 更新界面提示区内容
         *
         * @param prevStep                 上一个动作的顺位
         * @param previousVerifier         上一个Verifier
         * @param currentVerifier          当前的Verifier
         * @param currentVerificationState 当前Verifier的状态
         */
        private void updateUI(int prevStep,
                              FacialActionVerifierIf previousVerifier,
                              FacialActionVerifierIf currentVerifier,
                              FacialActionVerificationState currentVerificationState) {
            // This is a reference comparison, so the UI changes only when the session hands out a
            // different verifier object.
            if (previousVerifier != currentVerifier) {
                // 如果换了一个Verifier
                int previousActionTypeId = previousVerifier.getFacialActionType();
                FacialActionVerificationState previousVerifierState =
                        previousVerifier.getFinalResult();
                int currentActionTypeId = -1;
                String currentActionType = null;
                if (currentVerifier != null) {
                    currentActionTypeId = currentVerifier.getFacialActionType();
                    currentActionType = FacialActionType.FacialActionTypeToString(
                            currentActionTypeId);
                }
                // The green screen flag is the base, and a vibration flag for pass, failure or
                // time-out is ORed into it.
                int messageColor = StatusHandlerIf.UI_SCREEN_GREEN;
                String resultMessage = null;
                StatusHandlerIf.UI_PROGRESS uiProgress = null;
                if (previousVerifierState ==
                        FacialActionVerificationState.PASS) {
                    messageColor |= StatusHandlerIf.UI_VERIFY_SUCC_VIBRATE;
                    resultMessage = "通过";
                    uiProgress = StatusHandlerIf.UI_PROGRESS.PROGRESS_PASS;
                    // The test results gain one entry per concluded action shown here: true only
                    // for PASS.
                    ResultWriter4Test.AppendActionResult(true);
                } else if (previousVerifierState ==
                        FacialActionVerificationState.FAIL) {
                    messageColor |= StatusHandlerIf.UI_FAIL_VIBRATE;
                    resultMessage = "失败";
                    uiProgress = StatusHandlerIf.UI_PROGRESS.PROGRESS_FAILED;
                    ResultWriter4Test.AppendActionResult(false);
                } else if (previousVerifierState ==
                        FacialActionVerificationState.TIME_OUT) {
                    messageColor |= StatusHandlerIf.UI_VERIFY_TIMEOUT_VIBRATE;
                    resultMessage = "超时";
                    uiProgress = StatusHandlerIf.UI_PROGRESS.PROGRESS_TIME_OUT;
                    ResultWriter4Test.AppendActionResult(false);
                } else {
                    LogUtil.e(TAG, "previousVerifierState is: " +
                            previousVerifierState);
                    return;
                }
                if (currentVerifier == null) {
                    currentActionType = "";
                }
                mStatusHandler.readyVideo(currentActionTypeId);
                mStatusHandler.updateUI(messageColor, resultMessage,
                        currentActionType);
                mStatusHandler.updateProgress(prevStep, uiProgress);
            } else {
                LogUtil.e(TAG, "currentVerifier is equal to previousVerifier");
            }
        }

        /**
         * Shows the action's sample video and name with no result message when an action begins;
         * it does nothing but log if the verifier is null.
         */
        private void updateUI(FacialActionVerifierIf currentVerifier,
                              FacialActionVerificationState currentVerificationState) {
            // 开始新动作时播放示范视频并显示动作名称
            if (currentVerifier == null) {
                LogUtil.e(TAG, "currentVerifier is null");
                return;
            }
            int currentActionTypeId = currentVerifier.getFacialActionType();
            String currentActionType = FacialActionType.FacialActionTypeToString(
                    currentActionTypeId);
            int messageColor = StatusHandlerIf.UI_SCREEN_GREEN;
            String resultMessage = null;
            mStatusHandler.playSampleVideo(currentActionTypeId);
            mStatusHandler.updateUI(messageColor, resultMessage, currentActionType);
        }

        /**
         * Returns 0 for any type outside the six head, eye and mouth actions; the caller starts no
         * audio thread unless the id is above 0.
         */
        private int facialActionType2AudioId(int facialActionType) {
            switch (facialActionType) {
                case FacialActionType.MOUTH_OPEN:
                    return StatusHandlerIf.AUDIO_MOUTH_OPEN;
                case FacialActionType.EYE_CLOSE:
                    return StatusHandlerIf.AUDIO_EYE_CLOSE;
                case FacialActionType.HEAD_LEFT:
                    return StatusHandlerIf.AUDIO_HEAD_LEFT;
                case FacialActionType.HEAD_RIGHT:
                    return StatusHandlerIf.AUDIO_HEAD_RIGHT;
                case FacialActionType.HEAD_UP:
                    return StatusHandlerIf.AUDIO_HEAD_UP;
                case FacialActionType.HEAD_DOWN:
                    return StatusHandlerIf.AUDIO_HEAD_DOWN;
                default:
                    LogUtil.e(TAG, "Invalid action Type");
                    return 0;
            }
        }

        /**
         * Sets a result code from the liveness outcome, refines it with the server comparison when
         * the outcome passed and uploads are enabled, and records test results. It then plays a
         * single closing audio cue and reports everything through onFacialVerificationFinish.
         */
        private void updateUISessionEnded(LivenessVerificationResult livenessVerificationResult) {
            // With liveness disabled, the code is 2 when an upload failed (mPairVerificationPassed <
            // mPairVerificationCnt) and 0 otherwise, so the comparison below decides. With a cap
            // of 0 that gives 0. An unrecognised liveness result leaves -1, which skips the
            // comparison.
            int errorCode = -1;
            if (!mlivenessDetectionEnabled) {
                errorCode = (mPairVerificationPassed < mPairVerificationCnt) ? StatusHandlerIf.VERIFICATION_RESULT_NOT_SAME_USER_REGISTERED : StatusHandlerIf.VERIFICATION_RESULT_PASS;
                LogUtil.e(TAG, "livenessDetectionDisabled, verification result: " + errorCode);
            }
            else if (livenessVerificationResult ==
                    LivenessVerificationResult.IS_LIVENESS) {
                mStatusHandler.updateUI(StatusHandlerIf.UI_END_WITH_IS_LIVENESS, "", "");
                errorCode = StatusHandlerIf.VERIFICATION_RESULT_PASS;
            } else if (livenessVerificationResult ==
                    LivenessVerificationResult.NOT_LIVENESS) {
                mStatusHandler.updateUI(StatusHandlerIf.UI_END_WTIH_IS_NOT_LIVENESS, "", "");
                errorCode = StatusHandlerIf.VERIFICATION_RESULT_NOT_ALIVE;
            } else if (livenessVerificationResult ==
                    LivenessVerificationResult.TIMEOUT) {
                mStatusHandler.updateUI(StatusHandlerIf.UI_END_WTIH_IS_NOT_LIVENESS, "", "");
                errorCode = StatusHandlerIf.VERIFICATION_RESULT_TIMEOUT;
            } else {
                LogUtil.e(TAG,
                        "updateUISessionEnded called with LivenessVerificationResult: "
                                + livenessVerificationResult);
            }
            String errorMessage = "未获得比对结果";
            float pairVerificationSimilarity = -1;

            // Only a passing code with uploads enabled waits on the server. The toast stays up
            // while endSession and the status query run on this thread.
            if ((errorCode == StatusHandlerIf.VERIFICATION_RESULT_PASS) && (mMaxPairVerificationCnt > 0)) {
                mStatusHandler.stopSampleVideo();
                mStatusHandler.popWaitToast(15, "正在比对中");

                // The liveness result is read again from the session manager instead of using the
                // parameter.
                endSession(mSessionManager2.isLiveness());

                int pairVerificationStatus = mFacePairVerifierClient.getPairVerificationStatus();

                mStatusHandler.withDrawToast();

                // A status matching none of the four cases keeps the code at PASS and the default
                // message about a missing result.
                if (pairVerificationStatus == FacePairVerifierClientIf.PAIR_VERIFY_NETWORK_ERROR) {
                    errorCode = StatusHandlerIf.PAIR_VERIFY_NETWORK_ERROR;
                    errorMessage = "网络错误";

                } else if (pairVerificationStatus == FacePairVerifierClientIf.PAIR_VERIFY_SDK_ERROR) {
                    errorCode = StatusHandlerIf.PAIR_VERIFY_SDK_ERROR;
                    errorMessage = "SDK错误";
                } else if (pairVerificationStatus == FacePairVerifierClientIf.PAIR_VERIFY_SERVER_ERROR) {
                    errorCode = StatusHandlerIf.PAIR_VERIFY_SERVER_ERROR;
                    errorMessage = "服务器异常";
                } else if (pairVerificationStatus == FacePairVerifierClientIf.PAIR_VERIFY_SUCC) {
                    pairVerificationSimilarity = mFacePairVerifierClient.getPairVerificationSimilarity();
                    // The similarity is split into bands: below 66 the code becomes not-same-user;
                    // from 66 up to but not including 75 it passes with a weaker message; 75 and
                    // above it passes. For example, 70 gives PASS.
                    if (pairVerificationSimilarity < 66) {
                        errorCode = StatusHandlerIf.VERIFICATION_RESULT_NOT_SAME_USER_REGISTERED;
                        errorMessage = "不是同一个人";
                    } else if (pairVerificationSimilarity < 75) {
                        errorCode = StatusHandlerIf.VERIFICATION_RESULT_PASS;
                        errorMessage = "可能是同一个人";
                    } else {
                        errorCode = StatusHandlerIf.VERIFICATION_RESULT_PASS;
                        errorMessage = "是同一个人";
                    }
                }
            } else if (mMaxPairVerificationCnt == 0) {
                errorMessage = "未开启身份验证";
            }

            // When no similarity was fetched it stays -1, so it is recorded as not matching with
            // an integer score of -1.
            ResultWriter4Test.AppendLivenessVerificationResult(
                    livenessVerificationResult == LivenessVerificationResult.IS_LIVENESS,
                    pairVerificationSimilarity >= 66,
                    (int) pairVerificationSimilarity,
                    livenessVerificationResult == LivenessVerificationResult.IS_LIVENESS);

            try {
                ResultWriter4Test.WriteResult();
            } catch (Exception e) {
                LogUtil.e(TAG, "test code failed", e);
            }

            // Pass audio has priority. Next comes not-user when liveness passed but the comparison
            // did not, then time-out when the last state seen was TIME_OUT, and otherwise the
            // general failure cue.
            synchronized(mSessonManager) {
                if (errorCode == StatusHandlerIf.VERIFICATION_RESULT_PASS) {
                    mStatusHandler.playAudio(StatusHandlerIf.AUDIO_VERIFICATION_PASS);
                } else if (LivenessVerificationResult.IS_LIVENESS == livenessVerificationResult) {
                    // 活体验证通过，但比对未通过
                    mStatusHandler.playAudio(StatusHandlerIf.AUDIO_NOT_USER);
                } else if (mLastVerifierState == FacialActionVerificationState.TIME_OUT) {
                    mStatusHandler.playAudio(StatusHandlerIf.AUDIO_TIME_OUT);
                } else {
                    mStatusHandler.playAudio(StatusHandlerIf.AUDIO_VERIFICATION_FAIL);
                }
            }

            // Called once per session, on the session thread, with the action results collected so
            // far and the client, so the receiver can query it further.
            mStatusHandler.onFacialVerificationFinish(errorCode, pairVerificationSimilarity,
                    errorMessage, mActionResults, mUserInfo, mFacePairVerifierClient);
        }

    }

    /**
     * Set only through setDebugTimeUsedText, which ignores null; onStop clears it.
     */
    private TextView mDebugTimeUsedText;

    public void setDebugTimeUsedText(TextView timeUsedText) {
        if (timeUsedText != null) {
            mDebugTimeUsedText = timeUsedText;
        }
    }
}
