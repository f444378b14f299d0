/*
 * Collects a contact and an appeal text, checks them, and submits them through IsSyncApi.appeal
 * while a loading dialog shows. The two text fields copy their trimmed contents into static
 * strings, which outlive the activity, so reopening the screen restores the last draft. The
 * confirm button is disabled during the request. It is re-enabled on a non-zero result code or on
 * error, and after success a dialog's confirm button goes back.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealCommitActivity extends BaseActivity {
	
	/**
	 * Static so the draft survives leaving and reopening this screen; both start empty and hold
	 * trimmed text.
	 */
	private static String contact = "";
	private static String appeal_info = "";
	
	private ImageView iv_back;
	private ImageView iv_confirm;
	
	private EditText et_contact;
	private EditText et_appeal_info;
	
	private FlippingLoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onCreateEx()) {
			setContentView(R.layout.activity_appeal_commit);
			initView();
			initListener();
			dialog = new FlippingLoadingDialog(context, "申诉提交中");
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_appeal_info = (EditText) findViewById(R.id.et_appeal_info);
		et_contact.setText(contact);
		et_appeal_info.setText(appeal_info);
		// Places the cursor after the restored text; any exception from setSelection is ignored.
		try {
			et_contact.setSelection(contact.length());
		} catch (Exception e) {
		}
		try {
			et_appeal_info.setSelection(appeal_info.length());
		} catch (Exception e) {
		}
	}

	
	private void initListener() {
		et_contact.addTextChangedListener(new MyTextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s != null) {
					contact = s.toString().trim();
				}
			}
		});
		
		et_appeal_info.addTextChangedListener(new MyTextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s != null) {
					appeal_info = s.toString().trim();
				}
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		iv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in order and stop at the first failure. Lengths are of the trimmed
				// text, so an appeal of 15 characters fails the 20-character minimum and one of
				// 1025 fails the 1024 maximum.
				if (contact.length() == 0) {
					Common.tip(context, "请填写联系方式");
					return;
				}
				
				int appeal_info_length = appeal_info.length();
				if (appeal_info_length == 0) {
					Common.tip(context, "请填写申诉信息");
					return;
				}
				
				if (appeal_info_length > 1024) {
					Common.tip(context, "申诉信息太长，最多1024个字");
					return;
				}
				
				if (appeal_info_length < 20) {
					Common.tip(context, "申诉信息太短，至少20个字");
					return;
				}
				
				dialog.show();
				// Disabled so a second tap cannot start another request while this one runs.
				iv_confirm.setEnabled(false);
				new CommitHandler().init(null).execute();
			}
		});
		
	}
	
	/**
	 * runTask sends the static values as they are at that moment; handleData and errorFinally both
	 * dismiss the loading dialog.
	 */
	private class CommitHandler extends AsyncHandle {

		@Override
		protected void handleData(final JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			dialog.dismiss();
			
			int code = json.getInt("code");
			if (code == 0) {
				final YesNoDialog confirmDialog = new YesNoDialog(context, "您的申诉信息已经提交，请耐心等待处理结果", false);
				confirmDialog.setClickCallback(new YesNoDialog.IClickCallback() {
					
					@Override
					public void onConfirm() {
						// On success the confirm button stays disabled, and confirming leaves the
						// screen.
						confirmDialog.dismiss();
						onBackPressed();
					}
					
					@Override
					public void onCancel() {
					}
				});
				confirmDialog.show();
				
			} else {
				iv_confirm.setEnabled(true);
				// A non-zero code is shown as its mapped error message, with the button enabled
				// again so the user can retry.
				Common.tip(context, ErrorCode.GetErrorMsg(code));
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			return IsSyncApi.appeal(contact, appeal_info);
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			dialog.dismiss();
			iv_confirm.setEnabled(true);
		}
		
	}

}
