package com.caldara.util.network;

/**
 * 异步网络请求结果处理回调接口
 */
public interface QAsyncHandler {

	/**
	 * 网络请求完成时的事件.
	 */
	public void onCompleted(int statusCode, String data, Object cookie);

	/**
	 * 发生异常时的事件.
	 */
	public void onThrowable(Throwable t, Object cookie);
}
