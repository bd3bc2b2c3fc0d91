package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Drives one verification session: initClient, then startSession, then any number of
 * sendImageToVerify calls, and finally getVerificationResult.
 */
public interface FaceImageVerificationClientIf {

    void initClient(String startSessionUrl, String verifyServiceUrl, String endServiceUrl,
                    AccessInfo accessInfo);

    String startSession(String userId, FaceImageVerificationParameter faceImageVerificationParameter)
            throws JSONException, IOException, NullPointerException;

    void sendImageToVerify(String sessionId, List<DetectionFrame> actionImages) throws JSONException,
            IOException, NullPointerException;

    FaceImageVerificationResult getVerificationResult() throws IOException, JSONException;

    String getSessionId();
}
