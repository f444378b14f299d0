/*
 * All three request kinds are wrapped as a Request so they share start(), which runs each on a
 * fresh QHttpClient. A call returns true as soon as its thread is started; success or failure
 * arrives only through callback, with the caller's cookie passed back unchanged so one handler can
 * tell requests apart.
 */
package com.caldara.util.network;

import java.util.List;

import org.apache.commons.httpclient.HttpStatus;

/**
 * 用于异步网络请求.<br>
 * 每个请求在一个新的后台线程里用QHttpClient发出，完成后在该线程里回调QAsyncHandler.
 * QHttpClient无论服务器返回什么状态都交回响应内容（非200只打日志），所以请求完成时状态码为200；
 * 连接失败等异常交给onThrowable.
 */
public class QAsyncHttpClient {

	/**
	 * 通过GET异步发送请求.
	 * 
	 * @return 请求线程已启动时返回true
	 */
	public boolean httpGet(final String url, final String queryString,
			final QAsyncHandler callback, final Object cookie) {
		return start(new Request() {
			@Override
			public String send(QHttpClient client) throws Exception {
				return client.httpGet(url, queryString);
			}
		}, callback, cookie);
	}

	/**
	 * 通过POST异步发送请求,UrlEncoded格式.
	 */
	public boolean httpPost(final String url, final String queryString,
			final QAsyncHandler callback, final Object cookie) {
		return start(new Request() {
			@Override
			public String send(QHttpClient client) throws Exception {
				return client.httpPost(url, queryString);
			}
		}, callback, cookie);
	}

	/**
	 * 通过POST异步发送请求,Multipart格式，文件以QParameter的值作为文件路径传入.
	 */
	public boolean httpPostWithFile(final String url, final String queryString,
			final List<QParameter> listFiles, final QAsyncHandler callback,
			final Object cookie) {
		return start(new Request() {
			@Override
			public String send(QHttpClient client) throws Exception {
				return client.httpPostWithFile(url, queryString, listFiles);
			}
		}, callback, cookie);
	}

	private interface Request {
		String send(QHttpClient client) throws Exception;
	}

	private boolean start(final Request request, final QAsyncHandler callback,
			final Object cookie) {
		// There is no pool or limit: every call starts a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data;
				try {
					// Throwable is caught, Errors included, so any failure of the send goes to
					// onThrowable.
					data = request.send(new QHttpClient());
				} catch (Throwable t) {
					callback.onThrowable(t, cookie);
					// Returning here means onCompleted never follows onThrowable; each request
					// gets exactly one of the two.
					return;
				}
				callback.onCompleted(HttpStatus.SC_OK, data, cookie);
			}
		}).start();
		return true;
	}
}
