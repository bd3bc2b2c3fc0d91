/*
 * Runs a background loop that takes captured frames from a blocking buffer and feeds each one to
 * the session manager's current facial action verifier. For each frame it can queue an
 * asynchronous frame save, times the append, drops stale frames while the action has not started,
 * and publishes FPS and per-frame timing to the debug display. The loop ends on interrupt, a
 * missing verifier or any exception. The worker then drops its references and shuts down its save
 * pool.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.activities.DisplayDebugInfoIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.ResultWriter4Test;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameData;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerIf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacialActionVerificationWorker extends Thread {
    private static final String TAG = "FacialActionVerificationWorker";

    private SessionManagerIf mSessionManager;
    private FrameBuffer mDataBuffer;
    private ExecutorService mSaveFramePool; ///used for saving images
    private DisplayDebugInfoIf mDisplayDebugInfoIf;

    /**
     * FPS counters: frames are counted within a window of just over one second, and mFPS holds the
     * count of the last finished window.
     */
    private int mFPSCount = 0;
    private int mFPS = 0;
    private long mStart = System.currentTimeMillis();
    private long mCurrent;

    public FacialActionVerificationWorker(SessionManagerIf sessionManager
            , FrameBuffer dataBuffer, DisplayDebugInfoIf displayDebugInfoIf) {
        mSessionManager = sessionManager;
        mDataBuffer = dataBuffer;
        mDisplayDebugInfoIf = displayDebugInfoIf;
    }

    public void run() {
        // The save pool is created on the worker thread itself and shut down once the loop exits.
        mSaveFramePool = Executors.newFixedThreadPool(ApplicationParameters.SAVE_IMAGE_THREADS);
        while (mDataBuffer != null && mSessionManager != null
                && !Thread.interrupted()) {
            try {
                // Blocks until a frame is available; an interrupt while waiting ends the loop
                // through the InterruptedException handler.
                FrameData data = mDataBuffer.take();

                FacialActionVerifierIf facialActionVerifier = this.mSessionManager
                        .getCurrentVerifier();
                if (facialActionVerifier != null) {
                    mCurrent = System.currentTimeMillis();
                    // The frame that closes a window is not counted: with 24 frames counted and
                    // 1001 ms passed, mFPS becomes 24 and counting restarts at 0.
                    if (mCurrent - mStart > 1000) {
                        mFPS = mFPSCount; /// previous mFPSCount
                        mFPSCount = 0;
                        mStart = mCurrent;
                    } else {
                        mFPSCount++;
                    }
                    long start = System.currentTimeMillis();
                    if (ApplicationParameters.SAVE_IMAGE) {
                        this.mSaveFramePool
                                .submit(new SaveFrameWorker(facialActionVerifier
                                        , data
                                        , "frames_processed")); /// save frames of post facial action
                    }
                    // The verifier is fetched again for every frame, so a new verifier set on the
                    // session manager takes over from the next frame.
                    facialActionVerifier.appendFrame(data.data, FrameData.sImageConfigForVerify
                            , data.captureFrameId, data.capturedTime);
                    long finish = System.currentTimeMillis();
                    long timeElapsed = finish - start;
                    ResultWriter4Test.AppendActionAppendTimeCostPerFrame((int)(finish - start));

                    long start2 = System.currentTimeMillis();
                    // While the verifier still reports START, queued frames are dropped until one
                    // remains or drop() returns true, so the verifier works on recent frames
                    // instead of a backlog.
                    if (facialActionVerifier.getFinalResult() ==
                            FacialActionVerifierIf.FacialActionVerificationState.START) {
                        while (this.mDataBuffer.size() > 1) {
                            boolean isClear = this.mDataBuffer.drop();
                            if (isClear) {
                                break;
                            }
                        }
                    }
                    ResultWriter4Test.AppendActionGetResultTimeCostPerFrame((int)(System.currentTimeMillis() - start2));

                    // Per Frame shows timeElapsed, which covers both the save submission and
                    // appendFrame.
                    if (this.mDisplayDebugInfoIf != null) {
                        Metric.insert("verify_debug_info",
                                "FPS", (mFPS) + "");
                        Metric.insert("verify_debug_info",
                                "Per Frame", timeElapsed + "ms");
                        this.mDisplayDebugInfoIf
                                .setDebugSpeedText(Metric.getDomainInfo(
                                        "verify_debug_info"));
                    }
                } else {
                    LogUtil.e(TAG, "facial action verifier is null");
                    break;
                }
            } catch (InterruptedException e) {
                LogUtil.w(TAG, "FacialActionVerificationWorker interrupted...");
                break;
            } catch (NullPointerException e) {
                LogUtil.w(TAG, "FacialActionVerificationWorker got a null pointer...");
                break;
            } catch (Exception e) {
                LogUtil.e(TAG, "FacialActionVerificationWorker exception...", e);
                break;
            }
        }

        LogUtil.w(TAG, "worker exit..." + Thread.currentThread().getId() + " this: " + this);
        // References are cleared so a finished worker holds no session manager, buffer or display;
        // shutdown lets queued frame saves finish but accepts no new ones.
        this.mSessionManager = null;
        this.mDataBuffer = null;
        this.mDisplayDebugInfoIf = null;
        this.mSaveFramePool.shutdown();
        this.mSaveFramePool = null;
    }
}
