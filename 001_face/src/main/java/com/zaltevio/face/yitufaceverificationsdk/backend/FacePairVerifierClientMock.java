package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.PairVerificationConfig;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class FacePairVerifierClientMock implements FacePairVerifierClientIf {

    private static final String TAG = FacePairVerifierClientMock.class.getSimpleName();

    public FacePairVerifierClientMock() {
    }

    @Override
    public void initClient(String oauthToken, String sdkName, String sdkVersion, AccessInfo accessInfo) {

    }

    @Override
    public void startSession(String remotePackageName, String remoteIdentifier, String userId, PairVerificationConfig pairVerificationConfig)
            throws NullPointerException, JSONException, IOException {

    }

    @Override
    public void pairVerify(String alipayOpenId, String imgList, final String appName, final List<DetectionFrame> pairvimagelist, final String result) {

    }

    @Override
    public void endPairVerificationSession(int timeoutInSec) throws JSONException, IOException {
    }

    @Override
    public boolean isEndofPairVerification() {
        return false;
    }

    @Override
    public int getPairVerificationResult() {
        return 0;
    }

    @Override
    public float getPairVerificationSimilarity() {
        return 0;
    }

    @Override
    public int getPairVerificationStatus() {
        return 0;
    }

    @Override
    public long getAverageRTT() {
        return 0;
    }

    @Override
    public String getSessionId() {
        return null;
    }
}
