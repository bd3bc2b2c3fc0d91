/*
 * Carries the per-frame layout settings that the native verifier receives with each appended or
 * saved frame. The nine-argument constructor hands its values straight to the native constructor
 * and takes ownership of the result. After that, each property pair reads or writes one field of
 * the native record, so a change reaches every later AppendFrame or SaveFrame call that passes the
 * same object. delete and finalize free the record when this wrapper owns it.
 */
package com.zaltevio.face.nativecode.facial_action;

public class ImageForVerifyConf {
  /**
   * Native address of the settings record; getCPtr returns 0 for a null object, which is then what
   * the verifier receives.
   */
  private long swigCPtr;
  /**
   * Set only by the constructors; the nine-argument one always passes true.
   */
  protected boolean swigCMemOwn;

  public ImageForVerifyConf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageForVerifyConf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing ownership before the native delete and zeroing the address afterwards makes repeat
   * calls, including the one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_ImageForVerifyConf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Arguments go across in declaration order; the native side decides how they map onto the fields
   * behind the accessors below, whose names differ from these parameter names.
   */
  public ImageForVerifyConf(int frameWidth, int frameHeight, int reservedWidth, int reservedHeight, float horizontalPercentPos, float verticalOffset, int rotationDegree, int horizontalPadding, boolean xFlipped) {
    this(facial_action_verifier_for_javaJNI.new_ImageForVerifyConf(frameWidth, frameHeight, reservedWidth, reservedHeight, horizontalPercentPos, verticalOffset, rotationDegree, horizontalPadding, xFlipped), true);
  }

  public void setImgWidth(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgWidth_set(swigCPtr, this, value);
  }

  public int getImgWidth() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgWidth_get(swigCPtr, this);
  }

  public void setImgHeight(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgHeight_set(swigCPtr, this, value);
  }

  public int getImgHeight() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgHeight_get(swigCPtr, this);
  }

  public void setTargetWidth(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetWidth_set(swigCPtr, this, value);
  }

  public int getTargetWidth() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetWidth_get(swigCPtr, this);
  }

  public void setTargetHeight(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetHeight_set(swigCPtr, this, value);
  }

  public int getTargetHeight() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetHeight_get(swigCPtr, this);
  }

  public void setHorizontalPercent(float value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalPercent_set(swigCPtr, this, value);
  }

  public float getHorizontalPercent() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalPercent_get(swigCPtr, this);
  }

  public void setVerticalOffset(float value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_verticalOffset_set(swigCPtr, this, value);
  }

  public float getVerticalOffset() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_verticalOffset_get(swigCPtr, this);
  }

  public void setPreRotationDegree(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_preRotationDegree_set(swigCPtr, this, value);
  }

  public int getPreRotationDegree() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_preRotationDegree_get(swigCPtr, this);
  }

  public void setHorizontalMargin(int value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalMargin_set(swigCPtr, this, value);
  }

  public int getHorizontalMargin() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalMargin_get(swigCPtr, this);
  }

  public void setShouldFlip(boolean value) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_shouldFlip_set(swigCPtr, this, value);
  }

  public boolean getShouldFlip() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_shouldFlip_get(swigCPtr, this);
  }

}
