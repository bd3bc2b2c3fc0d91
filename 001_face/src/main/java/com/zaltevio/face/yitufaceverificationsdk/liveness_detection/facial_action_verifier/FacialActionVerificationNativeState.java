/*
 * Mutable holder for a native verifier result code; its numbers match the START, PASS, FAIL and
 * NOT_SURE values of FacialActionVerificationState, and a default instance holds NOT_SURE.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

public class FacialActionVerificationNativeState {
    public static final int START = 0;
    public static final int PASS = 1000;
    public static final int FAIL = 1001;
    public static final int NOT_SURE = 1002;

    public int state;

    public FacialActionVerificationNativeState() {
        this.state = NOT_SURE;
    }

    public FacialActionVerificationNativeState(int state) {
        this.state = state;
    }
}
