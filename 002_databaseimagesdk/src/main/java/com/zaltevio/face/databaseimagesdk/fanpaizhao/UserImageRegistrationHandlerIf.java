/*
 * Callbacks for captured images and upload outcomes, with failure codes passed to
 * onImageUploadFail.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

public interface UserImageRegistrationHandlerIf {
    int IMAGE_QUALITY_VALIDATE_FAIL = 1;
    int NETWORK_ERROR = 2;

    void onImageUploadSuccess();

    void onImageUploadFail(int errorCode,String errorMessage);

    void onImageTaken(byte[] image);
}
