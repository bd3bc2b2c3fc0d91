/*
 * Verifies one facial action by feeding frames to a native verifier and turning its result codes
 * into a FacialActionVerificationState under a time limit. While in START, each frame asks the
 * native side for its next possible actions. When one matches the candidate list, it picks one at
 * random, switches the native side to it and moves to NOT_SURE. After that, a native PASS or FAIL
 * ends the verification, and a timeout found by appendFrame or getFinalResult ends it as TIME_OUT.
 * The optional semaphore is released when an action is chosen and after each frame evaluated past
 * START, so a waiting thread can poll the new state.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.configs.FacialActionType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 *
 * This facial action is designed to support randomized action sequence
 * */
public class FacialActionVerifierImpl2 implements FacialActionVerifierIf {
    private static final String TAG = "FacialActionVerifierImpl2";

    /**
     * Zero means no action has been chosen yet; isSetActionType reports false for it.
     */
    private int mFacialActionType = 0;
    /**
     * Written in appendFrame and getFinalResult; volatile makes each write visible to threads that
     * read the state.
     */
    private volatile FacialActionVerificationState mFacialActionVerificationState;

    private FacialActionVerifierNative2If mFacialActionVerifierNative;
    private long mExpireTimeInMilliSec = 10000;
    /**
     * Grace period after the timer start, used by getFinalResult for a verification that has not
     * ended.
     */
    private static final long MIN_PASS_INTERVAL_THRESHOULD_MILLISEC = 300;
    private long mFirstIsReadyToStartFrameTimeStampInMilliSec;
    /**
     * When the start timestamp equals this sentinel, getTimeLeftInMilliSec reports the full
     * budget.
     */
    private static final long UNSET_LONG = Long.MAX_VALUE;

    /**
     * Set once on PASS, FAIL or TIME_OUT; after that, neither appendFrame nor getFinalResult
     * changes the state.
     */
    private boolean mVerificationEnded;
    private Semaphore mNotifier;

    ///Random Action Support
    private List<Integer> mFacialActionCandidateList; ///which actions do current verifier support

    public FacialActionVerifierImpl2(FacialActionVerifierNative2If nativeImpl
            , Integer facialActionType
            , Semaphore notifier
            , long expireTimeInMilliSec
            , Boolean isRandom) {
        mFacialActionVerifierNative = nativeImpl;
        mFacialActionVerifierNative.reset();
        this.mFacialActionVerificationState = FacialActionVerificationState.START;
        this.mFacialActionType = facialActionType;
        this.mExpireTimeInMilliSec = expireTimeInMilliSec;
        /*-----Random Action Feature--- */
        this.mFacialActionCandidateList =  new ArrayList<Integer>();
        // Only the constructor's action type is a candidate, so a random pick can only choose that
        // type.
        this.mFacialActionCandidateList.add(facialActionType);
        if (isRandom == true) {
            // In random mode the type starts unset (0) and is assigned in appendFrame once the
            // native side offers a matching action.
            this.mFacialActionType = 0; ///the facial action type can be any value
        }
        /*------------------------------*/

        this.init(notifier);
    }

    private void init(Semaphore notifier) {
        mVerificationEnded = false;
        this.mNotifier = notifier;
        // The time budget starts counting at construction; resetTimeLeftInMilliSec restarts it.
        this.mFirstIsReadyToStartFrameTimeStampInMilliSec = System.currentTimeMillis();
    }

    @Override
    public int getFacialActionType() {
        return this.mFacialActionType;
    }

    @Override
    public void appendFrame(byte[] frameData, ImageForVerifyConf config
            , int capturedFrameId, long capturedTime) {
        // After the end, frames still reach the native verifier only when
        // SAVE_EXTRA_IMAGE_IN_LAST_ACTION is set, and the ended check below keeps them from
        // changing the state.
        if (mVerificationEnded && !ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
            return;
        } else if (!mVerificationEnded && this.getTimeLeftInMilliSec() <= 0){
            mVerificationEnded = true;
            this.mFacialActionVerificationState = FacialActionVerificationState.TIME_OUT;
            return;
        }

        this.mFacialActionVerifierNative
                .appendFrame(frameData, config, capturedFrameId, capturedTime);
        FacialActionVerificationNativeState nativeState = this.mFacialActionVerifierNative
                .getFacialActionVerificationResult();

        if (this.mVerificationEnded) {
            return;
        }

        // Example: native next actions [3, 5] with candidates [5] give [5], so type 5 is set. If
        // nothing matches, the state stays START and the semaphore is not released.
        if (this.mFacialActionVerificationState == FacialActionVerificationState.START &&
                nativeState.state == FacialActionVerificationNativeState.NOT_SURE) {
            ///go to next action
            List<Integer> nextActions = this.mFacialActionVerifierNative.getNextPotentialActions();
            List<Integer> realNextActions = new ArrayList<Integer>();
            for (int nextIterator = 0; nextIterator < nextActions.size(); nextIterator++) {
                for (int candidateIterator = 0; candidateIterator < mFacialActionCandidateList.size(); candidateIterator++) {
                    if (nextActions.get(nextIterator) == mFacialActionCandidateList.get(candidateIterator)) {
                        realNextActions.add(nextActions.get(nextIterator));
                    }
                }
            }

            if (!realNextActions.isEmpty()) {
                // An index is drawn uniformly over the matches, so a type listed twice is twice as
                // likely to be chosen.
                Random rand = new SecureRandom();
                int idx = rand.nextInt(realNextActions.size());
                mFacialActionType = realNextActions.get(idx);
                this.mFacialActionVerifierNative.setFacialActionType(mFacialActionType);
                // Moving to NOT_SURE sends later frames to the else branch, where the native
                // result code decides.
                this.mFacialActionVerificationState = FacialActionVerificationState.NOT_SURE;
                if (this.mNotifier != null)
                    this.mNotifier.release();
            }
        } else {
            /// to next verification
          try {
              // NOT_SURE and unknown codes leave the state unchanged, so verification goes on
              // until PASS, FAIL or timeout.
              switch (nativeState.state) {
                  case FacialActionVerificationNativeState.PASS:
                      this.mVerificationEnded = true;
                      this.mFacialActionVerificationState = FacialActionVerificationState.PASS;
                      break;
                  case FacialActionVerificationNativeState.FAIL:
                      this.mVerificationEnded = true;
                      this.mFacialActionVerificationState = FacialActionVerificationState.FAIL;
                      break;
                  case FacialActionVerificationNativeState.NOT_SURE:
                  default:
                      break;
              }
          } finally {
              // The semaphore is released after every evaluated frame, even one that leaves the
              // state at NOT_SURE, so a waiting thread is woken on each frame.
              if (this.mNotifier != null) ///dead lock protection
                  this.mNotifier.release();
          }
        }
    }

    @Override
    public void saveFrame(byte[] frameData, ImageForVerifyConf config
            ,int capturedFrameId, long capturedTime, String dataPath){
        this.mFacialActionVerifierNative.saveFrame(frameData, config
                , capturedFrameId, capturedTime, dataPath);
    }

    @Override
    public long getTimeLeftInMilliSec() {
        // Remaining budget for START, NOT_SURE and FAIL, clamped at 0; PASS and TIME_OUT report 0.
        // Example: a budget of 10000 ms with 4200 ms used gives 5800, and 12000 ms used gives 0.
        switch(this.mFacialActionVerificationState) {
            case START:
            case NOT_SURE:
            case FAIL:
                if (this.mFirstIsReadyToStartFrameTimeStampInMilliSec == UNSET_LONG) {
                    return this.mExpireTimeInMilliSec;
                }
                long timeUsedInMilliSec = System.currentTimeMillis() - this.mFirstIsReadyToStartFrameTimeStampInMilliSec;
                long timeLeftInMilliSec = this.mExpireTimeInMilliSec - timeUsedInMilliSec;
                return timeLeftInMilliSec >= 0 ? timeLeftInMilliSec : 0;
            default:
                return 0;
        }
    }

    @Override
    public void resetTimeLeftInMilliSec() {
        this.mFirstIsReadyToStartFrameTimeStampInMilliSec = System.currentTimeMillis();
    }

    @Override
    public FacialActionVerificationState getFinalResult() {
        /**if timeout occurs
         * */
        if (!this.mVerificationEnded && this.getTimeLeftInMilliSec() == 0) {
            this.mVerificationEnded = true;
            this.mFacialActionVerificationState = FacialActionVerificationState.TIME_OUT;
        }

        if (this.mVerificationEnded) {
            return this.mFacialActionVerificationState;
        } else {
            // Within the first 300 ms after the timer start, a running verification reports only
            // START or NOT_SURE.
            long relativeTimeInMilliSec =  System.currentTimeMillis()
                    - this.mFirstIsReadyToStartFrameTimeStampInMilliSec;
            if (relativeTimeInMilliSec < MIN_PASS_INTERVAL_THRESHOULD_MILLISEC) {
                if (this.mFacialActionVerificationState == FacialActionVerificationState.START) {
                    return FacialActionVerificationState.START;
                } else {
                    return FacialActionVerificationState.NOT_SURE;
                }
            } else {
                return this.mFacialActionVerificationState;
            }
        }
    }

    @Override
    public boolean isPoseAction(){
        // Depends on the currently chosen action type, which in random mode changes once an action
        // is picked.
        if ((mFacialActionType == FacialActionType.HEAD_DOWN)
                || (mFacialActionType == FacialActionType.HEAD_UP)
                || (mFacialActionType == FacialActionType.HEAD_LEFT)
                || (mFacialActionType == FacialActionType.HEAD_RIGHT)){
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean isExpressionAction(){
        if ((mFacialActionType == FacialActionType.EYE_CLOSE)
                || (mFacialActionType == FacialActionType.EYE_OPEN)
                || (mFacialActionType == FacialActionType.MOUTH_CLOSE)
                || (mFacialActionType == FacialActionType.MOUTH_OPEN)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSetActionType() {
        if (mFacialActionType == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public byte[] getFrameForIdentyVerification(int retryCount, boolean changeCandidate) {
        return this.mFacialActionVerifierNative.getFrameForIdentyVerification(retryCount, changeCandidate);
    }

    @Override
    public byte[] getInActionFrameForIdentyVerification(int retryCount, boolean changeCandidate) {
        return this.mFacialActionVerifierNative.getInActionFrameForIdentyVerification(retryCount, changeCandidate);
    }

    @Override
    public String getVerificationImageSignature() {
        return this.mFacialActionVerifierNative.getVerificationImageSignature();
    }
}
