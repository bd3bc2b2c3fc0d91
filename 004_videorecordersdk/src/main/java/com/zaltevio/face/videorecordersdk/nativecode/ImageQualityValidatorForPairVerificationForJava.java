/*
 * Wraps a native validator object that accepts raw frame bytes, each with an ImageForVerifyConf,
 * and later takes a path and an int quality in GetBestImageForPairVerification. The no-argument
 * constructor allocates and owns the native object. Init, AppendFrame, Reset and
 * GetBestImageForPairVerification each forward to one native function and return its int
 * unchanged. Release follows the same once-only delete() rules as the other proxies.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class ImageQualityValidatorForPairVerificationForJava {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ImageQualityValidatorForPairVerificationForJava(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageQualityValidatorForPairVerificationForJava obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_ImageQualityValidatorForPairVerificationForJava(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ImageQualityValidatorForPairVerificationForJava() {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_ImageQualityValidatorForPairVerificationForJava(), true);
  }

  public int Init(String modelPath) {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageQualityValidatorForPairVerificationForJava_Init(swigCPtr, this, modelPath);
  }

  /**
   * Passes the frame bytes plus both the address and the proxy of imgToCrop; a null configuration
   * reaches native code as address 0.
   */
  public int AppendFrame(byte[] frameData, ImageForVerifyConf imgToCrop) {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageQualityValidatorForPairVerificationForJava_AppendFrame(swigCPtr, this, frameData, ImageForVerifyConf.getCPtr(imgToCrop), imgToCrop);
  }

  public int Reset() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageQualityValidatorForPairVerificationForJava_Reset(swigCPtr, this);
  }

  public int GetBestImageForPairVerification(String imagePath, int quality) {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageQualityValidatorForPairVerificationForJava_GetBestImageForPairVerification(swigCPtr, this, imagePath, quality);
  }

}
