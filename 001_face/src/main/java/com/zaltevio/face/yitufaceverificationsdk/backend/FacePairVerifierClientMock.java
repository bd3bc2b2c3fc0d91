/*
 * A do-nothing implementation of FacePairVerifierClientIf. Every session call returns without
 * doing any work, and every getter returns a fixed default. It can stand in wherever the interface
 * is needed without touching the network.
 */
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
    public void initClient(String startSessionUrl, String verifyServiceUrl, String endSessionUrl, AccessInfo accessInfo) {

    }

    /**
     * Declares NullPointerException as well, which is unchecked, so callers are not forced to
     * handle it.
     */
    @Override
    public void startSession(String userId, String citizenId, String userName, PairVerificationConfig pairVerificationConfig)
            throws NullPointerException, JSONException, IOException {

    }

    @Override
    public void pairVerify(String alipayOpenId, String citizenId, final String userName, final List<DetectionFrame> pairVerifyImgList, final String result) {

    }

    @Override
    public void endPairVerificationSession(int isLiveness) throws JSONException, IOException {
    }

    /**
     * Always reports the session as still running, so a caller that waits for completion through
     * this object never sees it finish.
     */
    @Override
    public boolean isEndofPairVerification() {
        return false;
    }

    @Override
    public int getPairVerificationResult() {
        // Returns 0, which equals PAIR_VERIFY_SUCC.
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
        // Returns null because no session is ever started.
        return null;
    }
}
