/*
 * Holds how many pair verifications to run, fixed at construction.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * Parameters in Bio-assay
 */

public class FaceImageVerificationParameter {
    private int mNumVerificationStep;

    /**
     * Accepts only 0 (off), 1 or 3; any other count throws IllegalArgumentException, so an
     * instance never holds another value.
     */
    public FaceImageVerificationParameter(final int numVerificationStep) throws IllegalArgumentException {
        if ((numVerificationStep != 0) && (numVerificationStep != 1) && (numVerificationStep != 3)) {
            throw new IllegalArgumentException("比对次数只允许是0(关闭), 1(打开并只做一次), 3(打开并做3次)");
        }
        mNumVerificationStep = numVerificationStep;
    }

    public int getPairVerificationNum() {
        return mNumVerificationStep;
    }
}
