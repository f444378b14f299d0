package com.caldara.activity;

import android.content.Intent;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.TwitterBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * Publishes a gossip post in the section of extra witchChannel. On success the new post goes back
 * to the caller as a TwitterBean under "twitterBean".
 */
public class PublishBaGuaNew extends PublishBaGua {
	private String witchChannel;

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
	}

	@Override
	protected Map<String, String> getPublishParams() {
		Map<String, String> params = super.getPublishParams();
		params.remove("entrancetype");
		params.put("tag", witchChannel);
		return params;
	}

	@Override
	protected Intent getResultData(String json, JSONObject data) {
		TwitterBean t = new TwitterBean();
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
			if (data.optJSONArray("images") != null && data.optJSONArray("images").length() > 0)
				t.setImage_1_link(data.optJSONArray("images").optString(0).replace("./App/image", ""));
		}
		return new Intent().putExtra("twitterBean", t);
	}
}
