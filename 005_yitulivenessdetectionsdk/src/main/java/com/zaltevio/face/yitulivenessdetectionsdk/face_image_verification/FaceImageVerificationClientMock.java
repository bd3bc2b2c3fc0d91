package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class FaceImageVerificationClientMock implements FaceImageVerificationClientIf  {
    @Override
    public void initClient(String startSessionURL, String verifyServiceURL, String resultServiceURL, AccessInfo accessInfo) {

    }

    @Override
    public String startSession(String userId, FaceImageVerificationParameter pairVerificationConfig) throws JSONException, IOException, NullPointerException {
        return null;
    }

    @Override
    public void sendImageToVerify(String sessionId, List<DetectionFrame> actionImages) throws JSONException, IOException, NullPointerException {

    }

    @Override
    public FaceImageVerificationResult getVerificationResult() throws IOException, JSONException {
        return null;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check for
     * null first.
     */
    public List<ActionResult> getActionResults() {
        return null;
    }

}
