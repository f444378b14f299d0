/*
 * A clickable text span that opens UserHomePage2 for one user id. It draws in a fixed color
 * without an underline.
 */
package com.caldara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.UserHomePage2;

public class UserClickSpan extends ClickableSpan{
	private Context context;
	private int uid = 0;
	/**
	 * Default link color; the three-argument constructor replaces it.
	 */
	private int color = 0xff0b9dc2;
	public UserClickSpan(Context con,int id){
		super();
		context = con;
		uid = id;
		
	};
	public UserClickSpan(Context con,int id,int colr){
		super();
		context = con;
		uid = id;
		color = colr;		
	};
	
	@Override
	public void onClick(View widget) {
		// Only clicks on a TextView are handled; any other view is ignored.
		if (widget instanceof TextView) {
			Intent intent0 = new Intent(context, UserHomePage2.class);
			// The uid goes in as an int extra, while UserHomeZoneUtil sends a String under the
			// same key.
			intent0.putExtra("uid",uid );

			context.startActivity(intent0);
			try {
				
				if (context instanceof Activity)
				{
					Activity contextTmp = (Activity)context;
					// The transition is applied on the outermost parent activity, so a nested
					// child activity still animates.
					while (contextTmp.getParent() != null)
					{
						contextTmp = contextTmp.getParent();
					}
					contextTmp.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}

	@Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);//去掉下划线
        ds.setColor(color);
    }

};
