/*
 * Carries a liveness outcome code together with its confidence score.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

public class LivenessDetectionResult {
    public int result;
    public double confidence;
}
