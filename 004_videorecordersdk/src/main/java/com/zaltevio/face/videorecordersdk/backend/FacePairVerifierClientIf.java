package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;

import java.io.IOException;

import org.json.JSONException;

/**
 * Yitu PairVerificationClient Interface
 */

public interface FacePairVerifierClientIf {

    /**
     * Must run before startSession. In FacePairVerifierClientImpl it resets the failure counters
     * and the session-end flag, and accessInfo signs every request. There, pairVerify returns null
     * when the server answers with a nonzero rtn or when another call has already ended the
     * session, so callers must check for null.
     */
    void initClient(String startSessionUrl, String verifyServiceUrl, String endSessionUrl, AccessInfo yituAccessInfo);
    /**
     * Start a Yitu PairVerification Process (Server Session)
     * @param userId the id of user uniquely
     * @param citizenId the id of user id card
     * @param name the name of user
     * @param pairVerificationConfig config for this yitu pair verification session
     * @throws JSONException if network error
     * @throws IOException if network error
     */
    void startSession(final String userId,
                                  final String citizenId,
                                  final String name,
                                  PairVerificationConfig pairVerificationConfig
                                )
            throws JSONException,
            IOException;

    /**
     * Send a query image to the started Yitu PairVerification session
     * @param userId the id of user uniquely
     * @param citizenId the id of user id card
     * @param name the name of user
     * @param queryImageContent image content for face detection
     * @return PairVerificationResult, return if pair verification result is not satisfying
     * @throws JSONException if network error
     * @throws IOException if network error
     */
    PairVerificationResult pairVerify(final String userId,
                                             final String citizenId,
                                             final String name,
                                             final byte[] queryImageContent,
                                             final String true_negative_rate
                                             )
            throws JSONException,IOException;
}
