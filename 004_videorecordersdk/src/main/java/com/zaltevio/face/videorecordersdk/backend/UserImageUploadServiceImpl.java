/*
 * Implements the user image upload and status calls. Each packs the user ID, access ID and any
 * image data into a JSON body and POSTs it through RequestWithSignatureHelper.requestWithSignature
 * to a URL held in ServiceURLs. The server's "rtn" field, together with any further response
 * fields, is mapped onto int codes. A failure while building the request surfaces as a
 * RuntimeException starting "SDK error", and a JSON or null-pointer failure while reading the
 * reply surfaces as one starting "Server response error".
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Base64;
import android.util.Log;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.BuildVariables;
import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserImageUploadServiceImpl implements UserImageUploadServiceIf {
    private static final String TAG = UserImageUploadServiceImpl.class.getSimpleName();

    @Override
    public int UploadUserImage(UserInfo userInfo, String deviceId, int userImageType, byte[] imageContent
    ) throws TimeoutException, IllegalArgumentException, IOException, JSONException {
        LogUtil.i(TAG, "call UploadUserImage...");
        final String userId = userInfo.getUserId();
        // NO_WRAP produces Base64 text with no line breaks.
        final String userImageBase64 = Base64.encodeToString(imageContent, Base64.NO_WRAP);

        // perform network request
        JSONObject requestParams = new JSONObject();
        String errorMessage = null;
        LogUtil.i(TAG, "image length: " + userImageBase64.length());
        // JSONObject.put declares JSONException, so any failure here is rethrown as an unchecked
        // RuntimeException before the network is touched.
        try {
            requestParams.put("user_id", userId);
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
            requestParams.put("database_image_content", userImageBase64);
            requestParams.put("database_image_type", userImageType);
        } catch(Exception e) {
            throw new RuntimeException("SDK error: " + e);
        }
        try {
            // The URL is read from ServiceURLs at call time, so a replaced upload URL applies
            // here. A MalformedURLException from it is not caught below and propagates as the
            // declared IOException.
            JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                    new URL(ServiceURLs.getUserImageUploadServiceUrl()), "POST", userInfo.getAccessInfo(), deviceId,
                    requestParams, 2000, 15000, null);

            final int rtn = responseJson.getInt("rtn");
            // A non-zero rtn is passed back to the caller unchanged, and 0 means success. If the
            // reply lacks "message", getString throws and the call ends in the RuntimeException
            // below.
            if(rtn != 0) {
                Log.w(TAG, "request error "+responseJson.getString("message"));
                return rtn;
            }
            LogUtil.d(TAG, "UploadUserImage succ");
            return 0;
        } catch(JSONException e) {
            Log.e(TAG, "JSONException: "+e);
            e.printStackTrace();
            errorMessage = e.toString();
        } catch(NullPointerException e) {
            Log.e(TAG, "NullPointerException: "+e);
            e.printStackTrace();
            errorMessage = e.toString();
        }
        throw new RuntimeException("Server response error" + errorMessage);
    }

    @Override
    public int CheckUserImageUploadResult(UserInfo userInfo,
                                          int userImageType,
                                          String deviceId)
            throws TimeoutException, IllegalArgumentException, IOException {
        LogUtil.i(TAG, "call UploadUserImage... userId: "+userInfo.getUserId()+" imageType: "+userImageType);
        final String userId = userInfo.getUserId();

        // perform network request
        final JSONObject requestParams = new JSONObject();
        String errorMessage = null;
        // Building the URL here for logging also validates it, so a malformed check URL surfaces
        // as the "SDK error" RuntimeException rather than as an IOException.
        try {
            requestParams.put("user_id", userId);
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
            LogUtil.d(TAG, "url: "+new URL(ServiceURLs.getUserImageUploadCheckServiceURL()));
            LogUtil.d(TAG, "deviceId: "+deviceId);
        } catch(Exception e) {
            throw new RuntimeException("SDK error: " + e);
        }
        try {
            JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                    new URL(ServiceURLs.getUserImageUploadCheckServiceURL()),
                    "POST", userInfo.getAccessInfo(), deviceId, requestParams, 2000, 15000, null
            );

            final int rtn = responseJson.getInt("rtn");
            // Every non-zero rtn is collapsed to -1, so the server's own code is not returned.
            if(rtn != 0) {
                Log.w(TAG, "request error "+responseJson.getString("message"));
                return -1;
            }
            // In the DEMO build the answer comes only from "user_exist": true gives 0, false gives
            // -1, and a missing field gives -3.
            if(BuildVariables.Version == BuildVariables.ReleaseVersion.DEMO) {
                if(responseJson.has("user_exist")) {
                    return responseJson.getBoolean("user_exist") ? 0 : -1;
                } else {
                    return -3;
                }
            } else {
                LogUtil.d(TAG, "user exists");
                LogUtil.e(TAG, "responseJson: "+responseJson);
                // A missing "database_image_list" throws JSONException and ends in the
                // RuntimeException below.
                JSONArray databaseImageList = responseJson.getJSONArray("database_image_list");
                // Returns the status of the first entry whose type matches. For example, with
                // userImageType 2 and a list holding types 1 then 2 with statuses 5 and 7, the
                // loop skips the first entry and returns 7.
                for(int i=0; i<databaseImageList.length(); i++) {
                    JSONObject databaseImageInfo = databaseImageList.getJSONObject(i);
                    int databaseImageType = databaseImageInfo.getInt("database_image_type");
                    if(userImageType == databaseImageType) {
                        LogUtil.d(TAG, "find specified status: "+databaseImageInfo);
                        return databaseImageInfo.getInt("status");
                    }
                }
                // Returned when no entry has the requested type, which includes an empty list.
                return 3;
            }
        } catch(JSONException e) {
            Log.e(TAG, "JSONException: "+e);
            e.printStackTrace();
            errorMessage = e.toString();
        } catch(NullPointerException e) {
            Log.e(TAG, "NullPointerException: "+e);
            e.printStackTrace();
            errorMessage = e.toString();
        }
        throw new RuntimeException("Server response error: " + errorMessage);
    }
}
