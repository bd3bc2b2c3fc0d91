package com.zaltevio.face.videorecordersdk;

import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;

/**
 * Esablish url of each service point
 */

public class YituServiceConfigSDK {
    /**
     * Yitu service point type
     */
    public enum ServiceType {
        /**
         * The url of start pair verification service
         */
        YITU_START_PAIR_VERIFICATION,
        /**
         * The url of pair verification service
         */
        YITU_PAIR_VERIFICATION,
        /**
         * The url of end pair verification service
         */
        YITU_END_PAIR_VERIFICATION,
        /**
         * The url of upload registration image service
         */
        YITU_UPLOAD_DATABASE_IMAGE,
        /**
         * The url of checking user upload image result service
         */
        YITU_CHECK_DATABASE_IMAGE,
        /**
         * The url of uploading user usage mark service
         */
        YITU_USER_MARK_UPLOAD_SERVICE
    }

    /**
     * Setup url of service point
     * @param serviceType, type of service
     * @param serviceURL, url of service
     */
    public static void setServiceURL(ServiceType serviceType, String serviceURL)
            throws IllegalArgumentException{
        // Null and empty URLs are rejected before the type is looked at. The URL is not otherwise
        // validated here.
        if (serviceURL == null || serviceURL.isEmpty()) {
            throw new IllegalArgumentException("Argument serviceUrl is empty");
        }
        // URLs go through static ServiceURLs setters, so they are not tied to any instance of this
        // class. A null serviceType throws NullPointerException here.
        switch (serviceType) {
            case YITU_START_PAIR_VERIFICATION: {
                ServiceURLs.setStartPairVerifySessionURL(serviceURL);
                break;
            }
            case YITU_PAIR_VERIFICATION: {
                ServiceURLs.setPairVerifySessionURL(serviceURL);
                break;
            }
            case YITU_END_PAIR_VERIFICATION: {
                ServiceURLs.setEndPairVerifySessionURL(serviceURL);
                break;
            }
            case YITU_UPLOAD_DATABASE_IMAGE: {
                ServiceURLs.setUserImageUploadServiceUrl(serviceURL);
                break;
            }
            case YITU_CHECK_DATABASE_IMAGE: {
                ServiceURLs.setUserImageUploadCheckServiceURL(serviceURL);
                break;
            }
            case YITU_USER_MARK_UPLOAD_SERVICE: {
                // The usage-mark service URL is stored through the audio upload setter.
                ServiceURLs.setUserAudioUploadServiceURL(serviceURL);
                break;
            }
            // Reached only if a ServiceType constant is added without a case here.
            default:
                throw new IllegalArgumentException("Argument serviceType not supported");
        }
    }
}
