/*
 * Validates and holds how an input image is flipped, rotated and cropped before use. The
 * constructor rejects out-of-range values with IllegalArgumentException and assigns fields only
 * after every check passes. No setters exist, so an instance keeps the values it was built with.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

import com.zaltevio.face.utilities.utils.LogUtil;

/**
 * <h4>Image处理的参数</h4>
 *
 * 是否翻转图片、图片朝向以及crop的参数都由该类保存
 *
 */
public class ImageProcessParameter {
    private static final String TAG = "YituImageParameter";
    /**
     * 是否翻转图片
     */
    private boolean shouldFlip;
    /**
     * 图片宽占输入图片宽的比例
     */
    private float cropWidthPercent;
    /**
     * 图片上下边缘距离图片中心线的距离占输入图片宽的比例
     */
    private float verticalOffsetPercent;
    /**
     * 输入的图片需要顺时针转动的角度，取0,90,180,270其中之一
     */
    private int preRotationDegree;
    
    public boolean isShouldFlip() {
        return shouldFlip;
    }
    
    public float getCropWidthPercent() {
        return cropWidthPercent;
    }
    
    public float getVerticalOffsetPercent() {
        return verticalOffsetPercent;
    }
    
    public int getPreRotationDegree() {
        return preRotationDegree;
    }
    
    /**
     * 构造函数
     * @param shouldFlip             是否需要翻转图片
     * @param cropWidthPercent       crop图片的宽是输入图片宽的比例
     * @param verticalOffsetPercent  底边缘点到上下两点中心线的垂直距离占输入图片宽的比例
     * @param preRotationDegree      输入的图片需要顺时针转动的角度，取0,90,180,270其中之一
     * @throws IllegalArgumentException 如果设定的参数不满足要求将抛出异常。
     */
    public ImageProcessParameter(boolean shouldFlip, float cropWidthPercent, float verticalOffsetPercent, int preRotationDegree) throws IllegalArgumentException {
        // Accepts only values above zero and at most 1, so zero is rejected and 1 is allowed.
        if (cropWidthPercent <= 0 || cropWidthPercent > 1) {
            throw new IllegalArgumentException("cropWidthPercent应当在[0,1)区间");
        }
        
        // Both ends are inclusive here: 0 and 1 are both accepted.
        if (verticalOffsetPercent < 0 || verticalOffsetPercent > 1) {
            throw new IllegalArgumentException("verticalOffsetPercent应当在(0,1]区间");
        }
        
        // Only exact right angles pass; 360, -90 or 45 throw.
        if (!(preRotationDegree == 0 || preRotationDegree == 90 || preRotationDegree == 180 || preRotationDegree == 270)) {
            throw new IllegalArgumentException("preRotationDegree 应当是 0 90 180 270");
        }
        
        //若偏移过大造成图片下边缘的人脸脸框超出边界
        if ((1-cropWidthPercent)/2 < (verticalOffsetPercent / 2)) {
            // This only warns and construction goes on. Example: crop 0.6 gives a margin of
            // (1-0.6)/2 = 0.2, and offset 0.5 gives 0.25, which is above 0.2, so the warning is
            // logged.
            LogUtil.w(TAG, "verticalOffsetPercent太大，人脸框超出图片范围");
        }
        
        // Reached only after all checks, so a throwing constructor never yields a partly set
        // object.
        this.shouldFlip = shouldFlip;
        this.cropWidthPercent = cropWidthPercent;
        this.verticalOffsetPercent = verticalOffsetPercent;
        this.preRotationDegree = preRotationDegree;
    }
}
