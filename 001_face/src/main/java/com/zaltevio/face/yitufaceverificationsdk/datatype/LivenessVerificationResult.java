/*
 * Outcome values that the session manager's isLiveness reports, as the session test checks.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

/**
 * Outcome of a liveness session. UNKNOWN means the session has not ended yet.
 */
public enum LivenessVerificationResult {
    IS_LIVENESS, NOT_LIVENESS, TIMEOUT, UNKNOWN
}
