/*
 * A schoolmate filter dialog that works like the course dialog: three seletelimit options and four
 * seletetime options, confirmed through SurroundActivity.schoolmateselete. Here seletetime holds a
 * length in seconds, not an index, and Updateview finds the highlighted view by comparing against
 * those same second counts. The listeners and Updateview share one mapping from views to values.
 * Changing one side without the other breaks the highlighting.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.SurroundActivity;

public class SurroundSchoolmateDialog extends Dialog {
	private TextView seletelimit_0,seletelimit_1,seletelimit_2;
	private TextView seletetime_0,seletetime_1,seletetime_2,seletetime_3;
	private TextView selete_cancel,selete_confirm;
	
	/**
	 * Starts at 0 but is always overwritten by the constructor. Values 0, 1 and 2 are recognised
	 * by Updateview.
	 */
	private int seletelimit=0;
	/**
	 * Duration in seconds. A starting value that is none of the four listed lengths shows no time
	 * highlight, and confirm passes it back unchanged.
	 */
	private int seletetime=0;
	
	SurroundActivity context;
	
	public SurroundSchoolmateDialog(SurroundActivity context,int theme,int seletelimit,int seletetime){ 
        super(context, theme); 
        this.context = context;
        this.seletelimit = seletelimit;
        this.seletetime = seletetime;
	} 

	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.surround_schoolmate_select); 
        initView();
        setLisenter();
        // Paints the constructor's values, so reopening with an earlier result shows that result
        // selected.
        Updateview(seletelimit, seletetime);
	} 
	
	private void initView(){
		seletelimit_0 = (TextView)findViewById(R.id.seletelimit_0);
		seletelimit_1 = (TextView)findViewById(R.id.seletelimit_1);
		seletelimit_2 = (TextView)findViewById(R.id.seletelimit_2);
		seletetime_0 = (TextView)findViewById(R.id.seletetime_0);
		seletetime_1 = (TextView)findViewById(R.id.seletetime_1);
		seletetime_2 = (TextView)findViewById(R.id.seletetime_2);
		seletetime_3 = (TextView)findViewById(R.id.seletetime_3);
		selete_cancel = (TextView)findViewById(R.id.selete_cancel);
		selete_confirm = (TextView)findViewById(R.id.selete_confirm);
	}
	
	private void setLisenter(){
		seletelimit_0.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletelimit = 0;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletelimit_1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletelimit = 2;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletelimit_2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletelimit = 1;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_0.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// One hour: 60*60 = 3600 seconds, matching the first comparison in Updateview.
					seletetime = 3600;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Three days: 60*60*24*3 = 259200 seconds.
					seletetime = 259200;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Seven days: 60*60*24*7 = 604800 seconds.
					seletetime = 604800;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Fifteen days: 60*60*24*15 = 1296000 seconds.
					seletetime = 1296000;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		selete_confirm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
						// Reports the current pair, including untouched starting values, then
						// closes.
						context.schoolmateselete(seletelimit, seletetime);
						dismiss();
				}
				return true;
			}
		});
		
		selete_cancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
						dismiss();
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Resets all seven views to the item drawable, then sets a solid colour on at most one view
	 * per group. For example, limit 2 and 604800 seconds highlight seletelimit_1 and seletetime_2.
	 */
	private void Updateview(int seletelimit,int seletetime) {
		seletelimit_0.setBackgroundResource(R.drawable.chatter_item_bg);	
		seletelimit_1.setBackgroundResource(R.drawable.chatter_item_bg);	
		seletelimit_2.setBackgroundResource(R.drawable.chatter_item_bg);	
		seletetime_0.setBackgroundResource(R.drawable.chatter_item_bg);
		seletetime_1.setBackgroundResource(R.drawable.chatter_item_bg);
		seletetime_2.setBackgroundResource(R.drawable.chatter_item_bg);
		seletetime_3.setBackgroundResource(R.drawable.chatter_item_bg);
		
		if(seletelimit==0){
			seletelimit_0.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}else if(seletelimit==2){
			seletelimit_1.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}else if(seletelimit==1){
			seletelimit_2.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}
		
		// Time is matched by exact equality, so a duration only highlights if it is one of these
		// four products.
		if(seletetime==(60*60)){
			seletetime_0.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}else if(seletetime==(60*60*24*3)){
			seletetime_1.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}else if(seletetime==(60*60*24*7)){
			seletetime_2.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}else if(seletetime==(60*60*24*15)){
			seletetime_3.setBackgroundColor(context.getResources().getColor(R.color.ischool_bg_cheek));		
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by an option view close the dialog without calling
		// schoolmateselete.
		dismiss();
		return super.onTouchEvent(event);
	}

}
