/*
 * Factory contract; the session test calls createFacialActionVerifier once, then builds
 * SessionManagerImpl around the factory.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * Creates the native verifier and restarts its session.
 */
public interface FacialActionVerifierNativeFactory2If {
    FacialActionVerifierNative2If createFacialActionVerifier();

    void restartSession();
}
