package com.zaltevio.face.databaseimagesdk.upload;

import android.app.Activity;
import android.provider.Settings;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 往数据库中上传图片数据, 以及查询用户已经上传的图片类型.
 * <p>
 * 上传图片是往服务器发出网络请求. 请务必在一个非UI线程中调用, 避免阻塞UI线程.
 */
public class DatabaseImageSDK {
    private DatabaseImageUploaderIf uploader;

    private Activity activity;

    private static final String logTag = DatabaseImageSDK.class.getSimpleName();


    /**
     * Reads ANDROID_ID once; the uploader passes this id with every signed request made through
     * this instance.
     */
    public DatabaseImageSDK(Activity activity) {
        this.activity = activity;

        // 获取Android设备的设备ID
        String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        uploader = new DatabaseImageUploaderImpl(deviceId);
    }

    /**
     * 从客户机向服务器发送图片数据, 以供之后人脸比对时使用.
     *
     * <p>
     * 上传图片是往服务器发出网络请求. 请务必在一个非UI线程中调用, 避免阻塞UI线程.
     *
     * @param userInfo                用户信息
     * @param userRegisterImageType   注册图片的类型
     * @param imageContent            图片数据
     * {@link DatabaseImageUploaderIf#UploadUserImage(UserInfo, int, byte[])}
     */
    public void uploadDatabaseImage(UserInfo userInfo, Integer userRegisterImageType,
                                    byte[] imageContent) throws IOException, TimeoutException {
        // A null type throws NullPointerException on unboxing. A server error code or -1 is thrown
        // as RuntimeException.
        int result = uploader.UploadUserImage(userInfo, userRegisterImageType.intValue(), imageContent);
        if (result != 0) {
            throw new RuntimeException("database image upload failed: " + result);
        }
    }

    /**
     * 获取用户已经上传到服务器的注册图片的类型.
     *
     * <p>
     * 这是往服务器发出网络请求. 请务必在一个非UI线程中调用, 避免阻塞UI线程.
     *
     * @param userInfo 用户信息
     * @return 已上传图片的类型列表
     * {@link DatabaseImageUploaderIf#GetUserDatabaseImageTypes(UserInfo)}
     * @throws IOException
     */
    public List<Integer> checkDatabaseImageStatus(UserInfo userInfo)
            throws IOException, TimeoutException {
        return uploader.GetUserDatabaseImageTypes(userInfo);
    }

    /**
     * 打开或者关闭调试模式.
     * <p/>
     * <b>请不要在发布的APK中开启调试模式.</b>
     *
     * @param isDebugMode 是否打开调试模式
     */
    public static void setDebugMode(boolean isDebugMode) {
        // When enabling, the level drops to 0 before the warning is written; when disabling, the
        // warning is written before the level rises to 3. ENABLE_LOG is true in both branches.
        if (isDebugMode) {
            LogUtil.MIN_LOG_LEVEL = 0;
            LogUtil.ENABLE_LOG = true;
            LogUtil.w(logTag, "注意: 调试模式已经打开. 请不要发布的APK中打开调试模式.\n "
                    + "算法处理的图片会被存储在手机的/sdcard/appdata/目录, 可以用"
                    + "`adb pull /sdcard/appdata/ appdata`"
                    + "第三方手机工具将数据复制到开发机上");
        } else {
            LogUtil.w(logTag, "注意: 调试模式已经关闭. ");
            LogUtil.ENABLE_LOG = true;
            LogUtil.MIN_LOG_LEVEL = 3;
        }
    }
}
