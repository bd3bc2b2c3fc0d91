/*
 * Verifies one face image against a user on a server in a background thread, keeps the outcome and
 * per-action results, and can upload those results afterwards. initClient resets the fields and
 * creates the thread list, so it must run before sendImageToVerify, while startSession only stores
 * the user id. sendImageToVerify starts a worker that posts the image and, on success, writes the
 * result, score, session id and an ActionResult into fields the calling thread reads later.
 * getVerificationResult first joins the workers through waitAllThreads and then reads those
 * fields. sendSessionResult posts the action results sorted by order.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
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
 * Client Implementation for bioassay
 *
 */
public class FaceImageVerificationClientImpl2 implements FaceImageVerificationClientIf, FaceImageVerificationNetworkMonitorIf {

    /**
     * Only the first frame of the first sendImageToVerify call of a session is verified; the session
     * ends after one successful server response, until the next initClient.
     */
    private final static String TAG = "FaceImageVerificationClientImpl2";

    /**
     * Set by initClient; only mVerifyServiceURL is used for requests in the code shown.
     */
    private URL mVerifyServiceURL;
    private URL mStartSessionURL;
    private URL mEndSessionURL;

    /**
     * "onlyliveness" after init, "invalid" after startSession, and replaced by the server's logid
     * after a successful response.
     */
    private String mSessionId;
    private String mUserId;
    private String mDeviceId;

    /**
     * Workers started by sendImageToVerify; waitAllThreads joins and clears them.
     */
    private List<Thread> mThreadList;
    private Boolean mAllThreadStopped;
    private AccessInfo mAccessInfo;
    private FaceImageVerificationParameter mPairVerificationConfig;
    /**
     * Becomes true on a successful response, or in waitAllThreads when no worker was started; once
     * true, sendImageToVerify returns at once.
     */
    private Boolean mIsSessionEnd;
    /**
     * Starts at 1, so the outcome reads as a failure unless a successful response sets it.
     */
    private int mPairVerificationResult; // 单次比对结果,0代表成功
    private float mPairVerificationScore;

    /**
     * Counters: IOException counts as network, a non-zero rtn or JSON error as server, and a
     * failure to build the request as SDK.
     */
    private int mNetworkFailure;
    private int mServerFailure;
    private int mSDKFailure;

    // 比对时统计信息
    private Integer mVerifyNum;
    private int mTotalTraffic;
    private long mLastRTT;
    /**
     * The worker appends a start time before each request and an end time after it returns;
     * getAverageRTT pairs them by index.
     */
    private List<Long> mRequestStartTime;
    private List<Long> mRequestEndTime;
    /**
     * Shared by caller and worker; additions happen inside synchronized blocks.
     */
    private List<ActionResult> mActionResults;

    /**
     * Fails with JSONException if the response has no rtn; a non-zero rtn is only logged and does
     * not throw.
     */
    public void sendSessionResult() throws JSONException, IOException {
        // 按照order排序
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult a, ActionResult b) {
                // Ascending by actionOrder; Collections.sort is stable, so entries with equal
                // order keep their insertion order.
                return a.actionOrder == b.actionOrder ? 0 : ((a.actionOrder < b.actionOrder) ? -1 : 1);
            }
        });
        List<Integer> actionTypes = new ArrayList<Integer>();
        List<Integer> actionResults = new ArrayList<Integer>();
        List<Integer> pairVerifyResults = new ArrayList<Integer>();
        List<Double> pairVerifySimilarities = new ArrayList<Double>();
        for (ActionResult actionResult: mActionResults) {
            actionTypes.add(actionResult.actionType);
            actionResults.add(actionResult.actionResult);
            pairVerifyResults.add(actionResult.verifyResult);
            pairVerifySimilarities.add(actionResult.verifyScore);
        }
        // Index i of each array describes the same action, e.g. stored orders 2 then 0 give arrays
        // in the order 0, 2.
        JSONObject uploadData = new JSONObject();
        uploadData.put("action_types", new JSONArray(actionTypes));
        uploadData.put("action_results", new JSONArray(actionResults));
        uploadData.put("pair_verify_results", new JSONArray(pairVerifyResults));
        uploadData.put("pair_verify_similarities", new JSONArray(pairVerifySimilarities));
        // 发送WEB请求
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                new URL(ServiceURLs.getStatusUploadURL()), "POST",
                mAccessInfo, mDeviceId, uploadData, 5000, 15000);
        int rtn = responseJson.getInt("rtn");
        if (rtn != 0) {
            String errMsg = responseJson.getString("message");
            LogUtil.w(TAG, "upload log err " + errMsg);
        }
    }

    /**
     * Sorts in place and returns the same list object, not a copy.
     */
    public List<ActionResult> getActionResults() {
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult a, ActionResult b) {
                return a.actionOrder == b.actionOrder ? 0 : ((a.actionOrder < b.actionOrder) ? -1 : 1);
            }
        });
        return mActionResults;
    }

    // 等待所有发送请求的线程执行完成
    private void waitAllThreads() {
        // Once a full wait has finished, the flag stays true and later calls return at once, until
        // the next initClient clears it.
        if (!mAllThreadStopped) {
            for (Thread thread : mThreadList) {
                // The join is retried while the thread is alive, so an interrupt does not end the
                // wait early.
                while (thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, "" + e);
                    }
                }
            }
            // With no worker started, marking the session ended makes the result read 1, since
            // mPairVerificationResult is still 1, and the similarity 0.
            if (mThreadList.size() == 0) { // 没有做就默认返回1
                mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
        }
    }

    /**
     * Same starting values as initClient, except that mThreadList and mAccessInfo stay null until
     * initClient runs.
     */
    public FaceImageVerificationClientImpl2() {
        mSessionId = "onlyliveness";
        mVerifyServiceURL = null;
        mStartSessionURL = null;
        mEndSessionURL = null;
        mAllThreadStopped = false;
        mIsSessionEnd = false;
        mPairVerificationResult = 1;
        mPairVerificationScore = 0.0F;
        mNetworkFailure = 0;
        mServerFailure = 0;
        mSDKFailure = 0;
        mVerifyNum = 0;
        mTotalTraffic = 0;
        mLastRTT = 0;
        mRequestStartTime = new ArrayList<Long>();
        mRequestEndTime = new ArrayList<Long>();
        mActionResults = new ArrayList<ActionResult>();
    }

    @Override
    public void initClient(String startSessionURL, String verifyServiceURL, String resultServiceURL, AccessInfo accessInfo) {
        // A malformed URL is only logged; it and any URLs after it keep their previous values,
        // which are null on the first init.
        try {
            mStartSessionURL = new URL(startSessionURL);
            mVerifyServiceURL = new URL(verifyServiceURL);
            mEndSessionURL = new URL(resultServiceURL);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "invalid url", e);
        }
        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        mThreadList = new ArrayList<Thread>();
        // The SDK keeps one client for every init(): a new session verifies and joins afresh.
        mSessionId = "onlyliveness";
        mVerifyNum = 0;
        mAllThreadStopped = false;
        mPairVerificationResult = 1;
        mPairVerificationScore = 0.0F;
        mLastRTT = 0;
        mRequestStartTime = new ArrayList<Long>();
        mRequestEndTime = new ArrayList<Long>();
        mActionResults = new ArrayList<ActionResult>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetworkFailure = 0;
    }

    /**
     * Makes no request; the "invalid" id is non-empty, so it passes the check in
     * sendImageToVerify.
     */
    @Override
    public String startSession(String userId, final FaceImageVerificationParameter pairVerificationConfig)
            throws JSONException, IOException, NullPointerException { // 短相似度就不用创建session了
        mUserId = userId;
        mSessionId = "invalid"; // 短相似度返回无效session
        return mSessionId;
    }

    @Override
    public void sendImageToVerify(String sessionId, final List<DetectionFrame> actionImages)
            throws JSONException, IOException, NullPointerException {
        if (mIsSessionEnd) { // 经过前面的检测, 如果 sessionEnd, 直接跳过
            return;
        }
        // Throws IllegalStateException if the session id is empty.
        if (mSessionId.isEmpty()) {
            throw new IllegalStateException("session not started");
        }
        // 加锁, 第二张以后都不做
        synchronized (mVerifyNum) {
            // The first call raises the count to 1; any later call returns here, so at most one
            // request is sent per initClient.
            if (mVerifyNum > 0) {
                return;
            }
            ++mVerifyNum;
        }
        // 动作失败时只记录动作结果, 不发送比对请求
        if(!actionImages.get(0).actionSucc) {
            ActionResult actionResult = new ActionResult();
            actionResult.actionOrder = actionImages.get(0).actionOrder;
            actionResult.actionType = actionImages.get(0).actionType;
            synchronized (mActionResults) {
                mActionResults.add(actionResult);
            }
            LogUtil.e(TAG, "动作检测失败" + ", 不发送身份认证请求");
            return;
        }
        final byte[] queryImageContent = actionImages.get(0).image;
        // start thread
        class PairVerificationThread implements Runnable {
            @Override
            public void run() {
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("user_id", mUserId);
                    // NO_WRAP yields the Base64 text as one line with no line breaks.
                    requestParams.put("query_image_content", Base64.encodeToString(queryImageContent, Base64.NO_WRAP));
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fail to makeup request", e);
                    ++mSDKFailure;
                    return;
                }
                try {
                    // 记录网络请求
                    long startTime = System.currentTimeMillis();
                    // If the request throws IOException, a start time is kept with no matching end
                    // time.
                    mRequestStartTime.add(startTime);
                    JSONObject responseJson =
                            RequestWithSignatureHelper.requestWithSignature(
                                    mVerifyServiceURL, "POST", mAccessInfo, mDeviceId, requestParams, 5000, 15000);
                    // 记录网络返回并计算RTT
                    long endTime = System.currentTimeMillis();
                    mRequestEndTime.add(endTime);
                    // E.g. start 1000 and end 1350 give an RTT of 350 ms, which is also recorded
                    // through Metric.
                    mLastRTT = endTime - startTime;
                    Metric.insert("verify_debug_info", "RTT", "" + mLastRTT);
                    // 服务端返回错误时直接返回
                    int rtn = responseJson.getInt("rtn");
                    // A server error leaves mIsSessionEnd false, so the result reads 1 and the
                    // similarity 0.
                    if (rtn != 0) {
                        String errMsg = responseJson.getString("message");
                        LogUtil.e(TAG, "request error " + errMsg);
                        ++mServerFailure;
                        return;
                    }
                    // 响应成功, 修改全局状态量
                    mIsSessionEnd = true;
                    mPairVerificationResult = responseJson.getInt("pair_verify_result");
                    mPairVerificationScore = (float) responseJson.getDouble("pair_verify_similarity");
                    if (responseJson.has("logid")) {
                        mSessionId = responseJson.getString("logid");
                    } else {
                        mSessionId = "invalid";
                    }
                    // 存储至全局的actionResult中
                    // 生成ActionResult, 记录每次比对结果
                    ActionResult actionResult = new ActionResult();
                    actionResult.actionType = actionImages.get(0).actionType;
                    actionResult.actionOrder = actionImages.get(0).actionOrder;
                    // 0 marks the action itself as passed; the worker only reaches this after a
                    // successful response.
                    actionResult.actionResult = 0;
                    actionResult.verifyResult = mPairVerificationResult;
                    actionResult.verifyScore = mPairVerificationScore;
                    // 向全局变量加入每次活体对比的结果
                    synchronized (mActionResults) {
                        mActionResults.add(actionResult);
                    }

                } catch (JSONException e) {
                    LogUtil.e(TAG, "ServerFail: ", e);
                    ++mServerFailure;
                } catch (IOException e) {
                    LogUtil.e(TAG, "NetworkFail:", e);
                    ++mNetworkFailure;
                }
            }
        }
        // The thread is added to the list so that waitAllThreads can join it before any result is
        // read.
        Thread pairVerificationThread = new Thread(new PairVerificationThread());
        pairVerificationThread.start();
        mThreadList.add(pairVerificationThread);
    }

    @Override
    public FaceImageVerificationResult getVerificationResult() throws IOException, JSONException {
        FaceImageVerificationResult faceImageVerificationResult = new FaceImageVerificationResult();
        waitAllThreads();
        faceImageVerificationResult.result = getPairVerificationResult();
        faceImageVerificationResult.similarity = getPairVerificationSimilarity();
        return faceImageVerificationResult;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns 0 if no successful response ended the session.
     */
    private float getPairVerificationSimilarity() {
        waitAllThreads();
        if (!mIsSessionEnd) {
            LogUtil.e(TAG, "get pair verify similarity before session ended");
            return 0.0F;
        }
        return mPairVerificationScore;
    }

    private int getPairVerificationResult() {
        waitAllThreads();
        // E.g. a response with pair_verify_result 0 gives 0, a value of 2 gives 1, and no
        // successful response gives 1.
        return (mIsSessionEnd && (mPairVerificationResult == 0)) ? 0 : 1;
    }

    @Override
    public long getAverageRTT() {
        // The mean of the returned requests' durations, whatever the verification result; 0 until a
        // request returns. With the single request sent, it equals that request's round trip.
        if (mRequestEndTime.isEmpty()) {
            return 0;
        }
        long rtt = 0;
        for (int i = 0; i < mRequestEndTime.size(); ++i) {
            rtt += mRequestEndTime.get(i) - mRequestStartTime.get(i);
        }
        // Integer division drops the remainder, e.g. 350 and 351 ms average to 350.
        return rtt / mRequestEndTime.size();
    }

    @Override
    public long getLastRTT() {
        return mLastRTT;
    }
}
