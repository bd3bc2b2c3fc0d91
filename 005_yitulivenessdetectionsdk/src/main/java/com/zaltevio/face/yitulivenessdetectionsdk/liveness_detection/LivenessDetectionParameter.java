/*
 * Immutable pair of thresholds, a minimum pass count and a maximum fail count, set by the
 * constructor and exposed only through getters.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

public class LivenessDetectionParameter {
    public LivenessDetectionParameter(int minPass, int maxFail) {
        this.mMinPass = minPass;
        this.mMaxFail = maxFail;
    }
    
    private int mMinPass = 3;
    private int mMaxFail = 0;
    /**
     * Constructor arguments replace these initial values, because field initializers run before
     * the constructor body.
     */
    public int getMinPass() {
        return mMinPass;
    }
    
    public int getMaxFail() {
        return mMaxFail;
    }
    
    
}
