/*
 * Shows "回复" plus the toWho extra as the title and returns RESULT_OK with all incoming extras and
 * the trimmed text. No request is made here.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;

/**
 * Input for a reply to a chatter post or its comment; returns it to the caller: the extras it was
 * opened with (nowChatID, toWho, toWhoUID and, from the list, nowHuiFuPosition, nowHuiFuID, fromWho)
 * and the text in msgText.
 */
public class NewsAboutMeSimpleReply extends BaseActivity {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_about_me_reply_input);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("回复 " + getIntent().getStringExtra("toWho"));
		etContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_sendMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so whitespace-only input is refused.
				String msgText = etContent.getText().toString().trim();
				if (msgText.length() == 0) {
					Common.tip(NewsAboutMeSimpleReply.this, "请输入回复内容");
					return;
				}
				Intent data = new Intent();
				// Copies every extra of the opening intent; msgText is set afterwards, so it wins
				// over any extra with the same key.
				data.putExtras(getIntent());
				data.putExtra("msgText", msgText);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
