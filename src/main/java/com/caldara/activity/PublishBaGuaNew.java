/*
 * Extends the PublishBaGua publishing flow with a channel and extra sections. initView reads the
 * channel and wires the add-tag button. LoadTags fetches the section list once and keeps it in
 * tags, and showTags lets the user change the choice in a dialog. getPublishParams folds the
 * channel and the chosen sections into one "tag" parameter, and getResultData turns the server's
 * reply into a TwitterBean for the caller. The choice lives on the SectionBean objects in tags and
 * in SectionBean's static counters, so it survives reopening the dialog.
 */
package com.caldara.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.SectionBean;
import com.caldara.bean.TwitterBean;
import com.caldara.dialog.SelectorTagDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.web.IsSyncApi;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a gossip post in the section of extra witchChannel, with up to three more sections
 * chosen as tags. On success the new post goes back to the caller as a TwitterBean under
 * "twitterBean".
 */
public class PublishBaGuaNew extends PublishBaGua {
	/**
	 * Never null after initView: a missing extra becomes the empty string, and both the header
	 * text and the tag parameter then use it.
	 */
	private String witchChannel;
	private TextView tv_tag;
	/** 可选的其他栏目，第一次选标签时从服务器取 */
	private List<SectionBean> tags;

	@Override
	protected int getLayout() {
		return R.layout.publish_news_new;
	}

	@Override
	protected void initView() {
		witchChannel = getIntent().getStringExtra("witchChannel");
		if (witchChannel == null)
			witchChannel = "";
		TextView textFromChannel = (TextView) findViewById(R.id.textFromChannel);
		textFromChannel.setText(String.format(getString(R.string.from_channel_), witchChannel));
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		findViewById(R.id.tv_add_tag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null list means the sections were never fetched; once fetched, the list is
				// kept for the life of the screen, so later taps skip the network.
				if (tags == null)
					new LoadTags().init(null).execute();
				else
					showTags();
			}
		});
	}

	private class LoadTags extends AsyncHandle {
		private String response;

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// The raw text is kept as well because SectionBean.getList parses the string rather
			// than the JSONObject handed to handleData.
			return response = IsSyncApi.getSectionList();
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (json.getInt("code") != ErrorCode.ERROR_SUCCESS) {
				Common.tip(context, ErrorCode.GetErrorMsg(json.getInt("code")));
				return;
			}
			// 当前栏目已是这条八卦的栏目，不在可选之列
			tags = new SectionBean().getList(response, witchChannel);
			showTags();
		}
	}

	/** The dialog works on the temporary choice; only "确定" keeps it. */
	private void showTags() {
		// The temporary flags start as the saved choice and the dialog edits only these, so
		// onCancel needs no undo.
		for (SectionBean bean : tags)
			bean.setSlectedTemp(bean.isSlected());
		// The static count is copied the same way, so the dialog starts from how many sections are
		// already chosen.
		SectionBean.selecteCountTemp = SectionBean.selectedCount;
		final SelectorTagDialog dialog = new SelectorTagDialog(this, tags);
		dialog.setClickCallback(new SelectorTagDialog.IClickCallback() {
			@Override
			public void onConfirm() {
				StringBuilder names = new StringBuilder();
				// Confirm copies each temporary flag back and builds the label; for example,
				// choosing 美食 and 旅行 gives "美食、旅行", and an empty choice clears the label.
				for (SectionBean bean : tags) {
					bean.setSlected(bean.isSlectedTemp());
					if (bean.isSlected())
						names.append(names.length() > 0 ? "、" : "").append(bean.getSectionName());
				}
				SectionBean.selectedCount = SectionBean.selecteCountTemp;
				tv_tag.setText(names);
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected Map<String, String> getPublishParams() {
		Map<String, String> params = super.getPublishParams();
		// The parent's entrancetype parameter is not sent from this screen.
		params.remove("entrancetype");
		// The channel comes first, then each chosen section after a comma; for example, channel 校园
		// with 美食 chosen gives "校园,美食". If the tags were never loaded, only the channel is sent.
		String tag = witchChannel;
		if (tags != null)
			for (SectionBean bean : tags)
				if (bean.isSlected())
					tag += "," + bean.getSectionName();
		params.put("tag", tag);
		return params;
	}

	@Override
	protected Intent getResultData(String json, JSONObject data) {
		TwitterBean t = new TwitterBean();
		// With no data object the caller still gets an empty TwitterBean; the opt getters leave 0
		// or "" for missing keys instead of throwing.
		if (data != null) {
			t.setNewsType(0);
			t.setTid(data.optInt("tid"));
			t.setUid(data.optInt("uid"));
			t.setUsername(data.optString("username"));
			t.setHeadimg(data.optString("headimg"));
			t.setSex(data.optInt("sex"));
			t.setAge(data.optInt("age"));
			t.setCollegeid(data.optInt("collegeid"));
			t.setCollegename(data.optString("collegename"));
			t.setMessage(data.optString("message"));
			t.setDateline(data.optInt("dateline"));
			t.setTag(data.optString("tag"));
			// Only the first image is kept, with every "./App/image" piece removed from its path.
			if (data.optJSONArray("images") != null && data.optJSONArray("images").length() > 0)
				t.setImage_1_link(data.optJSONArray("images").optString(0).replace("./App/image", ""));
		}
		return new Intent().putExtra("twitterBean", t);
	}
}
