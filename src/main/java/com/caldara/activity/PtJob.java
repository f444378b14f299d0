/*
 * Job listing screen. A MyWebView shows mainPage, and this activity, as its MyWebViewInterface,
 * receives the load callbacks and link redirects. The load_status text hides when a page finishes
 * and comes back as a retry prompt on failure. Tapping it, pressing the refresh button or pulling
 * down reloads mainPage. Links handed to WebViewRedirectNewActivity open JobDetail instead of
 * navigating inline, and the back key walks the web history before leaving.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.iface.MyWebViewInterface;
import com.caldara.library.PullToRefreshBase;
import com.caldara.library.PullToRefreshScrollView;
import com.caldara.util.Sys;
import com.caldara.util.VAR;
import com.caldara.view.MyWebView;

public class PtJob extends BaseActivity implements MyWebViewInterface {
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private LinearLayout selectCity;
	private Button myJob;
	private Button btn_refrish;
	private TextView cityName;
	private TextView load_status;
	private MyWebView webview;
	private String mainPage = MyApplication.server("http://203.0.113.10:90/ischool/Job/index");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ptjob);
		addActToGroup("logined", this);
		initview();
		setListener();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	/**
	 * The reload happens in onPreExecute on the UI thread and doInBackground does nothing, so the
	 * pull indicator closes right away rather than when the page finishes loading.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			try {
				webview.loadUrl(mainPage);
			} catch (Exception e) {
			}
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
	

	private void initview()
	{
		mPullRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.my_scroll_view);
		selectCity = (LinearLayout) this.findViewById(R.id.ll_city_area);
		cityName = (TextView) this.findViewById(R.id.tv_city);
		myJob = (Button) this.findViewById(R.id.bt_my_job);
		btn_refrish = (Button) this.findViewById(R.id.bt_refrish);
		String tmp = Sys.getCityName(this);
		// Falls back to "成都" when Sys returns no city name.
		if (tmp != null)
			cityName.setText(tmp);
		else
		{
			Log.w("_____warning_____", "get city name failed, set to default");
			cityName.setText("成都");
		}
		load_status = (TextView)findViewById(R.id.load_status);
		webview = (MyWebView)findViewById(R.id.ptjob_webview);
		// The first load is attempted right after init; an exception thrown by loadUrl is only
		// logged.
		webview.init(this, null, mainPage);
		try {
			webview.loadUrl(mainPage);
		} catch (Exception e) {
			Log.i("_____error_____", "load ptjob main page failed");
			e.printStackTrace();
		}
	}
	
	private void setListener()
	{
		myJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PtJob.this, MyPtJob.class);
				startActivity(intent);
				// The transition is applied on the parent activity when this screen is embedded in one.
				(getParent() != null ? getParent() : PtJob.this).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		btn_refrish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.loadUrl(mainPage);
			}
		});
		// After WebViewLoadFailCallBack sets the failure text, load_status doubles as a retry
		// button. A tap reloads and shows the loading text until WebViewLoadFinishCallBack hides
		// it.
		load_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.loadUrl(mainPage);
				load_status.setText("加载中，请稍候!");
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back first steps through the web view's history; only when there is no history does the
		// activity handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) { 
			webview.goBack();  
			return true;  
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void WebViewLoadStartCallBack(String url) {
	}

	@Override
	public void WebViewLoadFinishCallBack(String url) {
		load_status.setVisibility(View.GONE);
	}

	@Override
	public void WebViewLoadFailCallBack(String url) {
		load_status.setText("加载失败，点击重试");
		load_status.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean WebViewRedirectNewActivity(String url) {
		// Each redirected url opens JobDetail with that url and the fixed title "兼职详情". The method
		// always returns true.
		final Intent intent = new Intent(this, JobDetail.class);
		Bundle bundle = new Bundle();
		Log.i(VAR.LEVEL_INFO, "goto: " + url);
		bundle.putString("url", url);
		bundle.putString("title", "兼职详情");
		intent.putExtras(bundle);
		startActivity(intent);
		(getParent() != null ? getParent() : this).overridePendingTransition(R.anim.roll_up, R.anim.roll);
		return true;
	}	
}
