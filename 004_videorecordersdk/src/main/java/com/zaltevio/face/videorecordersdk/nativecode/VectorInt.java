/*
 * Wraps a native int vector through its address. Its methods forward size, capacity, reserve,
 * emptiness, clear, append and indexed access to the JNI class. The two constructors allocate an
 * owned vector, either empty or sized by n. delete() frees an owned vector once.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class VectorInt {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorInt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorInt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees only an owned vector; a borrowed one just has its address zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_VectorInt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorInt() {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_VectorInt__SWIG_0(), true);
  }

  /**
   * Counts travel as Java long in this binding, while get and set index with int, so elements past
   * Integer.MAX_VALUE cannot be reached through this proxy.
   */
  public VectorInt(long n) {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_VectorInt__SWIG_1(n), true);
  }

  public long size() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_size(swigCPtr, this);
  }

  public long capacity() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_isEmpty(swigCPtr, this);
  }

  public void clear() {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_clear(swigCPtr, this);
  }

  public void add(int x) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_add(swigCPtr, this, x);
  }

  public int get(int i) {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_set(swigCPtr, this, i, val);
  }

}
