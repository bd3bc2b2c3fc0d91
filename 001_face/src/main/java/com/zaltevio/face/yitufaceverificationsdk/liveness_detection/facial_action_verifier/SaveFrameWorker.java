/*
 * Task run on the frame worker's save pool that hands one captured frame and a target data path to
 * the verifier's saveFrame.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameData;

public class SaveFrameWorker extends Thread {
    private static final String TAG = "SaveFrameWorker";

    private FrameData mFrameData;
    private FacialActionVerifierIf mVerifier;
    private String mDataPath;

    public SaveFrameWorker(FacialActionVerifierIf verifier, FrameData frameData, String dataPath) {
        mFrameData = frameData;
        mVerifier = verifier;
        mDataPath = dataPath;
    }

    public void run() {
        // With a null verifier there is nowhere to save the frame, so the task does nothing.
        if (mVerifier == null) {
            return;
        }
        this.setPriority(MIN_PRIORITY);
        try {
            mVerifier.saveFrame(mFrameData.data,
                    FrameData.sImageConfigForVerify, mFrameData.captureFrameId,
                    mFrameData.capturedTime, mDataPath);
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to save frame, frame id: " + mFrameData.captureFrameId, e);
        }
    }
}
