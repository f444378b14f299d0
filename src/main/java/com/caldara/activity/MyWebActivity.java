/*
 * General-purpose web page screen configured by intent extras. url and name set the page and the
 * title, cache picks the WebView cache mode, and urlright with nameright can enable a right button
 * that opens another instance of this same screen. onCreate looks up views, reads the data,
 * applies settings and sets listeners, in that order. The back key steps back through the page
 * history before closing the screen.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.view.ProgressWebView;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebActivity extends BaseActivity {
	
	private Button btnBack;
	private Button btnRight;
	private ProgressWebView webview;
	private TextView title;
	
	/**
	 * -1 equals WebSettings.LOAD_DEFAULT; initData resets any unrecognized cache extra to it.
	 */
	private int cache = -1;
	private boolean enableRightBtn = false;
	private String name = "";
	private String nameright = "";
	private String url = "about:blank";
	private String urlright = "about:blank";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web_activity);
		
		initView();
		
		initData();
		
		initSettings();
		
		initListener();
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRight = (Button) findViewById(R.id.btn_right);
		title = (TextView) findViewById(R.id.activity_title);
		webview = (ProgressWebView) findViewById(R.id.webview);
	}
	
	private void initData() {
		try {
			url = getIntent().getStringExtra("url");
			name = getIntent().getStringExtra("name");
			cache = getIntent().getIntExtra("cache", -1);
			// Example: a cache extra of 7 matches none of the four modes and becomes -1, while
			// LOAD_NO_CACHE is kept as passed.
			if(!(cache == -1 || cache == WebSettings.LOAD_CACHE_ONLY || cache == WebSettings.LOAD_CACHE_ELSE_NETWORK || 
					cache == WebSettings.LOAD_NORMAL || cache == WebSettings.LOAD_NO_CACHE))
				cache = -1;
			
			title.setText(name);
			// The page load starts here, before initSettings applies the cache mode.
			webview.loadUrl(url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			urlright = getIntent().getStringExtra("urlright");
			nameright = getIntent().getStringExtra("nameright");
			// The right button gets a listener only when nameright is non-empty; urlright is not
			// checked.
			if(!TextUtils.isEmpty(nameright))
			{
				btnRight.setText(nameright);
				enableRightBtn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSettings() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setCacheMode(cache);		//设置WebView的缓存模式
	}
	
	private void initListener() {
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		if(enableRightBtn)
		{
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a new MyWebActivity for the right-hand link without cache or
					// right-button extras. That screen therefore uses the default cache mode and
					// has no active right button.
					Intent intent = new Intent(MyWebActivity.this, MyWebActivity.class);
					intent.putExtra("url", urlright);
					intent.putExtra("name", nameright);
					startActivity(intent);
					startAnimationLeftToRight();
				}
			});
		}
		
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Walks back through the page history first and closes the screen only when there is no
		// earlier page.
		if(webview.canGoBack())
			webview.goBack();
		else
			myfinish();
	}
}
