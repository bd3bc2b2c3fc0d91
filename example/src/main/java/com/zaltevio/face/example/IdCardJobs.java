package com.zaltevio.face.example;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.File;
import java.util.List;

/**
 * The ID-card capture and upload screens of 002.
 */
class IdCardJobs {
    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
    }
}
