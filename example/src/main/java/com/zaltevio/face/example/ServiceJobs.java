package com.zaltevio.face.example;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.File;
import java.util.List;

/**
 * The jobs that only talk to the service: database image upload, image registration, user lookup.
 */
class ServiceJobs {
    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
    }
}
