/*
 * Holds pair-verification settings: how many comparisons to make, the comparison type and a
 * true-negative-rate string. All three are fixed in the constructor and exposed only through
 * getters.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

public class PairVerificationConfig {
    private int mPairVerificationNum;
    private int mPairVerificationType;
    private String mTrueNegativeRate;

    /**
     * These type constants are not final, so any code can reassign them.
     */
    public static int SINGLE_IMG_CROSS_VERIFY = 1;
    public static int TRIPLE_IMG_CROSS_VERIFY = 2;

    public PairVerificationConfig(int pairVerificationNum, int pairVerificationType, String trueNegativeRate) {
        mPairVerificationNum = pairVerificationNum;
        mPairVerificationType = pairVerificationType;
        // A null rate falls back to the string "99.99", so the getter never returns null.
        if (trueNegativeRate == null) {
            trueNegativeRate = "99.99";
        }
        mTrueNegativeRate = trueNegativeRate;
    }

    public int getPairVerificationNum() {
        return mPairVerificationNum;
    }

    public int getPairVerificationType() {
        return mPairVerificationType;
    }

    public String getTrueNegativeRate() {
        return mTrueNegativeRate;
    }
}
