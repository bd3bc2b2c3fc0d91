package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.ImageProcessParameter;

/**
 * Each setter is documented to throw IllegalStateException before the instance is initialized and
 * NullPointerException on a null argument. Callers should initialize first and pass non-null
 * values; no setter documents a fallback for null.
 */
public interface LivenessDetectorIf {
    
    /**
     * 设置原始图片的处理参数
     * @param imageProcessParameter 图片处理参数包含的内容具体参见 {@link ImageProcessParameter}
     * @throws IllegalStateException 如果实例对象尚未初始化
     * @throws NullPointerException 如果imageProcessParameter = null
     */
    void setImageProcessParameter(ImageProcessParameter imageProcessParameter) throws NullPointerException, IllegalStateException;
    
    /**
     * 设置注册参数验证服务SDK
     * @param faceImageVerificationHandler -- 你的{@link FaceImageVerificationClientIf} 实例
     * @param parameter -- 注册参数验证的参数 {@link FaceImageVerificationParameter}
     * @throws IllegalStateException 如果实例对象尚未初始化
     * @throws NullPointerException 如果faceImageVerificationHandler = null or parameter = null
     */
    void setFaceImageVerificationHandler(FaceImageVerificationClientIf faceImageVerificationHandler, FaceImageVerificationParameter parameter) throws NullPointerException, IllegalStateException;
    
    /**
     * 设置结果回调
     * @param resultListener 验证结果的回调
     * @throws IllegalStateException 如果实例对象尚未初始化
     * @throws NullPointerException 如果resultListener = null
     */
    void setVerificationResultListener(VerificationResultListener resultListener) throws NullPointerException,IllegalStateException;
}
