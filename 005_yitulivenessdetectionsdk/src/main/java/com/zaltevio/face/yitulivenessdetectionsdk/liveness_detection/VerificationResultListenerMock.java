/*
 * Listener that ignores both callbacks; it stores nothing and passes nothing on, so it can stand
 * wherever a VerificationResultListener is required.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import java.util.List;

public class VerificationResultListenerMock implements VerificationResultListener {
    
    /**
     * Score, images, session and signature are all discarded.
     */
    @Override
    public void onVerificationSuccess(float seePassScore, String seePassScoreExplanation, List<byte[]> capturedImageJPGData, String sessionId, String signature) {

    }
    
    @Override
    public void onVerificationFail(VerificationFailReason pairVerificationFailReason, float pairVerificationScore, String scoreExplanation, List<byte[]>capturedImageJPGData, String sessionId) {

    }
    
}
