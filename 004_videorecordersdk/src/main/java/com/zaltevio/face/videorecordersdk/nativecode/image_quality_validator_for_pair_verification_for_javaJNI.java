/*
 * Declares each native entry point that the proxy classes call, as static native methods. JNI
 * binds them by name to functions in a native library, which must be loaded before the first call
 * or the JVM throws UnsatisfiedLinkError. Each instance function takes the object's native address
 * as jarg1 and the Java proxy as jarg1_, followed by the call's own arguments. Constructors return
 * a new address as a long, and delete functions take only an address.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class image_quality_validator_for_pair_verification_for_javaJNI {
    /**
     * The __SWIG_0 and __SWIG_1 suffixes keep the two overloaded vector constructors distinct as
     * native symbols; jarg1 of the second is the element count.
     */
    public final static native long new_VectorInt__SWIG_0();

    public final static native long new_VectorInt__SWIG_1(long jarg1);

    /**
     * Passing the proxy next to its address keeps the proxy reachable for the whole call, so its
     * finalizer cannot free the native object while native code is still using it.
     */
    public final static native long VectorInt_size(long jarg1, VectorInt jarg1_);

    public final static native long VectorInt_capacity(long jarg1, VectorInt jarg1_);

    public final static native void VectorInt_reserve(long jarg1, VectorInt jarg1_, long jarg2);

    public final static native boolean VectorInt_isEmpty(long jarg1, VectorInt jarg1_);

    public final static native void VectorInt_clear(long jarg1, VectorInt jarg1_);

    public final static native void VectorInt_add(long jarg1, VectorInt jarg1_, int jarg2);

    public final static native int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2);

    public final static native void VectorInt_set(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);

    public final static native void delete_VectorInt(long jarg1);

    /**
     * Argument order matches the ImageForVerifyConf constructor: image width and height, target
     * width and height, horizontal percent, vertical offset, pre-rotation degrees, then the flip
     * flag.
     */
    public final static native long new_ImageForVerifyConf(int jarg1, int jarg2, int jarg3, int jarg4, float jarg5, float jarg6, int jarg7, boolean jarg8);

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

    public final static native void ImageForVerifyConf_shouldFlip_set(long jarg1, ImageForVerifyConf jarg1_, boolean jarg2);

    public final static native boolean ImageForVerifyConf_shouldFlip_get(long jarg1, ImageForVerifyConf jarg1_);

    /**
     * Delete functions take only the address; delete() calls them at most once per owned object,
     * after clearing the ownership flag.
     */
    public final static native void delete_ImageForVerifyConf(long jarg1);

    public final static native long new_ImageQualityValidatorForPairVerificationForJava();

    public final static native void delete_ImageQualityValidatorForPairVerificationForJava(long jarg1);

    public final static native int ImageQualityValidatorForPairVerificationForJava_Init(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, String jarg2);

    /**
     * jarg3 is the configuration address from ImageForVerifyConf.getCPtr, 0 for a null
     * configuration, and jarg3_ is its proxy, passed so it stays reachable during the call.
     */
    public final static native int ImageQualityValidatorForPairVerificationForJava_AppendFrame(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, byte[] jarg2, long jarg3, ImageForVerifyConf jarg3_);

    public final static native int ImageQualityValidatorForPairVerificationForJava_Reset(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_);

    public final static native int ImageQualityValidatorForPairVerificationForJava_GetBestImageForPairVerification(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, String jarg2, int jarg3);
}
