/*
 * Adapts the native verifier to FacialActionVerifierNative2If, turning its int-coded results into
 * exceptions, Java lists, state objects and JPEG bytes. Frames flow in through appendFrame or
 * saveFrame. The caller takes candidates from getNextPotentialActions, chooses one with
 * setFacialActionType and polls getFacialActionVerificationResult. Captured frames come back out
 * as JPEG. The wrapper also remembers the last action type it set.
 */
package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationNativeState;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNative2If;

import java.util.ArrayList;
import java.util.List;

public class FacialActionVerifierNativeWrapper2 implements FacialActionVerifierNative2If {
    private FacialActionVerifierForJava mNativeVerifier;
    /**
     * Last value given to setFacialActionType; 0 until one is set.
     */
    private int mCurrentFacialActionType;

    private static String TAG = "FacialActionVerifierNativeWrapper2";

    public FacialActionVerifierNativeWrapper2(FacialActionVerifierForJava nativeVerifier) {
        mNativeVerifier = nativeVerifier;
    }

    @Override
    public void init(String modelDir) {
        // Any nonzero code is raised as IllegalArgumentException carrying the directory and the
        // code, so creation through the factory fails with it.
        int rtn = mNativeVerifier.Init(modelDir);
        if (rtn != 0) {
            throw new IllegalArgumentException("错误的位置: " + modelDir + ", rtn: " + rtn);
        }
    }

    @Override
    public void appendFrame(byte[] nv21Data, ImageForVerifyConf confInfo,
                            int imgFormat, long timestamp) {
        // A null buffer is logged and dropped; otherwise 70 goes in as glassDetectThreshold and
        // ApplicationParameters.SAVE_IMAGE as isNeedPose.
        if (nv21Data != null)
            mNativeVerifier.AppendFrame(nv21Data, confInfo, imgFormat, timestamp,
                    70, ApplicationParameters.SAVE_IMAGE);
        else
            LogUtil.w(TAG, "The appendFrame data string is null");
    }

    @Override
    public void saveFrame(byte[] nv21Data, ImageForVerifyConf confInfo,
                            int imgFormat, long timestamp, String fileName) {
        if (nv21Data != null) {
            mNativeVerifier.SaveFrame(nv21Data, confInfo, imgFormat, timestamp, fileName);
        } else {
            LogUtil.w(TAG, "The saveFrame data string is null");
        }
    }

    @Override
    public void reset() {
        mNativeVerifier.Reset();
    }

    @Override
    public List<Integer> getNextPotentialActions() {
        List<Integer> potentialActions = new ArrayList<>();
        VectorInt actions = mNativeVerifier.GetNextPotentialActions();
        // Copies each element out so the caller gets a plain Java list; size() is a native call
        // made on every pass of the loop.
        for (int i = 0; i < actions.size(); i++) {
            potentialActions.add(actions.get(i));
        }
        return potentialActions;
    }

    @Override
    public void setFacialActionType(int facialActionType) {
        mNativeVerifier.SetFacialActionType(facialActionType);
        // Cached here so getFacialActionType can answer without a native call.
        mCurrentFacialActionType = facialActionType;
    }

    public int getFacialActionType() {
        return mCurrentFacialActionType;
    }

    @Override
    public FacialActionVerificationNativeState getFacialActionVerificationResult() {

        int retval =  mNativeVerifier.GetFacialActionVerificationResult();
        return new FacialActionVerificationNativeState(retval);
    }


    @Override
    public void restartSession() {
        mNativeVerifier.RestartSession();
    }

    @Override
    public byte[] getFrameForIdentyVerification(int widthSize, boolean isHardnessDetectNeeded) {
        // 70 is passed as the native threshold argument; widthSize and the boolean go through
        // unchanged.
        FacialActionCapturedFrame frame =
                mNativeVerifier.GetFrameForIdentityVerification(
                        70,
                        widthSize, isHardnessDetectNeeded);
        int width = frame.getWidth();
        int height = frame.getHeight();
        // getImage copies the pixels into a Java array before freePixels releases the native
        // buffer, so these calls must stay in this order; the frame record itself is left to its
        // own finalize.
        byte[] jpgImage = ImageUtil.convertARGBDataToJpegByteArray(frame.getImage(),
                width, height,
                ApplicationParameters.PAIR_VERIFICATION_IMAGE_QUALITY);
        frame.freePixels();

        return jpgImage;
    }

    @Override
    public byte[] getInActionFrameForIdentyVerification(int widthSize, boolean isHardnessDetectNeeded) {
        // Same path as getFrameForIdentyVerification, drawing on the in-action frame instead.
        FacialActionCapturedFrame frame =
                mNativeVerifier.GetInActionFrameForIdentityVerification(
                        70,
                        widthSize, isHardnessDetectNeeded);
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] jpgImage = ImageUtil.convertARGBDataToJpegByteArray(frame.getImage(),
                width, height,
                ApplicationParameters.PAIR_VERIFICATION_IMAGE_QUALITY);
        frame.freePixels();

        return jpgImage;
    }

    @Override
    public int getLastAppenedFaceResult() {
        return mNativeVerifier.GetLastAppendedFaceResult();
    }

    @Override
    public String getVerificationImageSignature() {
        return mNativeVerifier.GetVerificationImageSignature();
    }
}
