/*
 * Shows the gossip tab: a list of channels from the server's first page, plus entries that open
 * the full channel list, sparks, top users, group creation and a new post. LoadChannels runs once
 * on create. It asks for page 1 with the last saved timestamp, saves the server's new time and
 * hands the parsed channels to channelListAdapter. The channel list screen gets a copy of the
 * adapter's channels, and any list it hands back goes into the same adapter. Every launch applies
 * its slide animation through host(), so the animation also plays when this screen is embedded in
 * a parent activity.
 */
package com.caldara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.caldara.R;
import com.caldara.adapter.ChannelListAdapter;
import com.caldara.bean.Channel;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.PreferencesUtils;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gossip tab: entrance to the gossip sections. It shows the first page of channels (a tap
 * opens that section in BaguaSectionActivity) and leads to all channels (ChannelListActivity),
 * the sparks, the top users, a new group and a new post.
 */
public class BaguaMainActivity extends BaseActivity {
	/**
	 * Lets onActivityResult tell the channel list's answer apart from any other result that
	 * reaches this activity.
	 */
	private static final int REQUEST_CHANNEL_LIST = 1;

	private ListView listView;
	private ChannelListAdapter channelListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When onCreateEx returns false, no layout or listener is set and no load starts.
		if (!onCreateEx())
			return;
		setContentView(R.layout.bagua_main);
		listView = (ListView) findViewById(R.id.list_view);
		channelListAdapter = new ChannelListAdapter(this, 3);
		listView.setAdapter(channelListAdapter);

		findViewById(R.id.channel_layer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaguaMainActivity.this, ChannelListActivity.class);
				// Wrapping in a new ArrayList makes the extra a Serializable copy, whatever list
				// type the adapter returns, taken at the moment of the tap.
				intent.putExtra("CHANNEL_LIST", (Serializable) new ArrayList<Channel>(channelListAdapter.getChannelList()));
				startForResult(intent, REQUEST_CHANNEL_LIST);
			}
		});
		findViewById(R.id.tv_sparks).setOnClickListener(new OpenListener(SparksCategoryListActivity.class));
		findViewById(R.id.tv_top_daren).setOnClickListener(new OpenListener(TopDarenListActivity.class));
		findViewById(R.id.tv_create_group).setOnClickListener(new OpenListener(CreateBaguaGroup.class));
		findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发帖发到自由频道，与在版块里发帖一样
				Intent intent = new Intent(BaguaMainActivity.this, PublishBaGuaNew.class);
				// The channel is named by its display name rather than by an id.
				intent.putExtra("witchChannel", "自由频道");
				startActivity(intent);
				host().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		new LoadChannels().init(null).execute();
	}

	/** 作为首页的一个标签时由 HomeActivity 承载，动画交给它 */
	private Activity host() {
		// getParent is non-null when this activity runs embedded in another one; the transition is
		// then overridden on that parent, otherwise on this activity.
		return getParent() != null ? getParent() : this;
	}

	private void startForResult(Intent intent, int requestCode) {
		// The animation is set right after the launch so that it applies to this transition.
		startActivityForResult(intent, requestCode);
		host().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class OpenListener implements View.OnClickListener {
		private final Class<?> screen;

		OpenListener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(BaguaMainActivity.this, screen));
			host().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChannelListActivity hands back the channels it showed, which may hold more pages.
		if (requestCode == REQUEST_CHANNEL_LIST && resultCode == RESULT_OK && data != null) {
			// Unchecked cast: the extra must be a List of Channel, or later use of its items
			// fails.
			List<Channel> channels = (List<Channel>) data.getSerializableExtra("CHANNEL_LIST");
			// A missing or empty list leaves the adapter as it is.
			if (channels != null && channels.size() > 0)
				channelListAdapter.add(channels, true);
		}
	}

	/** 第一页版块；新帖数从上次看版块的时间算起 */
	private class LoadChannels extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// Math.max turns a negative stored value into 0, so for example -1 is sent as 0.
			int last = Math.max(PreferencesUtils.getInt(context, "BAGUA_MAIN_PAGE_LAST_UPDATE_TIMESTAMP"), 0);
			return IsSyncApi.getChannelsList(1, last);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			int retCode = json.getInt("code");
			// On any non-success code the user sees the mapped message, and neither the timestamp
			// nor the list changes.
			if (retCode != ErrorCode.ERROR_SUCCESS) {
				Common.tip(context, ErrorCode.GetErrorMsg(retCode));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// The timestamp is saved before the channels are parsed, so the next load sends this
			// server time as its last value.
			PreferencesUtils.saveInt(context, "BAGUA_MAIN_PAGE_LAST_UPDATE_TIMESTAMP", data.getInt("time"));
			JSONArray channels = data.getJSONArray("channels");
			List<Channel> list = new ArrayList<Channel>();
			for (int i = 0; i < channels.length(); i++) {
				// Each array item is turned into a Channel by fromJson, in the server's order.
				list.add(new Channel().fromJson(channels.getJSONObject(i)));
			}
			channelListAdapter.add(list, true);
		}
	}
}
