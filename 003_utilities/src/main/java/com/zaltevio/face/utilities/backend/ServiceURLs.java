/*
 * Holds the backend endpoint addresses as shared static strings. Each one is built once in the
 * static initializer by appending a fixed path to BuildVariables.ServiceAddress. Callers read them
 * through static getters and may replace any of them at runtime through setters. Every setter
 * passes its input through checkNotNullOrEmpty, so no setter can store null or an empty string. A
 * replacement changes the value for every later caller.
 */
package com.zaltevio.face.utilities.backend;

import com.zaltevio.face.utilities.configs.BuildVariables;

public class ServiceURLs {
    private static String mUserImageUploadServiceURL;
    private static String mUserImageUploadCheckServiceURL;

    private static String mStartPairVerifySessionURL;
    private static String mPairVerifySessionURL;
    private static String mEndPairVerifySessionURL;
    private static String mStatusUploadURL;
    private static String mAudioUploadServiceURL;

    static {
        // The address is plain concatenation: a ServiceAddress of "A" gives
        // "A/face/v1/application/identity_verification/user/upload_database_image", and an address
        // ending in "/" would produce a double slash.
        mUserImageUploadServiceURL = BuildVariables.ServiceAddress + "/face/v1/application/identity_verification/user/upload_database_image";
        // This is the parent path of the upload URL, without the upload_database_image segment.
        mUserImageUploadCheckServiceURL = BuildVariables.ServiceAddress + "/face/v1/application/identity_verification/user";

        // The three session endpoints share the identity_verification prefix and differ only in
        // their last segment.
        mStartPairVerifySessionURL = BuildVariables.ServiceAddress + "/face/v1/application/identity_verification/session_start";
        mPairVerifySessionURL = BuildVariables.ServiceAddress + "/face/v1/application/identity_verification/face_verification";
        mEndPairVerifySessionURL = BuildVariables.ServiceAddress + "/face/v1/application/identity_verification/session_finish";

        mStatusUploadURL = BuildVariables.ServiceAddress + "/face/v1/application/upload_user_status";
        // Unlike the others, this path sits under /face/v1/service rather than
        // /face/v1/application.
        mAudioUploadServiceURL = BuildVariables.ServiceAddress + "/face/v1/service/user_usage_mark";

    }

    /**
     * Throws NullPointerException when the field is null instead of returning null.
     */
    public static String getUserImageUploadServiceUrl() {
        if (mUserImageUploadServiceURL == null) {
            throw new NullPointerException("user image upload service url not set");
        }
        return mUserImageUploadServiceURL;
    }

    /**
     * Validation runs before assignment, so a rejected value leaves the previous URL in place.
     */
    public static void setUserImageUploadServiceUrl(String userUploadImageServiceURL) throws IllegalArgumentException {
        checkNotNullOrEmpty(userUploadImageServiceURL, "userUploadImageServiceURL");
        mUserImageUploadServiceURL = userUploadImageServiceURL;
    }

    public static String getUserImageUploadCheckServiceURL() {
        if (mUserImageUploadCheckServiceURL == null) {
            throw new NullPointerException("user image upload check service url not set");
        }
        return mUserImageUploadCheckServiceURL;
    }

    public static void setUserImageUploadCheckServiceURL(String userImageUploadCheckServiceURL) {
        checkNotNullOrEmpty(userImageUploadCheckServiceURL,"userImageUploadCheckServiceURL");
        mUserImageUploadCheckServiceURL = userImageUploadCheckServiceURL;


    }

    /**
     * Returns the field with no null check, unlike the image and audio getters.
     */
    public static String getStartPairVerifySessionURL() {
        return mStartPairVerifySessionURL;
    }

    public static String getPairVerifySesionURL() {
        return mPairVerifySessionURL;
    }

    public static String getEndPairVerifySessionURL() {
        return mEndPairVerifySessionURL;
    }

    public static String getStatusUploadURL() {
        return mStatusUploadURL;
    }

    /**
     * The name differs from getStatusUploadURL, but this setter writes the same field that getter
     * reads.
     */
    public static void setUserStatusUploadURL(String statusUploadURL) {
        checkNotNullOrEmpty(statusUploadURL,"status upload url");
        mStatusUploadURL = statusUploadURL;
    }

    public static void setStartPairVerifySessionURL(String startSessionURL) {
        checkNotNullOrEmpty(startSessionURL,"start session url");
        mStartPairVerifySessionURL = startSessionURL;
    }

    public static void setPairVerifySessionURL(String pairVerifySessionURL) {
        checkNotNullOrEmpty(pairVerifySessionURL,"pair verify session url");
        mPairVerifySessionURL = pairVerifySessionURL;
    }

    public static void setEndPairVerifySessionURL(String endPairVerifySessionURL) {
        checkNotNullOrEmpty(endPairVerifySessionURL,"end pair verify session URL");
        mEndPairVerifySessionURL = endPairVerifySessionURL;
    }

    public static String getUserAudioUploadServiceURL() {
        if (mAudioUploadServiceURL == null) {
            throw new NullPointerException("Audio upload service URL not set");
        }
        return mAudioUploadServiceURL;
    }

    public static void setUserAudioUploadServiceURL(String audioUploadServiceURL) {
        checkNotNullOrEmpty(audioUploadServiceURL, "audioUploadServiceURL");
        mAudioUploadServiceURL = audioUploadServiceURL;
    }

    /**
     * Null raises NullPointerException and "" raises IllegalArgumentException, both naming
     * valueName. A whitespace-only string passes, since only isEmpty is checked.
     */
    private static void checkNotNullOrEmpty(String value, String valueName) {
        if (value == null) {
            throw new NullPointerException(valueName + " is null");
        }
        if (value.isEmpty()) {
            throw new IllegalArgumentException(valueName + " is empty");
        }
    }
}
