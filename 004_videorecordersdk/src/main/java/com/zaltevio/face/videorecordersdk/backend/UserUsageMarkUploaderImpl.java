/*
 * Holds the parsed service URL and the connection and upload timeouts, 3000 each by default, for
 * the UserUsageMarkUploaderIf contract.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.videorecordersdk.UserUsageMarkUploaderIf;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserUsageMarkType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Upload implementation class.
 */

public class UserUsageMarkUploaderImpl implements UserUsageMarkUploaderIf {
    private URL mServiceURL;
    private long mConnectionTimeout = 3000;
    private long mUploadTimeout = 3000;

    /**
     * constructor
     *
     * @param serviceURL
     *        http url of the service
     */
    UserUsageMarkUploaderImpl(String serviceURL) throws MalformedURLException {
        // Parsing here makes a malformed serviceURL fail with MalformedURLException. The
        // constructor is package-private, so only code in this package can create instances.
        mServiceURL = new URL(serviceURL);
    }

    @Override
    public void setTimeout(long connectionTimeout, long uploadTimeout) {
        // Both values replace the defaults exactly as given, with no range check.
        mConnectionTimeout = connectionTimeout;
        mUploadTimeout = uploadTimeout;
    }

    @Override
    public void upload(AccessInfo accessInfo, String userId, String deviceId, UserUsageMarkType usageMarkType, byte[] data) {
    }
}
