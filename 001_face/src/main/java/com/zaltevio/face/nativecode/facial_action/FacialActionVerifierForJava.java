/*
 * Holds the address of a native facial-action verifier and forwards each call through JNI, passing
 * that address along with this object. Init must be given a locator directory before frames are
 * appended. AppendFrame and SaveFrame send raw image bytes together with an ImageForVerifyConf,
 * whose native address is read through getCPtr. Results come back as int codes, strings, a
 * VectorInt of candidate actions or a FacialActionCapturedFrame, and each returned wrapper object
 * owns its native memory. delete and finalize release the verifier when this wrapper owns it.
 */
package com.zaltevio.face.nativecode.facial_action;

public class FacialActionVerifierForJava {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public FacialActionVerifierForJava(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FacialActionVerifierForJava obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: the owner flag drops before the native delete and the address is zeroed after it,
   * so a later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionVerifierForJava(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FacialActionVerifierForJava() {
    this(facial_action_verifier_for_javaJNI.new_FacialActionVerifierForJava(), true);
  }

  public int Init(String locatorDir) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Init(swigCPtr, this, locatorDir);
  }

  public int AppendFrame(byte[] nv21Data, ImageForVerifyConf confInfo, int imgFormat, long timestamp, int glassDetectThreshold, boolean isNeedPose) {
    // A null confInfo is sent as address 0 by getCPtr, with the Java object passed alongside.
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_AppendFrame(swigCPtr, this, nv21Data, ImageForVerifyConf.getCPtr(confInfo), confInfo, imgFormat, timestamp, glassDetectThreshold, isNeedPose);
  }

  public int SaveFrame(byte[] nv21Data, ImageForVerifyConf confInfo, int imgFormat, long timestamp, String saveDir) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SaveFrame(swigCPtr, this, nv21Data, ImageForVerifyConf.getCPtr(confInfo), confInfo, imgFormat, timestamp, saveDir);
  }

  public int Reset() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Reset(swigCPtr, this);
  }

  public VectorInt GetNextPotentialActions() {
    // The vector is wrapped as owning, so its native storage is freed when it is deleted or
    // garbage-collected.
    return new VectorInt(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetNextPotentialActions(swigCPtr, this), true);
  }

  public int SetFacialActionType(int type) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SetFacialActionType(swigCPtr, this, type);
  }

  public int GetFacialActionVerificationResult() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFacialActionVerificationResult(swigCPtr, this);
  }

  public FacialActionCapturedFrame GetFrameForIdentityVerification(int threshold, int width, boolean isHardWare) {
    // Wrapped as owning, so the returned frame record is freed by its own delete or finalize.
    return new FacialActionCapturedFrame(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFrameForIdentityVerification(swigCPtr, this, threshold, width, isHardWare), true);
  }

  public FacialActionCapturedFrame GetInActionFrameForIdentityVerification(int threshold, int width, boolean isHardWare) {
    return new FacialActionCapturedFrame(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(swigCPtr, this, threshold, width, isHardWare), true);
  }

  public String GetVerificationImageSignature() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetVerificationImageSignature(swigCPtr, this);
  }

  public int GetLastAppendedFaceResult() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastAppendedFaceResult(swigCPtr, this);
  }

  public String GetLastAppendedFaceResultJson() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastAppendedFaceResultJson(swigCPtr, this);
  }

  public String GetLastCropFrame(int cropSize) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastCropFrame(swigCPtr, this, cropSize);
  }

  public int RestartSession() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_RestartSession(swigCPtr, this);
  }

}
