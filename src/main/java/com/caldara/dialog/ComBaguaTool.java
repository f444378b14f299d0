/*
 * Shows a confirmation dialog with a title, a message, a text cancel control and a confirm button.
 * Each constructor stores its optional text and calls init. init binds the views and routes both
 * clicks to this object's onClick, where the view id picks the cancel or the confirm listener.
 * Neither click dismisses the dialog here.
 */
package com.caldara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.view.HandyTextView;

public class ComBaguaTool extends BaseDialog implements View.OnClickListener {
	private static ComBaguaTool tipDialog;
	private HandyTextView ht_title;
	private HandyTextView ht_content;
	private TextView cancel;
	private Button confim;
	private onSimpleOnClicklListener mOnClickListener;
	private onSimpleOnCancelListener mOnCancelListener;
	private String mContent=null;
	private String mTitle=null;

	public interface onSimpleOnCancelListener{
		public void onCancel();
	}
	
	public interface onSimpleOnClicklListener{
		public void onClick();
	}
	
	public ComBaguaTool(Context context, String message, String title) {
		super(context);
		mContent = message;
		mTitle = title;
		init();
	}

	public ComBaguaTool(Context context, String message) {
		super(context);
		mContent = message;
		init();
	}

	public ComBaguaTool(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Must finish before the setters are used, because they write to the views bound here.
	 * Constructor text is applied only when Common.empty reports it non-empty.
	 */
	private void init() {
		setContentView(R.layout.confim_addorcanlce);
		ht_title		 	= (HandyTextView)findViewById(R.id.tv_message_title);
		ht_content		= (HandyTextView)findViewById(R.id.tv_message_content);
		cancel				= (TextView)findViewById(R.id.btn_cancel);
		confim				= (Button)findViewById(R.id.btn_confim);

		cancel.setOnClickListener(this);
		confim.setOnClickListener(this);

		if (!Common.empty(mContent)) setMsg(mContent);
		if (!Common.empty(mTitle)) setTitle(mTitle);
	}

	public void setConfimButtonText(String content) {
		confim.setText(content);
	}
	public void setMsg(String content) {
		mContent = content;
		ht_content.setText(mContent);
	}
	public void setTitle(String content) {
		mTitle = content;
		ht_title.setText(mTitle);
	}
	public void setCancelBackgound(int resid){
		cancel.setBackgroundResource(resid);
	}
	public void setConfimBackgound(int resid){
		confim.setBackgroundResource(resid);
	}
	
	public void setOnConfimClickListener (onSimpleOnClicklListener clickListener){
		this.mOnClickListener = clickListener;
	}
	
	/**
	 * Overloads the platform's setOnCancelListener by parameter type. This listener is called only
	 * for the cancel control, not for back-press or outside-touch cancellation.
	 */
	public void setOnCancelListener (onSimpleOnCancelListener cancelListener){
		this.mOnCancelListener = cancelListener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				mOnCancelListener.onCancel();
				break;
			case R.id.btn_confim:
				mOnClickListener.onClick();
				break;
		}
	}
	
	/**
	 * Dismisses only while the dialog is showing, so a second call is ignored.
	 */
	@Override
	public void dismiss() {
		if (isShowing()){
			super.dismiss();
		}
	}

}
