/*
 * Contract for a facial action verifier: frames are appended, the outcome is polled as a
 * FacialActionVerificationState, and selected frames with a signature are fetched for identity
 * verification.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;

public interface FacialActionVerifierIf {
    /**
     * START, PASS, FAIL and NOT_SURE carry the same numbers as
     * FacialActionVerificationNativeState; TIME_OUT exists only on this side.
     */
    enum FacialActionVerificationState {
        START(0),     /*the initial state of facial action */
        PASS(1000),      /*facial action verifier result is pass*/
        FAIL(1001),      /*facial action verifier result is fail*/
        NOT_SURE(1002),
        TIME_OUT(1003);

        private int mFacialActionVerificationState;

        FacialActionVerificationState(int state) {
            this.mFacialActionVerificationState = state;
        }
    }

    int getFacialActionType();

    void appendFrame(byte[] frame, ImageForVerifyConf conf
            , int capturedFrameId, long capturedTime);

    void saveFrame(byte[] frame, ImageForVerifyConf conf
            , int capturedFrameId, long capturedTime, String dataPath);

    long getTimeLeftInMilliSec();

    void resetTimeLeftInMilliSec();

    /**
     * The frame worker calls this after every appended frame to decide whether to drop buffered
     * frames.
     */
    FacialActionVerificationState getFinalResult();

    boolean isPoseAction();

    boolean isExpressionAction();

    boolean isSetActionType();

    byte[] getFrameForIdentyVerification(int index, boolean sync);

    byte[] getInActionFrameForIdentyVerification(int index, boolean sync);

    String getVerificationImageSignature();
}
