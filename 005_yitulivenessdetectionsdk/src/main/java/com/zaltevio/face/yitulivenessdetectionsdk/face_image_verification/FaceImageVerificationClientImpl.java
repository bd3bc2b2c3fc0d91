package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import android.util.Base64;

import com.zaltevio.face.utilities.algorithms.CipherHelper;
import com.zaltevio.face.utilities.algorithms.HexConverter;
import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each pair verification request on its own thread. The session result comes from the first
 * response that sets session_result_flag, and getVerificationResult joins all threads before
 * reading it.
 */
public class FaceImageVerificationClientImpl implements FaceImageVerificationClientIf,
        FaceImageVerificationNetworkMonitorIf {
    private static final String TAG = "FaceImageVerificationClientImpl";
    private URL mVerifyServiceURL = null;
    private URL mStartSessionURL = null;
    private URL mEndSessionURL = null;
    private AccessInfo mAccessInfo;
    private String mDeviceId;
    private FaceImageVerificationParameter mPairVerificationConfig;
    private Boolean mIsSessionEnd = false;
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0;
    private int mNetWorkFailure = 0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    private String mSessionId = "";
    private List<Thread> mThreadList;
    private Boolean mAllThreadStopped = false;
    private Integer mVerifyNum = 0;
    private int mTotalTraffic = 0;
    private long mLastRTT = 0;

    private List<Long> mRequestStartTime = new ArrayList<>();
    private List<Long> mRequestEndTime = new ArrayList<>();
    private List<ActionResult> mActionResults = new ArrayList<>();

    /**
     * 按动作顺序排序后返回
     *
     * @return List<ActionResult>
     */
    public List<ActionResult> getActionResults() {
        // Sorts the shared list in place by actionOrder and returns that same list.
        // Collections.sort is stable, so entries with equal order keep their insertion order.
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult o1, ActionResult o2) {
                if(o1.actionOrder == o2.actionOrder) {
                    return 0;
                }else {
                    return o1.actionOrder < o2.actionOrder? -1 : 1;
                }
            }
        });
        return mActionResults;
    }

    /**
     * 等待所有线程结束
     */
    private void waitAllThreads() {
        // Joins at most once per session: initClient clears mAllThreadStopped.
        if(!mAllThreadStopped) {
            for(Thread thread : mThreadList) {
                // The join is retried in a loop so an interrupt does not end the wait early; the
                // interrupt is only logged.
                while(thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, "" + e);
                    }
                }
            }
            // When no request thread was ever started, the session is marked ended. With the
            // initial field values this gives result 1 and similarity 0.
            if(mThreadList.size() == 0){
                mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
        }
    }

    @Override
    public void initClient(String startSessionURL, String verifyServiceURL, String resultServiceURL,
                           AccessInfo accessInfo) {
        // A malformed URL is only logged. URLs parsed before it are kept, and the rest keep their
        // previous values, which are null on the first call.
        try {
            mStartSessionURL = new URL(startSessionURL);
            mVerifyServiceURL = new URL(verifyServiceURL);
            mEndSessionURL = new URL(resultServiceURL);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "invalid url", e);
        }
        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        // Gives each session a fresh thread list, verify counter, result, timings, action results
        // and zeroed failure counters.
        mThreadList = new ArrayList<>();
        // A client kept for a new session joins its requests afresh.
        mAllThreadStopped = false;
        mVerifyNum = 0;
        mPairVerificationResult = 1;
        mPairVerificationScore = 0;
        mLastRTT = 0;
        mRequestStartTime = new ArrayList<>();
        mRequestEndTime = new ArrayList<>();
        mActionResults = new ArrayList<>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetWorkFailure = 0;
    }

    @Override
    public String startSession(String userId, FaceImageVerificationParameter pairVerificationConfig)
            throws JSONException, IOException, NullPointerException {
        this.mPairVerificationConfig = pairVerificationConfig;
        int pair_verification_num = pairVerificationConfig.getPairVerificationNum();
        LogUtil.e(TAG, "pairVerificationConfig num: " + pair_verification_num);

        JSONObject requestParams = new JSONObject();
        requestParams.put("user_id", userId);
        JSONObject verificationConfig = new JSONObject();
        verificationConfig.put("query_image_number", pairVerificationConfig.getPairVerificationNum());
        verificationConfig.put("verify_type", ApplicationParameters.VERIFY_TYPE);

        verificationConfig.put("true_negative_rate", "99.99");

        requestParams.put("verification_config", verificationConfig);
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(mStartSessionURL, "POST",
                mAccessInfo, mDeviceId, requestParams, 2000, 15 * 1000);

        int rtn = responseJson.getInt("rtn");
        // IllegalStateException is unchecked and not among the declared exceptions, so callers
        // that catch only IOException and JSONException let it through.
        if (rtn != 0) {
            LogUtil.e(TAG, "fail to start session, with rtn: " + rtn);
            LogUtil.e(TAG, " with message: " + responseJson.getString("message"));
            throw new IllegalStateException("无法启动比对会话: " + responseJson.getString("message"));
        }

        // session_token 以 AccessKey 做 AES 解密得到 sessionId
        if (responseJson.has("session_token")) {
            try {
                byte[] sessionToken = Base64.decode(responseJson.getString("session_token"), Base64.NO_WRAP);
                byte[] sessionKey = HexConverter.hexToBytes(mAccessInfo.getAccessKey());
                mSessionId = new String(CipherHelper.decryptAES128CBC(sessionToken, sessionKey));
            } catch (Exception e) {
                LogUtil.e(TAG, "invalid session_token " + responseJson.getString("session_token"), e);
                // An empty id makes sendImageToVerify throw IllegalStateException, so a bad token
                // stops the session at the first frame.
                mSessionId = "";
            }
        } else {
            // getString throws JSONException when the response has neither session_token nor
            // session_id.
            mSessionId = responseJson.getString("session_id");
        }
        return mSessionId;
    }

    public void sendSessionResult()
            throws JSONException, IOException {
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult o1, ActionResult o2) {
                if(o1.actionOrder == o2.actionOrder) {
                    return 0;
                }else {
                    return o1.actionOrder < o2.actionOrder? -1 : 1;
                }
            }
        });

        // The four lists are parallel: index i in each list comes from the same ActionResult, in
        // actionOrder.
        List<Integer> action_types = new ArrayList<>();
        List<Integer> action_results = new ArrayList<>();
        List<Integer> pair_verify_results = new ArrayList<>();
        List<Double> pair_verify_similarities = new ArrayList<>();
        for(ActionResult result : mActionResults) {
            action_types.add(result.actionType);
            action_results.add(result.actionResult);
            pair_verify_results.add(result.verifyResult);
            pair_verify_similarities.add(result.verifyScore);
        }
        JSONObject upload_data = new JSONObject();
        upload_data.put("action_types", new JSONArray(action_types));
        upload_data.put("action_results", new JSONArray(action_results));
        upload_data.put("pair_verify_results", new JSONArray(pair_verify_results));
        upload_data.put("pair_verify_similarities", new JSONArray(pair_verify_similarities));

        URL url = new URL(ServiceURLs.getStatusUploadURL());
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                url, "POST", mAccessInfo, mDeviceId, upload_data,5 * 1000, 15 * 1000);

        int rtn = responseJson.getInt("rtn");
        // A non-zero rtn is only logged, while network and JSON errors propagate to the caller.
        if (rtn != 0) {
            LogUtil.w(TAG, "upload log err " + responseJson.getString("message"));
        }
    }

    @Override
    public void sendImageToVerify(final String sessionId, final List<DetectionFrame> actionImages)
            throws JSONException, IOException, NullPointerException {
        // Once a response has ended the session, further frames are dropped without error.
        if(mIsSessionEnd) {
            return;
        }

        if(mSessionId.isEmpty()) {
            throw new IllegalStateException("session not started");
        }

        // At least two frames are needed: frame 0 supplies the action metadata and query image,
        // and frame 1 the action image. Shorter lists are ignored.
        if(actionImages.size() < 2){
            return;
        }
        // A failed action is recorded with only its order and type set, and no request is sent for
        // it.
        if(!actionImages.get(0).actionSucc) {
            ActionResult result = new ActionResult();
            result.actionOrder = actionImages.get(0).actionOrder;
            result.actionType = actionImages.get(0).actionType;
            synchronized (mActionResults) {
                mActionResults.add(result);
            }
            LogUtil.e(TAG, "动作检测失败, 不发送身份认证请求");
            return;
        }
        // 只有第一个动作才发送底图
        final byte[] queryImageContent = actionImages.get(0).actionOrder == 0
                ? actionImages.get(0).image : new byte[0];
        final byte[] actionImageContent = actionImages.get(1).image;

        // 每次比对请求在单独线程中发送
        Thread pairVerificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestParams = new JSONObject();
                int currVerifyNum = 0;
                // verify_num comes from a counter shared by all request threads, so it follows the
                // order in which threads reach this point, not the order of calls.
                synchronized (FaceImageVerificationClientImpl.this) {
                    currVerifyNum = mVerifyNum;
                    mVerifyNum ++;
                }
                try {
                    requestParams.put("verify_num", currVerifyNum);
                    requestParams.put("session_id", mSessionId);
                    requestParams.put("query_image_content",
                            Base64.encodeToString(queryImageContent, Base64.NO_WRAP));
                    requestParams.put("query_image_content_action",
                            Base64.encodeToString(actionImageContent, Base64.NO_WRAP));
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fail to makeup request", e);
                    // Request-building errors count as SDK failures, non-zero rtn and malformed
                    // responses as server failures, and IOExceptions as network failures.
                    ++mSDKFailure;
                    return;
                }

                try {
                    long startTime = System.currentTimeMillis();
                    synchronized (mRequestStartTime) {
                        mRequestStartTime.add(startTime);
                    }
                    JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                            mVerifyServiceURL, "POST", mAccessInfo, mDeviceId, requestParams,
                            5 * 1000, 15 * 1000);
                    long endTime = System.currentTimeMillis();
                    synchronized (mRequestEndTime) {
                        mRequestEndTime.add(endTime);
                    }

                    // Wall-clock duration in milliseconds; for example, a start of 1000 and an end
                    // of 1350 give 350.
                    mLastRTT = endTime - startTime;
                    Metric.insert("verify_debug_info", "RTT", "" + mLastRTT);

                    int rtn = responseJson.getInt("rtn");
                    if (rtn != 0) {
                        LogUtil.e(TAG, "request error " + responseJson.getString("message"));
                        ++mServerFailure;
                        return;
                    }
                    boolean session_result_flag = responseJson.getBoolean("session_result_flag");
                    // The session fields are written only if no other thread ended the session
                    // first, so the first flagged response wins. A later flagged response returns
                    // without recording its ActionResult.
                    if(session_result_flag && !mIsSessionEnd) {
                        synchronized (FaceImageVerificationClientImpl.this) {
                            if(!mIsSessionEnd) {
                                //当前session比对没结束
                                mPairVerificationScore = (float)responseJson.getDouble("session_pair_verify_similarity");
                                mPairVerificationResult = responseJson.getInt("session_pair_verify_result");
                                mIsSessionEnd = session_result_flag;
                            }else {
                                //当前session比对已经结束
                                return;
                            }
                        }
                    }

                    double pairVerifyScore = responseJson.getDouble("pair_verify_similarity");
                    int pairVerifyResult = responseJson.getInt("pair_verify_result");

                    ActionResult result = new ActionResult();
                    result.actionType = actionImages.get(0).actionType;
                    result.actionOrder = actionImages.get(0).actionOrder;
                    // A sent action is recorded with actionResult 0, while a failed one keeps the
                    // ActionResult default.
                    result.actionResult = 0;
                    result.verifyResult = pairVerifyResult;
                    result.verifyScore = pairVerifyScore;
                    synchronized (mActionResults) {
                        mActionResults.add(result);
                    }

                } catch(JSONException e) {
                    LogUtil.e(TAG, "ServerFail: ", e);
                    ++mServerFailure;
                } catch(IOException e) {
                    LogUtil.e(TAG, "NetworkFail:", e);
                    ++mNetWorkFailure;
                }
            }
        });
        pairVerificationThread.start();
        // Every started thread goes into mThreadList, which is the list waitAllThreads joins.
        mThreadList.add(pairVerificationThread);
    }

    /**
     * @return FaceImageVerificationResult
     * @throws IOException
     * @throws JSONException
     */
    @Override
    public FaceImageVerificationResult getVerificationResult() throws IOException, JSONException {
        FaceImageVerificationResult faceImageVerificationResult = new FaceImageVerificationResult();
        // Blocks until all request threads have finished, so the result reflects every response to
        // the frames already sent.
        waitAllThreads();
        faceImageVerificationResult.result = getPairVerificationResult();
        faceImageVerificationResult.similarity = getPairVerificationSimilarity();
        return faceImageVerificationResult;
    }

    @Override
    public String getSessionId() {
        //一个session中只有一个sessionID
        return mSessionId;
    }

    /**
     * @return the similarity score of two images with valid face
     * if session not ended, then score = 0
     */
    private float getPairVerificationSimilarity() {
        waitAllThreads();
        if(!mIsSessionEnd) {
            LogUtil.e(TAG, "get pair verify similarity before session ended");
            return 0;
        }
        return mPairVerificationScore;
    }

    /**
     * @return PairVerificationResult 1 for fail, and 0 for success
     */
    private int getPairVerificationResult() {
        waitAllThreads();
        // Returns 0 only when the session has ended and the server reported 0; in every other
        // case, including no result yet, it returns 1.
        return (mIsSessionEnd && (mPairVerificationResult == 0)) ? 0 : 1;
    }

    @Override
    public long getAverageRTT() {
        // Returns 0 until a request has returned, whatever the verification result. Otherwise it
        // averages the per-request durations, so requests of 300 ms and 500 ms give 400.
        if(mRequestEndTime.isEmpty()) {
            return 0;
        }
        long rtt = 0;
        for(int i = 0; i < mRequestEndTime.size(); i++) {
            rtt += mRequestEndTime.get(i) - mRequestStartTime.get(i);
        }
        return rtt / mRequestEndTime.size();
    }

    @Override
    public long getLastRTT() {
        return mLastRTT;
    }
}
