/*
 * Turns image registration requests into calls on an upload service. Each image type is mapped to
 * a numeric id, the service is called with that id and the device id, and the numeric code it
 * returns becomes a UserRegistractionStatus or an exception. Bad arguments and rejected images
 * surface as IllegalArgumentException, while unknown codes and parsing failures become
 * RuntimeException.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class RegisterImageImpl implements RegisterImageIf {
    private static String TAG = RegisterImageImpl.class.getSimpleName();
    private String mDeviceId;


    public RegisterImageImpl(final String deviceId) {
        mDeviceId = deviceId;
    }


    @Override
    public UserRegistractionStatus UploadUserImage(UserInfo userInfo, UserRegisterImageType userRegisterImageType, byte[] imageContent)
            throws TimeoutException, IOException, RuntimeException {
        // Null arguments are rejected before the type mapping or any network call.
        if (userInfo == null || imageContent == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        // An image type outside the eight mapped ones throws IllegalArgumentException here, before
        // any upload.
        final int imageType = UserImageType2TypeId(userRegisterImageType);

        int rtn = -1;
        try {
            rtn = mUserUploadService.UploadUserImage(userInfo, mDeviceId, imageType,imageContent);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from the service is replaced by a RuntimeException that does not
            // carry it as cause.
            throw new RuntimeException("SDK错误");
        }

        // Only 0 counts as success; -105, -6008 and -619 mean the image was rejected and throw
        // IllegalArgumentException with the matching message, and any other code throws
        // RuntimeException.
        switch (rtn) {
            // 注册成功
            case 0 : {
                return UserRegistractionStatus.注册成功;
            }

            // 无法解析图片内容
            case -105 : {
                throw new IllegalArgumentException("无法解析图片内容");
            }
            // 照片质量不合格
            case -6008 : {
                throw new IllegalArgumentException("照片质量不合格");
            }
            // 照片太大
            case -619 : {
                throw new IllegalArgumentException("照片太大");
            }
            // 其他所有错误
            default: {
                throw new RuntimeException("SDK错误");
            }
        }
    }

    @Override
    public int UploadUserImage(UserInfo userInfo, UserRegisterImageType userRegisterImageType) throws IOException, TimeoutException, IllegalArgumentException {
            throw new RuntimeException("Not implemented now");
    }

    @Override
    public UserRegistractionStatus CheckUserImageUploadResult(UserInfo userInfo, UserRegisterImageType userRegisterImageType) throws TimeoutException, IOException, RuntimeException {
        if (userInfo == null) {
            throw new IllegalArgumentException("Argument userInfo is null");
        }
        final int imageType = UserImageType2TypeId(userRegisterImageType);
        // If the service throws JSONException, result keeps -2, which the switch below turns into
        // the SDK error RuntimeException.
        int result = -2;
        try {
            result = mUserUploadService.CheckUserImageUploadResult(userInfo, imageType, mDeviceId);
            LogUtil.d(TAG, "Get user upload result: " + result);
        } catch (TimeoutException te) {
            LogUtil.e(TAG, "TimeoutException", te);
            throw te;
        } catch (IOException ie) {
            LogUtil.e(TAG, "IOException", ie);
            throw ie;
        } catch (JSONException je) {
            LogUtil.e(TAG, "JSONException", je);
        }

        // Codes 0 to 3 and -1 map to statuses; -3 is reported as a server error, and anything
        // else, such as -2, as an SDK error.
        switch (result){
            case 0:{
                return UserRegistractionStatus.注册成功;
            }
            case 1: {
               return UserRegistractionStatus.正在注册;
            }
            case 2: {
                return UserRegistractionStatus.注册失败;
            }
            case 3: {
                return UserRegistractionStatus.未注册指定图片类型;
            }
            case -1: {
                return UserRegistractionStatus.用户未注册;
            }
            case -3 : {
                throw new RuntimeException("Server error");
            }
            default:{
                throw new RuntimeException("SDK error");
            }
        }
    }

    /**
     * Initialized with the instance, before the constructor body runs; both working methods route
     * through this one service object.
     */
    private UserImageUploadServiceIf mUserUploadService = new UserImageUploadServiceImpl();

    /**
     * Maps the eight supported types to ids 1 to 8 in the order listed, so 证件照翻拍 gives 2; any
     * other value throws IllegalArgumentException, and a null type makes the switch throw
     * NullPointerException.
     */
    private int UserImageType2TypeId(UserRegisterImageType userRegisterImageType) {
        int imageType;
        switch (userRegisterImageType) {
            case 证件照: {
                imageType = 1;
                break;
            }
            case 证件照翻拍: {
                imageType = 2;
                break;
            }
            case 类证件照: {
                imageType = 3;
                break;
            }
            case 芯片照: {
                imageType = 4;
                break;
            }
            case 金融行业带水印的证件照_小: {
                imageType = 5;
                break;
            }
            case 金融行业带水印的证件照_中: {
                imageType = 6;
                break;
            }
            case 公安行业带水印的证件照_小: {
                imageType = 7;
                break;
            }
            case 公安行业带水印的证件照_中: {
                imageType = 8;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid userUploadImageType");
        }
        return imageType;
    }
}
