/*
 * Routes a service URL to the ServiceURLs setter picked by a ServiceType. A null or empty URL is
 * rejected before any setter runs, and each of the seven constants maps to exactly one setter.
 */
package com.zaltevio.face.yitufaceverificationsdk;

import com.zaltevio.face.utilities.backend.ServiceURLs;

public class YituServiceConfigSDK {
    public enum ServiceType {
        YITU_START_PAIR_VERIFICATION,   // start pair verification
        YITU_PAIR_VERIFICATION,  //pair verify
        YITU_END_PAIR_VERIFICATION,  //end pair verify

        YITU_UPLOAD_DATABASE_IMAGE,  // upload register database image to server
        YITU_CHECK_DATABASE_IMAGE,  // check if background has stored image properly
        /**
         * setServiceURL maps this constant to setUserAudioUploadServiceURL.
         */
        YITU_USER_MARK_UPLOAD_SERVICE,
        YITU_USER_STATUS_UPLOAD
    }

    public static void setServiceURL(ServiceType serviceType, String serviceUrl) throws IllegalArgumentException {
        // The null test comes first so isEmpty is never called on null; both null and "" throw.
        if (serviceUrl == null || serviceUrl.isEmpty()) {
            throw new IllegalArgumentException("Argument serviceUrl is empty");
        }

        // A null serviceType makes this enum switch throw NullPointerException instead of the
        // IllegalArgumentException below.
        switch (serviceType) {
            case YITU_START_PAIR_VERIFICATION:
                ServiceURLs.setStartPairVerifySessionURL(serviceUrl);
                break;
            case YITU_PAIR_VERIFICATION:
                ServiceURLs.setPairVerifySessionURL(serviceUrl);
                break;
            case YITU_END_PAIR_VERIFICATION:
                ServiceURLs.setEndPairVerifySessionURL(serviceUrl);
                break;
            case YITU_UPLOAD_DATABASE_IMAGE:
                ServiceURLs.setUserImageUploadServiceUrl(serviceUrl);
                break;
            case YITU_CHECK_DATABASE_IMAGE:
                ServiceURLs.setUserImageUploadCheckServiceURL(serviceUrl);
                break;
            case YITU_USER_MARK_UPLOAD_SERVICE:
                ServiceURLs.setUserAudioUploadServiceURL(serviceUrl);
                break;
            case YITU_USER_STATUS_UPLOAD:
                ServiceURLs.setUserStatusUploadURL(serviceUrl);
                break;
            // All current constants have a case, so this branch only fires for a constant added to
            // ServiceType without one.
            default:
                throw new IllegalArgumentException("Argument serviceType not supported");
        }
    }
}
