package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

/**
 * 指令生成类的接口, 本SDK尚未实现
 */
public interface ActionGeneratorIf {
}
