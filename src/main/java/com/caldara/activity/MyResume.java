/*
 * Shows the resume screen. A custom web view loads a fixed page, while two background threads
 * fetch JSON describing resume pictures and a student card and hand it to handlers that display
 * the images. onStart starts both threads and the page load each time the screen becomes visible.
 * Pulling down reloads the page, and a status label reports a failed load and retries it on tap.
 * Load events from the web view arrive through the MyWebViewInterface callbacks.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.iface.MyWebViewInterface;
import com.caldara.library.PullToRefreshBase;
import com.caldara.library.PullToRefreshScrollView;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.VAR;
import com.caldara.view.MyWebView;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

public class MyResume extends BaseActivity implements MyWebViewInterface{
	private Button btn_back;
	private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private MyWebView webview;
    private TextView load_status;
    
    private RoundAngleImageView img1;
    private RoundAngleImageView img2;
    private RoundAngleImageView img3;
    private RoundAngleImageView student_card;
    
    /**
     * Cap on how many resume pictures are shown; it matches the three slots getImg can return.
     */
    private int MAX_PICTURE = 3;
    
    /**
     * Both handlers are created in onStart just before their threads start, so each thread's
     * obtainMessage call finds its handler set.
     */
    private HandlerLoadPicture handlerLoadPicture;
    private HandlerLoadStudentCard handlerLoadStudentCard;
    
	private String mainPage = MyApplication.server("http://203.0.113.8/ischool/test1.php");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myresume);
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
	
	private void initview() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_scroll_view);
		btn_back=(Button) findViewById(R.id.btn_back);
		webview = (MyWebView) findViewById(R.id.my_resume_webview);
		img1 = (RoundAngleImageView) findViewById(R.id.resume_img1);
		img2 = (RoundAngleImageView) findViewById(R.id.resume_img2);
		img3 = (RoundAngleImageView) findViewById(R.id.resume_img3);
		student_card = (RoundAngleImageView) findViewById(R.id.student_card);
		load_status = (TextView) findViewById(R.id.load_status);
		
		webview.setVisibility(View.GONE);
		// Passes this activity, which implements MyWebViewInterface, together with the page
		// address.
		webview.init(this, null, mainPage);
	}
	
	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		load_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry reloads the page and changes the label text; the label stays visible
				// until WebViewLoadFinishCallBack hides it.
				webview.reload();
				load_status.setText("加载中，请稍候!");
			}
		});
		
		// The three picture slots only show a placeholder tip when tapped.
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.tip(MyResume.this, "稍候添加");
			}
		});
		
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.tip(MyResume.this, "稍候添加");
			}
		});
		
		img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.tip(MyResume.this, "稍候添加");
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Each onStart makes a fresh handler and thread, so both images are fetched again whenever
		// the screen returns to view. The handler must be assigned before start(), because run()
		// reads this field.
		handlerLoadPicture = new HandlerLoadPicture();
		new ThreadLoadPicture().start();
		
		handlerLoadStudentCard = new HandlerLoadStudentCard();
		new ThreadLoadStudentCard().start();
		
		// A failed loadUrl call is only logged.
		try {
			webview.loadUrl(mainPage);
		} catch (Exception e) {
			Log.i("_____error_____", "load ptjob main page failed");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() 
  	{
  		myfinish();
  	}
	
	/**
	 * Maps a 1-based slot number to its image view. Any value outside 1..3 gives null, so callers
	 * keep i at or below MAX_PICTURE.
	 */
	private RoundAngleImageView getImg(int i)
	{
		RoundAngleImageView v = null;
		switch(i)
		{
			case 1: v = img1; break;
			case 2: v = img2; break;
			case 3: v = img3; break;
		}
		return v;
	}

	/**
	 * Refresh task with no background work. onPreExecute reloads the page on the UI thread,
	 * doInBackground returns at once, and onPostExecute ends the pull-to-refresh spinner without
	 * waiting for the page to finish loading.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
        	try {
				Common.tip(MyResume.this, "正在刷新");
				webview.reload();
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
	
	/**
	 * Image file names from the server responses are appended to these roots to form the full
	 * image addresses.
	 */
	private String RESUME_IMG_ROOT_PATH = MyApplication.server("http://203.0.113.157:90/ischool/App/image/resume/");
	private String CARD_IMG_ROOT_PATH = MyApplication.server("http://203.0.113.157:90/ischool/App/image/card/");
	
	@Override
	public void WebViewLoadStartCallBack(String url) {
	}
	
	@Override
	public void WebViewLoadFailCallBack(String url) {
		// On failure the label becomes a tappable retry prompt; see the load_status listener.
		load_status.setText("加载失败，点击重试");
		load_status.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void WebViewLoadFinishCallBack(String url) {
		load_status.setVisibility(View.GONE);
	}
	
	@Override
	public boolean WebViewRedirectNewActivity(String url) {
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	public class HandlerLoadPicture extends Handler {
		private JSONObject regReturnData;
		@Override
		public void handleMessage(Message msg) {
			boolean status = false;
			try {
				String reData = msg.getData().getString("reData");
				
				// When checkReturnData returns null, nothing is displayed.
				regReturnData = checkReturnData(reData);
				
				if(regReturnData != null)
				{
					int code = regReturnData.getInt("code");
					if(code == ErrorCode.ERROR_SUCCESS)
					{
						String imgs = regReturnData.getString("images");
						// Example: images "a.jpg,b.jpg,c.jpg,d.jpg" splits into 4 names. The loop
						// then shows the first three in img1 to img3, each at RESUME_IMG_ROOT_PATH
						// plus its name, and skips the fourth.
						String img[] = imgs.split("\\,");
						int n = img.length;
						Log.i(VAR.LEVEL_INFO, "pictures: " + n);
						
						// i is 1-based to suit getImg, so the matching name index is i-1.
						for(int i = 1; i <= n && i <= MAX_PICTURE; i++)
						{
							MyApplication.finalbitmap.display(getImg(i), RESUME_IMG_ROOT_PATH+img[i-1]);
						}
						status = true;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Success is logged only when the code matches and the display loop completes. Any
				// exception, such as a missing key, is printed and leaves status false.
				if(status)
					Log.i(VAR.LEVEL_INFO, "加载图片成功");
			}
		}
	}
	
	public class ThreadLoadPicture extends Thread
	{
		@Override
		public void run() {
			// Runs the network request off the main thread and passes the raw response to the
			// handler through a Bundle under reData.
			String jsonStr=IsSyncApi.getResumePicture();
			
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			
			Message msg = handlerLoadPicture.obtainMessage();
			msg.setData(data);
			handlerLoadPicture.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class HandlerLoadStudentCard extends Handler {
		private JSONObject regReturnData;
		@Override
		public void handleMessage(Message msg) {
			try {
				String reData = msg.getData().getString("reData");
				
				regReturnData = checkReturnData(reData);
				
				if(regReturnData != null)
				{
					int code = regReturnData.getInt("code");
					if(code == ErrorCode.ERROR_SUCCESS)
					{
						// Expects a card object whose img field holds a file name; the name is
						// appended to CARD_IMG_ROOT_PATH.
						JSONObject data = regReturnData.getJSONObject("card");
						String img = data.getString("img");
						Log.i(VAR.LEVEL_INFO, img);
						
						MyApplication.finalbitmap.display(student_card, CARD_IMG_ROOT_PATH+img);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public class ThreadLoadStudentCard extends Thread
	{
		@Override
		public void run() {
			String jsonStr=IsSyncApi.getStudentCardPicture();
			
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			
			Message msg = handlerLoadStudentCard.obtainMessage();
			msg.setData(data);
			handlerLoadStudentCard.sendMessage(msg);
		}
	}
}
