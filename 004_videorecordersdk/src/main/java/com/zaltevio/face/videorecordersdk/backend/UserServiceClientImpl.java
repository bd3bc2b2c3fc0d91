/*
 * Answers the user-existence query by POSTing the user ID and access ID to a fixed service URL,
 * signed with the stored access info and device ID, and maps the JSON reply onto
 * UserExistanceResult. The URL, access info and device ID are set once in the constructor and
 * reused for every call.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Log;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.datatype.AccessInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceClientImpl implements UserExistanceIf {
    private static String TAG = "com.zaltevio.backend.user_service.client";
    private URL mUserServiceURL;
    private AccessInfo mAccessInfo;
    private String mDeviceId;

    /**
     * The URL is parsed here, so a malformed address fails at construction with
     * MalformedURLException rather than at query time.
     */
    public UserServiceClientImpl(String userServiceURL, AccessInfo accessInfo, String deviceId) throws MalformedURLException {
        mUserServiceURL = new URL(userServiceURL);
        mAccessInfo = accessInfo;
        mDeviceId = deviceId;
    }

    @Override
    public UserExistanceResult exist(String userId) throws SocketTimeoutException {
        LogUtil.i(TAG, "call UserServiceClientImpl.exist...");
        try {
            final JSONObject requestParams = new JSONObject();
            requestParams.put("user_id", userId);
            requestParams.put("access_id", mAccessInfo.getAccessId());
            // perform network request
            final JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(mUserServiceURL, "POST", mAccessInfo, mDeviceId, requestParams, 2000, 2000, null);

            final int rtn = responseJson.getInt("rtn");

            UserExistanceResult ret;
            // The reply is interpreted only when rtn is 0 and "user_exist" is present. False gives
            // NO_USER. True with has_database_image true gives OK, true with that field absent
            // gives OTHER, and true with it false gives NO_DATABASE_IMAGE.
            if(rtn == 0 && responseJson.has("user_exist")) {
                ret = UserExistanceResult.OK;
                if (!responseJson.getBoolean("user_exist")) {
                    ret = UserExistanceResult.NO_USER;
                } else if (responseJson.has("has_database_image") && responseJson.getBoolean("has_database_image")) {
                    ret = UserExistanceResult.OK;
                } else if (!responseJson.has("has_database_image")) {
                    ret = UserExistanceResult.OTHER;
                } else {
                    ret = UserExistanceResult.NO_DATABASE_IMAGE;
                }
                LogUtil.i(TAG, "call UserServiceClientImpl.exist finish");
                return ret;
            } else {
                // optString yields an empty string when "message" is missing, rather than throwing
                // as getString would.
                Log.w(TAG, "request error "+responseJson.optString("message"));
                return UserExistanceResult.OTHER;
            }

        } catch(JSONException e) {
            Log.e(TAG, e.getClass().getName()+": "+e.toString());
            e.printStackTrace();
        } catch(SocketTimeoutException e) {
            throw e;
        } catch(IOException e) {
            Log.e(TAG, e.getClass().getName()+": "+e.toString());
            e.printStackTrace();
        }
        LogUtil.i(TAG, "call UserServiceClientImpl.exist finish");
        return UserExistanceResult.OTHER;
    }
}
