/*
 * Runs one server-side pair verification session through signed JSON POST requests. initClient
 * parses the three endpoint URLs and resets per-session state, startSession opens a session and
 * keeps its id, and each pairVerify call sends one Base64 query image under that id. Concurrent
 * pairVerify calls share the server failure counter and the session-end state, and both are
 * changed under the object's lock. The first response whose session_result_flag is true fixes the
 * session's score and result. A non-zero rtn makes startSession throw, but makes pairVerify count
 * a failure and return null.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Base64;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;
import com.zaltevio.face.videorecordersdk.datatype.Session;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Yitu PairVerification Session
 */

public class FacePairVerifierClientImpl implements FacePairVerifierClientIf{
    public static String TAG = FacePairVerifierClientImpl.class.getSimpleName();

    /**
     * Interface for server url
     */

    private URL mVerifyServiceURL = null;
    private URL mStartSessionURL = null;
    private URL mEndSessionURL = null;
    private String mDeviceId;
    private PairVerificationConfig mPairVerificationConfig;
    /**
     * Set to true by the first verify response whose session_result_flag is true, or by
     * waitAllThreads when no threads were registered; initClient resets it to false.
     */
    private Boolean mIsSessionEnd = false;
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0.0f;
    /**
     * These counters are reset by initClient; pairVerify increments the server count under the
     * object's lock each time the verify endpoint answers with a non-zero rtn.
     */
    private int mNetWorkFailure = 0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    private List<Thread> mThreadList;
    private boolean mAllThreadStopped = false;
    /**
     * Holds the id from the last successful startSession; pairVerify reads it, so pairVerify must
     * not be called before a session has started.
     */
    private Session mSession;

    private AccessInfo mAccessInfo;


    public FacePairVerifierClientImpl(final String deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * Joins every registered thread, calling join again while a thread is still alive so an
     * interrupt does not cut the wait short, then clears the list; once this has run, later calls
     * return at once.
     */
    private void waitAllThreads() {
        if (!mAllThreadStopped) {
            LogUtil.d(TAG, "wait all threads, num of threads: " + mThreadList.size());
            for(Thread thread : mThreadList) {
                LogUtil.d(TAG, "thread: " + thread + " alive: " + thread.isAlive());
                while(thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException ie ) {
                        LogUtil.w(TAG, "" + ie);
                    }
                }
            }
            // if no thread, we think session is ended
            if (mThreadList.size() == 0) {
                mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
            LogUtil.d(TAG, "wait all threads, network failure:"
                    + mNetWorkFailure + " server failure: " + mServerFailure
                    + " sdk failure: " + mSDKFailure + "session ended: " + mIsSessionEnd
            );
        }
    }

    /**
     * Must run before startSession and pairVerify, because it supplies the endpoint URLs and
     * access info they pass to the signing helper and creates the thread list.
     */
    @Override
    public void initClient(String startSessionUrl,
                           String verifyServiceUrl,
                           String endSessionUrl,
                           AccessInfo accessInfo
                           ) {

        LogUtil.d(TAG, "init FacePairVerifierClientImpl...");

        try {
            mVerifyServiceURL = new URL(verifyServiceUrl);
            mStartSessionURL = new URL(startSessionUrl);
            mEndSessionURL = new URL(endSessionUrl);
            LogUtil.d(TAG, "mVermVerifyServiceURL: " + mVerifyServiceURL);
            LogUtil.d(TAG, "mStartSessionURL: " + mStartSessionURL);
            LogUtil.d(TAG, "mEndSessionURL: " + mEndSessionURL);
        } catch (MalformedURLException e) {
            // A malformed URL is only logged: fields assigned before the failing one keep their
            // new values, and the rest keep their previous ones, which are null on a first call.
            LogUtil.w(TAG, e.toString());
        }
        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        mThreadList = new ArrayList<Thread>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetWorkFailure = 0;
        LogUtil.d(TAG, "init FacePairVerifierClientImpl finish");

    }

    @Override
    public void startSession(final String userId, final String citizenId, final String userName, PairVerificationConfig pairVerificationConfig
    ) throws JSONException, IOException {
        LogUtil.i(TAG, "call start session service...");
        // The config is kept on the client, but only its number, type and optional true negative
        // rate go into the request body, next to user_id.
        mPairVerificationConfig = pairVerificationConfig;
        LogUtil.i(TAG, "pairVerificationConfig num: " + pairVerificationConfig.getPairVerificationNum() + " type: " + pairVerificationConfig.getPairVerificationType());
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        JSONObject verificationConfig = new JSONObject();
        verificationConfig.put("query_image_number", pairVerificationConfig.getPairVerificationNum());
        verificationConfig.put("verify_type", pairVerificationConfig.getPairVerificationType());
        if (pairVerificationConfig.getTrueNegativeRate() != null) {
            verificationConfig.put("true_negative_rate", pairVerificationConfig.getTrueNegativeRate());
        }
        params.put("verification_config", verificationConfig);
        LogUtil.i(TAG, "requestparam with out image: " + params);
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(mStartSessionURL, "POST",
                mAccessInfo, mDeviceId, params,
                2000, 15000, null);

        LogUtil.d(TAG, "responseJson: " + responseJson);
        // A missing rtn or session_id key makes org.json throw JSONException, which propagates to
        // the caller.
        int rtn = responseJson.getInt("rtn");
        // If not return with rtn == 0, then start session is not 200 OK
        if (rtn != 0) {
            LogUtil.e(TAG, "fail to start session, with rtn: " + rtn);
            LogUtil.e(TAG, " with message: " + responseJson.getString("message"));
            throw new IllegalStateException("fail to start verification session" + responseJson.getString("message"));
        }

        String sessionId = responseJson.getString("session_id");
        mSession = new Session(sessionId);
        LogUtil.d(TAG, "start session success");
    }

    private Boolean mIsEnablePairVerification = true;
    private Double mPairVerificationThresholdStatic = -0.02;
    private Double mPairVerificationThresholdDynamic = -0.43;


    /**
     * Returns this response's similarity and result, or null when the server reports an error or
     * when another thread ended the session while this one waited for the lock.
     */
    @Override
    public PairVerificationResult pairVerify(final String userId, final String citizenId, final String userName,
                                             final byte[] queryImageContent,
                                             final String true_negative_rate
                                             ) throws JSONException, IOException{

        JSONObject params = new JSONObject();
        params.put("session_id", mSession.getSessionId());
        LogUtil.e(TAG, "session id: " + mSession.getSessionId());
        params.put("query_image_content", Base64.encodeToString(queryImageContent, Base64.NO_WRAP));
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
              mVerifyServiceURL, "POST", mAccessInfo, mDeviceId,
                params, 5000, 15000, null);
        int rtn = responseJson.getInt("rtn");
        // If return anything is not 0, it's server error
        if (rtn != 0) {
            LogUtil.e(TAG, "request error " + responseJson.getString("message"));
            synchronized (this) {
                this.mServerFailure++;
            }
            return null;
        }
        try {
            // If session ended here when another thread already ended, just return
            boolean sessionEnded = responseJson.getBoolean("session_result_flag");
            // This unlocked check only skips the lock when the session already looks ended; in
            // that case the call falls through and still returns its own result.
            if (sessionEnded && !this.mIsSessionEnd) {
                synchronized (this) {
                    // The recheck under the lock lets just one response record the session's score
                    // and result. For example, if two threads both see the flag true and
                    // mIsSessionEnd false, the first to lock stores its values and the second
                    // returns null.
                    if (this.mIsSessionEnd) {
                        return null;
                    } else {
                        this.mIsSessionEnd = sessionEnded;
                        LogUtil.d(TAG, "mIsSessionEnd: " + this.mIsSessionEnd);
                        this.mPairVerificationScore = (float)responseJson.getDouble("pair_verify_similarity");
                        this.mPairVerificationResult = responseJson.getInt("pair_verify_result");
                        LogUtil.d(TAG, "pair verify similarity: " +  this.mPairVerificationScore +
                                " pairverificactionresult: " +  this.mPairVerificationResult);
                    }
                }
            }

            PairVerificationResult pairVerificationResult = new PairVerificationResult();
            pairVerificationResult.similarity = (float)responseJson.getDouble("pair_verify_similarity");
            pairVerificationResult.result = responseJson.getInt("pair_verify_result");
            return pairVerificationResult;

        } catch (RuntimeException re) {
            LogUtil.e(TAG, "fail to get verification result:", re);
            throw new RuntimeException("" + re.getMessage());
        }
    }
  
}
