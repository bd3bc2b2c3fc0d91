package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.PairVerificationConfig;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Wraps a FaceImageVerificationClientIf as a FacePairVerifierClientIf. Checked exceptions from the
 * wrapped client are caught and turned into a status code instead of reaching the caller.
 */
public class FaceImageVerificationClientAdapter implements FacePairVerifierClientIf {
    private static final String TAG = "FaceImageVerificationClientAdapter";
    private FaceImageVerificationClientIf mFaceImageVerificationClient;
    // 网络/服务端 错误状态
    private int mVerificationState = PAIR_VERIFY_SUCC;
    private FaceImageVerificationResult mFaceImageVerificationResult;

    public FaceImageVerificationClientAdapter(FaceImageVerificationClientIf faceImageVerificationClient) {
        this.mFaceImageVerificationClient = faceImageVerificationClient;
    }

    @Override
    public void initClient(String startSessionUrl, String verifyServiceUrl, String endServiceUrl,
                           AccessInfo accessInfo) {
        this.mFaceImageVerificationClient.initClient(startSessionUrl, verifyServiceUrl,
                endServiceUrl, accessInfo);
    }

    @Override
    public void startSession(String userId, String idcardNum, String bankCardNum,
                             PairVerificationConfig pairVerificationConfig) {
        // Only the pair verification count from the config is passed on to the wrapped client.
        FaceImageVerificationParameter faceImageVerificationParameter =
                new FaceImageVerificationParameter(pairVerificationConfig.getPairVerificationNum());
        try {
            mFaceImageVerificationClient.startSession(userId, faceImageVerificationParameter);
        } catch (IOException e) {
            // An IOException sets status 3 and a JSONException sets status 2. A later failure
            // overwrites an earlier one, and the status stays 0 only while no call has failed.
            mVerificationState = PAIR_VERIFY_NETWORK_ERROR;
        } catch (JSONException e) {
            mVerificationState = PAIR_VERIFY_SDK_ERROR;
        }
    }

    @Override
    public void pairVerify(final String userId, String idcardNum, String bankCardNum,
                           List<DetectionFrame> actionImages, String trueMatchRate) {
        try {
            // The session id is read back from the wrapped client. If startSession did not produce
            // one, the implementation throws IllegalStateException, which is not caught here.
            mFaceImageVerificationClient.sendImageToVerify(getSessionId(), actionImages);
        } catch (IOException e) {
            LogUtil.e(TAG, "sendImageToVerify: ", e);
            mVerificationState = PAIR_VERIFY_NETWORK_ERROR;
        } catch (JSONException e) {
            LogUtil.e(TAG, "sendImageToVerify: ", e);
            mVerificationState = PAIR_VERIFY_SDK_ERROR;
        }
    }

    @Override
    public void endPairVerificationSession(int trueMatchPercent) {
        try {
            // The result is stored only when the call succeeds; on failure the previous value,
            // possibly null, is kept.
            mFaceImageVerificationResult = mFaceImageVerificationClient.getVerificationResult();
        } catch (IOException e) {
            LogUtil.e(TAG, "getVerificationResult: ", e);
            mVerificationState = PAIR_VERIFY_NETWORK_ERROR;
        } catch (JSONException e) {
            LogUtil.e(TAG, "getVerificationResult: ", e);
            mVerificationState = PAIR_VERIFY_SDK_ERROR;
        }
    }

    @Override
    public boolean isEndofPairVerification() {
        return false;
    }

    @Override
    public int getPairVerificationResult() {
        if (mFaceImageVerificationResult != null) {
            return mFaceImageVerificationResult.result;
        }

        // 还没计算结果
        return -1;
    }


    @Override
    public float getPairVerificationSimilarity() {
        if (mFaceImageVerificationResult != null) {
            return (float) mFaceImageVerificationResult.similarity;
        }

        // 还没计算结果
        return 0;
    }

    @Override
    public int getPairVerificationStatus() {
        return mVerificationState;
    }

    @Override
    public long getAverageRTT() {
        // Only the concrete implementation tracks request timing, so any other client reports 0.
        if(mFaceImageVerificationClient instanceof FaceImageVerificationClientImpl) {
            return ((FaceImageVerificationClientImpl)mFaceImageVerificationClient).getAverageRTT();
        }
        return 0;
    }

    @Override
    public String getSessionId() {
        return mFaceImageVerificationClient.getSessionId();
    }

}
