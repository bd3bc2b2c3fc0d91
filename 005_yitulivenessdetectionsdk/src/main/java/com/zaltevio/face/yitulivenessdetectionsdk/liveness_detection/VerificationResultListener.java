package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import java.util.List;

public interface VerificationResultListener {
    
    /**
     * VerificationResultListenerAdapter picks these constants by name from the codes 1, 2, 4 …
     * 256. A new reason needs a matching case there, or it is never reported.
     */
    enum VerificationFailReason {
        用户未注册,
        检测过程中未出现人脸,
        检测到的人脸不是用户本人,
        检测超时,
        活体检测失败,
        检测过程被用户取消,
        网络出错,
        SDK内部错误,
        服务器出错,
    }
    
    /**
     * 验证成功时的回调
     * @param verificationScore 验证分数
     * @param scoreExplanation 分数相关的说明
     * @param capturedImageJPGData 检测过程中采集的图片，采用jpg压缩
     * @param sessionId 会话ID
     * @param signature 签名
     */
    void onVerificationSuccess(float verificationScore, String scoreExplanation,List<byte[]> capturedImageJPGData, String sessionId, String signature);
    
    /**
     * 验证失败时的回调
     * @param pairVerificationFailReason 验证失败的原因
     * @param verificationScore 验证分数
     * @param scoreExplanation 分数相关的说明
     * @param capturedImageJPGData 检测过程中采集的图片，采用jpg压缩
     * @param sessionId 会话ID
     */
    void onVerificationFail(VerificationFailReason pairVerificationFailReason, float verificationScore, String scoreExplanation,List<byte[]> capturedImageJPGData, String sessionId);
}
