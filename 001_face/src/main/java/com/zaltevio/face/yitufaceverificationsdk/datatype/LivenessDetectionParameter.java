/*
 * Validates and holds the session's liveness and pair-verification settings, along with preview
 * options such as flip, camera choice, aspect ratio and maximum width. The constructor accepts
 * only liveness mode 1 and pair mode 0–4, then always applies the minPass/maxFail strategy, so the
 * default pass and fail counts never survive construction. The camera and preview options are
 * plain fields with no checks, while the image-processing options are written straight into the
 * global ApplicationParameters.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.utilities.configs.ApplicationParameters;

public class LivenessDetectionParameter {
    private static final String TAG = "LivenessDetectionParameter";
    private static final int MIN_PASS_LOWWER_BOUD = 1;
    private static final int MIN_PASS_UPPER_BOUDND = 4;
    private static final int MAX_FAIL_LOWWER_BOUD = 0;
    private static final int MAX_FAIL_UPPER_BOUDND = 3;
    /**
     * A pass count and a fail count together may not exceed this total of liveness checks.
     */
    private static final int MAX_LIVENESS_DETECTION_CNT = 4;

    private int mPairVerificationMode = 1;
    private int mLivenessDetectionMode = 1;
    private int mMinPass = 3;
    private int mMaxFail = 1;
    private int mMaxPreviewWidth = 1280;
    /**
     * This default is the 4:3 ratio.
     */
    private float mAspectRatio = 1.3333334f;
    private boolean mPreviewHorizontalFlip = false;
    private boolean mPreviewVerticalFlip = false;
    private boolean mUseBackCamera = false;

    public LivenessDetectionParameter(int pairVerificationMode, int livenessDetectionMode,
                                      int minPass, int maxFail) throws IllegalArgumentException {
        // Mode 0 and every other value are both rejected with different messages, so only 1 gets
        // through.
        if (livenessDetectionMode != 1) {
            if (livenessDetectionMode == 0) {
                throw new IllegalArgumentException("Do not support turnning off livenessDetection yet");
            } else {
                throw new IllegalArgumentException("Invalid livenessDetectionMode value");
            }
        }
       if (pairVerificationMode < 0 || pairVerificationMode > 4) {
           throw new IllegalArgumentException("Invalid pair verification mode parameter: "
                   + pairVerificationMode);
        }
        mPairVerificationMode = pairVerificationMode;
        mLivenessDetectionMode = livenessDetectionMode;
        // At this point mLivenessDetectionMode is always 1, so the strategy is always applied.
        if (mLivenessDetectionMode != 0) {
            setLivenessDetectionStrategy(minPass, maxFail);
        }
    }

    public int getPairVerificationMode() {
        return mPairVerificationMode;
    }

    /**
     * Unlike the constructor, this setter does no range check.
     */
    public void setPairVerificationMode(int mode) {
        mPairVerificationMode = mode;
    }

    public int getLivenessDetectionMode() {
        return mLivenessDetectionMode;
    }

    /**
     * This setter does no range check, and changing the mode later does not re-check minPass or
     * maxFail.
     */
    public void setLivenessDetectionMode(int mode) {
        mLivenessDetectionMode = mode;
    }

    public int getMinPass() {
        return mMinPass;
    }

    /**
     * The bound constant allows 1, but the second check rejects it, so the accepted range is 2 to
     * 4.
     */
    public void setMinPass(int minPass) throws IllegalArgumentException {

        if (minPass > MIN_PASS_UPPER_BOUDND || minPass < MIN_PASS_LOWWER_BOUD) {
            throw new IllegalArgumentException("invalid minPass value: " + minPass);
        }
        if (minPass < 2) {
            throw new IllegalArgumentException("donot support minPass less than 2 now");
        }

        mMinPass = minPass;
    }

    public int getMaxFail() {
        return mMaxFail;
    }

    /**
     * Accepts 0 to 3, where 0 means no failed check is allowed.
     */
    public void setMaxFail(int maxFail) throws IllegalArgumentException {
        if (maxFail > MAX_FAIL_UPPER_BOUDND || maxFail < MAX_FAIL_LOWWER_BOUD) {
            throw new IllegalArgumentException("invalid maxFail value: " + maxFail);
        }
        mMaxFail = maxFail;
    }

    /**
     * The total is checked before either value is stored. Example: minPass 3 and maxFail 2 sum to
     * 5 and are rejected; 3 and 1 pass. If setMaxFail then throws, mMinPass has already been
     * updated.
     */
    private void setLivenessDetectionStrategy(int minPass, int maxFail) throws IllegalArgumentException {
        if (minPass + maxFail > MAX_LIVENESS_DETECTION_CNT) {
            throw new IllegalArgumentException("minPass + maxFail > 4");
        }
        setMinPass(minPass);
        setMaxFail(maxFail);
    }

    /**
     * These values are not kept on this object; they overwrite process-wide static fields, so they
     * affect every later reader of ApplicationParameters.
     */
    public void setImageProcessParameter(int cropWidth, int cropHeight,
                                         float faceCropWidthPercent, float faceVerticalTopPercent,
                                         int rotationDegree, boolean needToFlip) {
        ApplicationParameters.FACE_IMAGE_CROP_WIDTH = cropWidth;
        ApplicationParameters.FACE_IMAGE_CROP_HEIGHT = cropHeight;
        ApplicationParameters.FACE_CROP_WIDTH_PERCENT = faceCropWidthPercent;
        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT = faceVerticalTopPercent;
        ApplicationParameters.PRE_ROTATION_DEGREE = rotationDegree;
        ApplicationParameters.FACE_IMAGE_SHOULD_FLIP = needToFlip;
    }

    public void setCameraPreviewFlip(boolean previewHorizontalFlip, boolean previewVerticalFlip) {
        mPreviewHorizontalFlip = previewHorizontalFlip;
        mPreviewVerticalFlip = previewVerticalFlip;
    }

    public boolean isPreviewHorizontalFlip() {
        return mPreviewHorizontalFlip;
    }

    public boolean isPreviewVerticalFlip() {
        return mPreviewVerticalFlip;
    }

    public void setUseBackCamera(boolean useBackCamera) {
        mUseBackCamera = useBackCamera;
    }

    public boolean useBackCamera() {
        return mUseBackCamera;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setMaxPreviewWidth(int maxPreviewWidth) {
        mMaxPreviewWidth = maxPreviewWidth;
    }

    public int getMaxPreviewWidth() {
        return mMaxPreviewWidth;
    }
}
