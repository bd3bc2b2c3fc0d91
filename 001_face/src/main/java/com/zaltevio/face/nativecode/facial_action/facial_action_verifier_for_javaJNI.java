/*
 * Declares the static native entry points through which Java wrapper classes drive a native
 * facial-action verifier and its helper objects. Each native object lives in native memory and is
 * addressed by a long handle: a new_ call returns the handle, member calls take that handle first
 * along with the Java wrapper that holds it, and the matching delete_ call frees it, after which
 * the handle must not be used again. The verifier calls cover setup (Init), passing image bytes
 * (AppendFrame, SaveFrame), choosing and reading actions and results, and resetting. Every call
 * throws UnsatisfiedLinkError until a library providing these symbols has been loaded.
 */
package com.zaltevio.face.nativecode.facial_action;

/**
 * Every member is static and native, so this class holds no state; all state sits behind the
 * handles.
 */
public class facial_action_verifier_for_javaJNI {
  ////SWIG
  //VectorInt Class
  public final static native long new_VectorInt__SWIG_0();

  /**
   * Second VectorInt constructor; its one long argument goes straight to native code, and like
   * every new_ call it returns a handle that must later reach delete_VectorInt.
   */
  public final static native long new_VectorInt__SWIG_1(long jarg2);

  /**
   * Size and capacity come back as long, so a caller narrowing them to int has to handle values
   * above Integer.MAX_VALUE.
   */
  public final static native long VectorInt_size(long jarg1, VectorInt jarg1_);

  public final static native long VectorInt_capacity(long jarg1, VectorInt jarg1_);

  public final static native void VectorInt_reserve(long jarg1, VectorInt jarg1_, long jarg2);

  public final static native boolean VectorInt_isEmpty(long jarg1, VectorInt jarg1_);

  public final static native void VectorInt_clear(long jarg1, VectorInt jarg1_);

  public final static native void VectorInt_add(long jarg1, VectorInt jarg1_, int jarg2);

  /**
   * Element access takes an int index, and any bounds handling can only happen on the native side,
   * since no Java code checks it.
   */
  public final static native int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2);

  public final static native void VectorInt_set(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);

  /**
   * Frees the native vector; call it exactly once per handle, because a long carries no ownership
   * tracking and a second call or later use touches freed memory.
   */
  public final static native void delete_VectorInt(long jarg1);

  //ImageForVerifyConf Class
  public final static native long new_ImageForVerifyConf(int jarg1, int jarg2, int jarg3, int jarg4, float jarg5, float jarg6, int jarg7, int jarg8, boolean jarg9);

  /**
   * Each config field has a set/get pair taking the config handle; the field types run in the same
   * order as the constructor arguments (four ints, two floats, two ints, a boolean).
   */
  public final static native void ImageForVerifyConf_imgWidth_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_imgWidth_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_imgHeight_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_imgHeight_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_targetWidth_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_targetWidth_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_targetHeight_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_targetHeight_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_horizontalPercent_set(long jarg1, ImageForVerifyConf jarg1_, float jarg2);

  public final static native float ImageForVerifyConf_horizontalPercent_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_verticalOffset_set(long jarg1, ImageForVerifyConf jarg1_, float jarg2);

  public final static native float ImageForVerifyConf_verticalOffset_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_preRotationDegree_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_preRotationDegree_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_horizontalMargin_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);

  public final static native int ImageForVerifyConf_horizontalMargin_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void ImageForVerifyConf_shouldFlip_set(long jarg1, ImageForVerifyConf jarg1_, boolean jarg2);

  public final static native boolean ImageForVerifyConf_shouldFlip_get(long jarg1, ImageForVerifyConf jarg1_);

  public final static native void delete_ImageForVerifyConf(long jarg1);

  //FacialActionVerifierForJava Class
  public final static native long new_FacialActionVerifierForJava();

  public final static native void delete_FacialActionVerifierForJava(long jarg1);

  /**
   * Takes a String and reports the outcome as an int status rather than throwing.
   */
  public final static native int FacialActionVerifierForJava_Init(long jarg1, FacialActionVerifierForJava jarg1_, String jarg2);

  /**
   * The long just before the ImageForVerifyConf wrapper is that config's own handle, passed with
   * the wrapper in the same handle-plus-object pattern used for jarg1.
   */
  public final static native int FacialActionVerifierForJava_AppendFrame(long jarg1, FacialActionVerifierForJava jarg1_, byte[] jarg2, long jarg3, ImageForVerifyConf jarg4_,
                                                                         int jarg5, long jarg6, int jarg7, boolean jarg8);

  /**
   * Takes the same leading arguments as AppendFrame, but a String path replaces the final int and
   * boolean.
   */
  public final static native int FacialActionVerifierForJava_SaveFrame(long jarg1, FacialActionVerifierForJava jarg1_, byte[] jarg2, long jarg3, ImageForVerifyConf jarg4_,
                                                                       int jarg5, long jarg6, String path);

  public final static native int FacialActionVerifierForJava_Reset(long jarg1, FacialActionVerifierForJava jarg1_);

  /**
   * Returns a raw long handle instead of a Java object, so whatever it points at must be wrapped
   * on the Java side before use.
   */
  public final static native long FacialActionVerifierForJava_GetNextPotentialActions(long jarg1, FacialActionVerifierForJava jarg1_);

  public final static native int FacialActionVerifierForJava_SetFacialActionType(long jarg1, FacialActionVerifierForJava jarg1_, int jarg3);

  public final static native int FacialActionVerifierForJava_GetFacialActionVerificationResult(long jarg1, FacialActionVerifierForJava jarg1_);

  /**
   * Both frame getters take a per-image width, a height and a flip flag, and hand back a native
   * handle rather than pixel data.
   */
  public final static native long FacialActionVerifierForJava_GetFrameForIdentityVerification(long jarg1, FacialActionVerifierForJava jarg1_,
                                                                                              int widthPerImage, int heightPerImage, boolean shouldImageFlip);

  public final static native long FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(long jarg1, FacialActionVerifierForJava jarg1_,
                                                                                                      int widthPerImage, int rsHeight, boolean shouldImageFlip);

  public final static native String FacialActionVerifierForJava_GetVerificationImageSignature(long jarg1, FacialActionVerifierForJava jarg1_);

  public final static native int FacialActionVerifierForJava_GetLastAppendedFaceResult(long jarg1, FacialActionVerifierForJava jarg1_);

  public final static native String FacialActionVerifierForJava_GetLastAppendedFaceResultJson(long jarg1, FacialActionVerifierForJava jarg1_);

  /**
   * Unlike the other verifier calls, the leading handle parameter is named header and an int
   * length follows the wrapper; the result comes back as a String.
   */
  public final static native String FacialActionVerifierForJava_GetLastCropFrame(long  header , FacialActionVerifierForJava jarg1_,int length);

  public final static native int FacialActionVerifierForJava_RestartSession(long jarg1, FacialActionVerifierForJava jarg1_);


  //FacialActionCapturedFrame Class
  public final static native void FacialActionCapturedFrame_recQuality_set(long jarg1, FacialActionCapturedFrame jarg1_, double jarg2);

  public final static native double FacialActionCapturedFrame_recQuality_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_width_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_width_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_height_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_height_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_pPixels_set(long jarg1, FacialActionCapturedFrame jarg1_, long jarg2);

  /**
   * pPixels crosses as a long, so the pixel buffer itself stays in native memory.
   */
  public final static native long FacialActionCapturedFrame_pPixels_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_faceRectX_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_faceRectX_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_faceRectY_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_faceRectY_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_faceRectW_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_faceRectW_get(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_faceRectH_set(long jarg1, FacialActionCapturedFrame jarg1_, int jarg2);

  public final static native int FacialActionCapturedFrame_faceRectH_get(long jarg1, FacialActionCapturedFrame jarg1_);

  /**
   * getImage returns the pixels as an int[], while freePixels releases the native buffer behind
   * pPixels.
   */
  public final static native int[] FacialActionCapturedFrame_getImage(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_freePixels(long jarg1, FacialActionCapturedFrame jarg1_);

  public final static native long new_FacialActionCapturedFrame();

  /**
   * Releases a captured frame created by new_FacialActionCapturedFrame; pair each creation with
   * exactly one delete.
   */
  public final static native void delete_FacialActionCapturedFrame(long jarg1);
}
