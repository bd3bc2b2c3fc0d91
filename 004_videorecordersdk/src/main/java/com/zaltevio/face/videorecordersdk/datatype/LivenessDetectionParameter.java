/*
 * Validates and holds the settings for a liveness check: a pair verification mode, a liveness
 * detection mode, how many actions must pass and how many may fail. The constructor checks both
 * modes first. It then sends minPass and maxFail through setLivenessDetectionStrategy, which caps
 * their sum at 4 before each setter applies its own range.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

public class LivenessDetectionParameter {
    /**
     * The sum cap MAX_LIVENESS_DETECTION_CNT is checked at construction only. setMinPass and
     * setMaxFail check their own ranges alone.
     */
    private final static int MIN_PASS_LOWER_BOUND = 1;
    private final static int MIN_PASS_UPPER_BOUND = 4;
    private final static int MAX_FAIL_LOWER_BOUND = 0;
    private final static int MAX_FAIL_UPPER_BOUND = 3;
    private final static int MAX_LIVENESS_DETECTION_CNT = 4;

    private int mPairVerificationMode = 1;
    private int mLivenessDetectionMode = 1;
    private int mMinPass = ApplicationParameters.MIN_NUMBER_PASS_ACTION;
    private int mMaxFail = ApplicationParameters.MAX_NUMBER_FAIL_ACTION;

    public int getPairVerificationMode() {
        return mPairVerificationMode;
    }

    public void setPairVerificationMode(int pairVerificationMode) {
        this.mPairVerificationMode = pairVerificationMode;
    }



    public int getLivenessDetectionMode() {
        return mLivenessDetectionMode;
    }

    public void setLivenessDetectionMode(int livenessDetectionMode) {
        this.mLivenessDetectionMode = livenessDetectionMode;
    }

    public int getMinPass() {
        return mMinPass;
    }

    /**
     * The accepted range is 2 to 4. A value of 1 passes the bounds check but is refused by the
     * second branch, while 0 and 5 are refused by the first.
     */
    public void setMinPass(int minPass) throws IllegalArgumentException{
        if (minPass<MIN_PASS_LOWER_BOUND||minPass>MIN_PASS_UPPER_BOUND) {
            throw new IllegalArgumentException("invalid minPass value: "+minPass);
        }else if (minPass<MIN_PASS_LOWER_BOUND+1) {
            throw new IllegalArgumentException("donot support minPass less than 2 now");
        }
        this.mMinPass = minPass;
    }

    public int getMaxFail() {
        return mMaxFail;
    }

    /**
     * The accepted range is 1 to 3. A value of 0 passes the bounds check but is refused by the
     * second branch with its own message.
     */
    public void setMaxFail(int maxFail)throws IllegalArgumentException {
        if (maxFail<MAX_FAIL_LOWER_BOUND||maxFail>MAX_FAIL_UPPER_BOUND) {
            throw new IllegalArgumentException("invalid maxFail value: "+maxFail);
        }else if (maxFail<MAX_FAIL_LOWER_BOUND+1){
            throw new IllegalArgumentException("donot support maxFail less than 1 now");
        }
        this.mMaxFail = maxFail;
    }

    /**
     * The sum is checked before either setter runs, so minPass 4 with maxFail 1 fails on the sum,
     * since 5 > 4. With 3 and 1, both setters succeed. If setMaxFail throws, the new minPass is
     * already stored.
     */
    private void setLivenessDetectionStrategy(int minPass,int maxFail) throws IllegalArgumentException{
        LogUtil.d("EXCPPP","minPass: "+minPass+" maxFail: "+maxFail);
        if ((minPass+maxFail)>MAX_LIVENESS_DETECTION_CNT) {
            throw new IllegalArgumentException("minPass + maxFail > 4");
        }
        setMinPass(minPass);
        setMaxFail(maxFail);

    }

    /**
     * Only livenessDetectionMode 1 is accepted. A value of 0 and every other value throw, each
     * with a different message.
     */
    public LivenessDetectionParameter(int pairVerificationMode,int livenessDetectionMode,int minPass,int maxFail)
                                        throws IllegalArgumentException{
        if (livenessDetectionMode==1) {
        }else if (livenessDetectionMode==0){
            throw new IllegalArgumentException("Do not support turnning off livenessDetection yet");
        }else {
            throw new IllegalArgumentException("Invalid livenessDetectionMode value");
        }

        // Pair verification modes 0 to 4 inclusive are accepted.
        if (pairVerificationMode<0||
                pairVerificationMode>4){
            throw new IllegalArgumentException("Invalid pair verification mode parameter: "+pairVerificationMode);
        }

        this.mPairVerificationMode = pairVerificationMode;
        this.mLivenessDetectionMode = livenessDetectionMode;
        if (livenessDetectionMode!=0) {
            this.setLivenessDetectionStrategy(minPass,maxFail);

        }
    }
}
