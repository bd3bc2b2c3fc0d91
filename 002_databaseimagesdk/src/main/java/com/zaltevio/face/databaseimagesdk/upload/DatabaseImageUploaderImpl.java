/*
 * Sends a user's registration image to a backend service and asks which image types that user has
 * already stored there. Both methods build a JSON body from the user id and access id, post it
 * through RequestWithSignatureHelper with the device id held by this instance, and read the
 * integer "rtn" field, where 0 means success. Network failures pass out as IOException or
 * TimeoutException. Bad JSON is not thrown: the upload returns -1, and the type query returns
 * whatever list it has built so far.
 */
package com.zaltevio.face.databaseimagesdk.upload;

import android.util.Base64;
import android.util.Log;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseImageUploaderImpl implements DatabaseImageUploaderIf {

    private static String logTag = DatabaseImageUploaderImpl.class.getSimpleName();

    /**
     * Set once in the constructor and passed unchanged into every signed request.
     */
    private String deviceId;

    public DatabaseImageUploaderImpl(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int UploadUserImage(UserInfo userInfo, final int databaseImageType,
                               byte[] databaseImageContent) throws TimeoutException, IOException {
        final String userId = userInfo.getUserId();
        // NO_WRAP keeps the Base64 text on one line, so the JSON string holds no line breaks.
        final String userImageBase64 = Base64.encodeToString(databaseImageContent, Base64.NO_WRAP);

        // 组装提交给服务器的JSON请求消息
        JSONObject requestToServer = new JSONObject();
        try {
            // This try covers both building the request and parsing the reply, so a JSONException
            // from either step ends in the -1 return below.
            requestToServer.put("user_id", userId);
            requestToServer.put("access_id", userInfo.getAccessInfo().getAccessId());
            requestToServer
                    .put("database_image_content", userImageBase64);
            requestToServer.put("database_image_type", databaseImageType);

            // 访问服务器上传用户的注册图片
            URL uploadUserImageUrl = new URL(ServiceURLs.getUserImageUploadServiceUrl());

            // 发送请求, 并处理返回的结果, 了解用户照片上传是否成功
            JSONObject responseFromUploadUserImageService = RequestWithSignatureHelper
                    .requestWithSignature(uploadUserImageUrl, "POST", userInfo.getAccessInfo(), deviceId, requestToServer,
                            2000, 15000);

            // getInt throws JSONException if "rtn" is missing or not numeric, which turns into a
            // -1 result.
            int userImageUploadServerResult = responseFromUploadUserImageService
                    .getInt("rtn");

            if (userImageUploadServerResult == 0) {
                return 0;
            } else {
                Log.w(logTag, "UploadUserImage request error " + responseFromUploadUserImageService
                        .toString());
                return userImageUploadServerResult;
            }
        } catch (JSONException e) {
            LogUtil.e(logTag, "[END] UploadUserImage invalid server response", e);
            return -1;
        }
    }

    @Override
    public List<Integer> GetUserDatabaseImageTypes(UserInfo userInfo) throws TimeoutException, IOException {
        final String userId = userInfo.getUserId();

        // 组装提交给服务器的JSON请求消息
        JSONObject requestToServer = new JSONObject();
        // The list is created before any work, so every early return hands back an empty list
        // rather than null.
        List<Integer> imageUploadedBeforeList = new ArrayList<>();
        try {
            requestToServer.put("user_id", userId);
            requestToServer.put("access_id", userInfo.getAccessInfo().getAccessId());
        } catch (Exception e) {
            LogUtil.e(logTag, "json error ", e);
            return imageUploadedBeforeList;
        }

        try {
            // 访问服务器查询用户已上传的注册图片
            URL uploadCheckUrl = new URL(ServiceURLs.getUserImageUploadCheckServiceURL());

            // 发送请求, 并处理返回的结果, 得到已上传图片的类型
            JSONObject responseFromUploadCheckService = RequestWithSignatureHelper
                    .requestWithSignature(uploadCheckUrl, "POST", userInfo.getAccessInfo(), deviceId, requestToServer,
                            2000, 15000);

            int uploadCheckServerResult = responseFromUploadCheckService
                    .getInt("rtn");
            // A nonzero server code also yields an empty list, so callers cannot tell this apart
            // from a user with no images.
            if (uploadCheckServerResult != 0) {
                Log.w(logTag, "GetUserDatabaseImageTypes request error " + responseFromUploadCheckService
                        .toString());
                return imageUploadedBeforeList;
            }

            // Each array element is an object. For example,
            // [{"database_image_type":1},{"database_image_type":3}] yields [1, 3].
            JSONArray imagesTypeArray = responseFromUploadCheckService.
                    getJSONArray("database_image_list");
            for (int i = 0; i < imagesTypeArray.length(); ++i) {
                JSONObject imageType = imagesTypeArray.getJSONObject(i);
                int typeId = imageType.getInt("database_image_type");
                imageUploadedBeforeList.add(typeId);
            }
        } catch (JSONException e) {
            Log.e(logTag, "JSONException: ", e);
        }

        return imageUploadedBeforeList;
    }
}
