/*
 * Leaves all behaviour to init, which enables JavaScript, exposes three Java objects to page
 * scripts and installs clients. The WebViewClient reports load start, finish and failure to the
 * given MyWebViewInterface and routes each link, and the WebChromeClient drives the optional
 * progress bar. The failed flag is set in onReceivedError and cleared at the next onPageStarted,
 * so a page that failed stays hidden until a new load begins. The clients exist only after init,
 * so it has to run before the first load.
 */
package com.caldara.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldara.dialog.WebNotify;
import com.caldara.dialog.openDialogOnWeb;
import com.caldara.iface.MyWebViewInterface;
import com.caldara.util.WebUtil;

/**
 * 自定义浏览器：页面开始、完成和失败时回调 MyWebViewInterface；页面里点开的链接(主页除外)先交给
 * WebViewRedirectNewActivity，它返回 true 时由它打开，否则与主页同站点的在本页打开，其他交给系统浏览器。页面加载完成才显示，失败时隐藏。
 * 页面的脚本可调用 webutil(WebUtil)、webnotify(WebNotify) 和 webdialog(openDialogOnWeb)。
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {
	private MyWebViewInterface callback;
	private ProgressBar progressBar;
	private String mainPage;
	/**
	 * onPageFinished checks this so that a load which reported an error is never made visible,
	 * even when finish still arrives for it.
	 */
	private boolean failed = false;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param progressBar 显示加载进度，可为 null
	 * @param mainPage 主页地址，在本页打开
	 */
	public void init(MyWebViewInterface callback, ProgressBar progressBar, String mainPage) {
		this.callback = callback;
		this.progressBar = progressBar;
		this.mainPage = mainPage;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		addJavascriptInterface(new WebUtil(getContext()), "webutil");
		addJavascriptInterface(new WebNotify(getContext()), "webnotify");
		addJavascriptInterface(new openDialogOnWeb(getContext(), this), "webdialog");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				failed = false;
				MyWebView.this.callback.WebViewLoadStartCallBack(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (failed)
					return;
				setVisibility(View.VISIBLE);
				MyWebView.this.callback.WebViewLoadFinishCallBack(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				failed = true;
				setVisibility(View.GONE);
				MyWebView.this.callback.WebViewLoadFailCallBack(failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The main page itself is always loaded here before the interface is asked, so it
				// can't be diverted to another screen.
				if (url.equals(MyWebView.this.mainPage))
					return false;
				if (MyWebView.this.callback.WebViewRedirectNewActivity(url))
					return true;
				// A link with the same scheme and host as the main page stays in this view, and
				// anything else is sent to another app.
				if (isMainSite(url))
					return false;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有可打开该链接的应用
				}
				// True tells the WebView not to load the URL itself, whether or not an app was
				// found to open it.
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (MyWebView.this.progressBar != null) {
					MyWebView.this.progressBar.setProgress(newProgress);
					// The bar hides at 100 and shows again as soon as the next load reports less.
					MyWebView.this.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private boolean isMainSite(String url) {
		// With no main page no link counts as the same site, so every link the interface doesn't
		// take goes to another app.
		if (mainPage == null)
			return false;
		Uri main = Uri.parse(mainPage);
		Uri target = Uri.parse(url);
		String mainHost = main.getHost();
		String host = target.getHost();
		// Port and path are not compared, so another port or path on the same host still counts as
		// the main site. A main page without a scheme never matches, and null hosts match only
		// each other.
		return main.getScheme() != null && main.getScheme().equalsIgnoreCase(target.getScheme())
				&& (mainHost == null ? host == null : mainHost.equalsIgnoreCase(host));
	}
}
