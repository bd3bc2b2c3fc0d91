/*
 * Declares the contract for a liveness session: stepping through facial action verifiers one at a
 * time, reading the current verifier's outcome, counting passed, failed and timed-out steps, and
 * giving an overall liveness verdict.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager;

import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessVerificationResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf;

/**
 * the interface of session manager.
 */

public interface SessionManagerIf {
    FacialActionVerifierIf getCurrentVerifier();

    FacialActionVerifierIf.FacialActionVerificationState getCurrentVerifierState();

    FacialActionVerifierIf nextFacialActionVerifier();

    int currentStepNumber();

    int totalStepNumber();

    int getNumberOfPassStep();

    int getNumberOfFailStep();

    int getNumberOfTimeoutStep();

    LivenessVerificationResult isLiveness();

    void destory();
}
