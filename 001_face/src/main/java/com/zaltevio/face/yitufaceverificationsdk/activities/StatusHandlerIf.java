/*
 * Declares the callbacks a verification screen implements and the integer codes used with them.
 * The UI_ values are bit values suited to OR-ing into updateUI's uiflags, the VERIFICATION_RESULT_
 * and PAIR_VERIFY_ values are sequential status codes, and the AUDIO_ values are numbered cues.
 * The callbacks cover UI state, progress, timeouts, sample videos, toasts, audio and the final
 * verification outcome.
 */
package com.zaltevio.face.yitufaceverificationsdk.activities;

import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

public interface StatusHandlerIf {
    /**
     * The four states updateProgress takes next to the numeric progress value.
     */
    public enum UI_PROGRESS { PROGRESS_NOT_REACH, PROGRESS_FAILED, PROGRESS_PASS ,PROGRESS_TIME_OUT}  // progress status

    /**
     * UI_NONE is 0, so OR-ing it adds nothing; the others are powers of two, e.g. UI_SCREEN_GREEN
     * | UI_SCREEN_GREY = 1 | 16 = 17, each tested with (flags & flag) != 0.
     */
    public static final int UI_NONE = 0;
    public static final int UI_SCREEN_GREEN = 1;

    public static final int UI_VERIFY_SUCC_VIBRATE = 2;
    public static final int UI_VERIFY_TIMEOUT_VIBRATE = 4;
    public static final int UI_PASS_VIBRATE = 8;
    public static final int UI_FAIL_VIBRATE= 8;
    public static final int UI_SCREEN_GREY = 16;
    public static final int UI_END_WITH_IS_LIVENESS = 32;
    public static final int UI_END_WTIH_IS_NOT_LIVENESS = 64;
    public static final int UI_END_WITH_NOT_SAME_USER_REGISTERED = 128;
    public static final int UI_END_WITH_IS_USER_REGISTERED = 256;

    /**
     * Ordinal codes 0 to 8, not bits: compare them with == and never combine them.
     */
    public static final int VERIFICATION_RESULT_PASS = 0;
    public static final int VERIFICATION_RESULT_NOT_ALIVE = 1;
    public static final int VERIFICATION_RESULT_NOT_SAME_USER_REGISTERED = 2;
    public static final int PAIR_VERIFY_TIME_OUT = 3;
    public static final int PAIR_VERIFY_SERVER_ERROR = 4;
    public static final int PAIR_VERIFY_SDK_ERROR = 5;
    public static final int PAIR_VERIFY_NETWORK_ERROR = 6;
    public static final int PAIR_VERIFY_INTERRUPTED = 7;
    public static final int VERIFICATION_RESULT_TIMEOUT = 8;


    /**
     * Cue codes run from 1 to 12; none of them uses 0.
     */
    public static final int AUDIO_EYE_CLOSE = 1;
    public static final int AUDIO_MOUTH_OPEN = 2;
    public static final int AUDIO_HEAD_LEFT = 3;
    public static final int AUDIO_HEAD_DOWN= 4;
    public static final int AUDIO_HEAD_UP = 5;
    public static final int AUDIO_HEAD_RIGHT = 6;
    public static final int AUDIO_VERIFICATION_FAIL = 7;
    public static final int AUDIO_VERIFICATION_PASS = 8;
    public static final int AUDIO_NEXT_ACTION = 9;
    public static final int AUDIO_GET_READY = 10;
    public static final int AUDIO_NOT_USER = 11;
    public static final int AUDIO_TIME_OUT = 12;

    /* * * * * * * * *
     *   UI Control
     * */

    // set UI flags
    void updateUI(int uiflags, String hint, String nextFacialActionInstruction);

    // update total timeout
    void updateTimeOut(long timeout);

    // update progress bar
    void updateProgress(int progress, UI_PROGRESS status);

    /**
     * resultStatus is a plain int, so any result code above fits it; the score, message, action
     * results, user and pair-verifier client are handed over in the same call.
     */
    void onFacialVerificationFinish(int resultStatus, float pairVerificationScore, String msg,
                                          List<ActionResult> actionResults,
                                          UserInfo userInfo, FacePairVerifierClientIf pairVerifyClient);

    abstract void playSampleVideo(int actionType);

    void stopSampleVideo();

    void popWaitToast(long duration, String content);

    void withDrawToast();

    void readyVideo(int actionType);

    void playAudio(int type);

    void updateReadyNotification(boolean isReady);

    /**
     * The frames and their signature string arrive together in one call.
     */
    void onPairVerificationImg(List<DetectionFrame> frameForIdentityVerification, String verificationImageSignature);

    /**
     * Carries the next action type and its own timeout in a single call.
     */
    void nextAction(int actionType, long timeout);
}
