/*
 * Builds the HTTPS endpoints the SDK's backend clients call, each from
 * BuildVariables.ServiceAddress, an optional port suffix chosen by BuildVariables.URL_TYPE, and a
 * fixed path. The plain getters rebuild their URL on every call. The user image upload, upload
 * check, pair verify session and audio upload endpoints are held in static fields instead; these
 * are built once when the class is initialized and can be replaced through setters.
 * UserImageUploadServiceImpl reads the upload and upload check URLs at request time, so a setter
 * affects every request made after it returns.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.videorecordersdk.config.BuildVariables;

/**
 * Service URL access
 */

public class ServiceURLs {
    public static String getAddUserServiceUrl() {
        return "https://" + BuildVariables.ServiceAddress
                + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ?
                ":11189" : "") + "/face/v1/service/adduser";
    }

    public static String getUserExistsURL() {
        return "https://" + BuildVariables.ServiceAddress
                + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ?
                ":11189" : "") + "/face/v1/service/user";
    }

    /**
     * Follows the same pattern as the user endpoints but uses the ":11188" suffix, which it shares
     * with the database image upload and verify endpoints.
     */
    public static String getHeartbeatURL() {
        return "https://" + BuildVariables.ServiceAddress + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11188" : "") +
                "/face/v1/service/verification_with_livenessdetection/heartbeat";
    }

    public static String getDatabaseImageUploadURL() {
        return "https://" + BuildVariables.ServiceAddress + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11188" : "") +
                "/face/v1/user/database_image";
    }

    public static String getVerifyServiceURL() {
        return "https://" + BuildVariables.ServiceAddress + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11188" : "") +
                "/face/v1/service/verification_with_livenessdetection";
    }

    /**
     * Initialized once when the class loads, so it keeps the address and URL_TYPE seen at that
     * moment; only setUserImageUploadServiceUrl changes it afterwards.
     */
    private static String mUserImageUploadServiceURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11189" : "") +
            "/face/v1/application/identity_verification/user/upload_database_image";

    public static String getUserImageUploadServiceUrl() {
        if(mUserImageUploadServiceURL == null) {
            throw new NullPointerException("user image upload service url not set");
        }
        return mUserImageUploadServiceURL;
    }

    /**
     * Rejects only a null argument, with IllegalArgumentException, and leaves the stored URL
     * unchanged in that case; any non-null string replaces it.
     */
    public static void setUserImageUploadServiceUrl(String userUploadImageServiceURL) throws IllegalArgumentException {
        if(userUploadImageServiceURL == null) {
            throw new IllegalArgumentException("Argument userUploadImageServiceURL is empty");
        }
        ServiceURLs.mUserImageUploadServiceURL = userUploadImageServiceURL;
    }

    private static String mUserImageUploadCheckServiceURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11189" : "") +
            "/face/v1/application/identity_verification/user";

    public static String getUserImageUploadCheckServiceURL() {
        if(mUserImageUploadCheckServiceURL == null) {
            throw new NullPointerException("user image upload check service url not set");
        }
        return mUserImageUploadCheckServiceURL;
    }

    /**
     * Unlike the image upload setter, this one also rejects the empty string. Both failure cases
     * throw IllegalArgumentException before the field is touched.
     */
    public static void setUserImageUploadCheckServiceURL(String userImageUploadCheckServiceURL) {
        if(userImageUploadCheckServiceURL == null || userImageUploadCheckServiceURL.isEmpty()) {
            throw new IllegalArgumentException("Argument userImageUploadCheckServiceURL is empty");
        }
        ServiceURLs.mUserImageUploadCheckServiceURL = userImageUploadCheckServiceURL;
    }

    /**
     * The three pair verify session endpoints share the ":11191" port suffix. Like the other
     * fields, they stay fixed from class initialization unless their setters replace them.
     */
    private static String mStartPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11191" : "") +
            "/face/v1/application/identity_verification/session_start";

    private static String mPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11191" : "") +
            "/face/v1/application/identity_verification/verify_with_session";

    private static String mEndPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11191" : "") +
            "/face/v1/application/identity_verification/session_finish";

    public static String getStartPairVerifySessionURL() {
        return mStartPairVerifySessionURL;
    }

    public static String getPairVerifySesionURL() {
        return mPairVerifySessionURL;
    }

    public static String getEndPairVerifySessionURL() {
        return mEndPairVerifySessionURL;
    }

    /**
     * Validation runs before assignment. A null argument throws NullPointerException and an empty
     * one throws IllegalArgumentException, and in both cases the previous URL stays in place.
     */
    public static void setStartPairVerifySessionURL(String startSessionURL) {
        checkNotNullOrEmpty(startSessionURL, "start session url");
        mStartPairVerifySessionURL = startSessionURL;
    }

    public static void setPairVerifySessionURL(String pairVerifySessionURL) {
        checkNotNullOrEmpty(pairVerifySessionURL, "pair verify session url");
        mPairVerifySessionURL = pairVerifySessionURL;
    }

    public static void setEndPairVerifySessionURL(String endPairVerifySessionURL) {
        checkNotNullOrEmpty(endPairVerifySessionURL, "end pair verify session URL");
        mEndPairVerifySessionURL = endPairVerifySessionURL;
    }



    /**
     * Rebuilt on each call, with the ":11190" suffix when URL_TYPE is WITH_PORT.
     */
    public static String getUsageLogURL() {
        return "https://" + BuildVariables.ServiceAddress + (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11190" : "") +
                "/face/v1/service/mobile_usage_log";
    }

    private static String mAudioUploadServiceURL = "https://" + BuildVariables.ServiceAddress +
            (BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT ? ":11177" : "") +
            "/face/v1/service/user_usage_mark";

    public static String getUserAudioUploadServiceURL() {
        if(ServiceURLs.mAudioUploadServiceURL == null) {
            throw new NullPointerException("Audio upload service URL not set");
        } else {
            return ServiceURLs.mAudioUploadServiceURL;
        }
    }

    /**
     * A null or empty argument throws IllegalArgumentException and keeps the current audio upload
     * URL.
     */
    public static void setUserAudioUploadServiceURL(String audioUploadServiceURL) {
        if(audioUploadServiceURL == null || audioUploadServiceURL.isEmpty()){
            throw new IllegalArgumentException("Audio upload service URL is null or empty");
        } else {
            ServiceURLs.mAudioUploadServiceURL = audioUploadServiceURL;
        }
    }

    /**
     * Shared check for the pair verify session setters. The exception message is errorString
     * followed directly by "is null" or "is empty".
     */
    private static void checkNotNullOrEmpty(String strToBeChecked, String errorString) {
        if(strToBeChecked == null) {
            throw new NullPointerException(errorString+"is null");
        } else if(strToBeChecked.isEmpty()) {
            throw new IllegalArgumentException(errorString+"is empty");
        }
    }
}
