/*
 * Collects a length-capped piece of text in a dialog and publishes the trimmed result through the
 * static getContent. Each constructor clamps the initial text to the cap. onCreate inflates the
 * layout, preloads that text with the cursor at its end and wires the buttons. Confirm stores the
 * trimmed text, notifies the optional MyInterface with the caller's param and dismisses. Cancel
 * only dismisses, leaving the stored text as the constructor set it.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.iface.MyInterface;

public class EditBox extends Dialog {
	/**
	 * Static, so every EditBox shares one value, and getContent returns whatever the latest
	 * constructor or confirm wrote.
	 */
	private static String content;
	private TextView boxTitle;
	private EditText boxContent;
	private Button boxConfirm;
	private TextView boxExit;
	private String title = null;
	/**
	 * Default cap of 140 characters, kept when a maxLen of zero or less is passed.
	 */
	private int maxLen = 140;
	private MyInterface Iface = null;
	private String param;

	public EditBox(Context context, String title, String initStr, int maxLen) {
		super(context, R.style.MyDialogStyle);
		this.title = title;
		if (maxLen > 0)
			this.maxLen = maxLen;
		if (initStr != null) {
			// Initial text longer than the cap is cut to its first maxLen characters. For example,
			// 150 characters with maxLen 140 keeps 140. Null becomes the empty string.
			if (initStr.length() > this.maxLen)
				content = initStr.substring(0, this.maxLen);
			else
				content = initStr;
		} else {
			content = "";
		}
	}

	public EditBox(Context context, String title, String initStr, int maxLen,
				   MyInterface iface, String param) {
		super(context, R.style.MyDialogStyle);
		this.title = title;
		if (maxLen > 0)
			this.maxLen = maxLen;
		if (initStr != null) {
			if (initStr.length() > this.maxLen)
				content = initStr.substring(0, this.maxLen);
			else
				content = initStr;
		} else {
			content = "";
		}
		Iface = iface;
		this.param = param;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editbox);
		initView();
		setListener();
	}

	private void initView() {
		boxTitle = (TextView) findViewById(R.id.box_title);
		boxContent = (EditText) findViewById(R.id.box_content);
		boxContent.setText(content);
		// The length filter limits typing, while the constructor has already cut the preloaded
		// text to the same limit.
		boxContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLen) });
		// place the cursor at the end of the text
		CharSequence text = boxContent.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		boxConfirm = (Button) findViewById(R.id.box_confirm);
		boxExit = (TextView) findViewById(R.id.box_cancel);
		setTitle();
	}

	private void setListener() {
		boxConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = "";
				content = boxContent.getText().toString().trim();
				if (Iface != null) {
					// Runs after content is updated, so the callback can read the new text through
					// getContent.
					Iface.EditBoxConfirmCallBack(param);
				}
				dismiss();
			}
		});
		boxExit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Keeps the layout's default title when no title, or an empty one, was given.
	 */
	public void setTitle() {
		if (title != null && !title.equals("")) {
			boxTitle.setText(title);
		}
	}

	public static String getContent() {
		return content;
	}
}
