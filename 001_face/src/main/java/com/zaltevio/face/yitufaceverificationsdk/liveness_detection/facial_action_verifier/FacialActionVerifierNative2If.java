/*
 * Native-side contract that the Java verifier drives: it is reset, fed frames, asked for a result
 * code and its next possible actions, told which action to check, and asked for identity frames
 * and their signature.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;

import java.util.List;

public interface FacialActionVerifierNative2If {
    void init(String cachePath);

    void appendFrame(byte[] frameData, ImageForVerifyConf config
            , int capturedFrameId, long capturedTime);

    void saveFrame(byte[] frameData, ImageForVerifyConf config
            , int capturedFrameId, long capturedTime, String dataPath);

    void reset();

    /**
     * FacialActionVerifierImpl2 keeps only the entries that match its candidate list.
     */
    List<Integer> getNextPotentialActions();

    void setFacialActionType(int facialActionType);

    FacialActionVerificationNativeState getFacialActionVerificationResult();

    void restartSession();

    byte[] getFrameForIdentyVerification(int retryCount, boolean changeCandidate);

    byte[] getInActionFrameForIdentyVerification(int retryCount, boolean changeCandidate);

    int getLastAppenedFaceResult();

    public abstract String getVerificationImageSignature();

}
