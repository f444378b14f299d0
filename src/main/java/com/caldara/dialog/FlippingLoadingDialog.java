/*
 * Shows a loading dialog with a spinning icon and a line of text. init() inflates the layout,
 * attaches an endlessly repeating rotation to the icon and shows the constructor's text. setText()
 * can replace that text later.
 */
package com.caldara.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.view.HandyTextView;

public class FlippingLoadingDialog extends BaseDialog {
	private ImageView mFivIcon;
	private HandyTextView mHtvText;
	private String mText;
	private Context context;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		mText = text;
		this.context = context;
		init();
		// The back key cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	private void init() {
		setContentView(R.layout.loading);
		mFivIcon = (ImageView) findViewById(R.id.iv_round);
		// Turns from 0 to 360 degrees around the icon's own centre (0.5 of its width and height).
		// With the 500 ms duration below, that is two full turns per second, restarting at 0 each
		// cycle.
		RotateAnimation myAnimation_Rotate = new RotateAnimation(0, +360,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		myAnimation_Rotate.setDuration(500);
		myAnimation_Rotate.setRepeatCount(RotateAnimation.INFINITE);
		myAnimation_Rotate.setRepeatMode(RotateAnimation.RESTART);
		mFivIcon.setAnimation(myAnimation_Rotate);
		mHtvText = (HandyTextView) findViewById(R.id.loadingdialog_htv_text);
		mHtvText.setText(mText);
	}

	public void setText(String text) {
		mText = text;
		mHtvText.setText(mText);
	}

	@Override
	public void dismiss() {
		// Dismisses only while showing, so repeated calls do nothing.
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
