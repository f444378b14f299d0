/*
 * Shows a version-check prompt with a title, a message, cancel and confirm buttons, and a tappable
 * neglect row whose check image can be toggled. Each constructor stores its optional text and
 * calls init. init inflates the layout, binds the views and registers this dialog as their click
 * listener. Each click is then routed by view id to the matching method of the callback given to
 * setClickCallback. Text, backgrounds and the check image can be changed after construction
 * through the setters, which write straight to the bound views.
 */
package com.caldara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.view.HandyTextView;

public class CheckVersionDialog extends BaseDialog implements View.OnClickListener
{
	Context mContext;
    private HandyTextView ht_title;
    private HandyTextView ht_content;
    private Button cancel;
    private Button confim;
    private ImageView iv_neglect;
    private RelativeLayout rl_neglect;
    private IClickCallback iClickCallback;
	private String mContent=null;
	private String mTitle=null;
	
	/**
	 * Receives the three user actions. The dialog only forwards the clicks here and does not
	 * dismiss itself, so closing is up to the implementer.
	 */
	public interface IClickCallback {
		public void onCancel();
		public void onConfirm();
		public void onNeglect();
	}
	
	public CheckVersionDialog(Context context, String message, String title) {
		super(context);
		mContext = context;
		mContent = message;
		mTitle = title;
		init();
	}
	
	public CheckVersionDialog(Context context, String message) {
		super(context);
		mContext = context;
		mContent = message;
		init();
	}

	public CheckVersionDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Must run before any setter, because the setters use the views bound here. Text passed to a
	 * constructor is applied only when Common.empty reports it non-empty; otherwise the layout's
	 * own text stays.
	 */
	private void init() {
		setContentView(R.layout.check_version_dialog);
		// Replaces the default dialog window background with a transparent one.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ht_title		 	= (HandyTextView)findViewById(R.id.tv_message_title);
		ht_content		= (HandyTextView)findViewById(R.id.tv_message_content);
		rl_neglect	 	= (RelativeLayout)findViewById(R.id.rl_neglect);
		iv_neglect			= (ImageView)findViewById(R.id.iv_neglect);
		cancel				= (Button)findViewById(R.id.btn_cancel);
		confim				= (Button)findViewById(R.id.btn_confim);
		
		rl_neglect.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confim.setOnClickListener(this);

		if(!Common.empty(mContent)) setMsg(mContent);
		if(!Common.empty(mTitle))   setTitle(mTitle);
	}

	public void setConfimButtonText(String content){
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
	/**
	 * True shows the checked drawable and false the unchecked one. Only the image changes; no flag
	 * is stored.
	 */
	public void setNeglectBackgound(boolean isNeglect){
		if(isNeglect)
			iv_neglect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_cred_check));
		else
			iv_neglect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_cred_checkno));
	}
	
	public void setClickCallback(IClickCallback iCallback){
		iClickCallback = iCallback;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_cancel:
				iClickCallback.onCancel();
				break;
			case R.id.rl_neglect:
				iClickCallback.onNeglect();
				break;
			case R.id.btn_confim:
				iClickCallback.onConfirm();
				break;
		}
	}
	
	/**
	 * Calls the base dismiss only while the dialog is showing, so repeated dismiss calls do
	 * nothing.
	 */
	@Override
	public void dismiss() {
		if (isShowing()){
			super.dismiss();
		}
	}
}
