/*
 * Creates liveness-detection fragments one at a time and keeps a configurable network timeout.
 * getLivenessDetectionFragment destroys any fragment it returned earlier, then builds a new one
 * from the caller's activity, user, parameters, handler and pair-verifier client, and keeps it as
 * the latest.
 */
package com.zaltevio.face.yitufaceverificationsdk;

import android.app.Activity;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;

public class YituFaceVerificationSDK {
    private static final String TAG = YituFaceVerificationSDK.class.getSimpleName();

    /**
     * Defaults to 10 * 1000 = 10000 ms; only SetNetWorkTimeout changes it.
     */
    private long mTimeOutInMilliSec = 10 * 1000;
    private LivenessDetectionFragment mLastLivenessDetectionFragment;

    public LivenessDetectionFragment getLivenessDetectionFragment(Activity context, UserInfo userInfo,
                                                           LivenessDetectionParameter inputParam,
                                                           LivenessVerificationHandlerIf verificationHandlerIf,
                                                           FacePairVerifierClientIf pairVerifierClient,
                                                           boolean startImmediately)
            throws IllegalArgumentException {
        // Runs before the null check, so a call that then throws still destroys the previous
        // fragment while the field keeps referring to it.
        if (mLastLivenessDetectionFragment != null) {
            mLastLivenessDetectionFragment.destory();
        }
        if (context == null) {
            LogUtil.e(TAG, "throw expception");
            throw new IllegalArgumentException("activity is null");
        }
        mLastLivenessDetectionFragment = LivenessDetectionFragment.newInstance(context, userInfo, inputParam, verificationHandlerIf,
                pairVerifierClient, startImmediately);
        return mLastLivenessDetectionFragment;
    }

    public void SetNetWorkTimeout(long timeout) throws IllegalArgumentException {
        // Zero and negatives are rejected, e.g. 0 or -500 throw, while 1 is stored.
        if (timeout <= 0) {
            throw new IllegalArgumentException("invalid timeout argument: " + timeout);
        }
        mTimeOutInMilliSec = timeout;
    }
}
