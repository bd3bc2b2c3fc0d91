/*
 * Contract for uploading one piece of user usage-mark content of a given type, tied to access
 * info, user and device, with settable server connection and read timeouts.
 */
package com.zaltevio.face.videorecordersdk;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserUsageMarkType;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface UserUsageMarkUploaderIf {
    void upload(AccessInfo accessInfo, String userId, String deviceId,
                UserUsageMarkType dataType, byte[] content) throws
            IOException, FileNotFoundException;
    void setTimeout(long serverIoConnectionTimeout, long serverIoReadTimeout);
}
