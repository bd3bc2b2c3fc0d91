package com.zaltevio.face.videorecordersdk;

import android.app.Activity;
import android.provider.Settings;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageIf;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageImpl;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;
import com.zaltevio.face.videorecordersdk.fragment.UserRegistrationCameraFragment;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * User image registration SDK
 */

public class YituRegisterImageSDK {
    /**
     * Kept so the camera fragment can be created from it. The reference lives as long as this
     * object.
     */
    private  Activity mActivity;
    private static  final String TAG = YituRegisterImageSDK.class.getSimpleName();
    private RegisterImageIf mRegisterImageImpl;
    private String mDeviceId;

    /**
     * Constructor of YituRegisterImageSDK
     * @param activity, current activity context
     */
    public YituRegisterImageSDK(Activity activity) {
        // The default backend gets the device ANDROID_ID. The delegated constructor then reads the
        // same setting again for mDeviceId.
        this(activity, new RegisterImageImpl(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    /**
     * Constructor of YituRegisterImageSDK
     * @param activity, current activity context
     * @param registerImageImpl, implement of RegisterImageInterface
     */
    public YituRegisterImageSDK(Activity activity,RegisterImageIf registerImageImpl) {
        this.mActivity = activity;
        // mDeviceId is read here even when a custom backend is supplied, because the camera
        // fragment is given it separately.
        mDeviceId = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mRegisterImageImpl = registerImageImpl;

    }

    /**
     * Register user image with uploading image
     * @param userInfo, information of user who will bind to the image needed to be registered
     * @param userRegisterImageType, type of image needed to be registered
     * @param imageContent, image content
     * @return register result
     * @throws IOException, caused by network error, may need retry
     * @throws TimeoutException, time out needed by network IO, may need retry
     * @throws IllegalArgumentException, argument invalid
     */
    public UserRegistractionStatus registerImage(final UserInfo userInfo,
                                                 final UserRegisterImageType userRegisterImageType,
                                                 byte[] imageContent
                                    ) throws
            TimeoutException, IOException, RuntimeException {

        // Only the four watermarked types are accepted here, and RegisterImageImpl maps them to
        // ids 5 to 8. A null type throws NullPointerException at the switch.
        switch (userRegisterImageType) {
            case 金融行业带水印的证件照_小:
            case 金融行业带水印的证件照_中:
            case 公安行业带水印的证件照_小:
            case 公安行业带水印的证件照_中:{
                // Null content is rejected before any request. With RegisterImageImpl, image
                // rejections reported by the server arrive as IllegalArgumentException and other
                // failures as RuntimeException.
                if (imageContent == null) {
                    throw new IllegalArgumentException("Can not support empty imageContent with: " + userRegisterImageType);
                }
                return mRegisterImageImpl.UploadUserImage(
                        userInfo, userRegisterImageType, imageContent);
            }
            default:{
                throw new IllegalArgumentException("Not implemented imageType: " + userRegisterImageType);
            }
        }

    }

    /**
     * Register user image with taking image
     * @param userInfo, information of user who will bind to the image needed to be registered
     * @param userRegisterImageType, type of image needed to be registered
     * @param userImageRegistrationHandler, callback for the result of registration
     * @return UserRegistrationCameraFragment for taking image
     */
    public UserRegistrationCameraFragment registerImage
            (final UserInfo userInfo,
             final UserRegisterImageType userRegisterImageType,
             final UserImageRegistrationHandlerIf userImageRegistrationHandler) {

        // Only 证件照翻拍 can be captured with the camera. Unlike the upload overload, other types
        // throw a plain RuntimeException rather than IllegalArgumentException.
        if (userRegisterImageType == UserRegisterImageType.证件照翻拍) {
            /**
             * Now only support 证件照翻拍 to be registered with taken images
             */
            return UserRegistrationCameraFragment.newInstance(mActivity, userInfo, mDeviceId,
                            userRegisterImageType, userImageRegistrationHandler, mRegisterImageImpl
                    );
        }
        throw new RuntimeException("Not implemented for image type: " + userRegisterImageType);
    }


    /**
     * Interface for checking user image upload result
     *
     * @param userInfo contains userid and usercitizenid, wheter usecitizenid or userid either is totally unique for one user
     * @param userRegisterImageType the image type of user
     * @return UserRegistractionStatus for checking
     * @throws IllegalArgumentException when userId is empty or userImageType is not supported
     * @throws TimeoutException when network IO time out
     * @throws IOException when network error
     * @throws RuntimeException when server interface error
     */
    public UserRegistractionStatus checkUserImageUploadResult(final UserInfo userInfo, final UserRegisterImageType userRegisterImageType)
        throws
            IllegalArgumentException,
            TimeoutException,
            IOException,
            RuntimeException {
        // With RegisterImageImpl, known status codes map to UserRegistractionStatus values.
        // Unknown codes and response parsing failures throw RuntimeException.
        LogUtil.d(TAG, "userId: " + userInfo.getUserId() + " userImageType: " + userRegisterImageType);
        final UserRegistractionStatus status =
                mRegisterImageImpl.CheckUserImageUploadResult(userInfo, userRegisterImageType);
        LogUtil.d(TAG, "user registraction status: " + status);
        return status;
    }


}
