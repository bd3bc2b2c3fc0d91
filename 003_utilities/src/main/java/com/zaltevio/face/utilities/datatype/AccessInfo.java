/*
 * Holds an access id and key and converts them to and from a JSON object with the keys access_id
 * and access_key. The two static converters work through the getters and setters. The two-argument
 * constructor rejects null or empty values. The no-argument constructor and the setters accept
 * anything, and that is how fromJsonString fills its new instance.
 */
package com.zaltevio.face.utilities.datatype;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessInfo {
    private final static String TAG = "AccessInfo";

    public final static String BUNDLE_KEY = "ACCESS_INFO";

    private String mAccessId;
    private String mAccessKey;

    public static String toJsonString(AccessInfo accessInfo) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("access_id", accessInfo.getAccessId());
        jsonObj.put("access_key", accessInfo.getAccessKey());

        return jsonObj.toString();
    }

    /**
     * getString throws JSONException when either key is absent, so a partial object yields no
     * instance.
     */
    public static AccessInfo fromJsonString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        AccessInfo accessInfo = new AccessInfo();
        accessInfo.setAccessId(jsonObject.getString("access_id"));
        accessInfo.setAccessKey(jsonObject.getString("access_key"));
        return accessInfo;
    }

    @Override
    public String toString() {
        return "AccessId: " + mAccessId + ", AccessKey: " + mAccessKey;
    }

    public AccessInfo() {

    }

    /**
     * accessId is checked first, so when both values are invalid the message names accessId only.
     */
    public AccessInfo(String accessId, String accessKey) throws IllegalArgumentException {
        if (accessId == null || accessId.isEmpty()) {
            throw new IllegalArgumentException("invalid accessId");
        } else if (accessKey == null || accessKey.isEmpty()) {
            throw new IllegalArgumentException("invalid accessKey");
        }

        mAccessId = accessId;
        mAccessKey = accessKey;
    }

    public String getAccessId() {
        return mAccessId;
    }

    public void setAccessId(String accessId) {
        mAccessId = accessId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(String accessKey) {
        mAccessKey = accessKey;
    }

}
