/*
 * Shows a tip dialog with a title, a message and two action buttons, using the
 * find_reward_code_tipd1 layout over a transparent window. Touches outside the dialog do not close
 * it. Each constructor stores the optional content and title first, then init() binds the views
 * and fills in any text that is not empty. The setters can later change the text, the backgrounds
 * and the click callbacks. onClick passes each button press to the callback registered for that
 * button.
 */
package com.caldara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.view.HandyTextView;

public class FindRewardCodeTipD extends BaseDialog implements
		View.OnClickListener {
	private Button confim1;
	private Button confim2;
	private TextView cancel;
	private HandyTextView ht_title;
	private HandyTextView ht_content;
	private static FindRewardCodeTipD tipDialog;
	private onSimpleOnClicklListener mOnClick1Listener;
	private onSimpleOnClicklListener mOnClick2Listener;
	private String mTitle;
	private String mContent;

	public FindRewardCodeTipD(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		init();
	}

	public FindRewardCodeTipD(Context context, String content) {
		super(context);
		mContent = content;
		setCanceledOnTouchOutside(false);
		init();
	}

	public FindRewardCodeTipD(Context context, String content, String title) {
		super(context);
		// These are stored before init() because init reads them to fill the views. Assigning them
		// afterwards would leave the views showing their layout text.
		mContent = content;
		mTitle = title;
		setCanceledOnTouchOutside(false);
		init();
	}

	private void init() {
		setContentView(R.layout.find_reward_code_tipd1);
		// Clears the default window background, so only the inflated layout is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ht_title = (HandyTextView) findViewById(R.id.tv_message_title);
		ht_content = (HandyTextView) findViewById(R.id.tv_message_content);
		cancel = (TextView) findViewById(R.id.btn_cancel);
		confim1 = (Button) findViewById(R.id.bt_go_Invite_friend);
		confim2 = (Button) findViewById(R.id.bt_go_task);
		confim1.setOnClickListener(this);
		confim2.setOnClickListener(this);
		// Values that Common.empty reports as empty are skipped, and those views keep the text
		// defined in the layout.
		if (!Common.empty(mContent)) {
			setMsg(mContent);
		}
		if (!Common.empty(mTitle)) {
			setTitle(mTitle);
		}
	}

	public void setConfimButton1Text(String text) {
		confim1.setText(text);
	}

	public void setConfimButton2Text(String text) {
		confim2.setText(text);
	}

	/**
	 * Updates the stored text and the view together. ht_content is always bound because every
	 * constructor runs init() first.
	 */
	public void setMsg(String msg) {
		mContent = msg;
		ht_content.setText(mContent);
	}

	public void setTitle(String title) {
		mTitle = title;
		ht_title.setText(mTitle);
	}

	public void setCancelBackgound(int res) {
		cancel.setBackgroundResource(res);
	}

	/**
	 * Only the first confirm button's background changes. The second button and its layout
	 * background are left alone.
	 */
	public void setConfimBackgound(int res) {
		confim1.setBackgroundResource(res);
	}

	public void setOnClick1Listener(onSimpleOnClicklListener mListener) {
		this.mOnClick1Listener = mListener;
	}

	public void setOnClick2Listener(onSimpleOnClicklListener mListener) {
		this.mOnClick2Listener = mListener;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the invite-friend button runs callback 1 and the task button runs
		// callback 2. The callbacks are invoked without a null check, so register both before the
		// dialog is shown.
		switch (v.getId()) {
		case R.id.bt_go_Invite_friend:
			mOnClick1Listener.onClick();
			break;
		case R.id.bt_go_task:
			mOnClick2Listener.onClick();
			break;
		}
	}

	public interface onSimpleOnClicklListener {
		public void onClick();
	}

	public interface onSimpleOnCancelListener {
		public void onCancel();
	}

	@Override
	public void dismiss() {
		// Skips super.dismiss() when the dialog is not showing, so callers can call dismiss() more
		// than once.
		if (isShowing()) {
			super.dismiss();
		}
	}
}
