/*
 * Plain holder pairing an integer liveness result code with a confidence value, both public and
 * mutable.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class LivenessDetectionResult {
    public int result;
    public double confidence;
}
