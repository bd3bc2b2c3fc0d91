/*
 * Callback contract for a liveness verification outcome: success with a score and info, failure
 * with an error code, score and info, or the verified frames handed over with a session id and
 * signature.
 */
package com.zaltevio.face.yitufaceverificationsdk.handler;

import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

public interface LivenessVerificationHandlerIf {
    /**
     * Each error code is a distinct bit, from 0x01 up to 0x100.
     */
    int USER_NOT_REGISTERED        = 0x01;
    int NO_FACE_DETECTED           = 0x01 << 1;
    int PAIR_VERIFICATION_FAILED   = 0x01 << 2;
    int TIME_OUT                   = 0x01 << 3;
    int NOT_ALIVE                  = 0x01 << 4;
    int INTERRUPTED                = 0x01 << 5;
    int NETWORK_ERR                = 0x01 << 6;
    int SDK_ERR                    = 0x01 << 7;
    int SERVER_ERROR               = 0x01 << 8;

    void onVerificationSuccess(float score, String info);

    void onVerificationFail(int error, float score, String info);

    void onPairVerificationImg(List<DetectionFrame> imageData, String sessionId, String signature);
}
