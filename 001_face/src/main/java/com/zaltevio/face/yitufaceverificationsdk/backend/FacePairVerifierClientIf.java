/*
 * Contract for a client that runs a pair-verification session: initClient, then startSession, then
 * pairVerify, then endPairVerificationSession, with the getters reading the session's outcome. The
 * status-code constants give the possible outcomes.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.PairVerificationConfig;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface FacePairVerifierClientIf {
    /**
     * Outcome codes 0 to 3: success, server-side error, SDK error, network error.
     */
    int PAIR_VERIFY_SUCC = 0;
    int PAIR_VERIFY_SERVER_ERROR = 1;
    int PAIR_VERIFY_SDK_ERROR = 2;
    int PAIR_VERIFY_NETWORK_ERROR = 3;

    public void initClient(String startSessionUrl, String verifyServiceUrl, String endSessionUrl, AccessInfo accessInfo);

    public void startSession(String userId, String citizenId, String userName, PairVerificationConfig pairVerificationConfig)
            throws JSONException, IOException;

    public void pairVerify(String alipayOpenId, String citizenId, final String userName, final List<DetectionFrame> pairVerifyImgList, final String result);

    /**
     * Ends the session; the isLiveness flag is passed to whatever implementation is in use.
     */
    public void endPairVerificationSession(int isLiveness) throws JSONException, IOException;
    /**
     * Polled to learn whether the session has finished; the result getters are meaningful only
     * after it returns true.
     */
    public boolean isEndofPairVerification();
    public int getPairVerificationResult();
    public float getPairVerificationSimilarity();
    public int getPairVerificationStatus();
    public long getAverageRTT();
    public String getSessionId();
}
