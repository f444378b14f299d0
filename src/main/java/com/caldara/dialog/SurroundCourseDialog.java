/*
 * A dialog with a three-way seletelimit choice and a two-way seletetime choice, opened from
 * SurroundActivity with starting values and handing the final pair back to it. Touching an option
 * writes the two int fields, then Updateview repaints the highlights from them. Confirm passes
 * both values to courseselete and closes. Cancel, or a touch the option views do not consume,
 * closes without a callback. onCreate must find the views before listeners or highlighting touch
 * them.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.SurroundActivity;

public class SurroundCourseDialog extends Dialog {

	private TextView seletelimit_0,seletelimit_1,seletelimit_2;
	private TextView seletetime_0,seletetime_1;
	private TextView selete_cancel,selete_confirm;
	
	/**
	 * Index of the chosen seletelimit option, 0 to 2. Touch listeners write it, Updateview paints
	 * it, and confirm reports it.
	 */
	private int seletelimit=0;
	/**
	 * Index of the chosen seletetime option, 0 or 1, kept the same way as seletelimit.
	 */
	private int seletetime=0;
	
	SurroundActivity context;
	
	/**
	 * Only stores the starting choices; the views are built in onCreate, so the first highlight
	 * appears there.
	 */
	public SurroundCourseDialog(SurroundActivity context,int theme,int seletelimit,int seletetime){ 
        super(context, theme); 
        this.context = context;
        this.seletelimit = seletelimit;
        this.seletetime = seletetime;
	} 

	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.surround_course_select); 
        initView();
        // The listeners dereference the views found by initView, so this must follow it.
        setLisenter();
        Updateview(seletelimit, seletetime);
	} 
	
	private void initView(){
		seletelimit_0 = (TextView)findViewById(R.id.seletelimit_0);
		seletelimit_1 = (TextView)findViewById(R.id.seletelimit_1);
		seletelimit_2 = (TextView)findViewById(R.id.seletelimit_2);
		seletetime_0 = (TextView)findViewById(R.id.seletetime_0);
		seletetime_1 = (TextView)findViewById(R.id.seletetime_1);
		selete_cancel = (TextView)findViewById(R.id.selete_cancel);
		selete_confirm = (TextView)findViewById(R.id.selete_confirm);
	}
	
	private void setLisenter(){
		seletelimit_0.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Selection changes as soon as the finger lands, and returning true consumes the
				// whole gesture, so it never reaches the dialog's onTouchEvent.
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
					seletelimit = 1;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletelimit_2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletelimit = 2;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_0.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletetime = 0;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		seletetime_1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					seletetime = 1;
					Updateview(seletelimit, seletetime);
				}
				return true;
			}
		});
		
		selete_confirm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
						// The activity gets the values before the dialog closes; the dialog itself
						// keeps no result.
						context.courseselete(seletelimit, seletetime);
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
	 * Clears all five backgrounds, then highlights at most one view per group. For example, (1, 0)
	 * gives seletelimit_1 the plain colour and seletetime_0 the top drawable. A value outside 0–2
	 * or 0–1 leaves that group with no highlight.
	 */
	private void Updateview(int seletelimit,int seletetime) {
		seletelimit_0.setBackgroundResource(R.color.none_color);	
		seletelimit_1.setBackgroundResource(R.color.none_color);	
		seletelimit_2.setBackgroundResource(R.color.none_color);	
		seletetime_0.setBackgroundResource(R.color.none_color);
		seletetime_1.setBackgroundResource(R.color.none_color);
		
		if(seletelimit==0){
			// The outer options use left and right drawables and the middle one a colour, so each
			// keeps its own edge shape.
			seletelimit_0.setBackgroundResource(R.drawable.surround_left_bt_bg);		
		}else if(seletelimit==1){
			seletelimit_1.setBackgroundResource(R.color.surround_text_perr_bg);		
		}else if(seletelimit==2){
			seletelimit_2.setBackgroundResource(R.drawable.surround_right_bt_bg);		
		}
		
		if(seletetime==0){
			seletetime_0.setBackgroundResource(R.drawable.surround_top_bt_bg);		
		}else if(seletetime==1){
			seletetime_1.setBackgroundResource(R.drawable.surround_bottom_bt_bg);		
		}
	}
	
	/**
	 * Touches no child view consumed land here and close the dialog without calling courseselete.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

}
