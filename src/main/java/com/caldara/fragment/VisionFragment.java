/*
 * Shows a paged grid of picture-and-film items inside the header of a pull-to-refresh list, whose
 * own adapter stays null, so the grid holds every item. Refresh and load-more gestures are
 * debounced through a Handler that posts one delayed message, which builds the request parameters
 * and starts a LoadDataAsyncHandle. That task fetches data through IsSyncApi, replaces or appends
 * the grid contents, decides whether load-more stays enabled and stops the list's spinners. The
 * isLoading flag is set while the task runs and cleared when it ends, and gestures are ignored
 * while it is set. The first load comes from startOnce, which must run after onCreateView.
 */
package com.caldara.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.PicAndFilmAdapter;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.db.DatabaseApi;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.view.MyGridView;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisionFragment extends Fragment implements PullToRefreshListView.IXListViewListener {
	private View contentView;
	private Activity context;
	private LayoutInflater inflater;
	private PullToRefreshListView visionListView;
	private MyGridView gridView;
	private PicAndFilmAdapter picAndFilmAdapter;

	/**
	 * Sent unchanged with every request from both parameter builders.
	 */
	private int filter = 0;
	private String currentTag = "";

	private final static int REFRESH = 0, LOADMORE = 1;
	private boolean isLoading = false;
	/**
	 * A response with at least this many items counts as a full page, so load-more stays enabled.
	 */
	private static final int PER_PAGE_SIZE = 21;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				new LoadDataAsyncHandle().init(getCurrentRefreshParams()).execute();
				break;
			case LOADMORE:
				new LoadDataAsyncHandle().init(getCurrentLoadMoreParams()).execute();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = getActivity();
		contentView = inflater.inflate(R.layout.vision_fragment, container, false);
		initView();
		initListener();
		return contentView;
	}

	private void initView() {
		visionListView = (PullToRefreshListView) contentView.findViewById(R.id.list_vision);

		View headView = inflater.inflate(R.layout.pic_film_items, null);
		gridView = (MyGridView) headView.findViewById(R.id.mygv_pic_film);
		// 初始化picAndFilmAdapter
		picAndFilmAdapter = new PicAndFilmAdapter(context);
		gridView.setAdapter(picAndFilmAdapter);
		visionListView.addHeaderView(headView);
		// Load-more stays off until a successful response reports a full page through
		// listMoreData.
		visionListView.setPullLoadEnable(false);
		visionListView.setAdapter(null);
	}

	private void initListener() {
		visionListView.setXListViewListener(this);
		visionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while a finger drags the list and resumes only at idle. The
				// fling state matches neither branch, so a fling after a drag stays paused until
				// scrolling stops.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					MyApplication.finalbitmap.pauseWork(true);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					MyApplication.finalbitmap.pauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 刷新或追加图片视频列表数据
	private void updatepicAndFilm(List<PicAndFilmBean> temp, boolean emptyFirst) {
		// Recreates and attaches the adapter if it is missing. emptyFirst true replaces the items;
		// false appends them after the current last one.
		if (picAndFilmAdapter == null) {
			picAndFilmAdapter = new PicAndFilmAdapter(context);
			gridView.setAdapter(picAndFilmAdapter);
		}
		if (emptyFirst)
			picAndFilmAdapter.refresh(temp);
		else
			picAndFilmAdapter.appendMore(temp);
	}

	/**
	 * Zero hot and dateline ask for the first page.
	 */
	private Map<String, Object> getCurrentRefreshParams() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("hot", 0);
		parameters.put("dateline", 0);
		parameters.put("filter", filter);
		parameters.put("tag", currentTag);
		parameters.put("isRefresh", true);
		return parameters;
	}

	private Map<String, Object> getCurrentLoadMoreParams() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		PicAndFilmBean listlastdata = null;
		// The cursor is the hot and dateline of the last grid item. With an empty adapter the
		// index is -1; any exception from the lookup is swallowed and, like a null item, leads to
		// the same zero cursor a refresh uses.
		try {
			listlastdata = (PicAndFilmBean) picAndFilmAdapter.getItem(picAndFilmAdapter.getCount() - 1);
		} catch (Exception e) {
		}
		if (listlastdata != null) {
			parameters.put("hot", listlastdata.getHot());
			parameters.put("dateline", listlastdata.getDateline());
		}else{
			parameters.put("hot", 0);
			parameters.put("dateline", 0);
		}
		parameters.put("filter", filter);
		parameters.put("tag", currentTag);
		parameters.put("isRefresh", false);
		return parameters;
	}

	private void stopLoading() {
		visionListView.stopRefresh();
		visionListView.stopLoadMore();
		visionListView.setRefreshTime(MyDate.getDate());
	}

	@Override
	public void onRefresh() {
		// Clearing both message types before posting means only the latest gesture within 500 ms
		// runs: a pull to refresh followed 200 ms later by a load-more sends just LOADMORE.
		if (!isLoading) {
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOADMORE);
			handler.sendEmptyMessageDelayed(REFRESH, 500);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOADMORE);
			handler.sendEmptyMessageDelayed(LOADMORE, 500);
		}
	}

	private boolean startOnce = false;

	/**
	 * Runs once per fragment instance. It skips the delay and the isLoading check, and shows the
	 * header spinner itself.
	 */
	public void startOnce() {
		if (!startOnce) {
			startOnce = true;
			visionListView.forceShowHeaderRefresh();
			new LoadDataAsyncHandle().init(getCurrentRefreshParams()).execute();
		}
	}

	@Override
	public void onResume() {
		if (picAndFilmAdapter != null)
			picAndFilmAdapter.setRef(false);
		super.onResume();
	}

	private class LoadDataAsyncHandle extends AsyncHandle {
		private boolean isReFresh = false;

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// isLoading is set only here, when the task runs, not when the message is posted.
			isLoading = true;
			try {
				// If isRefresh is missing or not a Boolean, isReFresh stays false and the result
				// is appended.
				isReFresh = (Boolean) parameters.get("isRefresh");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return IsSyncApi.getPicAndFilmData(parameters);
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			stopLoading();
			isLoading = false;
		}

		@Override
		protected void handleData(JSONObject job, Map<String, Object> parameters) throws JSONException {
			try {
				int ret = job.getInt("code");
				// Success replaces or appends the items, then enables load-more only for a full
				// page: 21 items keep it on, 15 turn it off. Any other code shows its mapped error
				// message and leaves the grid as it is.
				if (ret == ErrorCode.ERROR_SUCCESS) {
					long oldDateline = 0;
					try {
						oldDateline = (Long) parameters.get("dateline");
					} catch (Exception e) {
					}

					List<PicAndFilmBean> listTemp = DatabaseApi.getPicAndFilmData(job);

					updatepicAndFilm(listTemp, isReFresh);
					visionListView.listMoreData(listTemp != null && listTemp.size() >= PER_PAGE_SIZE);
				} else
					Common.tip(context, ErrorCode.GetErrorMsg(ret));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Mirrors errorFinally, so on success or failure the spinners stop, the refresh time
			// updates and gestures are accepted again.
			stopLoading();
			isLoading = false;
		}
	}
}
