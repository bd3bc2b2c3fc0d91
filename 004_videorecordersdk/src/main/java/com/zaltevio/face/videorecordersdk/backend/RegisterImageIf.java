package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Implemented by RegisterImageImpl, which maps each image type to a numeric id and throws
 * IllegalArgumentException for types without one. There, bad arguments and image rejections
 * reported by the server are IllegalArgumentException. Other server or parsing errors are a plain
 * RuntimeException, so catching RuntimeException alone cannot tell them apart.
 */
public interface RegisterImageIf {
    /**
     * Interface for upload user image
     * @param userInfo, the information of user
     * @param userRegisterImageType, type of image to upload
     * @param imageContent, image content
     * @return UserRegistractionStatus for uploading
     * @throws IOException, IOException when network error
     * @throws TimeoutException, TimeoutException when network IO time out
     * @throws IllegalArgumentException, IllegalArgumentException when userId is empty or userImageType is not supported
     */
    UserRegistractionStatus UploadUserImage(final UserInfo userInfo, final UserRegisterImageType userRegisterImageType, byte[] imageContent)
            throws TimeoutException, IOException, RuntimeException;

    /**
     * Interface for upload user image
     * @param userInfo, the information of user
     * @param userRegisterImageType, type of image to upload
     * @return status code for uploading
     * @throws IOException, IOException when network error
     * @throws TimeoutException, TimeoutException when network IO time out
     * @throws IllegalArgumentException, IllegalArgumentException when userId is empty or userImageType is not supported
     */
    int UploadUserImage(final UserInfo userInfo, final UserRegisterImageType userRegisterImageType)
            throws IOException, TimeoutException, IllegalArgumentException;


    /**
     * Interface for checking user image upload result
     * @param userInfo, the information of user
     * @param userRegisterImageType image type of user
     * @return UserRegistractionStatus for checking
     * @throws IllegalArgumentException when userId is empty or userImageType is not supported
     * @throws TimeoutException when network IO time out
     * @throws IOException when network error
     * @throws RuntimeException when server interface error
     */
    UserRegistractionStatus CheckUserImageUploadResult(final UserInfo userInfo,
                                                    final UserRegisterImageType userRegisterImageType)
            throws TimeoutException, IOException, RuntimeException;
}
