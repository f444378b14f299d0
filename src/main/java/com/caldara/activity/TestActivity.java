/*
 * Shows a recommendation message with the user's gUser.disid and shares it as plain text through
 * the system chooser; the back key and the arrow both close through myfinish.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;

/**
 * Opened by "push to friends" in the settings screen: the text that recommends the app, with the
 * user's invite code, is handed to the system's share chooser.
 */
public class TestActivity extends BaseActivity {

	private ImageView top_left;
	private TextView top_title;
	private TextView shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is set up when onCreateEx returns false.
		if (!onCreateEx())
			return;
		setContentView(R.layout.test_activity);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("推荐给好友");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		shareText = (TextView) findViewById(R.id.ed_share_text);
		shareText.setText("我在用" + getString(R.string.app_name) + "，注册时填我的邀请码 " + gUser.disid + "，一起来吧！");
		findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// The text is read from the view at tap time, so the message shared is whatever
				// the view shows then.
				send.putExtra(Intent.EXTRA_TEXT, shareText.getText().toString());
				startActivity(Intent.createChooser(send, "推荐给好友"));
			}
		});
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}
}
