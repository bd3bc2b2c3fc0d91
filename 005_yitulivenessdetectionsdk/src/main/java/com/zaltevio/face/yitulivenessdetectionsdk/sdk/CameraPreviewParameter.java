/*
 * Mutable holder of camera preview settings: flips, aspect ratio, maximum preview width and camera
 * choice. With no setter called it means front camera, no flipping, 4:3 and a width of at most
 * 1280. Setters store values unchecked, so a zero or negative ratio or width passes through
 * unchanged.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

public class CameraPreviewParameter {
    private boolean mHorizontalFlip = false;
    private boolean mVerticalFlip = false;
    /**
     * Float division, so this is about 1.333, not the integer 1.
     */
    private float mAspectRatio = 4f/3f;
    private int mMaxWidth = 1280;
    private boolean isUseBackCamera = false;
    
    public void setPreviewFlip(boolean horizontalFlip, boolean verticalFlip) {
        this.mHorizontalFlip = horizontalFlip;
        this.mVerticalFlip = verticalFlip;
    }
    
    public void setPreviewAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }
    
    public void setMaxCameraPreviewWidth(int maxCameraPreviewWidth) {
        this.mMaxWidth = maxCameraPreviewWidth;
    }
    
    public void setUseBackCamera(boolean isUseBackCamera) {
        this.isUseBackCamera = isUseBackCamera;
    }
    
    public boolean isPreviewHorizontalFlip() {
        return mHorizontalFlip;
    }
    
    public boolean isPreviewVerticalFlip() {
        return mVerticalFlip;
    }
    
    public int getMaxPreviewWidth() {
        return mMaxWidth;
    }
    
    public float getPreviewAspectRatio() {
        return mAspectRatio;
    }
    
    public boolean isUseBackCamera() {
        return isUseBackCamera;
    }
}
