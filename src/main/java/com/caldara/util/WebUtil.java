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
		Intent localIntent = new Intent(context, AuthAndConnectActivity.class);
		context.startActivity(localIntent);	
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
		Intent localIntent = new Intent(context, MyWebActivity.class);
		Log.i("-----gotoNewWeb----",title);
		localIntent.putExtra("url", url);
		localIntent.putExtra("name", title);
		localIntent.putExtra("urlright", righturl);
		localIntent.putExtra("nameright", rightTitle);
		localIntent.putExtra("cache", 2);
		context.startActivity(localIntent);	
		try {
			((Activity)context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
