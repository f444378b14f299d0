/*
 * Lets the user find other people, either by a typed name or by the college or faculty on their
 * own profile, and shows the matches as a paged pull-to-refresh list. A ViewFlipper shows the
 * search menu as child 0 and the results as child 1. Each search starts a Searchfriend background
 * task with a map holding "type", "uname" and "page". Its handleData fills the shared searchResult
 * list, advances curPage and decides whether load-more stays on. Refresh and load-more reuse
 * curSearchType and the text field, so they repeat the last search started from onClick.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caldara.R;
import com.caldara.adapter.SimplePersonAdapter;
import com.caldara.bean.SimplePersonBean;
import com.caldara.dialog.TipDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.VAR;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriend extends BaseActivity implements View.OnClickListener {

	/**
	 * These codes travel in the "type" entry of the parameter map, and runTask switches on them to
	 * pick which request to send.
	 */
	private static final int SEARCH_INPUT = 1;
	private static final int SEARCH_COLLEGE = 2;
	private static final int SEARCH_DEPARTMENT = 3;
	private static final int SEARCH_SPECIALTY = 4;
	private static final int SEARCH_CLASSES = 5;
	public static final int ADD_FRIEND = 6;
	public static final int ADD_FOLLOW = 7;

	private ImageView back;
	private TextView title;

	private LinearLayout specialty;
	private LinearLayout classs;
	private TextView nonedataview;

	private PullToRefreshListView resultList;
	private LinearLayout college;
	private LinearLayout department;
	private EditText search;
	private RelativeLayout rlSearch;

	private ViewFlipper main;
	private RelativeLayout searchLayout;

	private int curSearchType = 0;

	private TipDialog tip;

	private static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * The last page that arrived with a success code. It is set only in handleData, and onClick
	 * resets it to 1 whenever a new search starts.
	 */
	private int curPage = 0;
	/**
	 * Shared with the adapter. It is cleared when a new search starts and when page 1 arrives, and
	 * later pages are appended to it.
	 */
	List<SimplePersonBean> searchResult = new ArrayList<SimplePersonBean>();

	private SimplePersonAdapter adapter;

	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// After a 500 ms delay, refresh restarts at page 1 and turns load-more off until the
			// response shows whether a full page came back.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					curPage = 1;
					resultList.setPullLoadEnable(false);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("type", curSearchType);
					param.put("uname", search.getText().toString().trim());
					param.put("page", curPage);
					// Unlike onClick, this calls init without the progress-dialog arguments, so
					// the pull header is the only progress the user sees.
					new Searchfriend().init(param).execute();
				}
			}, 500);
		}

		@Override
		public void onLoadMore() {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", curSearchType);
			param.put("uname", search.getText().toString().trim());
			// The counter moves up once the requested page arrives. After page 1, load-more asks
			// for page 2.
			param.put("page", curPage + 1);
			new Searchfriend().init(param).execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends);

		initView();
		setListener();

		initDialog();
	}

	private void initDialog() {
		tip = new TipDialog(this, "你填写的资料不完善，无法查询，请完善个人信息！");
		tip.setConfimButtonText("立即完善");

		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				openActivity(UserInfoActivity.class);
				startAnimationLeftToRight();
				tip.dismiss();
			}
		});

		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {
			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(this);
		// Only clearing the field switches the flipper back to the menu; typing text does not show
		// results until the search button is pressed.
		search.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String searchStr = search.getText().toString().trim();
				if (Common.empty(searchStr)) {
					main.setDisplayedChild(0);
				}
			}

		});
		rlSearch.setOnClickListener(this);
		department.setOnClickListener(this);
		college.setOnClickListener(this);
		specialty.setOnClickListener(this);
		classs.setOnClickListener(this);
	}

	private void initView() {

		main = (ViewFlipper) findViewById(R.id.vf_search_main);
		main.setDisplayedChild(0);

		title = (TextView) findViewById(R.id.top_title);
		title.setVisibility(View.VISIBLE);
		title.setText("添加好友");
		back = (ImageView) findViewById(R.id.top_left);
		back.setVisibility(View.VISIBLE);

		searchLayout = (RelativeLayout) findViewById(R.id.rl_search_layout);
		search = (EditText) findViewById(R.id.friends_search);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		college = (LinearLayout) findViewById(R.id.ll_college);
		department = (LinearLayout) findViewById(R.id.ll_department);
		specialty = (LinearLayout) findViewById(R.id.ll_specialty);
		specialty.setVisibility(View.GONE);

		nonedataview = (TextView) findViewById(R.id.none_data_view);
		nonedataview.setCompoundDrawables(null, null, null, null);
		nonedataview.setText("没有搜到？不如去邀请TA一起玩吧！");

		classs = (LinearLayout) findViewById(R.id.ll_class);
		classs.setVisibility(View.GONE);

		resultList = (PullToRefreshListView) findViewById(R.id.list_view);
		resultList.setXListViewListener(xListViewListener);
		resultList.setPullRefreshEnable(true);
		resultList.setPullLoadEnable(false);

		// The adapter calls these hooks to show the empty-result hint when there is no data and
		// hide it when there is.
		adapter = new SimplePersonAdapter(searchResult, this){
			@Override
			public void noneDataCallback() {
				nonedataview.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void hasDataCallback() {
				nonedataview.setVisibility(View.GONE);
			}
		};

		resultList.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * From the results view this goes back to the menu and undoes what next() changed (title and
	 * hidden search bar). From the menu it finishes the activity.
	 */
	private void back() {
		int curdispaly = main.getDisplayedChild();
		if (curdispaly == 0) {
			myfinish();
		} else {
			main.setDisplayedChild(0);
			title.setText("添加好友");
			searchLayout.setVisibility(View.VISIBLE);
		}
	}

	class Searchfriend extends AsyncHandle {
		/**
		 * Holds the page this task requested, so handleData can tell a first page, which replaces
		 * the list, from a later one, which is appended.
		 */
		private int page = 1;

		@Override
		protected String runTask(Map<String, Object> parameters) {
			// Cast from Object to Integer, so callers must put Integer values under "type" and
			// "page".
			int type = (Integer) parameters.get("type");
			page = (Integer) parameters.get("page");
			String jsonString = null;
			Log.i(VAR.LEVEL_INFO, "runTask:" + type);
			// A college search sends both the profile college and faculty, a faculty search sends
			// only the faculty, and types with no case leave jsonString null.
			switch (type) {
			case SEARCH_INPUT:
				jsonString = IsSyncApi.findFriend(parameters.get("uname")
						.toString(), gUser.college, gUser.faculty, page);
				break;
			case SEARCH_COLLEGE:
				jsonString = IsSyncApi.findFriendByCollege(gUser.college,
						gUser.faculty, page);
				break;
			case SEARCH_DEPARTMENT:
				jsonString = IsSyncApi.findFriendByFaculty(gUser.faculty, page);
				break;
			default:
				break;
			}
			return jsonString;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			int code = json.getInt("code");
			// For a typed-name search, the flip to the results view happens here, after the
			// response arrives, and the search bar stays visible. The menu buttons flip the view
			// themselves through next().
			if (Integer.valueOf(parameters.get("type").toString()) == SEARCH_INPUT) {
				searchLayout.setVisibility(View.VISIBLE);
				main.setDisplayedChild(1);
			}
			if (code == ErrorCode.ERROR_SUCCESS) {
				// Page 1 replaces the list. For example, a second page of 20 entries on top of 20
				// gives 40 rows.
				if (page == 1) {
					searchResult.clear();
				}
				curPage = page;
				JSONArray listtemp = json.getJSONArray("data");
				int size = listtemp.length();

				for (int i = 0; i < size; i++) {
					JSONObject one = listtemp.getJSONObject(i);
					SimplePersonBean spb = SimplePersonBean.Json2SimplePersonBean(databaseapi, one);
					if (null != spb) {
						searchResult.add(spb);
					}
				}
				// A short page marks the end of the results. With 13 entries load-more is turned
				// off. With exactly 20 it stays on, even if the next page turns out to be empty.
				if (size < DEFAULT_PAGE_SIZE) {
					resultList.setPullLoadEnable(false);
				} else {
					resultList.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			} else if (code == ErrorCode.ERROR_NETWORK_NOT_REACHED) {
				resultList.setPullLoadEnable(true);
			} else {
				resultList.setPullLoadEnable(false);
			}
			// Both indicators are stopped because this handler cannot tell whether a refresh or a
			// load-more started the task.
			resultList.stopRefresh();
			resultList.stopLoadMore();
			resultList.setRefreshTime(MyDate.getDate());
			
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			resultList.stopRefresh();
			resultList.stopLoadMore();
			resultList.setRefreshTime(MyDate.getDate());
		}
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> param = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.top_left:
			back();
			break;
		case R.id.ll_college:
			// A college search needs a positive college id on the profile. Otherwise the tip
			// dialog offers to open UserInfoActivity.
			if (gUser.college > 0) {
				// Every new search starts the same way: page 1, an empty list, load-more off, and
				// curSearchType recorded so refresh and load-more repeat this search.
				curPage = 1;
				searchResult.clear();
				adapter.notifyDataSetChanged();
				resultList.setPullLoadEnable(false);
				curSearchType = SEARCH_COLLEGE;
				param.put("type", SEARCH_COLLEGE);
				param.put("page", curPage);
				new Searchfriend().init(this, param, true, "搜索中...").execute();
				next();
			} else {
				tip.show();
			}
			break;
		case R.id.ll_department:
			if (gUser.faculty > 0) {
				curPage = 1;
				searchResult.clear();
				adapter.notifyDataSetChanged();
				resultList.setPullLoadEnable(false);
				curSearchType = SEARCH_DEPARTMENT;
				param.put("type", SEARCH_DEPARTMENT);
				param.put("page", curPage);
				new Searchfriend().init(this, param, true, "搜索中...").execute();
				next();
			} else {
				tip.show();
			}
			break;
		case R.id.rl_search:
			String searchStr = search.getText().toString().trim();
			// Input below a Common.getWordCount of 2 only shows a toast, and no request is sent.
			if (Common.getWordCount(searchStr) < 2) {
				Common.tip(this, "请至少输入1个汉字！");
			} else {
				curPage = 1;
				searchResult.clear();
				adapter.notifyDataSetChanged();
				resultList.setPullLoadEnable(false);
				curSearchType = SEARCH_INPUT;
				param.put("type", SEARCH_INPUT);
				param.put("uname", searchStr);
				param.put("page", curPage);
				// There is no next() call here, because handleData switches to the results view
				// once the reply arrives.
				new Searchfriend().init(this, param, true, "搜索中...").execute();
			}
			break;
		case R.id.ll_specialty:
			if (gUser.major <= 0) {
				curPage = 1;
				searchResult.clear();
				adapter.notifyDataSetChanged();
				resultList.setPullLoadEnable(false);
				curSearchType = SEARCH_SPECIALTY;
				param.put("type", SEARCH_SPECIALTY);
				param.put("page", curPage);
				new Searchfriend().init(this, param, true, "搜索中...").execute();
				next();
			} else {
				tip.show();
			}
			break;
		default:
			break;
		}
	}

	private void next() {
		main.setDisplayedChild(1);
		title.setText("搜索结果");
		searchLayout.setVisibility(View.GONE);
	}

}
