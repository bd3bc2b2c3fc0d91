/*
 * Carries a pair-verification outcome code, its similarity score and an optional explanation.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

public class PairVerificationResult {
    public int result = 0;
    public double similarity = 0.0;
    public String explanation = null;
}
