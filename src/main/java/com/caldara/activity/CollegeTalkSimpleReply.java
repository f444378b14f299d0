/*
 * Collects one piece of text and returns it with RESULT_OK, copying every incoming extra into the
 * result so the caller can tell what the text replies to. Nothing is sent to a server here.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.util.Common;

/**
 * Input for a comment (tid) or a reply to a comment (cid); returns it to the caller. The result
 * carries the extras the caller gave (tid, cid and, where given, mpostion, uname, touid) and the
 * text under "msg".
 */
public class CollegeTalkSimpleReply extends BaseActivity {
	private EditText et_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!onCreateEx())
			return;
		setContentView(R.layout.talk_simple_discuss);
		et_comment = (EditText) findViewById(R.id.et_comment);
		ImageView top_left = (ImageView) findViewById(R.id.top_left);
		Button btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		btn_sendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Trimmed, so whitespace-only input is refused and the returned text has no leading or
		// trailing spaces.
		String msg = et_comment.getText().toString().trim();
		if (msg.length() == 0) {
			Common.tip(this, "请输入回复内容");
			return;
		}
		Intent data = new Intent();
		// Extras are copied only when present; otherwise the result holds just "msg".
		if (getIntent().getExtras() != null) {
			data.putExtras(getIntent().getExtras());
		}
		// Set after the copy, so a "msg" extra given by the caller is replaced.
		data.putExtra("msg", msg);
		setResult(RESULT_OK, data);
		myfinish();
	}
}
