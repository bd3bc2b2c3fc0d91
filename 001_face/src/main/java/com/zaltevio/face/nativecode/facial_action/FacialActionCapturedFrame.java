/*
 * Mirrors a native captured-frame record in Java: the object holds only a native address, and
 * every getter and setter crosses JNI to read or write one field of that record, such as
 * recognition quality, frame size, the face rectangle or the pixel pointer. getImage copies the
 * pixels out as an int array and freePixels releases the native pixel buffer, so a caller reads
 * width, height and image before calling freePixels. delete, also reached from finalize, frees the
 * record itself only when this wrapper owns it.
 */
package com.zaltevio.face.nativecode.facial_action;

public class FacialActionCapturedFrame {
  /**
   * Native address of the record; it becomes 0 once delete has run, and every later getter or
   * setter then passes 0 to the native side.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native record; frames made by the no-argument constructor
   * own theirs.
   */
  protected boolean swigCMemOwn;

  public FacialActionCapturedFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FacialActionCapturedFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: ownership is cleared before the native delete and the address
   * zeroed after, so a second call from finalize or another thread finds 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionCapturedFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setRecQuality(double value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_recQuality_set(swigCPtr, this, value);
  }

  public double getRecQuality() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_recQuality_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_height_get(swigCPtr, this);
  }

  public void setPPixels(SWIGTYPE_p_int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_pPixels_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getPPixels() {
    long cPtr = facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_pPixels_get(swigCPtr, this);
    // The handle is built non-owning, so dropping it never frees the pixel buffer; a native
    // address of 0 yields null instead of a wrapper.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setFaceRectX(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectX_set(swigCPtr, this, value);
  }

  public int getFaceRectX() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectX_get(swigCPtr, this);
  }

  public void setFaceRectY(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectY_set(swigCPtr, this, value);
  }

  public int getFaceRectY() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectY_get(swigCPtr, this);
  }

  public void setFaceRectW(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectW_set(swigCPtr, this, value);
  }

  public int getFaceRectW() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectW_get(swigCPtr, this);
  }

  public void setFaceRectH(int value) {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectH_set(swigCPtr, this, value);
  }

  public int getFaceRectH() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_faceRectH_get(swigCPtr, this);
  }

  public int[] getImage() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_getImage(swigCPtr, this);
  }

  public void freePixels() {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_freePixels(swigCPtr, this);
  }

  public FacialActionCapturedFrame() {
    this(facial_action_verifier_for_javaJNI.new_FacialActionCapturedFrame(), true);
  }

}
