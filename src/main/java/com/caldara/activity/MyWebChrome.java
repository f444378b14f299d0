/*
 * Shows the page passed in the url extra inside a pull-to-refresh scroll view, titled by the title
 * extra or a default title. The intent is read before initview, so the title text and the web
 * view's init both receive the passed values. onStart loads the page each time the screen becomes
 * visible, and pulling down reloads it. The MyWebViewInterface callbacks do nothing, and the
 * redirect callback always returns false.
 */
package com.caldara.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.iface.MyWebViewInterface;
import com.caldara.library.PullToRefreshBase;
import com.caldara.library.PullToRefreshScrollView;
import com.caldara.util.Common;
import com.caldara.util.VAR;
import com.caldara.view.MyWebView;

public class MyWebChrome  extends BaseActivity implements MyWebViewInterface{
    private TextView title;
	private ImageView back;
	private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private MyWebView webview;
    private TextView status;
    
	/**
	 * Stays empty when no url extra is given; onStart still passes it to loadUrl.
	 */
	private String mainPage = "";
	private String titletext = "查看详情";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web_chrome);
		addActToGroup("logined", this);
		// Each field is replaced only when its extra is present, so a missing extra keeps the
		// default.
		if(getIntent().getStringExtra("url") != null)
 			mainPage = getIntent().getStringExtra("url");
 		if(getIntent().getStringExtra("title") != null)
 			titletext = getIntent().getStringExtra("title");
		Log.i(VAR.LEVEL_INFO, mainPage);
		initview();
		setListener();
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
		
		// Kept for access to the inner ScrollView; nothing else in this class reads it.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the page loads again each time the screen returns to view, not
		// only on first creation.
		webview.loadUrl(mainPage);
	}

	private void initview() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_scroll_view);
		back = (ImageView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.title);
		title.setText(titletext);
		webview = (MyWebView) findViewById(R.id.my_webview);
		status = (TextView) findViewById(R.id.load_status);

		webview.setVisibility(View.GONE);
		webview.init(this, null, mainPage);
	}
	
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});

	}
	
	@Override
	public void WebViewLoadStartCallBack(String url) {
		
	}
	
	@Override
	public void WebViewLoadFailCallBack(String url) {
		
	}
	
	@Override
	public void WebViewLoadFinishCallBack(String url) {}

	@Override
	public boolean WebViewRedirectNewActivity(String url) {
		return false;
	}
	
    /**
     * Works the same way as the resume screen's refresh task: it reloads the page in onPreExecute
     * and ends the spinner in onPostExecute without any background work.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
        	try {
        		Common.tip(MyWebChrome.this, "正在刷新");
        		webview.reload();
            } catch (Exception e) {}
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
