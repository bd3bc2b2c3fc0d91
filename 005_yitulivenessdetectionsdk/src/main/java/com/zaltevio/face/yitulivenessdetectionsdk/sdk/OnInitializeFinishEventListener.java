package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

/**
 * 初始化完成后需要调用的接口函数.
 * 可以用来启动SDK
 *
 */
public interface OnInitializeFinishEventListener {
	/**
	 * 初始化完成后的回调函数
	 */
	void onFinish();

	/**
	 * 初始化过程中出现异常时的回调函数
	 * @param e 需要被处理的异常
	 */
	void onFail(Exception e);
}
