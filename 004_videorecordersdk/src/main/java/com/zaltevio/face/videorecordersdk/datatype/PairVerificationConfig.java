/*
 * Holds a pair verification type flag, a true negative rate string and a verification count. Each
 * new instance reads the count from ApplicationParameters.MAX_PAIR_VERIFY_CNT. The flag values are
 * listed as NO_VERIFY, SINGLE_IMG_CROSS_VERIFY and TRIPLE_IMG_CROSS_VERIFY, but the constructor
 * stores any int without checking it.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

public class PairVerificationConfig {

    public static int NO_VERIFY = 0;
    public static int SINGLE_IMG_CROSS_VERIFY = 1;
    public static int TRIPLE_IMG_CROSS_VERIFY = 2;
    private int mPairVerificationNum = ApplicationParameters.MAX_PAIR_VERIFY_CNT;
    private int mPairVerificationType;
    private String mTrueNegativeRate;

    public PairVerificationConfig(int pairVerificationFlag, String trueNegativeRate) {
        mPairVerificationType = pairVerificationFlag;
        // The rate stays a String, and only null gets the default. An empty or non-numeric value
        // is kept as given.
        if(trueNegativeRate == null) {
            //set default value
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
