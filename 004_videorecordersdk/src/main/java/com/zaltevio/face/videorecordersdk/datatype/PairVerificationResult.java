/*
 * Holds a pair verification result code and a similarity score, starting at result 1 and
 * similarity 0.0.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class PairVerificationResult {
    public int result;
    public double similarity;

    public PairVerificationResult(){
        result = 1;
        similarity = 0.0;
    };
}
