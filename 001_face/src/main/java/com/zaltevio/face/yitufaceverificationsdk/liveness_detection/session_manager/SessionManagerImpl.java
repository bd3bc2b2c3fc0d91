/*
 * Runs a liveness session as a sequence of randomly chosen facial actions, with one verifier
 * active at a time. Each call to nextFacialActionVerifier after the first adds the previous
 * verifier's outcome to pass, fail or timeout counters, which are split into expression, pose and
 * other actions. It then asks isLiveness whether the session is decided. Only while the verdict is
 * UNKNOWN does it filter the candidates from ActionSetGenerator and start a new verifier. The
 * counters drive both the verdict and the filtering, and mHistoryActionTypeList keeps every chosen
 * action in order. Callers call nextFacialActionVerifier once to start, then again each time the
 * current verifier has finished.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.configs.FacialActionType;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.backend.ActionSetGenerator;
import com.zaltevio.face.yitufaceverificationsdk.backend.ResultWriter4Test;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessVerificationResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierImpl2;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNative2If;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * the implement of session manager.
 */

public class SessionManagerImpl implements SessionManagerIf {

    private static final String TAG = "SessionManagerImpl";
    private final boolean mLivenessDetectionEnabled; // whether to do the liveness detection
    private Random mRandom = new Random();
    /**
     * Pass counters exist only for expression and pose actions, while fail and timeout also have a
     * prepare counter for actions that are neither.
     */
    private int mNumberPassedExprAction = 0;
    private int mNumberPassedPoseAction = 0;
    private int mNumberFailedExprAction = 0;
    private int mNumberFailedPoseAction = 0;
    private int mNumberTimeoutExprAction = 0;
    private int mNumberTimeoutPoseAction = 0;

    private int mNumberFailedPrepareAction = 0;
    private int mNumberTimeoutPrepareAction = 0;

    /**
     * Both thresholds feed the verdict in isLiveness and the step total in totalStepNumber.
     */
    private int mMinNumberPassAction;
    private int mMaxNumberFailAction;
    /**
     * Every chosen action type is recorded in order, including the first, so later picks can avoid
     * repeats and the opposite of the last head move.
     */
    private List<Integer> mHistoryActionTypeList = new ArrayList<>();

    /**
     * The same semaphore is handed to every verifier this class creates.
     */
    private Semaphore mNotifier;
    private long mStartTimeStampInMilliSec = 0;
    private LinkedList<FacialActionType> mFacialActionList = new LinkedList<>();
    private FacialActionVerifierIf mCurrentVerifier;
    private int mCurrentVerifierActualFailCnt = 0;
    private FacialActionVerifierNativeFactory2If mFacialActionVerifierNativeFactory;
    private FacialActionVerifierNative2If facialActionVerifierNative2If;
    private Integer mCurrentVerifierFacialActionType;

    /**
     * A null factory makes restartSession throw; the exception is caught and logged, and
     * construction goes on to store the other fields.
     */
    public SessionManagerImpl(
            FacialActionVerifierNativeFactory2If facialActionVerifierNativeFactory,
            int minNumberPassAction, int maxNumberFailAction,
            Semaphore notifier, boolean livenessDetectionEnabled) {
        try {
            mFacialActionVerifierNativeFactory = facialActionVerifierNativeFactory;
            mFacialActionVerifierNativeFactory.restartSession();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "动作比对器为空，请检查是否调用了LivenessDetectionFragment.prepareResource()方法", e);
        }

        mMinNumberPassAction = minNumberPassAction;
        mMaxNumberFailAction = maxNumberFailAction;
        mNotifier = notifier;

        mLivenessDetectionEnabled = livenessDetectionEnabled;
    }

    /**
     * Stays null until the first call to nextFacialActionVerifier.
     */
    @Override
    public FacialActionVerifierIf getCurrentVerifier() {
        return mCurrentVerifier;
    }

    @Override
    public FacialActionVerifierIf.FacialActionVerificationState getCurrentVerifierState() {
        // Before the first action there is no verifier, so callers get null instead of an
        // exception.
        if (mCurrentVerifier == null) {
            return null;
        }
        return mCurrentVerifier.getFinalResult();
    }


    @Override
    public FacialActionVerifierIf nextFacialActionVerifier() {
        // The filtering below removes entries from this returned list in place, through
        // removeElementFromCandidateList.
        List<Integer> nonDuplicateActionTypeList = ActionSetGenerator.getNextActionCandidates();
        // The first action is not tallied or filtered and is picked uniformly from all candidates;
        // an empty candidate list makes Random.nextInt(0) throw IllegalArgumentException.
        if (mCurrentVerifier == null) { // first action
            mStartTimeStampInMilliSec = System.currentTimeMillis();
            int actionType = nonDuplicateActionTypeList.get(
                    mRandom.nextInt(nonDuplicateActionTypeList.size()));
            ResultWriter4Test.AppendAction(actionType);
            // The final flag is true only for this first verifier; every later verifier gets
            // false.
            mCurrentVerifier = new FacialActionVerifierImpl2(
                    mFacialActionVerifierNativeFactory.createFacialActionVerifier(),
                    actionType,
                    mNotifier, 10000L, true);
            mHistoryActionTypeList.add(actionType);
        } else {
            // With detection disabled, nothing is tallied and no new verifier is made, so the same
            // verifier is returned again.
            if (mLivenessDetectionEnabled) {
                try {
                    // A PASS is counted only for expression or pose actions, while FAIL and
                    // TIME_OUT fall back to the prepare counters; any other state leaves every
                    // counter unchanged.
                    FacialActionVerifierIf.FacialActionVerificationState
                            state = getCurrentVerifierState();
                    if (state == FacialActionVerifierIf.FacialActionVerificationState.PASS) {
                        if (mCurrentVerifier.isExpressionAction()) {
                            mNumberPassedExprAction++;
                        } else if (mCurrentVerifier.isPoseAction()) {
                            mNumberPassedPoseAction++;
                        }
                    } else if (state == FacialActionVerifierIf.FacialActionVerificationState.FAIL) {
                        if (mCurrentVerifier.isExpressionAction()) {
                            mNumberFailedExprAction++;
                        } else if (mCurrentVerifier.isPoseAction()) {
                            mNumberFailedPoseAction++;
                        } else {
                            mNumberFailedPrepareAction++;
                        }
                    } else if (state == FacialActionVerifierIf.FacialActionVerificationState.TIME_OUT) {
                        if (mCurrentVerifier.isExpressionAction()) {
                            mNumberTimeoutExprAction++;
                        } else if (mCurrentVerifier.isPoseAction()) {
                            mNumberTimeoutPoseAction++;
                        } else {
                            mNumberTimeoutPrepareAction++;
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException while reading the outcome ends the call with null and
                    // creates no new verifier.
                    return null;
                }

                // The verdict is checked after this step's outcome is tallied, and a decided
                // session returns null to signal that no further action follows.
                LivenessVerificationResult result = isLiveness();
                if (result != LivenessVerificationResult.UNKNOWN) {
                    return null;
                } else {
                    // When NO_DUPLICATE_ACTION is set, every action used so far in the session is
                    // taken out of the candidates.
                    if (ApplicationParameters.NO_DUPLICATE_ACTION) {
                        for (Integer actionType : mHistoryActionTypeList) {
                            removeElementFromCandidateList(nonDuplicateActionTypeList, actionType);
                        }
                    }

                    // the opposite of the previous action must not follow it
                    if (!mHistoryActionTypeList.isEmpty()) {
                        // Worked example: if the last action was HEAD_LEFT, HEAD_RIGHT is removed;
                        // for any non-head action actionType stays -1, which removes nothing
                        // unless the candidates contain -1.
                        int lastNumberIndex = mHistoryActionTypeList.size() - 1;
                        int lastActionType = mHistoryActionTypeList.get(lastNumberIndex);
                        int actionType = -1;
                        if (lastActionType == FacialActionType.HEAD_DOWN) {
                            actionType = FacialActionType.HEAD_UP;
                        } else if (lastActionType == FacialActionType.HEAD_UP) {
                            actionType = FacialActionType.HEAD_DOWN;
                        } else if (lastActionType == FacialActionType.HEAD_LEFT) {
                            actionType = FacialActionType.HEAD_RIGHT;
                        } else if (lastActionType == FacialActionType.HEAD_RIGHT) {
                            actionType = FacialActionType.HEAD_LEFT;
                        }

                        removeElementFromCandidateList(nonDuplicateActionTypeList, actionType);
                    }

                    // remove exp or pose
                    if (getNumberOfPassStep() == mMinNumberPassAction - 1) {
                        if (mNumberPassedExprAction == 0 && ApplicationParameters.MUST_DO_EXP) {
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.HEAD_DOWN);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.HEAD_UP);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.HEAD_LEFT);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.HEAD_RIGHT);
                        }
                        if (mNumberPassedPoseAction == 0 && ApplicationParameters.MUST_DO_POSE) {
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.EYE_CLOSE);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.EYE_OPEN);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.MOUTH_OPEN);
                            removeElementFromCandidateList(nonDuplicateActionTypeList, FacialActionType.MOUTH_CLOSE);
                        }
                    }

                    // If the filters above emptied the list, Random.nextInt(0) throws
                    // IllegalArgumentException.
                    int actionType = nonDuplicateActionTypeList.get(
                            mRandom.nextInt(nonDuplicateActionTypeList.size()));
                    mHistoryActionTypeList.add(actionType);
                    ResultWriter4Test.AppendAction(actionType);
                    mCurrentVerifier = new FacialActionVerifierImpl2(
                            mFacialActionVerifierNativeFactory.createFacialActionVerifier(),
                            actionType, mNotifier, 10000L,
                            false);
                }
            }
        }
        // This is the newly created verifier, or the unchanged current one when detection is
        // disabled.
        return mCurrentVerifier;
    }

    @Override
    public int currentStepNumber() {
        // A step counts once it has been tallied, so the verifier in progress is not included.
        return getNumberOfPassStep() + getNumberOfFailStep() + getNumberOfTimeoutStep();
    }

    @Override
    public int totalStepNumber() {
        return mMinNumberPassAction + mMaxNumberFailAction;
    }

    @Override
    public int getNumberOfPassStep() {
        return mNumberPassedExprAction + mNumberPassedPoseAction;
    }

    @Override
    public int getNumberOfFailStep() {
        return mNumberFailedExprAction + mNumberFailedPoseAction + mNumberFailedPrepareAction;
    }

    @Override
    public int getNumberOfTimeoutStep() {
        return mNumberTimeoutExprAction + mNumberTimeoutPoseAction + mNumberTimeoutPrepareAction;
    }

    @Override
    public LivenessVerificationResult isLiveness() {
        // The order of checks decides ties. For example, with min 3 and max fail 1: 3 passes and 1
        // timeout gives IS_LIVENESS, 2 passes and 1 timeout gives TIMEOUT, 2 passes and 2 fails
        // gives NOT_LIVENESS, and 2 passes and 1 fail gives UNKNOWN.
        if (!mLivenessDetectionEnabled) {
            return LivenessVerificationResult.UNKNOWN;
        } else if (getNumberOfPassStep() >= mMinNumberPassAction
                && getNumberOfFailStep() + getNumberOfTimeoutStep() <= mMaxNumberFailAction) {
            return LivenessVerificationResult.IS_LIVENESS;
        } else if (getNumberOfTimeoutStep() != 0) {
            return LivenessVerificationResult.TIMEOUT;
        } else if (getNumberOfFailStep() + getNumberOfTimeoutStep() > mMaxNumberFailAction) {
            return LivenessVerificationResult.NOT_LIVENESS;
        } else {
            return LivenessVerificationResult.UNKNOWN;
        }
    }

    @Override
    public void destory() {

    }

    /**
     * Removes every occurrence of an element from the candidate action list.
     *
     * @param candidateActionList the candidate action list
     * @param element             the element to drop out of the candidate list
     * @return whether any element was removed
     */
    private boolean removeElementFromCandidateList(List<Integer> candidateActionList,
                                                   Integer element) {
        // An explicit iterator lets matching entries be removed during the scan without a
        // ConcurrentModificationException.
        Iterator<Integer> iterator = candidateActionList.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            Integer candidate = iterator.next();
            if (candidate == element) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }
}
