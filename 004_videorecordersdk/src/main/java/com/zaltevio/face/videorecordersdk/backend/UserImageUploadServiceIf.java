/*
 * Declares two calls: one sends a user's database image to the backend, and the other later asks
 * how the upload of a given image type stands. Both report their outcome as an int code.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * Interface class for user image upload service
 */

public interface UserImageUploadServiceIf {
    /**
     * upload user image
     *
     * @param userInfo           The user information of current user
     * @param deviceId           Device ID
     * @param userImageType      Type of the image to determine which kind of image it is on
     * @param imageContent       The image content
     */
    public int UploadUserImage(UserInfo userInfo,
                               String deviceId,
                               int userImageType,
                               byte[] imageContent
    ) throws TimeoutException, IllegalArgumentException, IOException, JSONException;

    /**
     * Queries the stored status of the image of type userImageType that belongs to userInfo; the
     * implementation decides what the returned int means.
     */
    public int CheckUserImageUploadResult(UserInfo userInfo,
                                          int userImageType,
                                          String deviceId) throws TimeoutException, IllegalArgumentException, IOException, JSONException;
}
