package com.zaltevio.face.videorecordersdk;

/**
 * Callback interface for result of image registration
 */

public interface UserImageRegistrationHandlerIf {

    /**
     * Callback function for registration succeed
     */
    void onImageUploadSuccess();

    /**
     * Callback function for image taking finished
     * @param imageContent, image content which can be decoded into a jpeg
     */
    void onImageTaken(byte[] imageContent);

    /**
     * Codes passed as failCode to onImageUploadFail. NETWORK_ERROR here is 2, while it is 3 in
     * PairVerificationHandler, so the two code sets are not interchangeable.
     */
    int IMAGE_QUALITY_VALIDATE_FAIL = 1;
    int NETWORK_ERROR = 2;
    /**
     * Callback function for registration fail
     * @param failCode, failCode of image validation
     *        IMAGE_QUALITY_VALIDATE_FAIL: image quality not satisfy, client should retake image
     *        NETWORK_ERROR: network error from uploading image
     * @param failMessage, detail of failCode
     */
    void onImageUploadFail(int failCode, String failMessage);
}
