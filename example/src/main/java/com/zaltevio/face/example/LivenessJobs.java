package com.zaltevio.face.example;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.File;
import java.util.List;

/**
 * Liveness detection with identity verification (005 LivenessDetectionSDK, 001 LivenessDetectionFragment).
 */
class LivenessJobs {
    static void run(String mode, MainActivity activity, UserInfo userInfo, String serviceUrl, List<File> files)
            throws Exception {
    }
}
