/*
 * Bridges the face verification handler's callbacks to a VerificationResultListener, delivered on
 * the UI thread. The handler's success or fail callback is stored first: score, explanation,
 * success flag and, on failure, a mapped reason. onPairVerificationImg then gathers the captured
 * frames and posts one listener call to the Activity's UI thread. The image callback reads that
 * stored state, so it must come after the matching result callback. If no result arrived first,
 * isSuccess is still false and the fail path runs with a null reason and score 0.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import android.app.Activity;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;

import java.util.ArrayList;
import java.util.List;

public class VerificationResultListenerAdapter implements LivenessVerificationHandlerIf {
    private static final String TAG = "VerificationResultListenerAdapter";
    
    /**
     * The listener and the Activity are fixed at construction; the Activity is needed only for
     * runOnUiThread.
     */
    private VerificationResultListener mVerificationResultListener;
    private Activity mActivity;
    private float mPairVerificationScore;
    private String mScoreExplanation;
    private boolean isSuccess;
    private VerificationResultListener.VerificationFailReason mFailureReason;
    
    public VerificationResultListenerAdapter(Activity activity, VerificationResultListener verificationResultListener) {
        this.mVerificationResultListener = verificationResultListener;
        this.mActivity = activity;
    }
    
    @Override
    public void onVerificationSuccess(float pairVerificationScore, String scoreExplanation) {
        this.mPairVerificationScore = pairVerificationScore;
        this.mScoreExplanation = scoreExplanation;
        this.isSuccess = true;
    }
    
    @Override
    public void onVerificationFail(int pairVerificationFailReason, float pairVerificationScore, String scoreExplanation) {
        // Maps the handler's integer codes, constants seen here through
        // LivenessVerificationHandlerIf, one to one onto the enum. A code with no case leaves
        // mFailureReason at its previous value, or null if none was set.
        switch (pairVerificationFailReason) {
            case USER_NOT_REGISTERED:
                mFailureReason = VerificationResultListener.VerificationFailReason.用户未注册;
                break;
            case NO_FACE_DETECTED:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测过程中未出现人脸;
                break;
            case PAIR_VERIFICATION_FAILED:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测到的人脸不是用户本人;
                break;
            case TIME_OUT:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测超时;
                break;
            case NOT_ALIVE:
                mFailureReason =VerificationResultListener.VerificationFailReason.活体检测失败;
                break;
            case INTERRUPTED:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测过程被用户取消;
                break;
            case NETWORK_ERR:
                mFailureReason = VerificationResultListener.VerificationFailReason.网络出错;
                break;
            case SDK_ERR:
                mFailureReason = VerificationResultListener.VerificationFailReason.SDK内部错误;
                break;
            case SERVER_ERROR:
                mFailureReason = VerificationResultListener.VerificationFailReason.服务器出错;
                break;
        }
        // The score and explanation are kept in both outcomes so the fail path can report them
        // too.
        this.mPairVerificationScore = pairVerificationScore;
        this.mScoreExplanation = scoreExplanation;
        this.isSuccess = false;
    }
    
    @Override
    public void onPairVerificationImg(List<DetectionFrame> actionImages, String sessionId, String signature) {
        // Always built, so the listener gets an empty list rather than null when actionImages is
        // null.
        final List<byte[]> images = new ArrayList<byte[]>();
        if (mVerificationResultListener != null) {
            if (actionImages != null) {
                for (DetectionFrame detectionFrame : actionImages) {
                    images.add(detectionFrame.image);
                }
            }
            // The Runnable reads the result fields when it runs, not when it is posted, so a
            // result callback arriving in between changes what is delivered. The success path
            // passes the signature; the fail path drops it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        mVerificationResultListener.onVerificationSuccess(mPairVerificationScore, mScoreExplanation, images, sessionId, signature);
                    } else {
                        mVerificationResultListener.onVerificationFail(mFailureReason ,mPairVerificationScore, mScoreExplanation, images, sessionId);
                    }
                }
            });
        } else {
            // With no listener the frames and result are discarded and only an error is logged.
            LogUtil.e(TAG, "错误: mVerificationResultListener = null");
        }
    }
}
