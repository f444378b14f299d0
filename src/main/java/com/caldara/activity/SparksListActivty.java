/*
 * Shows the posts of one sparks category, passed in the intent, in a pull-to-refresh list under a
 * header built from that category, and keeps the user's location updated while the screen exists.
 * onCreate wires the views, reads the category and, if one is present, starts a refresh. onRefresh
 * and onLoadMore post a message to the handler, which waits 300 ms and then starts a
 * LoadDataAsyncHandle. Its results go into the adapter and clear the shared isLoading flag. Posts
 * created or edited in other screens come back through onActivityResult.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.SparksItemAdapter;
import com.caldara.bean.Sparks;
import com.caldara.bean.SparksCategory;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawableUtils;
import com.caldara.util.LocationUtil;
import com.caldara.util.UserInfoManager;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparksListActivty extends BaseActivity implements PullToRefreshListView.IXListViewListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_bottom_publish;
	private PullToRefreshListView list_sparks;

	private SparksCategory category;

	private TextView tv_desc;
	private TextView tv_related;
	private ImageView iv_background;
	private LinearLayout ll_head_view;
	private TextView tv_num, tv_add;
	private SparksItemAdapter sparksItemAdapter;
	private LocationUtil locationService;

	/**
	 * Set true when a load task starts and cleared when it finishes or fails; while it is true,
	 * refresh and load-more requests are dropped, not queued.
	 */
	private boolean isLoading = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// refresh
					postDelayed(new Runnable() {

						@Override
						public void run() {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("sparks_category_id", category.getSparks_category_id());
							params.put("sparks_timestamp", 0L);
							params.put("isRefresh", true);
							new LoadDataAsyncHandle().init(params).execute();
						}
					}, 300);
					break;
				case 1:// load_more
					postDelayed(new Runnable() {

						@Override
						public void run() {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("sparks_category_id", category.getSparks_category_id());
							params.put("sparks_timestamp", sparksItemAdapter.getLastItemTimestamp());
							params.put("isRefresh", false);
							new LoadDataAsyncHandle().init(params).execute();
						}
					}, 300);
					break;
				default:
					break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When onCreateEx returns false no layout, views or location service are set up.
		if (onCreateEx()) {

			setContentView(R.layout.sparks_list_activity);

			initView();
			initListener();

			initData();

			// initData may already have called onBackPressed for a missing category, so no load is
			// started without one.
			if (category != null) {
				list_sparks.forceShowHeaderRefresh();
				this.onRefresh();
			}

			// Each fix is stored in UserInfoManager, and runTask reads it from there when calling
			// the API, so every later load sends the newest location.
			locationService = new LocationUtil(this) {
				@Override
				public void onReceiveLocation(BDLocation location) {
					UserInfoManager.setLocation(location);
				}
			};
		}
	};

	protected void onDestroy() {
		// The location service exists only when onCreateEx succeeded.
		if (locationService != null) {
			locationService.unBind();
		}
		super.onDestroy();
	};

	protected void onResume() {
		locationService.start();
		super.onResume();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_bottom_publish = (TextView) findViewById(R.id.tv_bottom_publish);
		list_sparks = (PullToRefreshListView) findViewById(R.id.list_sparks);

		View headView = getLayoutInflater().inflate(R.layout.sparks_category_head_view, null, false);

		iv_background = (ImageView) headView.findViewById(R.id.iv_background);
		tv_desc = (TextView) headView.findViewById(R.id.tv_desc);
		tv_add = (TextView) headView.findViewById(R.id.tv_add);
		tv_related = (TextView) headView.findViewById(R.id.tv_related);
		tv_num = (TextView) headView.findViewById(R.id.tv_num);
		ll_head_view = (LinearLayout) headView.findViewById(R.id.ll_head_view);

		// The header is added here, before initListener calls setAdapter, because older ListView
		// versions reject headers added after the adapter.
		list_sparks.addHeaderView(headView);
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SparksPublishActivity.class);
				intent.putExtra("SPARKS_CATEGORY", category);
				// Request code 2 makes onActivityResult insert the new post at the top of the
				// list.
				startActivityForResult(intent, 2);
			}
		});

		tv_bottom_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SparksPublishActivity.class);
				intent.putExtra("SPARKS_CATEGORY", category);
				startActivityForResult(intent, 2);
			}
		});

		sparksItemAdapter = new SparksItemAdapter(this);
		list_sparks.setXListViewListener(this);
		// Paging stays off until a response reports has_more greater than 0.
		list_sparks.setPullLoadEnable(false);
		list_sparks.setAdapter(sparksItemAdapter);
	}

	private void initData() {

		this.category = (SparksCategory) getIntent().getSerializableExtra("SPARKS_CATEGORY");
		if (category == null) {
			Common.tip(this, "系统错误");
			onBackPressed();
		} else {

			tv_title.setText(category.getSparks_category_name());

			// Flag 1 labels the button anonymous, 0 real-name, and any other value gets a neutral
			// label.
			if (category.getSparks_category_anonymous() == 1) {
				tv_add.setText("匿名吐槽");
			} else if (category.getSparks_category_anonymous() == 0) {
				tv_add.setText("实名吐槽");
			} else {
				tv_add.setText("吐槽一下");
			}

			tv_desc.setText(category.getSparks_category_desc());

			// An unparsable colour string is ignored and the text keeps its layout colour.
			try {
				tv_desc.setTextColor(Color.parseColor(category.getTitle_text_color()));
			} catch (Exception e) {
			}

			if (category.getRelated_person() > 0) {
				tv_related.setText("有" + category.getRelated_person() + "个与你相关的人");
				tv_related.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row's space, so the header height stays the
				// same.
				tv_related.setVisibility(View.INVISIBLE);
			}

			tv_num.setText(String.valueOf(category.getTotal_sparks()));

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_background.getLayoutParams();

			// size the background image to the measured height of the header content
			ll_head_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The measurement must come after all header texts are set, so the height includes
			// them; UNSPECIFIED is used because the header is not laid out yet.
			lp.height = ll_head_view.getMeasuredHeight();
			iv_background.setLayoutParams(lp);

			// Network and local images both go through finalbitmap, while colour and resource
			// backgrounds are set directly and only print a failure.
			switch (category.getBackground().getType()) {
				case NET_IMAGE:
				case LOCAL_IMAGE:
					MyApplication.finalbitmap.display(iv_background,
							FinalBitmap.getOriginalImage(category.getBackground().getValue().getValue()));
					break;
				case COLOR:
					try {
						iv_background.setImageDrawable(new ColorDrawable(Color.parseColor(category.getBackground()
								.getValue().getValue())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RESOURCE:
					try {
						iv_background.setImageDrawable(DrawableUtils.getRepeatDrawable(category.getBackground()
								.getValue().getResourceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {

				// Codes 0 and 1 replace an edited post in place, and code 2 inserts a newly
				// published one at position 0. A null data intent throws inside the try and is
				// only printed.
				if (requestCode == 0) {
					this.sparksItemAdapter.replace((Sparks) data.getSerializableExtra("SPARKS"));
				} else if (requestCode == 1) {
					this.sparksItemAdapter.replace((Sparks) data.getSerializableExtra("SPARKS"));
				} else if (requestCode == 2) {// 发布
					this.sparksItemAdapter.insert((Sparks) data.getSerializableExtra("SPARKS"), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Removing pending messages of both kinds lets the newest request win inside the 300 ms
		// window; for example, a pull-down quickly followed by a pull-up runs only the load-more.
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onLoadMore() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Both indicators are stopped because the task does not record which gesture started it.
	 */
	private void stopLoading() {
		list_sparks.stopRefresh();
		list_sparks.stopLoadMore();
	}

	private class LoadDataAsyncHandle extends AsyncHandle {
		/**
		 * Copied from the parameters in runTask so handleData can pass it to the adapter's add.
		 */
		private boolean isRefresh = false;

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			isLoading = true;
			try {
				isRefresh = (Boolean) parameters.get("isRefresh");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return IsSyncApi.getSparks((Integer) parameters.get("sparks_category_id"),
					(Long) parameters.get("sparks_timestamp"), UserInfoManager.getLocation());
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// A has_more value greater than 0 enables pull-to-load for the next page.
			list_sparks.setPullLoadEnable(json.getInt("has_more") > 0 ? true : false);

			try {
				List<Sparks> sparksList = new ArrayList<Sparks>();
				JSONArray sparksJSONArray = json.getJSONArray("data");
				for (int index = 0; index < sparksJSONArray.length(); index++) {
					Sparks sparks = new Sparks().fromJson(sparksJSONArray.getJSONObject(index));
					// Entries whose fromJson returns null are skipped. An exception while parsing
					// drops the whole page, because add is never reached.
					if (sparks != null) {
						sparksList.add(sparks);
					}
				}
				sparksItemAdapter.add(sparksList, isRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// These run after the try, so a parse failure still ends the spinner and frees the
			// flag for the next pull.
			stopLoading();
			isLoading = false;
		};

		@Override
		protected void errorFinally(Map<String, Object> params) {
			stopLoading();
			isLoading = false;
		}
	}
}
