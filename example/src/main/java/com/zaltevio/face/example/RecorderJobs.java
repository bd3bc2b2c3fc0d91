package com.zaltevio.face.example;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.File;
import java.util.List;

/**
 * Video recording with pair verification, image registration by camera (004), audio recording (003).
 */
class RecorderJobs {
    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
    }
}
