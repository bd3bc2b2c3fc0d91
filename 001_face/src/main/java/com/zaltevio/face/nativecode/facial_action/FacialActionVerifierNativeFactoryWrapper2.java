/*
 * Builds one process-wide facial-action verifier on first request. It wraps a new native verifier
 * in FacialActionVerifierNativeWrapper2 and initialises it from ApplicationParameters.MODEL_PATH.
 * The instance lives in a static shared by every factory object, and restartSession forwards to
 * it.
 */
package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNative2If;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;

public class FacialActionVerifierNativeFactoryWrapper2 implements FacialActionVerifierNativeFactory2If {
    private static final String TAG = "FacialActionVerifierNativeFactoryWrapper2";
    /**
     * Stays null until a verifier's init returns without throwing; if init throws, the next call
     * builds a fresh one.
     */
    private static FacialActionVerifierNative2If sFacialActionVerifier = null;
    public FacialActionVerifierNativeFactoryWrapper2() {

    }
    @Override
    public FacialActionVerifierNative2If createFacialActionVerifier() {
        // One verifier is created and initialised per process and held in a static once init
        // succeeds. Later calls return that same instance.
        synchronized (FacialActionVerifierNativeFactoryWrapper2.class) {
            if (sFacialActionVerifier == null) {
                FacialActionVerifierNative2If verifier =
                        new FacialActionVerifierNativeWrapper2(new FacialActionVerifierForJava());
                verifier.init(ApplicationParameters.MODEL_PATH);
                sFacialActionVerifier = verifier;
            }
            return sFacialActionVerifier;
        }
    }

    @Override
    public void restartSession() {
        if (sFacialActionVerifier != null) {
            sFacialActionVerifier.restartSession();
        } else {
            // Only logged: a restart requested before the first createFacialActionVerifier has no
            // effect.
            LogUtil.e(TAG,"restart session before sFacialActionVerifier initialized...");
        }
    }

}
