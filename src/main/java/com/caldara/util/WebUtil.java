/*
 * Bridge object whose @JavascriptInterface methods page script can call: they save a visited page
 * to the web history table, open the verification screen, or open another MyWebActivity page. Each
 * navigation method starts an activity and then tries a slide transition.
 */
package com.caldara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.caldara.R;
import com.caldara.activity.AuthAndConnectActivity;
import com.caldara.activity.MyWebActivity;
import com.caldara.db.DBWebHistory;

public class WebUtil{

	private Context context;
	public WebUtil(Context context){
		this.context = context;
		
	}
	
	
	/**
	 * web获取历史记录
	 * 
	 */
	@JavascriptInterface
	public void addHistory(String title, String url) {		
		// Null or empty title or URL are skipped. The no-argument user accessor needs
		// UserInfoManager.getUserInfoInstance(Context) to have run first.
		if (title != null && !title.equals("") && url != null && !url.equals(""))
		{
			DBWebHistory dbw = new DBWebHistory(context);
			dbw.title = title;
			dbw.url = url;
			dbw.uid = UserInfoManager.getUserInfoInstance().uid; 
			dbw.addHistory(context);
		}
	}
	
	
	
	/**
	 * 去验证
	 * 
	 */
	@JavascriptInterface
	public void gotoAuth() {
		Intent intent = new Intent(context, AuthAndConnectActivity.class);
		context.startActivity(intent);	
		// The activity starts before the cast, so a non-Activity context only loses the animation;
		// the ClassCastException is caught.
		try {
			((Activity)context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * 跳转浏览器
	 * 
	 */
	@JavascriptInterface
	public void gotoNewWeb(String title,String url,String rightTitle,String righturl) {
		Intent intent = new Intent(context, MyWebActivity.class);
		Log.i("-----gotoNewWeb----",title);
		intent.putExtra("url", url);
		intent.putExtra("name", title);
		// The right-side title and URL are passed as given, even when null.
		intent.putExtra("urlright", righturl);
		intent.putExtra("nameright", rightTitle);
		intent.putExtra("cache", 2);
		context.startActivity(intent);	
		try {
			((Activity)context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
