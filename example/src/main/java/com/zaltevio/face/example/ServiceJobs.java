package com.zaltevio.face.example;

import android.app.Activity;
import android.provider.Settings;

import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.utilities.datatype.DatabaseImageType;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.YituRegisterImageSDK;
import com.zaltevio.face.videorecordersdk.backend.UserExistanceIf.UserExistanceResult;
import com.zaltevio.face.videorecordersdk.backend.UserServiceClientImpl;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK.ServiceType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.zaltevio.face.example.ExampleSession.print;
import static com.zaltevio.face.videorecordersdk.YituServiceConfigSDK.ServiceType.*;
import static com.zaltevio.face.videorecordersdk.YituServiceConfigSDK.setServiceURL;

/**
 * The jobs that only talk to the service: database image upload (002), image registration (004), user lookup
 * (004). Files: for upload the photos to upload (as 证件照, 证件照翻拍, 类证件照, 芯片照 in turn), for register
 * the photo to register.
 */
class ServiceJobs {
    /** The four watermarked types that YituRegisterImageSDK.registerImage takes as bytes. */
    static final UserRegisterImageType[] WATERMARKED = {UserRegisterImageType.金融行业带水印的证件照_小,
            UserRegisterImageType.金融行业带水印的证件照_中, UserRegisterImageType.公安行业带水印的证件照_小,
            UserRegisterImageType.公安行业带水印的证件照_中};
    static final int[] UPLOAD_TYPES = {DatabaseImageType.证件照, DatabaseImageType.证件照翻拍,
            DatabaseImageType.类证件照, DatabaseImageType.芯片照};
    static final String USER_PATH = "/face/v1/service/user";

    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
        switch (mode) {
            case "upload":
                DatabaseImageSDK sdk = new DatabaseImageSDK(activity);
                for (int i = 0; i < files.size(); i++) {
                    sdk.uploadDatabaseImage(userInfo, UPLOAD_TYPES[i], Files.readAllBytes(files.get(i).toPath()));
                    print("uploadDatabaseImage " + files.get(i) + " as type " + UPLOAD_TYPES[i] + ": done");
                }
                print("checkDatabaseImageStatus " + userInfo.getUserId() + ": " + sdk.checkDatabaseImageStatus(userInfo));
                break;
            case "register":
                YituRegisterImageSDK registerSdk = new YituRegisterImageSDK(activity);
                byte[] image = Files.readAllBytes(files.get(0).toPath());
                for (UserRegisterImageType type : WATERMARKED) {
                    print("registerImage " + files.get(0) + " as " + type + ": "
                            + registerSdk.registerImage(userInfo, type, image));
                    print("checkUserImageUploadResult " + type + ": "
                            + registerSdk.checkUserImageUploadResult(userInfo, type));
                }
                break;
            default:
                print("exist " + userInfo.getUserId() + ": " + exist(activity, userInfo, serviceUrl));
        }
    }

    /** Every service of 001 and 004 at the stand-in at serviceUrl, on the paths the SDKs use by default. */
    static void setServiceUrl(String serviceUrl) {
        String prefix = serviceUrl + "/face/v1/application/identity_verification/";
        String usageMark = serviceUrl + "/face/v1/service/user_usage_mark";
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_START_PAIR_VERIFICATION, prefix + "session_start");
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_PAIR_VERIFICATION, prefix + "face_verification");
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_END_PAIR_VERIFICATION, prefix + "session_finish");
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_UPLOAD_DATABASE_IMAGE, prefix + "user/upload_database_image");
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_CHECK_DATABASE_IMAGE, prefix + "user");
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_USER_MARK_UPLOAD_SERVICE, usageMark);
        YituServiceConfigSDK.setServiceURL(ServiceType.YITU_USER_STATUS_UPLOAD,
                serviceUrl + "/face/v1/application/upload_user_status");
        // 004's own services
        setServiceURL(YITU_START_PAIR_VERIFICATION, prefix + "session_start");
        setServiceURL(YITU_PAIR_VERIFICATION, prefix + "verify_with_session");
        setServiceURL(YITU_END_PAIR_VERIFICATION, prefix + "session_finish");
        setServiceURL(YITU_UPLOAD_DATABASE_IMAGE, prefix + "user/upload_database_image");
        setServiceURL(YITU_CHECK_DATABASE_IMAGE, prefix + "user");
        setServiceURL(YITU_USER_MARK_UPLOAD_SERVICE, usageMark);
    }

    /** Asks the user service (004 UserServiceClientImpl) whether the user exists. */
    static UserExistanceResult exist(Activity activity, UserInfo userInfo, String serviceUrl) throws Exception {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new UserServiceClientImpl(serviceUrl + USER_PATH, userInfo.getAccessInfo(), deviceId)
                .exist(userInfo.getUserId());
    }
}
