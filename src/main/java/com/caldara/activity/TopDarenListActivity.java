/*
 * Shows a pull-to-refresh list of past ranking periods, one row per period with three avatar
 * slots, and opens a user's home page when a filled slot is tapped. Pull gestures post delayed
 * messages to the handler, which starts a LoadDataAsynHandler with a map from getParams. Its
 * handleData parses the reply, records the last period number in season, and either replaces or
 * appends the adapter's rows. The isLoading flag is shared by the handler and the loader; it keeps
 * a second request from starting while one runs, and stopLoad ends the matching list animation.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.CircleImageView;
import com.caldara.bean.DarenBean;
import com.caldara.bean.DarenSeasonBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.util.Sys;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史达人排行版
 */
public class TopDarenListActivity extends BaseActivity implements PullToRefreshListView.IXListViewListener {
	private PullToRefreshListView listView;
	private ImageView ivBack;
	private TopDarenListAdapter topDarenListAdapter;
	/**
	 * Period number of the last row loaded; it stays 0 until the first successful reply, and
	 * load-more asks for the period just below it.
	 */
	private int season = 0;
	/**
	 * Set when the handler starts a request and cleared in both handleData and errorFinally; while
	 * it is true, onRefresh and onLoadMore queue nothing.
	 */
	private boolean isLoading = false;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				isLoading = true;
				new LoadDataAsynHandler().init(getParams(true, 0)).execute();
				break;
			case LOAD_MORE:
				if (season > 1) {
					isLoading = true;
					new LoadDataAsynHandler().init(getParams(false, season - 1)).execute();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_daren_list_activity);
		initView();
		initListener();
		// Shows the header spinner at once and starts the first load after 500 ms, the same path a
		// manual pull takes.
		listView.forceShowHeaderRefresh();
		handler.sendEmptyMessageDelayed(REFRESH, 500);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		listView = (PullToRefreshListView) findViewById(R.id.top_daren_list_view);
	}

	private void initListener() {
		topDarenListAdapter = new TopDarenListAdapter();
		listView.setAdapter(topDarenListAdapter);
		listView.setXListViewListener(this);
		// Pull-to-load starts disabled, and nothing in this class turns it back on.
		listView.setPullLoadEnable(false);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	/**
	 * Builds the map that LoadDataAsynHandler.runTask reads back: isRefresh picks replace or
	 * append, and season is the period passed to the API. The parameter shadows the season field.
	 */
	public Map<String, Object> getParams(boolean isRefresh, int season) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isRefresh", isRefresh);
		map.put("season", season);
		return map;
	}

	@Override
	public void onRefresh() {
		// Removing any pending REFRESH first collapses repeated pulls within 500 ms into one
		// request; if a load is already running, nothing new is queued.
		handler.removeMessages(REFRESH);
		if (!isLoading) {
			handler.sendEmptyMessageDelayed(REFRESH, 500);
		}
	}

	@Override
	public void onLoadMore() {
		// Same debounce as onRefresh, applied to the LOAD_MORE message.
		handler.removeMessages(LOAD_MORE);
		if (!isLoading) {
			handler.sendEmptyMessageDelayed(LOAD_MORE, 500);
		}
	}

	/**
	 * Ends the spinner that matches the request type; a refresh also stamps the header with the
	 * time from MyDate.getDate().
	 */
	private void stopLoad(boolean isRefresh) {
		if (isRefresh) {
			listView.stopRefresh();
			listView.setRefreshTime(MyDate.getDate());
		} else {
			listView.stopLoadMore();
		}
	}

	private class TopDarenListAdapter extends BaseAdapter {
		private List<DarenSeasonBean> topDarenList = new ArrayList<DarenSeasonBean>();

		/**
		 * Replaces all rows; a null list leaves the current rows shown.
		 */
		public void refresh(List<DarenSeasonBean> list) {
			synchronized (this) {
				if (list != null) {
					topDarenList.clear();
					topDarenList.addAll(list);
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Adds the new periods after the existing rows; null is ignored.
		 */
		public void appendMore(List<DarenSeasonBean> list) {
			synchronized (this) {
				if (list != null) {
					topDarenList.addAll(list);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return topDarenList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return topDarenList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup root) {
			ViewHolder holder = null;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = getLayoutInflater().inflate(R.layout.top_daren_list_item, root, false);
				holder.tvSeason = (TextView) contentView.findViewById(R.id.tv_season);
				holder.tvNoneActiveDaren = (TextView) contentView.findViewById(R.id.tv_none_active_daren);
				holder.tvNoneFansDaren = (TextView) contentView.findViewById(R.id.tv_none_fans_daren);
				holder.tvNoneGivenDaren = (TextView) contentView.findViewById(R.id.tv_none_given_daren);
				holder.activeDaren = (CircleImageView) contentView.findViewById(R.id.active_daren_headimg);
				holder.fansDaren = (CircleImageView) contentView.findViewById(R.id.fans_daren_headimg);
				holder.givenDaren = (CircleImageView) contentView.findViewById(R.id.given_daren_headimg);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			final DarenSeasonBean darenSeason = topDarenList.get(position);
			// The first line is the period start date as yyyy-MM-dd and the second is the period
			// number, so period 5 reads "<date>\n(第5期)".
			holder.tvSeason.setText(new StringBuilder(String.valueOf(Sys.timestamp2date(darenSeason.getStartTime(), "yyyy-MM-dd")))
					.append("\n(第").append(darenSeason.getSeason()).append("期)").toString());
			DarenBean temp;
			final DarenBean activeDaren = darenSeason.getActiveDaren();
			final DarenBean fansDaren = darenSeason.getFansDaren();
			final DarenBean givenDaren = darenSeason.getGivenDaren();
			// Each of the three slots either shows the avatar and hides its placeholder text, or,
			// when that bean is null, shows the placeholder and paints the image gray. Both
			// branches must set every view because rows are recycled.
			if ((temp = activeDaren) != null) {
				holder.tvNoneActiveDaren.setVisibility(View.GONE);
				MyApplication.finalbitmap.display(holder.activeDaren, temp.getDarenHeadimg());
			} else {
				holder.tvNoneActiveDaren.setVisibility(View.VISIBLE);
				holder.activeDaren.setImageResource(R.color.gray);
			}
			if ((temp = fansDaren) != null) {
				holder.tvNoneFansDaren.setVisibility(View.GONE);
				MyApplication.finalbitmap.display(holder.fansDaren, temp.getDarenHeadimg());
			} else {
				holder.tvNoneFansDaren.setVisibility(View.VISIBLE);
				holder.fansDaren.setImageResource(R.color.gray);
			}
			if ((temp = givenDaren) != null) {
				holder.tvNoneGivenDaren.setVisibility(View.GONE);
				MyApplication.finalbitmap.display(holder.givenDaren, temp.getDarenHeadimg());
			} else {
				holder.tvNoneGivenDaren.setVisibility(View.VISIBLE);
				holder.givenDaren.setImageResource(R.color.gray);
			}
			// Listeners are set again on every bind, so a recycled row opens the user of the
			// period it now shows; a tap on an empty slot does nothing.
			holder.activeDaren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (activeDaren != null) {
						Intent intent = new Intent(TopDarenListActivity.this, UserHomePage2.class);
						intent.putExtra("uid", activeDaren.getDarenUid());
						intent.putExtra("name", activeDaren.getDarenName());
						intent.putExtra("headimg", activeDaren.getDarenHeadimg());
						startActivity(intent);
					}
				}
			});
			holder.fansDaren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (fansDaren != null) {
						Intent intent = new Intent(TopDarenListActivity.this, UserHomePage2.class);
						intent.putExtra("uid", fansDaren.getDarenUid());
						intent.putExtra("name", fansDaren.getDarenName());
						intent.putExtra("headimg", fansDaren.getDarenHeadimg());
						startActivity(intent);
					}
				}
			});
			holder.givenDaren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (givenDaren != null) {
						Intent intent = new Intent(TopDarenListActivity.this, UserHomePage2.class);
						intent.putExtra("uid", givenDaren.getDarenUid());
						intent.putExtra("name", givenDaren.getDarenName());
						intent.putExtra("headimg", givenDaren.getDarenHeadimg());
						startActivity(intent);
					}
				}
			});
			return contentView;
		}

		private class ViewHolder {
			private TextView tvSeason;
			private TextView tvNoneActiveDaren;
			private TextView tvNoneFansDaren;
			private TextView tvNoneGivenDaren;
			private CircleImageView activeDaren;
			private CircleImageView fansDaren;
			private CircleImageView givenDaren;
		}
	}

	private class LoadDataAsynHandler extends AsyncHandle {
		/**
		 * Filled from the parameter map in runTask, then read by handleData and errorFinally to
		 * choose which spinner to stop and whether to replace or append rows.
		 */
		private boolean isRefresh = false;

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			isLoading = false;
			stopLoad(isRefresh);
			Common.tip(TopDarenListActivity.this, "拉取达人排行列表失败");
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			try {
				// Only ERROR_SUCCESS with a non-empty data array changes the rows, and entries for
				// which fromJson returns null are skipped. An empty array leaves both the rows and
				// season as they were.
				int retCode = json.getInt("code");
				if (retCode == ErrorCode.ERROR_SUCCESS) {
					JSONArray data = json.getJSONArray("data");
					if (data.length() > 0) {
						List<DarenSeasonBean> topDarenList = new ArrayList<DarenSeasonBean>();
						for (int i = 0; i < data.length(); i++) {
							DarenSeasonBean darenSeason = new DarenSeasonBean().fromJson(data.getJSONObject(i));
							if (darenSeason != null) {
								topDarenList.add(darenSeason);
							}
						}
						if (topDarenList != null && topDarenList.size() > 0) {
							// The last parsed entry sets season, so the next load-more asks for
							// the period below the last row's period.
							season = topDarenList.get(topDarenList.size() - 1).getSeason();
							if (isRefresh) {
								topDarenListAdapter.refresh(topDarenList);
							} else {
								topDarenListAdapter.appendMore(topDarenList);
							}
						}
					}
				} else {
					Common.tip(TopDarenListActivity.this, "拉取达人排行列表失败");
				}
			} catch (Exception e) {
				// A parse failure shows the same tip as a failure code, then still falls through
				// to clear isLoading and stop the spinner.
				e.printStackTrace();
				Common.tip(TopDarenListActivity.this, "拉取达人排行列表失败");
			}
			isLoading = false;
			stopLoad(isRefresh);
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// Records the request type on this instance before the API call; season must be an
			// Integer because it is unboxed here.
			isRefresh = (Boolean) parameters.get("isRefresh");
			return IsSyncApi.getHistoryTopDarenList((Integer) parameters.get("season"));
		}
	}
}
