/*
 * Shows one post with its author details in a list header and its comments in a pull-to-refresh
 * list below, and lets the user comment, like or dislike, copy, delete or report. The post bean
 * comes in through the launching Intent and goes back as the result when the screen closes,
 * carrying any changed counts and the delete flag. One Handler queues delayed work: page loads and
 * vote submissions. Each network step is an AsyncHandle subclass whose runTask calls IsSyncApi and
 * whose handleData acts on the JSON "code", where 1 is applied as success and 2 marks the post or
 * comment as deleted. initData redraws the header from baguaSection and runs again whenever that
 * bean changes.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.BaguaDetailAdapter;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.bean.CommentBean;
import com.caldara.util.AnimationUtil;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.MyDate;
import com.caldara.util.MyLinkMovementMethod;
import com.caldara.util.Sys;
import com.caldara.util.UserClickSpan;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaguaDetailActivity extends BaseActivity implements PullToRefreshListView.IXListViewListener {

	/**
	 * Request code passed to startActivityForResult in addComment and matched in onActivityResult.
	 */
	public static final int CODE_ADD_COMMENT = 0x10;// 添加回复
	/**
	 * REFRESH and LOAD_MORE share one Handler with LIKE and DISLIKE, so all four message codes
	 * must stay distinct.
	 */
	private static final int REFRESH = 0x00;
	private static final int LOAD_MORE = 0x01;
	

	/**
	 * Extra key for the serialized post bean, used both in the incoming Intent and in the result
	 * Intent.
	 */
	public static final String KEY_BAGUA_BEAN = "BAGUA_BEAN";
	/**
	 * This key, KEY_LAST_COMMENT_TIME and KEY_BAGUA_ID are also keys in the parameter map that
	 * getParameters builds and AsynLoadDataHandler.runTask reads.
	 */
	public static final String KEY_REFRESH = "KEY_REFRESH";// 刷新
	public static final String KEY_LAST_COMMENT_TIME = "KEY_LAST_COMMENT_TIME";

	/**
	 * Action codes for BaguaAction. runTask uses them to pick the IsSyncApi call, and handleData
	 * uses them to pick the reaction.
	 */
	public static final int ADD_COMMENT = 0x11;
	public static final int DEL_COMMENT = 0x12;
	public static final int REPORT_COMMENT = 0x13;
	public static final int DEL_BAGUA = 0x14;
	public static final int REPORT_BAGUA = 0x15;
	/**
	 * Boolean extra: when true, the reply screen opens as soon as setup ends.
	 */
	public static final String ACTION_ADD_COMMENT = "ACTION_ADD_COMMENT";
	public static final String KEY_BAGUA_ID = "KEY_BAGUA_ID";
	private static final int LIKE = 3;
	private static final int DISLIKE = 4;
	private Activity context;
	private View headView;
	private PullToRefreshListView baguaListView;
	private BaguaDetailAdapter baguaDetailAdapter;
	private AlertDialog.Builder optionDialog;
	private AlertDialog.Builder deleteDialog;

	/**
	 * Replaced by a freshly parsed bean after each successful load, and handed back to the caller
	 * in finishWithBagua.
	 */
	private BaguaSectionBean baguaSection;// 八卦内容

	private ImageView top_left;
	private TextView top_title;

	// 头像
	RoundAngleImageView user_head_img;
	RoundAngleImageView user_head_img_press;
	// 名字
	TextView tv_bagua_user_name;
	// 性别和年龄
	TextView tv_sex_age;
	// 大学名称
	TextView tv_college_name;
	// 发布时间
	TextView tv_bagua_dateline;
	// 浏览次数
	TextView tv_bagua_browse_num;
	// 内容文字
	TextView tv_bagua_content;
	// 评论数目
	TextView tv_bagua_comment_num;
	// 喜欢数目
	TextView tv_bagua_like_num;
	// 讨厌数目
	TextView tv_bagua_dislike_num;
	// 学生认证
	ImageView iv_auth_student;
	// 手机认证
	ImageView iv_auth_phone;
	// 邮箱认证
	ImageView iv_auth_email;
	// 图片
	ImageView iv_img0;
	// 喜欢
	ImageView iv_like;
	// 讨厌
	ImageView iv_dislike;
	// 我要回复
	LinearLayout ll_comment_now;
	// 整个列表的条目
	LinearLayout ll_bagua_item;
	// 评论部分
	LinearLayout ll_bagua_comment;
	// 喜欢部分
	LinearLayout ll_bagua_like;
	// 讨厌部分
	LinearLayout ll_bagua_dislike;
	// 暂无回复
	LinearLayout ll_bagua_none_comment;

	/**
	 * Created lazily by startAnimatin and shared by the like and dislike icons.
	 */
	private Animation animation;
	private List<String> iamgeList;// 图片路径
	/**
	 * Counts and vote state shown on screen before the server confirms them. isLikeTemp is 1 for
	 * liked, 2 for disliked, and any other value for no vote, matching how initData selects the
	 * icons.
	 */
	private int likeNumTemp = 0;
	private int dislikeNumTemp = 0;
	private int isLikeTemp = 0;
	/**
	 * Set when a load task starts and cleared when it ends. While set, onRefresh and onLoadMore
	 * queue nothing.
	 */
	private boolean isLoading = false;
	private boolean addCommentFrist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.college_bagua_detail);
		context = this;
		// With no valid bean, none of the views are built; the screen shows a tip and closes.
		if (initBaguaFromIntent()) {
			initTopView();
			initView();
			initListener();
			initData(false);
			// The header spinner shows at once, while the actual first-page fetch is posted 500 ms
			// later.
			baguaListView.forceShowHeaderRefresh();
			handler.sendEmptyMessageDelayed(REFRESH, 500);
			// performClick runs the listener registered in initListener, so it must come after
			// that call.
			if (addCommentFrist) {
				ll_comment_now.performClick();// hack
			}
		} else {
			Common.tip(this, "系统异常");
			myfinish();
		}
	}

	private boolean initBaguaFromIntent() {
		Intent intent = getIntent();
		addCommentFrist = intent.getBooleanExtra(ACTION_ADD_COMMENT, false);
		baguaSection = (BaguaSectionBean) intent.getSerializableExtra(KEY_BAGUA_BEAN);

		// A bean only counts as usable when it is present and its tid is positive.
		return baguaSection != null && baguaSection.getTid() > 0;
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);

		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);

		top_title.setText("详情");

		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishWithBagua();
			}
		});
	}

	private void finishWithBagua() {
		Intent intent = new Intent();
		intent.putExtra(KEY_BAGUA_BEAN, baguaSection);
		// The result is set before finishing, so the caller receives the bean with updated votes,
		// comment count and delete flag.
		setResult(Activity.RESULT_OK, intent);
		myfinish();
	}

	@Override
	public void onBackPressed() {
		finishWithBagua();// 将更新后的bean传递出去
	}

	private void initView() {
		// Inflated without a parent and later added as the list header. ll_comment_now and the
		// list itself live in the activity layout, not in this header.
		headView = getLayoutInflater().inflate(R.layout.bagua_detail_head_view, null);

		ll_bagua_item = (LinearLayout) headView.findViewById(R.id.ll_bagua_item);
		ll_bagua_comment = (LinearLayout) headView.findViewById(R.id.ll_bagua_comment);
		ll_bagua_like = (LinearLayout) headView.findViewById(R.id.ll_bagua_like);
		ll_bagua_dislike = (LinearLayout) headView.findViewById(R.id.ll_bagua_dislike);
		ll_bagua_none_comment = (LinearLayout) headView.findViewById(R.id.ll_bagua_none_comment);

		user_head_img = (RoundAngleImageView) headView.findViewById(R.id.user_head_img);
		user_head_img_press = (RoundAngleImageView) headView.findViewById(R.id.user_head_img_press);

		tv_bagua_user_name = (TextView) headView.findViewById(R.id.tv_bagua_user_name);
		tv_sex_age = (TextView) headView.findViewById(R.id.tv_sex_age);
		tv_college_name = (TextView) headView.findViewById(R.id.tv_college_name);
		tv_bagua_dateline = (TextView) headView.findViewById(R.id.tv_bagua_dateline);
		tv_bagua_browse_num = (TextView) headView.findViewById(R.id.tv_bagua_browse_num);
		tv_bagua_content = (TextView) headView.findViewById(R.id.tv_bagua_content);

		tv_bagua_comment_num = (TextView) headView.findViewById(R.id.tv_bagua_comment_num);
		tv_bagua_like_num = (TextView) headView.findViewById(R.id.tv_bagua_like_num);
		tv_bagua_dislike_num = (TextView) headView.findViewById(R.id.tv_bagua_dislike_num);

		iv_auth_student = (ImageView) headView.findViewById(R.id.iv_auth_student);
		iv_auth_phone = (ImageView) headView.findViewById(R.id.iv_auth_phone);
		iv_auth_email = (ImageView) headView.findViewById(R.id.iv_auth_email);

		iv_img0 = (ImageView) headView.findViewById(R.id.iv_img0);

		iv_like = (ImageView) headView.findViewById(R.id.iv_like);
		iv_dislike = (ImageView) headView.findViewById(R.id.iv_dislike);

		ll_comment_now = (LinearLayout) findViewById(R.id.ll_comment_now);

		baguaListView = (PullToRefreshListView) findViewById(R.id.list_college_bagua_detail_info);

		// Report and delete requests from comment rows each become a BaguaAction. The comment goes
		// under the key "comment", which BaguaAction.runTask reads.
		baguaDetailAdapter = new BaguaDetailAdapter(this, baguaSection, new BaguaDetailAdapter.BaguaCommentOption() {

			@Override
			public void onReportComment(CommentBean comment) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("comment", comment);
				new BaguaAction(REPORT_COMMENT).init(params).execute();
			}

			@Override
			public void onDelComment(CommentBean comment) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("comment", comment);
				new BaguaAction(DEL_COMMENT).init(params).execute();
			}
		});
		baguaListView.setXListViewListener(this);
		// Load-more stays off until a page comes back with at least one comment.
		baguaListView.setPullLoadEnable(false);
		baguaListView.setAdapter(baguaDetailAdapter);
		baguaListView.addHeaderView(headView);

	}

	private void initData(boolean refresh) {

		// Called with false for the first draw from the Intent data, and with true after any
		// change to the bean. It also resets the temporary vote fields from the bean, so a vote
		// not yet stored in the bean disappears from the screen.
		MyApplication.finalbitmap.display(user_head_img, Common.getUserHeadImg(baguaSection.getHeadimg()));
		tv_bagua_user_name.setText(baguaSection.getUserName());
		tv_sex_age.setText(String.valueOf(baguaSection.getAge()));
		tv_sex_age.setBackgroundResource(baguaSection.getSex() == 2 ? R.drawable.visiter_sex_woman
				: R.drawable.visiter_sex_man);
		tv_college_name.setText(baguaSection.getCollegeName());
		tv_bagua_dateline.setText(Common.sgmdate(baguaSection.getDateline()));
		tv_bagua_browse_num.setText(baguaSection.getBrowseNum() + "次浏览");

		iamgeList = baguaSection.getImageLinks();
		if (baguaSection.getIsDelete() == 0) {
			if (!refresh) {
				// On the first draw no comments are loaded yet, so the empty-state placeholder is
				// hidden rather than shown.
				ll_bagua_none_comment.setVisibility(View.GONE);
			} else {
				// 与adapter中的列表计算是否有评论
				ll_bagua_none_comment.setVisibility(baguaDetailAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
			
			// 设置显示
			String message = baguaSection.getMessage();
			List<Map<String, Object>> uinfoList = new ArrayList<Map<String, Object>>();
			// getTInviteInfo rewrites the mention markup and fills uinfoList with a start, end and
			// uid for each mention. Those offsets are applied to the spannable built from the
			// rewritten text. Example: a map with start 3, end 8 and uid 42 makes characters 3 to
			// 7 open user 42.
			message = ExpressionUtil.getTInviteInfo(message, uinfoList, 0);
			SpannableString spannableString = ExpressionUtil.getExpressionString(this, message,
					tv_bagua_content.getTextSize());

			for (int j = 0; j < uinfoList.size(); j++) {
				Map<String, Object> map = uinfoList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				int uid = (Integer) map.get("uid");
				spannableString.setSpan(new UserClickSpan(this, uid), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv_bagua_content.setText(spannableString);
			// A movement method is what lets spans on a TextView react to touches. This one is
			// also given the item layout that wraps the post.
			tv_bagua_content.setMovementMethod(new MyLinkMovementMethod(ll_bagua_item));

			// Only the first image link is shown; tapping it opens that same link full size.
			if (iamgeList != null && iamgeList.size() > 0) {
				iv_img0.setVisibility(View.VISIBLE);
				MyApplication.finalbitmap.display(iv_img0, iamgeList.get(0));
			} else {
				iv_img0.setVisibility(View.GONE);
			}
		} else {
			Common.tip(context, "该八卦已被删除");
			tv_bagua_content.setText("该八卦已被删除");
			iv_img0.setVisibility(View.GONE);
			ll_bagua_none_comment.setVisibility(View.GONE);
		}

		tv_bagua_comment_num.setText(String.valueOf(baguaSection.getCommentNum()));
		tv_bagua_like_num.setText(String.valueOf(baguaSection.getLikeNum()));
		tv_bagua_dislike_num.setText(String.valueOf(baguaSection.getNoLikeNum()));

		iv_auth_student.setVisibility(baguaSection.getAuth("authstudent") ? View.VISIBLE : View.GONE);
		iv_auth_phone.setVisibility(baguaSection.getAuth("authphone") ? View.VISIBLE : View.GONE);
		iv_auth_email.setVisibility(baguaSection.getAuth("authemail") ? View.VISIBLE : View.GONE);

		// isLike 1 selects the like icon, 2 selects the dislike icon, and any other value selects
		// neither.
		iv_like.setSelected(baguaSection.getIsLike() == 1);
		iv_dislike.setSelected(baguaSection.getIsLike() == 2);
		likeNumTemp = baguaSection.getLikeNum();// 临时变量存储
		dislikeNumTemp = baguaSection.getNoLikeNum();
		isLikeTemp = baguaSection.getIsLike();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled replies are ignored. A returned tid of 0 or less shows a tip and inserts
		// nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {

			case CODE_ADD_COMMENT:
				int tid = data.getIntExtra("tid", 0);
				if (tid <= 0) {
					Common.tip(this, "系统异常");
					break;
				}
				int upid = data.getIntExtra("cid", 0);

				// commid 0 marks a local placeholder. Author fields come from the signed-in user,
				// and the returned cid becomes upid.
				CommentBean comment = new CommentBean();
				comment.setCommid(0);
				comment.setTid(tid);
				comment.setUpid(upid);
				comment.setUsername(gUser.name);
				comment.setUid(gUser.uid);
				comment.setHeadimg(gUser.head_img);
				comment.setDateline(System.currentTimeMillis());
				comment.setMessage(data.getStringExtra("msg"));
				comment.setTouid(data.getIntExtra("touid", 0));
				comment.setTousername(data.getStringExtra("uname"));

				// The placeholder goes to the top of the list and the shown count rises by one.
				// The bean's count stays unchanged until the server confirms, so the error path
				// can restore the text from the bean.
				baguaDetailAdapter.insert(0, comment);

				ll_bagua_none_comment.setVisibility(View.GONE);
				tv_bagua_comment_num.setText(String.valueOf(baguaSection.getCommentNum() + 1));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("comment", comment);
				new BaguaAction(ADD_COMMENT).init(params).execute();
				break;
			}
		}
	}

	private void initListener() {
		// The bottom reply bar and a tap on the post body both open the reply screen, unless the
		// post is flagged deleted.
		ll_comment_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (baguaSection != null && baguaSection.getIsDelete() != 1) {
					addComment();
				} else {
					Common.tip(context, "该八卦已删除!");
				}
			}
		});
		ll_bagua_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (baguaSection != null && baguaSection.getIsDelete() != 1) {
					addComment();
				} else {
					Common.tip(context, "该八卦已删除!");
				}
			}
		});
		// The menu depends on who posted. The author gets copy and delete; anyone else gets copy,
		// reply and report. The labels must match the ones showOption compares against.
		ll_bagua_item.setOnLongClickListener(new View.OnLongClickListener() {
			private String[] itemIsNotMe = { "复制", "回复", "举报" };
			private String[] itemIsMe = { "复制", "删除" };

			@Override
			public boolean onLongClick(View view) {
				showOption(baguaSection.getUid() == BaseActivity.gUser.uid ? itemIsMe : itemIsNotMe);
				return true;
			}
		});
		user_head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the author's home page only when the bean holds a positive uid.
				if (baguaSection != null && baguaSection.getUid() > 0) {
					Intent intent = new Intent(context, UserHomePage2.class);
					intent.putExtra("uid", baguaSection.getUid());
					intent.putExtra("name", baguaSection.getUserName());
					intent.putExtra("headimg", baguaSection.getHeadimg());
					intent.putExtra("age", baguaSection.getAge());
					intent.putExtra("college", baguaSection.getCollegeName());
					intent.putExtra("sex", baguaSection.getSex());
					startActivity(intent);
					startAnimationLeftToRight();
				}
			}
		});
		ll_bagua_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addComment();
			}
		});
		// A tap on a vote already chosen does nothing. Otherwise any pending LIKE or DISLIKE
		// message is cancelled, so only the last choice made within 800 ms is sent. Example:
		// tapping like and then dislike sends only DISLIKE.
		ll_bagua_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (1 != isLikeTemp) {
					handler.removeMessages(LIKE);
					handler.removeMessages(DISLIKE);
					startAnimatin(iv_like, true);
				}
			}
		});
		ll_bagua_dislike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (2 != isLikeTemp) {
					handler.removeMessages(LIKE);
					handler.removeMessages(DISLIKE);
					startAnimatin(iv_dislike, false);
				}
			}
		});
		// The image view is visible only when iamgeList has an element, so get(0) runs only in
		// that case.
		iv_img0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OriginalImage.class);
				intent.putExtra("OriginalImageUrl", iamgeList.get(0));
				startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				new AsynLoadDataHandler().init(getParameters(true)).execute();
				break;
			case LOAD_MORE:
				new AsynLoadDataHandler().init(getParameters(false)).execute();
				break;
			case LIKE:
				new AsynLikeHandler(true).init(null).execute();
				break;
			case DISLIKE:
				new AsynLikeHandler(false).init(null).execute();
				break;
			}
		};
	};

	private void startAnimatin(View view, boolean like) {
		// Every vote button uses the same animation, which is created on the first vote tap.
		if (animation == null) {
			animation = AnimationUtil.clickAnimation(500);
		}
		// A changed vote updates the screen at once without touching the bean, then posts the
		// server call 800 ms later. isLikeTemp is assigned only afterwards, so addLike still sees
		// the previous vote when it adjusts the opposite count.
		if (isLikeTemp != (like ? 1 : 2)) {
			addLike(like, false);// 临时更新
			handler.sendEmptyMessageDelayed(like ? LIKE : DISLIKE, 800);// 延时更新到服务器
		}
		isLikeTemp = like ? 1 : 2;
		view.startAnimation(animation);
	}

	/**
	 * Sends one vote for the current post. The vote direction is fixed when the task is built.
	 */
	private class AsynLikeHandler extends AsyncHandle {

		private final boolean like;

		public AsynLikeHandler(boolean like) {
			super();
			this.like = like;
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			Common.tip(context, "系统错误");
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// On code 1 the vote is applied to the bean. On code 2 the post is marked deleted and
			// the header redrawn. Any other code changes nothing.
			int retCode = json.getInt("code");
			if (retCode == 1) {
				addLike(like, true);
			} else if (retCode == 2) {
				baguaSection.setIsDelete(1);
				initData(true);
			}
		}

		@Override
		protected String runTask(
				Map<String, Object> parameters)
				throws Exception {
			return like ? IsSyncApi
					.Like(baguaSection.getTid()) : IsSyncApi
					.NoLike(baguaSection.getTid());
		}
	}

	/**
	 * With update false, only the shown counts change. With update true, the counts are reloaded
	 * from the bean, the vote is applied once more and the result is written back. Example: the
	 * bean has 5 likes, 2 dislikes and isLike 2, and the user taps like. The screen shows 6 and 1.
	 * On success the bean values 5, 2, 2 are reloaded, turned into 6 and 1 again, and stored with
	 * isLike 1.
	 */
	private synchronized void addLike(boolean like, boolean update) {

		if (update) {
			likeNumTemp = baguaSection.getLikeNum();
			dislikeNumTemp = baguaSection.getNoLikeNum();
			isLikeTemp = baguaSection.getIsLike();
		}
		if (like) {
			iv_like.setSelected(true);
			likeNumTemp++;
			if (2 == isLikeTemp) {
				iv_dislike.setSelected(false);
				dislikeNumTemp--;
				tv_bagua_dislike_num.setText(String.valueOf(dislikeNumTemp));
			}
			tv_bagua_like_num.setText(String.valueOf(likeNumTemp));
		} else {
			iv_dislike.setSelected(true);
			dislikeNumTemp++;
			if (1 == isLikeTemp) {
				iv_like.setSelected(false);
				likeNumTemp--;
				tv_bagua_like_num.setText(String.valueOf(likeNumTemp));
			}
			tv_bagua_dislike_num.setText(String.valueOf(dislikeNumTemp));
		}
		if (update) {
			baguaSection.setIsLike(like ? 1 : 2);
			baguaSection.setLikeNum(likeNumTemp);
			baguaSection.setNoLikeNum(dislikeNumTemp);
			isLikeTemp = baguaSection.getIsLike();
		}
	}

	private void addComment() {
		// cid 0 is sent to the reply screen and comes back as the new comment's upid. The result
		// arrives under CODE_ADD_COMMENT.
		Intent intent = new Intent(context, CollegeTalkSimpleReply.class);
		intent.putExtra("tid", baguaSection.getTid());
		intent.putExtra("cid", 0);
		startActivityForResult(intent, CODE_ADD_COMMENT);
	}

	private void showOption(final String[] options) {
		// The dialog is built on the first call with that call's labels and reused afterwards.
		// Choices are matched by label text, not by position.
		if (optionDialog == null) {
			optionDialog = new AlertDialog.Builder(this).setTitle("选项").setItems(
					options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							if (options[which].equals("复制")) {
								Sys.copyText(context, tv_bagua_content.getText().toString());
							} else if (options[which].equals("回复")) {
								addComment();
							} else if (options[which].equals("举报")) {
								reportBagua();
							} else if (options[which].equals("删除")) {
								delBagua();
							}
						}
					});
		}
		optionDialog.show();
	}

	private void delBagua() {
		// Built once. Only the positive button sends DEL_BAGUA; the negative one just closes the
		// dialog.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this).setTitle("确认").setMessage("您真的要删除吗？").setPositiveButton(
					"是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 发送消息
							new BaguaAction(DEL_BAGUA).init(null).execute();
						}
					}).setNegativeButton("否", null);
		}
		deleteDialog.show();
	}

	private void reportBagua() {
		new BaguaAction(REPORT_BAGUA).init(null).execute();
	}

	/**
	 * One task per action. The comment field is filled in runTask from the parameter map, so
	 * handleData and errorFinally can refer to it later.
	 */
	private class BaguaAction extends AsyncHandle {

		private int action;
		private CommentBean comment;

		public BaguaAction(int action) {
			this.action = action;
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			Common.tip(context, "系统异常,请稍候重试!");
			// A comment the server did not take comes off the list again, with the shown count.
			if (action == ADD_COMMENT) {
				baguaDetailAdapter.remove(comment);
				// The empty-state placeholder comes back if removing the placeholder comment left
				// the list empty.
				ll_bagua_none_comment.setVisibility(baguaDetailAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				tv_bagua_comment_num.setText(String.valueOf(baguaSection.getCommentNum()));
			}
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			int retCode = json.getInt("code");

			// For comment actions the comment is flagged deleted and the rows redrawn. For post
			// actions the post is flagged deleted and the header redrawn.
			if (retCode == 2) {// 内容被删
				switch (action) {
				case ADD_COMMENT:
				case DEL_COMMENT:
				case REPORT_COMMENT:
					Common.tip(context, "该评论已被删除");
					comment.setIsDelete(1);
					baguaDetailAdapter.notifyDataSetChanged();
					break;
				case DEL_BAGUA:
				case REPORT_BAGUA:
					baguaSection.setIsDelete(1);
					initData(true);
					break;
				default:
					break;
				}
			} else if (retCode == 1) {

				switch (action) {
				case ADD_COMMENT:
					// The server's comment replaces the placeholder where it sits. Only now does
					// the bean's count rise. Example: the bean holds 4 and the screen already
					// shows 5; after success both hold 5.
					CommentBean newComment = new CommentBean().fromJson(json.getJSONObject("comment"));
					baguaDetailAdapter.replace(this.comment, newComment);

					int commentNum = baguaSection.getCommentNum() + 1;
					baguaSection.setCommentNum(commentNum);
					tv_bagua_comment_num.setText(String.valueOf(commentNum));
					break;
				case DEL_COMMENT:
					Common.tip(context, "删除评论成功");
					// A deleted comment stays in the list with its flag set; the adapter decides
					// how to show it.
					this.comment.setIsDelete(1);
					baguaDetailAdapter.notifyDataSetChanged();
					break;
				case REPORT_COMMENT:
					Common.tip(context, "我们已经收到您的举报，会尽快核实处理！");
					break;
				case DEL_BAGUA:
					Common.tip(context, "删除八卦成功");
					baguaSection.setIsDelete(1);
					initData(true);
					break;
				case REPORT_BAGUA:
					Common.tip(context,"我们已经收到您的举报，会尽快核实处理！");
					break;
				default:
					break;
				}

			} else if (action == ADD_COMMENT) {
				// Any other code: the server refused the comment.
				errorFinally(parameters);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			// An exception thrown inside the try is printed, and retData, which may still be null,
			// is returned instead of rethrowing.
			String retData = null;
			try {
				// Read before the switch, so both handleData and errorFinally see the same comment
				// object that was inserted or chosen.
				comment = (CommentBean) parameters.get("comment");
				switch (action) {
				case ADD_COMMENT:
					retData = IsSyncApi.addComments(comment.getMessage(),
							comment.getTid(), comment.getUpid());
					break;
				case DEL_COMMENT:
					retData = IsSyncApi.DeleteComment(comment.getCommid());
					break;
				case REPORT_COMMENT:
					retData = IsSyncApi.ReportComment(comment.getCommid());
					break;
				case DEL_BAGUA:
					retData = IsSyncApi.DeleteTwitter(baguaSection.getTid());
					break;
				case REPORT_BAGUA:
					retData = IsSyncApi.ReportTwitter(baguaSection.getTid());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retData;
		}
	}

	@Override
	public void onRefresh() {
		// Pending loads are dropped and a single REFRESH is queued 500 ms later. Repeated pulls
		// within that time produce one request.
		if (!isLoading) {
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOAD_MORE);
			handler.sendEmptyMessageDelayed(REFRESH, 500);
		}
	}

	@Override
	public void onLoadMore() {
		// Same debounce as onRefresh, but queues LOAD_MORE, which sends the last comment's time as
		// a cursor.
		if (!isLoading) {
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOAD_MORE);
			handler.sendEmptyMessageDelayed(LOAD_MORE, 500);
		}
	}

	private class AsynLoadDataHandler extends AsyncHandle {

		/**
		 * Set from the parameter map in runTask. It decides whether the fetched comments replace
		 * the list or are added to its end.
		 */
		private boolean isRefresh = false;

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			Common.tip(context, "系统错误");
			isLoading = false;
			stopLoading();
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters)
				throws JSONException {
			List<CommentBean> commentList = new ArrayList<CommentBean>();
			try {
				BaguaSectionBean tempBagua = null;

				int ret = json.getInt("code");
				if (ret == 1) {
					JSONArray jsonComment = null;
					try {
						// The post comes from the "twitter" object, and the new bean keeps the old
						// bean's section. Comments are read from inside "twitter" first and from
						// the top-level "comment" array only when that fails.
						JSONObject twitter = json.getJSONObject("twitter");
						tempBagua = new BaguaSectionBean(
								baguaSection.getSection()).fromJson(twitter);
						baguaSection = tempBagua;
						jsonComment = twitter.getJSONArray("comment");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (jsonComment == null) {
						try {
							jsonComment = json.getJSONArray("comment");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (jsonComment != null) {
						for (int i = 0; i < jsonComment.length(); i++) {
							CommentBean comment = new CommentBean()
									.fromJson(jsonComment
											.getJSONObject(i));
							commentList.add(comment);
						}
					}
					if (isRefresh) {
						baguaDetailAdapter.refresh(commentList);
					} else {
						baguaDetailAdapter.appendMore(commentList);
					}
					// An empty page turns load-more off; a page with at least one comment keeps it
					// on.
					baguaListView.setPullLoadEnable(!commentList.isEmpty());
					// The header is redrawn only when a new post bean was parsed from the
					// response.
					if (tempBagua != null) {
						initData(true);
					}
				} else if (ret == 2) {// 内容被删除
					baguaSection.setIsDelete(1);
					initData(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parse errors are caught above, so the flag and the spinners are always reset once a
			// response is handled.
			isLoading = false;
			stopLoading();
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			// Marks loading from the moment the task runs, so pulls arriving during the request
			// queue nothing.
			isLoading = true;
			isRefresh = (Boolean) parameters.get(KEY_REFRESH);
			int tid = (Integer) parameters.get(KEY_BAGUA_ID);
			long lasttime = (Long) parameters.get(KEY_LAST_COMMENT_TIME);
			return IsSyncApi.getTopicDetailed(tid, lasttime);
		}

	}

	/**
	 * A refresh sends 0 as the last comment time. Load-more sends the dateline of the adapter's
	 * last comment. Example: with 20 comments loaded, item 19's dateline is sent.
	 */
	private Map<String, Object> getParameters(boolean isRefresh) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(KEY_BAGUA_ID, baguaSection.getTid());
		parameters.put(KEY_REFRESH, isRefresh);
		if (isRefresh) {
			parameters.put(KEY_LAST_COMMENT_TIME, 0L);
		} else {
			try {
				parameters.put(
						KEY_LAST_COMMENT_TIME,
						((CommentBean) baguaDetailAdapter
								.getItem(baguaDetailAdapter.getCount() - 1))
								.getDateline());
			} catch (Exception e) {
				parameters.put(KEY_LAST_COMMENT_TIME, 0L);// 异常强制更新
			}

		}
		return parameters;
	}

	private void stopLoading() {
		// Both spinners are stopped, because either a refresh or a load-more may have started the
		// request.
		baguaListView.stopRefresh();
		baguaListView.stopLoadMore();
		baguaListView.setRefreshTime(MyDate.getDate());
	}
	
}
