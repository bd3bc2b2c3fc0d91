/*
 * Receives each captured image, reports it to the registration handler, uploads it when a face was
 * found, and saves a copy to external storage marked with the outcome. The upload runs on a new
 * thread, and its result is posted to callbackHandler so the success or failure callback and the
 * file save happen on that handler's thread. onImageTaken is always called first, before any
 * upload result.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import android.os.Handler;

import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class RegisterListenerAdapter implements OnDatabaseImageCapturedEventListener {
    private static final String TAG = "RegisterListenerAdapter";

    public RegisterListenerAdapter(DatabaseImageSDK registerImageUploader, UserInfo userInfo, Integer imageType, UserImageRegistrationHandlerIf registrationHandler, Handler callbackHandler) {
        imageUploader = registerImageUploader;
        this.userInfo = userInfo;
        this.imageType = imageType;
        this.registrationHandler = registrationHandler;
        this.callbackHandler = callbackHandler;
    }

    private UserInfo userInfo;

    private DatabaseImageSDK imageUploader;
    private Integer imageType;
    private UserImageRegistrationHandlerIf registrationHandler;
    private Handler callbackHandler;


    @Override
    public void OnDatabaseImageCaptured(final byte[] image, DetectedRect face) {
        // Called for every image, including ones rejected below.
        registrationHandler.onImageTaken(image);
        // A null face comes from a failed detection check, so the image is never uploaded and is
        // reported as a quality failure.
        if (face == null) {
            int errorCode = UserImageRegistrationHandlerIf.IMAGE_QUALITY_VALIDATE_FAIL;
            String errorMessage = "检测不到人脸";
            registrationHandler.onImageUploadFail(errorCode, errorMessage);
            saveDatabaeImage(image, false, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 only if the upload throws something other than the three exceptions
                // caught here.
                int errorCode = -1;
                String errorMessage = "";
                try {
                    imageUploader.uploadDatabaseImage(userInfo, imageType, image);
                    errorCode = 0;
                    errorMessage = "";
                } catch (TimeoutException e) {
                    errorCode = UserImageRegistrationHandlerIf.NETWORK_ERROR;
                    errorMessage = "网络超时";
                    LogUtil.e(TAG, "Upload user image", e);
                } catch (IOException e) {
                    errorCode = UserImageRegistrationHandlerIf.NETWORK_ERROR;
                    errorMessage = "网络异常";
                    LogUtil.e(TAG, "upload user image", e);
                } catch (RuntimeException e) {
                    errorCode = UserImageRegistrationHandlerIf.IMAGE_QUALITY_VALIDATE_FAIL;
                    errorMessage = "照片质量不合格";
                    LogUtil.e(TAG, "uplaod user image", e);
                }
                final int finalErrorCode = errorCode;
                final String finalErrorMessage = errorMessage;
                // The result is handed back to callbackHandler so registrationHandler is not
                // called from the upload thread.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalErrorCode == 0) {
                            registrationHandler.onImageUploadSuccess();
                            saveDatabaeImage(image, true, true);
                        } else {
                            registrationHandler.onImageUploadFail(finalErrorCode, finalErrorMessage);
                            saveDatabaeImage(image, true, false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The file name is accessId_userId_detected|noface_uploaded|reject_timestamp.jpg. The
     * timestamp only goes down to the second, so two saves with the same flags in the same second
     * write to the same file. Failures are logged and never passed back to the caller.
     */
    public void saveDatabaeImage(byte[] image, boolean faceDetected, boolean uploaded) {
        try {
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
            File outputFile = new File(String.format(FileUtil.EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() + "/appdata/fanpai/%s_%s_%s_%s_%s.jpg",
                    userInfo.getAccessInfo().getAccessId(),
                    userInfo.getUserId(),
                    (faceDetected ? "detected" : "noface"),
                    (uploaded ? "uploaded" : "reject"),
                    simpleDateFormat.format(new Date())
            ));
            // The result of mkdirs is ignored, so a missing directory only shows up as the
            // FileNotFoundException logged below.
            outputFile.getParentFile().mkdirs();
            // try-with-resources closes the stream even when write throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                fileOutputStream.write(image);
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "无法保存翻拍的证件照", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "无法保存翻拍的证件照", e);
        }
    }
}
