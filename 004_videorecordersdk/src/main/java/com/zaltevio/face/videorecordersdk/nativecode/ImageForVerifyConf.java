/*
 * Wraps a native configuration record for one frame: source image size, target size, a horizontal
 * percentage, a vertical offset, pre-rotation degrees and a flip flag. The record is reached only
 * through the address in swigCPtr. The eight-argument constructor allocates the record and marks
 * it owned. Each getter and setter passes that address and this proxy to one native accessor in
 * the JNI class. delete(), also run from finalize(), frees an owned record at most once and zeroes
 * the address. Instances are handed to the validator's AppendFrame.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class ImageForVerifyConf {
  /**
   * Native address of the wrapped record; 0 means none or already released, and delete() tests it
   * before freeing.
   */
  private long swigCPtr;
  /**
   * True only when this proxy must free the record; it is cleared before the native delete, so a
   * repeated call cannot free twice.
   */
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing address; with cMemoryOwn false, delete() only forgets the pointer and leaves
   * freeing to other code.
   */
  public ImageForVerifyConf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Unwraps a proxy for native calls and maps a null proxy to address 0.
   */
  public static long getCPtr(ImageForVerifyConf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a finalizer and an explicit call cannot both pass the check and free the
   * same record.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_ImageForVerifyConf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a native record from the eight values and takes ownership through the two-argument
   * constructor.
   */
  public ImageForVerifyConf(int imgWidth_, int imgHeight_, int targetWidth_, int targetHeight_, float horizontalPercent_, float verticalOffset_, int preRotationDegree_, boolean shouldFlip_) {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_ImageForVerifyConf(imgWidth_, imgHeight_, targetWidth_, targetHeight_, horizontalPercent_, verticalOffset_, preRotationDegree_, shouldFlip_), true);
  }

  public void setImgWidth(int value) {
    // Writes straight into the native record; the proxy keeps no Java copy of any field, so the
    // getters read back whatever the native side holds.
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgWidth_set(swigCPtr, this, value);
  }

  public int getImgWidth() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgWidth_get(swigCPtr, this);
  }

  public void setImgHeight(int value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgHeight_set(swigCPtr, this, value);
  }

  public int getImgHeight() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgHeight_get(swigCPtr, this);
  }

  public void setTargetWidth(int value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetWidth_set(swigCPtr, this, value);
  }

  public int getTargetWidth() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetWidth_get(swigCPtr, this);
  }

  public void setTargetHeight(int value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetHeight_set(swigCPtr, this, value);
  }

  public int getTargetHeight() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetHeight_get(swigCPtr, this);
  }

  public void setHorizontalPercent(float value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_horizontalPercent_set(swigCPtr, this, value);
  }

  public float getHorizontalPercent() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_horizontalPercent_get(swigCPtr, this);
  }

  public void setVerticalOffset(float value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_verticalOffset_set(swigCPtr, this, value);
  }

  public float getVerticalOffset() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_verticalOffset_get(swigCPtr, this);
  }

  public void setPreRotationDegree(int value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_preRotationDegree_set(swigCPtr, this, value);
  }

  public int getPreRotationDegree() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_preRotationDegree_get(swigCPtr, this);
  }

  public void setShouldFlip(boolean value) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_shouldFlip_set(swigCPtr, this, value);
  }

  public boolean getShouldFlip() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_shouldFlip_get(swigCPtr, this);
  }

}
