/*
 * Shows a share prompt with a title, an image loaded from picUrl, and an editable text prefilled
 * with the invite text followed by the invite URL. A counter shows how many of 140 characters
 * remain. Views are bound in the constructor, so the setters work immediately after construction.
 * The share button passes the edited text to ShareTextback and then calls the confirm listener;
 * cancel calls the cancel listener. These listeners are expected to be registered before their
 * buttons are pressed.
 */
package com.caldara.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.view.HandyTextView;

/**
 * 分享消息提示框
 * 
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

	private static ShareDialog tipDialog;

	private Button confim;
	private TextView cancel;
	private ImageView invite_pic;
	private onSimpleOnClicklListener mOnClickListener;
	private onSimpleOnCancelListener mOnCancelListener;
	private EditText ed_share_text;
	private TextView ed_share_contentnum;
	private HandyTextView ht_title;
	private ShareTextback shareText=null;

	public ShareDialog(Context context,String invitetitle, String inviteText,String picUrl,String inviteUrl) {
		super(context);
		init();
		initData(invitetitle,inviteText,picUrl,inviteUrl);

	}
	private void init() {

		setContentView(R.layout.share_dialog);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ht_title = (HandyTextView) findViewById(R.id.tv_message_title);
		invite_pic = (ImageView) findViewById(R.id.invite_pic);
		ed_share_text = (EditText) findViewById(R.id.ed_share_text);
		ed_share_contentnum = (TextView) findViewById(R.id.ed_share_contentnum);
		cancel = (TextView) findViewById(R.id.btn_cancel);
		confim = (Button) findViewById(R.id.bt_share);
		cancel.setOnClickListener(this);
		confim.setOnClickListener(this);
	
	}
	private void initData(String invitetitle,String inviteText,String picUrl,String inviteUrl) {
		ht_title.setText(invitetitle);
		MyApplication.finalbitmap.display(invite_pic, picUrl);
		// The invite text and URL are joined with no separator.
		ed_share_text.setText(inviteText+inviteUrl);
		ed_share_text.setFocusable(true);
		ed_share_text.requestFocus();
		// Places the cursor at the end of the prefilled text.
		ed_share_text.setSelection(ed_share_text.getText().toString().length());
		// The watcher is added after setText, so the prefill does not trigger it; the counter is
		// set directly on the next line instead.
		ed_share_text.addTextChangedListener(watcher);
		// For example, 100 characters show "40/140"; the remaining count goes negative past the
		// limit, so 150 characters show "-10/140".
		ed_share_contentnum.setText(140-ed_share_text.getText().toString().length()+"/"+140);
	}
	/**
	 * 注册一个改变分享内容接口
	 * 
	 * @param listener
	 */
	public void setShareTextback(ShareTextback listener){
		shareText=listener;
	}
	/*
	 * 设置取消按钮背景
	 */
	public void setCancelBackgound(int id) {
		cancel.setBackgroundResource(id);
	}

	/*
	 * 设置确认按钮背景
	 */
	public void setConfimBackgound(int id) {
		confim.setBackgroundResource(id);
	}

	/**
	 * 注册一个按钮监听器
	 */
	public void setOnConfimClickListener(onSimpleOnClicklListener listener) {
		mOnClickListener = listener;

	}

	public void setOnCancelListener(onSimpleOnCancelListener listener) {

		mOnCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			mOnCancelListener.onCancel();

			break;
		case R.id.bt_share:
			// The text is read when the button is clicked, so it includes the user's edits.
			shareText.onListen(ed_share_text.getText().toString());
			mOnClickListener.onClick();
		

			break;
		default:
			break;

		}

	}
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter turns red once the text reaches 140 characters and returns to the normal
			// text colour below that.
			if(ed_share_text.getText().toString().length()>=140)ed_share_contentnum.setTextColor(getContext().getResources().getColor(R.color.red));
			else ed_share_contentnum.setTextColor(getContext().getResources().getColor(R.color.text));
			ed_share_contentnum.setText(140-ed_share_text.getText().toString().length()+"/"+140);
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}

	};
	public interface onSimpleOnCancelListener {
		void onCancel();
	}

	public interface onSimpleOnClicklListener {
		void onClick();
	}
	public interface ShareTextback {
		void onListen(String factText);
	}
	
	

	@Override
	public void dismiss() {
		// Ignores dismiss when the dialog is not showing.
		if (isShowing()){
			super.dismiss();
		}
	}
	

	
}
