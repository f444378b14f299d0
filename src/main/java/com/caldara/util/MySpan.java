/*
 * A clickable span that colors text and, when it has a URL, opens that URL in MyWebChrome when
 * tapped. The two static helpers wrap a whole string in one such span.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.caldara.activity.MyWebChrome;

/**
 * 描述：动态消息/评论点击内容里的 标签 或 话题 效果跳转类
 */
public class MySpan extends ClickableSpan {
	String url=null;
	Context context=null;
	String color=null;
	public MySpan(Context context,String url){
		this.url=url;
		this.context=context;
	}
	public MySpan(Context context,String url,String color){
		this.url=url;
		this.context=context;
		this.color=color;
	}
@Override
public void updateDrawState(TextPaint ds) {
	// The color string goes to Color.parseColor, which throws on a format it cannot read. A null
	// or empty color uses the link color, and underlining is always turned off.
	if(color!=null&&color.length()>0){
		ds.setColor(Color.parseColor(color)); 
	} else {
	    ds.setColor(ds.linkColor); 
	}
    ds.setUnderlineText(false); 
}
@Override
public void onClick(View widget) {
	// Spans built without a URL, as getSpannableStringNoUrl builds them, are only colored and
	// ignore taps.
	if(url!=null){
		
	
		Log.i(VAR.LEVEL_INFO,"跳转到"+url);
		Intent intent = new Intent(context, MyWebChrome.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "查看详情");
		context.startActivity(intent);
	}
}
/**
 * 整段文字可点击，点击后打开url
 */
public static SpannableString getSpannableString(Context context,String content,String url) {
			SpannableString spStr = new SpannableString(content);

			MySpan clickSpan = new MySpan(context,url);
			// INCLUSIVE_EXCLUSIVE makes the span grow over text inserted at its start but not at
			// its end.
			spStr.setSpan(clickSpan, 0, spStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			return spStr;
		}
public static SpannableString getSpannableStringNoUrl(Context context,String content,String color){
	       
		SpannableString spStr = new SpannableString(content);
		MySpan clickSpan = new MySpan(context,null,color);
		
		spStr.setSpan(clickSpan, 0, spStr.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spStr;
	}

}
