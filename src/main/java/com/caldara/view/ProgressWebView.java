/*
 * Builds everything in the constructor: a 3 dp horizontal progress bar added as a child at the top
 * left, JavaScript with three exposed Java objects, and clients that route links and drive the
 * bar. A link opens in another app unless its scheme, host and port all equal those of the page
 * now shown. The bar follows load progress and hides at 100. Only the AttributeSet constructor
 * exists, so the view is created from layout or with attributes.
 */
package com.caldara.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.caldara.dialog.WebNotify;
import com.caldara.dialog.openDialogOnWeb;
import com.caldara.util.WebUtil;

/**
 * 顶部带加载进度条的浏览器，同站链接在本页打开，其他站点的链接交给外部浏览器。页面的脚本可调用 webutil(WebUtil)、webnotify(WebNotify)
 * 和 webdialog(openDialogOnWeb)。
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));
		addView(progressbar);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		addJavascriptInterface(new WebUtil(context), "webutil");
		addJavascriptInterface(new WebNotify(context), "webnotify");
		addJavascriptInterface(new openDialogOnWeb(context, this), "webdialog");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String current = view.getUrl();
				// Before any page is shown there is nothing to compare against, so the WebView
				// loads the link itself.
				if (current == null) {
					return false;
				}
				Uri target = Uri.parse(url);
				Uri origin = Uri.parse(current);
				if (TextUtils.equals(target.getScheme(), origin.getScheme())
						&& TextUtils.equals(target.getHost(), origin.getHost())
						&& target.getPort() == origin.getPort()) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, target);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有可处理该链接的应用
				}
				// The link counts as handled even when no app could open it, so this view never
				// loads the other site.
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
