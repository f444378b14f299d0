/*
 * Loads the user's points on create through LoadIntegral, turns the server data into a
 * UserIntegralBean with databaseapi and fills three text views. The invite button does nothing
 * until that bean is set. It then builds an invite message containing the code, lets the user edit
 * it in ShareDialog and sends the final text through the system share chooser. shareText carries
 * the text from the dialog's edit callback to its confirm button.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.UserIntegralBean;
import com.caldara.dialog.ShareDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite friends (from discovery, task detail and reward code screens). Shows the user's points,
 * how many invited friends are still needed for the cheapest gift, and the user's invite code,
 * which the invite button shares as a message a friend redeems in FindRewardCode.
 */
public class FindInviteFriends extends BaseActivity {
	private Button btn_back;
	private Button btn_invite;
	private TextView tv_total;
	private TextView tv_need;
	private TextView tv_code_tip;
	private UserIntegralBean integral;
	/**
	 * Reset to the default message each time invite() opens, so an edit from an earlier dialog is
	 * never sent.
	 */
	private String shareText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_invite_friends);
		addActToGroup("logined", this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_invite = (Button) findViewById(R.id.Invite_xiaofriend);
		tv_total = (TextView) findViewById(R.id.v_totalintergral);
		tv_need = (TextView) findViewById(R.id.v_needintergral);
		tv_code_tip = (TextView) findViewById(R.id.txt_user_integraling_tip);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		btn_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before LoadIntegral succeeds there is no invite code, so the tap is ignored.
				if (integral != null)
					invite();
			}
		});
		new LoadIntegral().init(null).execute();
	}

	/** 邀请：编辑邀请的话，确认后交给系统的分享(短信等)发出 */
	private void invite() {
		String text = "我在用" + getString(R.string.app_name) + "，注册后在“发现-领取礼券”输入我的邀请码"
				+ integral.getInviteFriendsCode() + "，即可获得" + integral.getFriendsInvitedItg() + "积分。";
		final ShareDialog dialog = new ShareDialog(this, "邀请好友", text, Common.getUserHeadImg(getMyHeadimg()), "");
		// Set before the callback is wired, so confirming without any edit sends the default
		// message.
		shareText = text;
		dialog.setShareTextback(new ShareDialog.ShareTextback() {
			@Override
			public void onListen(String factText) {
				// Each edit reported by the dialog replaces the whole text.
				shareText = factText;
			}
		});
		dialog.setOnConfimClickListener(new ShareDialog.onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				// A plain-text ACTION_SEND through a chooser lets any app that accepts text, such
				// as SMS, deliver the invite.
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(send, "邀请好友"));
			}
		});
		dialog.setOnCancelListener(new ShareDialog.onSimpleOnCancelListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showIntegral() {
		tv_total.setText("我的积分：" + integral.getTotalIntergral());
		// A positive count shows how many friends are still needed, for example 2 gives "再邀请2位好友";
		// zero or less says the gift can already be exchanged.
		if (integral.getNeedinvitefriends() > 0) {
			tv_need.setText("再邀请" + integral.getNeedinvitefriends() + "位好友，就可以兑换" + integral.getGivingName() + "了");
		} else {
			tv_need.setText("您的积分已可兑换" + integral.getGivingName());
		}
		tv_code_tip.setText("我的邀请码：" + integral.getInviteFriendsCode() + "\n每邀请一位好友得" + integral.getInviteFriendsItg()
				+ "积分，好友得" + integral.getFriendsInvitedItg() + "积分");
	}

	private class LoadIntegral extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			return IsSyncApi.getTaskPreview();
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			int code = json.getInt("code");
			// On a non-success code the views keep their layout text and invites stay disabled.
			if (code != ErrorCode.ERROR_SUCCESS) {
				Common.tip(FindInviteFriends.this, ErrorCode.GetErrorMsg(code));
				return;
			}
			// getUserIntegralData may return null, in which case nothing is shown and invites stay
			// disabled.
			integral = databaseapi.getUserIntegralData(json.getJSONObject("data"));
			if (integral != null)
				showIntegral();
		}
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}
}
