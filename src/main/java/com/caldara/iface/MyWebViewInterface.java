/*
 * Callbacks for deciding URL redirects and reporting a page's load start, finish or failure.
 */
package com.caldara.iface;

// 自定义浏览器接口
public interface MyWebViewInterface {
	public boolean WebViewRedirectNewActivity(String url);

	public void WebViewLoadStartCallBack(String url);

	public void WebViewLoadFinishCallBack(String url);

	public void WebViewLoadFailCallBack(String url);
}
