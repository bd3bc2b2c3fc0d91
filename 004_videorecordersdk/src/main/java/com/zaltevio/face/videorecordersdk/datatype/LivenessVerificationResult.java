/*
 * Enumerates three liveness outcomes: liveness, not liveness, or UNKNOWN.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum LivenessVerificationResult {
    IS_LIVENESS, NOT_LIVENESS, UNKNOWN
}
