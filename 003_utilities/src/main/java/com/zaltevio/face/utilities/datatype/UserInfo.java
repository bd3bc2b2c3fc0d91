/*
 * Value holder whose fields are set only by its constructor. toString and fromString must keep the
 * same four key names to stay inverse.
 */
package com.zaltevio.face.utilities.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user an SDK works for, with the access id/key that signs its requests. toString and
 * fromString turn it into JSON text and back, so it can travel in a Bundle under BUNDLE_KEY.
 */
public class UserInfo {
    public static final String BUNDLE_KEY = "USER_INFO";

    private AccessInfo mAccessInfo;
    private String mUserId;
    private String mCitizenId;
    private String mUserName;

    public UserInfo(AccessInfo accessInfo, String userId, String citizenId, String userName) {
        mAccessInfo = accessInfo;
        mUserId = userId;
        mCitizenId = citizenId;
        mUserName = userName;
    }

    public AccessInfo getAccessInfo() {
        return mAccessInfo;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getCitizenId() {
        return mCitizenId;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * Null fields are left out and come back as null from fromString.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            // access_info holds AccessInfo's JSON text as a string value, not a nested object, and
            // fromString parses it back with AccessInfo.fromJsonString.
            json.put("access_info", AccessInfo.toJsonString(mAccessInfo));
            json.put("user_id", mUserId);
            json.put("citizen_id", mCitizenId);
            json.put("user_name", mUserName);
            return json.toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, since toString cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when text is not what toString wrote
     */
    public static UserInfo fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing access_info makes getString throw, so that key is required; the other keys
            // are optional and come back null when absent.
            return new UserInfo(AccessInfo.fromJsonString(json.getString("access_info")),
                    json.optString("user_id", null), json.optString("citizen_id", null),
                    json.optString("user_name", null));
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid UserInfo: " + text, e);
        }
    }
}
