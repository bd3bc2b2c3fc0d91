/*
 * Builds a session report and posts it to the status-upload service on a new background thread.
 * The report holds action types and results, the pair-verification outcome, the session id, access
 * info and, optionally, Base64-encoded captured images. When SAVE_IMAGE is set, the same JSON is
 * also saved to external storage before the upload. The access info and device id given to the
 * constructor are used both in the payload and for the signed request.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import android.app.Activity;
import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStatusUploader {
    private AccessInfo mAccessInfo;
    private String mDeviceId;
    private static final String TAG = "UserStatusUploader";

    public UserStatusUploader(AccessInfo accessInfo, String deviceId) {
        mAccessInfo = accessInfo;
        mDeviceId = deviceId;
    }

    /**
     * Returns immediately after starting the thread. Every failure inside the thread is logged,
     * and a failure before the thread starts, such as in getPackageName, is discarded without
     * logging.
     */
    public void sendSessionResultAsync(Activity targetActivity, final List<ActionResult> actionResults,
                                       final int pairVerifyResult, final float pairVerifySimilarity,
                                       final List<DetectionFrame> pairVerifyImgList, final UserInfo userInfo,
                                       final String sessionId){
        try {
            final String packageName = targetActivity.getPackageName();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The two lists stay index-aligned, so actionTypes[i] and
                        // actionResultCodes[i] come from the same ActionResult.
                        List<Integer> actionResultCodes = new ArrayList<>();
                        List<Integer> actionTypes = new ArrayList<>();
                        for (ActionResult actionResult : actionResults) {
                            actionTypes.add(actionResult.actionType);
                            actionResultCodes.add(actionResult.actionResult);
                        }
                        JSONObject topJsonObject = new JSONObject();
                        JSONObject accessTopJsonObject = new JSONObject();

                        accessTopJsonObject.put("access_id", mAccessInfo.getAccessId());
                        accessTopJsonObject.put("app_package_name", packageName);

                        // set app info
                        JSONObject appJsonObject = new JSONObject();
                        appJsonObject.put("identifier",
                                "com.zaltevio.face.yitufaceverificationsdk");
                        appJsonObject.put("version_code", 43);
                        appJsonObject.put("version_name", "1.2.4");
                        appJsonObject.put("build_type", "release");
                        appJsonObject.put("flavor", "");
                        appJsonObject.put("session_id", sessionId);
                        // verify type 4: liveness only, no user id
                        if (ApplicationParameters.VERIFY_TYPE == 4) {
                            appJsonObject.put("user_id", "onlyliveness");
                        } else {
                            appJsonObject.put("user_id", userInfo.getUserId());
                        }
                        appJsonObject.put("action_types", new JSONArray(actionTypes));
                        appJsonObject.put("action_results", new JSONArray(actionResultCodes));
                        appJsonObject.put("pair_verify_result", pairVerifyResult);
                        appJsonObject.put("pair_verify_similarity", pairVerifySimilarity);


                        JSONArray frontViewImages = new JSONArray();
                        JSONArray inActionImages = new JSONArray();
                        // When image upload is off, both keys are still sent as empty arrays.
                        if (ApplicationParameters.UPLOAD_CAPTURED_IMAGES) {
                            // image type 2: front view, only the first one
                            for (DetectionFrame frame : pairVerifyImgList) {
                                if (frame.imageType == DetectionFrame.FRONT_VIEW_FRAME) {
                                    String image = Base64.encodeToString(frame.image, Base64.NO_WRAP);
                                    frontViewImages.put(image);
                                    break;
                                }
                            }

                            // image type 1: in-action images
                            for (DetectionFrame frame : pairVerifyImgList) {
                                if (frame.imageType == DetectionFrame.IN_ACTION_FRAME) {
                                    String image = Base64.encodeToString(frame.image, Base64.NO_WRAP);
                                    inActionImages.put(image);
                                }
                            }
                        }
                        appJsonObject.put("front_view_images_contents", frontViewImages);
                        appJsonObject.put("in_action_images_contents", inActionImages);

                        topJsonObject.put("topic", "liveness_detection");
                        topJsonObject.put("app", appJsonObject);
                        topJsonObject.put("access_info", accessTopJsonObject);

                        JSONObject resultJson = null;

                        try {
                            if (ApplicationParameters.SAVE_IMAGE) {
                                // The file name carries a second-resolution timestamp, so two
                                // reports saved within the same second write to the same file.
                                SimpleDateFormat formatterTime = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                OutputStream os = null;
                                File resultFile =
                                        new File(FileUtil.EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() + "/appdata/verifier/" + formatterTime.format(new Date())
                                                + "_result_upload.json");
                                // Creates the appdata/verifier directories if they are missing;
                                // any failure here is logged and the upload still proceeds.
                                resultFile.getParentFile().mkdirs();

                                os = new FileOutputStream(resultFile);
                                // Uses getBytes with the platform default charset.
                                byte[] data = topJsonObject.toString().getBytes();
                                os.write(data);
                                os.close();
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Failed to save final verification result", e);
                        }

                        //upload to server
                        resultJson = RequestWithSignatureHelper.requestWithSignature(
                                new URL(ServiceURLs.getStatusUploadURL()), "POST", mAccessInfo, mDeviceId
                                , topJsonObject, 60000, 60000);
                        // A non-zero rtn is only logged as a warning, with the server's message;
                        // nothing is retried.
                        if (resultJson.getInt("rtn") != 0) {
                            LogUtil.w(TAG, "upload log err " + resultJson.getString("message"));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "upload session result fail ", e);
                    }

                }
            });
            thread.start();
        } catch (Exception e) {
        }
    }


}
