/*
 * Shows one picture or film post: a media header with author, description, location and counters,
 * above a pull-to-refresh list that switches between three tabs (comments, likers, dislikers)
 * selected by the field type. Tab pages come from the server through the LoadData subclass:
 * handleServerSuccess parses a page into a pending list, and loadMoreDB moves it into the matching
 * adapter, either replacing the contents for a first page or appending for a later one. Per-tab
 * flags record which tabs have been loaded since the last pull-to-refresh, so switching tabs
 * fetches only once. Likes, dislikes and new comments update the screen at once and then call the
 * server on a background thread, with UI work handed back through messageHandler.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.Comment1Adapter;
import com.caldara.adapter.PicAndFilmDetailAdapter;
import com.caldara.adapter.fansAdapter;
import com.caldara.bean.CommentBean;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.util.AnimationUtil;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.LoadDataUtil;
import com.caldara.util.MyDate;
import com.caldara.view.MediaView;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicOrFilmDetailActivity extends BaseActivity {

	private ImageView top_left;
	private TextView top_title;

	/**
	 * Static reference to the latest created instance; the header touch listeners and
	 * UserClickSpan start activities through it, so it must be set before any of them can fire,
	 * which the end of onCreate guarantees.
	 */
	public static PicOrFilmDetailActivity instance = null;

	private PullToRefreshListView usercontent;

	private ImageView bt_comment, bt_share;
	private ImageView bt_like, bt_nolike;

	public Comment1Adapter comment1Adapter;

	private Animation animationLike, animationDislike;

	PicAndFilmDetailAdapter mAdapter;
	private int[] lock = new int[0];
	/**
	 * Post id sent as "id" with every request; taken from the "id" extra and then replaced by the
	 * id of the passed bean when one is present.
	 */
	private int picOrFilmid = 0;

	/**
	 * The post being shown; replaced as a whole when refreshHead gets fresh server data, and
	 * mutated in place by like, dislike and comment actions so backData can hand the updated copy
	 * back.
	 */
	public PicAndFilmBean picAndFilmData;
	/**
	 * List position received from the caller and returned unchanged by backData under the same
	 * key.
	 */
	private int postion = 0;

	/**
	 * Main-thread handler built in onCreate; it runs the delayed like/dislike actions and the
	 * comment-count refresh, and background threads post runnables to it so adapter changes happen
	 * on the UI thread in queue order.
	 */
	private Handler messageHandler;

	private int maxNum = 30;
	/**
	 * Page size used to guess whether more rows exist: a response with exactly this many rows
	 * enables load-more, fewer disables it.
	 */
	private int loadnum = 10;

	/**
	 * The header counters change it; LoadData routes responses by the request's own type parameter
	 * and uses this field only to decide whether to update the empty-data placeholder.
	 */
	public int type = 1; // 1=评论 2=赞 3=踩
	public fansAdapter likeAdapter;
	public fansAdapter nolikeAdapter;
	/**
	 * Pending pages parsed by handleServerSuccess and drained by loadMoreDB, one list per tab;
	 * each is cleared after being copied into its adapter.
	 */
	List<CommentBean> commentdata = new ArrayList<CommentBean>();
	List<PicAndFilmBean> likedata = new ArrayList<PicAndFilmBean>();
	List<PicAndFilmBean> nolikedata = new ArrayList<PicAndFilmBean>();

	/**
	 * Whether each tab has been loaded since the last pull-to-refresh; comments start as true
	 * because onCreate already requests the first comments page with type 1.
	 */
	private boolean iscommentRef = true;
	private boolean isLikeRef = false;
	private boolean isNoLikeRef = false;

	/**
	 * Whether the last page of each tab was full, restored into the list through listMoreData
	 * whenever that tab becomes current.
	 */
	private boolean iscommentPullLoad = false;
	private boolean isLikeRePullLoad = false;
	private boolean isNoLikePullLoad = false;

	public static final int REFRESH_COMMENT = 0;
	public static final int LIKE_CLICK = 1;
	public static final int DISLIKE_CLICK = 2;
	public static final int COMMENT_REQUEST_CODE = 1;
	/**
	 * Single holder for the views of the header inflated in initView; every header update goes
	 * through these references.
	 */
	ViewHolder holder = new ViewHolder();

	class ViewHolder {
		LinearLayout ll_pic_film_detail_head, ll_pic_film_detail_content,
				ll_content_location;
		RoundAngleImageView user_head_img, user_head_img_press;
		TextView tv_user_name, tv_time, tv_schoolname, tv_sex_age,
				tv_browsenum, tv_content, tv_location, like_num, nolike_num,
				comment_num;
		MediaView mediaView;

		LinearLayout ll_baguatool, ll_nums, ll_data_null;
		LinearLayout ll_content, ll_location;
	}

	private LoadData loadData;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_film_detail);
		addActToGroup("logined", this);
		initView();
		setListener();
		initData();
		initTopView();
		headInitData();
		headListener();
		loadData = new LoadData();
		loadData.loadOnlyDb(false, getParameters());
		loadData.refresh(getParameters());
		refreshHead();

		// Created after the loads are started but before any click can arrive, since click
		// listeners only run once onCreate has returned.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_COMMENT:
					comment1Adapter.notifyDataSetChanged();
					// The count is redrawn from picAndFilmData, so it reflects both the optimistic
					// increment and any later decrement posted by onActivityResult.
					holder.comment_num.setText(picAndFilmData.getCommentnum()
							+ "次评论");
					break;
				case LIKE_CLICK:
					onLikeClick();
					break;
				case DISLIKE_CLICK:
					onDislickClick();
					break;
				}
			}
		};
		instance = this;
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("时景详情");
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backData();
			}
		});
	}

	/**
	 * If the "bean" extra is missing or fails to cast, the exception is caught and the plain "id"
	 * extra stays as the post id; with no extras at all only a tip is shown.
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			picOrFilmid = b.getInt("id");
			try {
				picAndFilmData = (PicAndFilmBean) b.getSerializable("bean");
				picOrFilmid = picAndFilmData.getId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			postion = b.getInt("postion");
		} else
			Common.tip(this, "系统异常");

	}

	private void initView() {

		usercontent = (PullToRefreshListView) findViewById(R.id.list_pic_film_detail_info);
		// Pull-to-refresh and load-more callbacks go to xListViewListener; load-more starts
		// disabled until a full page shows that more may exist.
		usercontent.setXListViewListener(xListViewListener);
		usercontent.setPullLoadEnable(false);
		bt_comment = (ImageView) findViewById(R.id.comment);
		bt_like = (ImageView) findViewById(R.id.like);
		bt_nolike = (ImageView) findViewById(R.id.nolike);
		bt_share = (ImageView) findViewById(R.id.share);

		comment1Adapter = new Comment1Adapter(this);
		likeAdapter = new fansAdapter(this);
		nolikeAdapter = new fansAdapter(this);

		// One list adapter wraps the three tab adapters; onClickComment, onClickLike and
		// onClickNoLike tell it which one to show.
		mAdapter = new PicAndFilmDetailAdapter(this, comment1Adapter,
				likeAdapter, nolikeAdapter);

		usercontent.setAdapter(mAdapter);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.pic_film_detail_item, null);

		holder.ll_pic_film_detail_head = (LinearLayout) headView
				.findViewById(R.id.ll_pic_film_detail_head);

		holder.ll_pic_film_detail_content = (LinearLayout) headView
				.findViewById(R.id.ll_pic_film_detail_content);

		holder.user_head_img = (RoundAngleImageView) headView
				.findViewById(R.id.user_head_img);
		holder.user_head_img_press = (RoundAngleImageView) headView
				.findViewById(R.id.user_head_img_press);
		holder.tv_user_name = (TextView) headView
				.findViewById(R.id.tv_user_name);
		holder.tv_browsenum = (TextView) headView
				.findViewById(R.id.tv_browsenum);
		holder.tv_time = (TextView) headView.findViewById(R.id.tv_time);
		holder.tv_schoolname = (TextView) headView
				.findViewById(R.id.tv_schoolname);
		holder.tv_sex_age = (TextView) headView.findViewById(R.id.tv_sex_age);
		holder.ll_content_location = (LinearLayout) headView
				.findViewById(R.id.ll_content_location);
		holder.tv_content = (TextView) headView.findViewById(R.id.tv_content);
		holder.tv_location = (TextView) headView.findViewById(R.id.tv_location);
		holder.ll_content = (LinearLayout) headView
				.findViewById(R.id.ll_content);
		holder.ll_location = (LinearLayout) headView
				.findViewById(R.id.ll_location);

		holder.mediaView = (MediaView) headView.findViewById(R.id.media_view);

		// Media view is sized to a square as wide as the screen, e.g. 1080 by 1080 pixels on a
		// 1080-pixel-wide display.
		holder.mediaView.setLayoutParams(new RelativeLayout.LayoutParams(
				DrawInfo.sys_width, DrawInfo.sys_width));
		holder.ll_nums = (LinearLayout) headView.findViewById(R.id.ll_nums);
		holder.comment_num = (TextView) headView.findViewById(R.id.comment_num);
		holder.like_num = (TextView) headView.findViewById(R.id.like_num);
		holder.nolike_num = (TextView) headView.findViewById(R.id.nolike_num);

		// Initial styling highlights the comment counter because type starts at 1; the same
		// pattern is reapplied by onClickComment.
		holder.comment_num.setBackgroundResource(R.drawable.pic_film_like_bg);
		holder.like_num.setBackgroundResource(R.drawable.pic_film_like_bgno);
		holder.nolike_num.setBackgroundResource(R.drawable.pic_film_like_bgno);

		holder.comment_num
				.setTextColor(getResources().getColor(R.color.black_transparentcc));
		holder.like_num.setTextColor(getResources().getColor(R.color.picfilm_like));
		holder.nolike_num.setTextColor(getResources().getColor(R.color.picfilm_like));

		holder.ll_data_null = (LinearLayout) headView
				.findViewById(R.id.ll_data_null);
		// The post details sit in a list header, so they scroll with the tab contents.
		usercontent.addHeaderView(headView);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply screen with COMMENT_REQUEST_CODE is handled; its extras carry
		// "tid", "cid", "msg" and, for replies, "mpostion".
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			switch (requestCode) {
			case COMMENT_REQUEST_CODE:

				// Runs off the main thread because the college-name lookup and the server call
				// block; every adapter change is posted back to messageHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						CommentBean commentBean = new CommentBean();
						// Commid 0 marks the comment as not yet accepted; the server's id and time
						// replace it below on success.
						commentBean.setCommid(0);
						commentBean.setTid(b.getInt("tid"));
						commentBean.setUpid(b.getInt("cid"));
						commentBean.setUsername(gUser.name);
						commentBean.setUid(gUser.uid);
						commentBean.setHeadimg(gUser.head_img);
						commentBean.setCollegename(databaseapi
								.queryCollegeNameByid(gUser.college));
						commentBean.setDateline(System.currentTimeMillis());
						commentBean.setMessage(b.getString("msg"));
						commentBean.setAge(gUser.age);
						// Posted before REFRESH_COMMENT, so on the main queue the insert and count
						// increment run first and the refresh message then shows the new count.
						messageHandler.post(new Runnable() {
						@Override
						public void run() {
						picAndFilmData.setCommentnum(picAndFilmData
								.getCommentnum() + 1);
						// A positive cid means a reply to an existing comment: the target user is
						// read from the comment at "mpostion" in the adapter; cid 0 targets the
						// post's author.
						if (b.getInt("cid") > 0) {
							CommentBean commen = (CommentBean) comment1Adapter
									.getItem(b.getInt("mpostion"));
							commentBean.setTouid(commen.getUid());
							commentBean.setTousername(commen.getUsername());
						} else {
							commentBean.setTouid(picAndFilmData.getUid());
							commentBean.setTousername(picAndFilmData
									.getUsername());
						}

						commentBean.setReplycount(0);
						comment1Adapter.getCommentBeanList().add(0, commentBean);
						comment1Adapter.notifyDataSetChanged();
						}
						});
						messageHandler.sendEmptyMessage(REFRESH_COMMENT);
						// The server call happens only after the optimistic insert has been
						// queued, so the comment appears immediately while the request is in
						// flight.
						String jsonStr = IsSyncApi.addPicOrFilmComments(
								b.getString("msg"), b.getInt("tid"),
								b.getInt("cid"), picAndFilmData.getUid());
						boolean posted = false;
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							// A code of 0 is success; any other code shows the server's "msg" and
							// leaves posted false.
							if (jsonObject.getInt("code") == 0) {
								int commid = jsonObject
										.getJSONObject("data").getInt("commid");
								long datetime = jsonObject.getJSONObject("data")
										.getLong("datetime");
								commentBean.setCommid(commid);
								commentBean.setDateline(datetime);
								posted = true;
							} else {
								if (jsonObject.getString("msg").toString() != null)
									Common.tip(PicOrFilmDetailActivity.this, jsonObject
											.getString("msg").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							Common.tip(PicOrFilmDetailActivity.this, "评论失败");
						}
						// A comment the server did not take comes off the list again, and
						// the count goes back down.
						if (!posted)
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									picAndFilmData.setCommentnum(picAndFilmData
											.getCommentnum() - 1);
									comment1Adapter.getCommentBeanList().remove(commentBean);
								}
							});

						// Redraws the list and count after a possible removal; on success it just
						// refreshes the updated commid and time.
						messageHandler.sendEmptyMessage(REFRESH_COMMENT);
					}
				}).start();

				break;
			}
		}

	}

	@Override
	protected void onPause() {
		try {
			// Media playback stops when the screen leaves the foreground; any error from the view
			// is caught so onPause always reaches super.
			holder.mediaView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	private void setListener() {
		// Image loading through the shared bitmap loader is paused while a finger drags the list
		// and resumed once scrolling stops.
		usercontent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					MyApplication.finalbitmap.pauseWork(true);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					MyApplication.finalbitmap.pauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		bt_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the header counter this does not set type, so the comments tab is
				// restyled only when it is already current; refreshData still runs.
				onClickComment(1);
				Intent i = new Intent(PicOrFilmDetailActivity.this,
						CollegeTalkSimpleReply.class);
				Bundle b = new Bundle();
				b.putInt("tid", picOrFilmid);
				// cid 0 makes the reply screen post a top-level comment on this post rather than a
				// reply.
				b.putInt("cid", 0);
				b.putInt("touid", picAndFilmData.getUid());
				b.putString("uname", picAndFilmData.getUsername());
				i.putExtras(b);
				startActivityForResult(i, COMMENT_REQUEST_CODE);
			}
		});

		bt_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pending actions are cancelled first, so tapping like then dislike within
				// 500 ms leaves only the dislike to run; the animation plays on every tap.
				messageHandler.removeMessages(LIKE_CLICK);
				messageHandler.removeMessages(DISLIKE_CLICK);

				onLikeClickAnimation();
				// State 1 means already liked, so no server call is queued; the icon still
				// animates.
				if (picAndFilmData.getIslikeOrNolike() != 1) {
					messageHandler.sendEmptyMessageDelayed(LIKE_CLICK, 500);
				}
			}
		});
		bt_nolike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHandler.removeMessages(LIKE_CLICK);
				messageHandler.removeMessages(DISLIKE_CLICK);

				onDislickClickAnimation();
				if (picAndFilmData.getIslikeOrNolike() != 2)
					messageHandler.sendEmptyMessageDelayed(DISLIKE_CLICK, 500);
			}
		});
		bt_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.tip(PicOrFilmDetailActivity.this, "敬请期待...");
			}
		});

	}

	/**
	 * Rechecks the state because it runs 500 ms after the tap. It updates counts and lists,
	 * restyles the dislike tab if current, and sends the dislike in the background without a
	 * result check.
	 */
	private void onDislickClick() {
		Log.i("onDislickClick", "onDislickClick");
		if (picAndFilmData.getIslikeOrNolike() != 2) {
			addNolikeToTopView(likeOrNolikeAddData());
			onClickNoLike(3);
			new Thread(new Runnable() {
				public void run() {
					try {
						IsSyncApi.picOrFilmNoLike(picAndFilmData.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Mirror of onDislickClick for likes: rechecks state 1, updates counts and the liker list
	 * through addLikeToTopView, then calls the like endpoint on a new thread and ignores its
	 * result.
	 */
	private void onLikeClick() {

		Log.i("onLikeClick", "onLikeClick");
		if (picAndFilmData.getIslikeOrNolike() != 1) {

			addLikeToTopView(likeOrNolikeAddData());
			onClickLike(2);
			new Thread(new Runnable() {
				public void run() {
					try {
						IsSyncApi.picOrFilmLike(picAndFilmData.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * The animation is built once and reused; its end listener switches both icons, so the like
	 * icon becomes checked only after the 200 ms animation finishes.
	 */
	private void onLikeClickAnimation() {

		if (animationLike == null) {
			animationLike = AnimationUtil.clickAnimation(200);
			animationLike.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bt_nolike.setImageResource(R.drawable.nolike_bg);
					bt_like.setImageResource(R.drawable.bt_like_check);
				}
			});
		}
		bt_like.startAnimation(animationLike);
	}

	/**
	 * Same lazy build as the like animation; at its end the dislike icon is checked and the like
	 * icon reset.
	 */
	private void onDislickClickAnimation() {

		if (animationDislike == null) {
			animationDislike = AnimationUtil.clickAnimation(200);
			animationDislike.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bt_like.setImageResource(R.drawable.bt_like);
					bt_nolike.setImageResource(R.drawable.bt_nolike_check);
				}
			});
		}
		bt_nolike.startAnimation(animationDislike);

	}

	/**
	 * Builds a one-element JSON array describing the current user as a fan entry, with datetime 0
	 * and relation 3, and parses it with the same getPicAndFilmFans used for server pages.
	 * JSONObject.quote escapes the name and avatar into quoted JSON strings, while college is
	 * wrapped in quotes by hand.
	 */
	private PicAndFilmBean likeOrNolikeAddData() {

		String res = "[{\"id\":" + picAndFilmData.getId()
				+ ",\"datetime\":0,\"uid\":" + gUser.uid + ",\"name\":"
				+ JSONObject.quote(gUser.name) + ",\"sex\":" + gUser.sex + ",\"college\":\""
				+ gUser.college + "\",\"relation\":3,\"headimg\":"
				+ JSONObject.quote(gUser.head_img) + "}]";
		JSONArray dataObj = null;
		try {
			dataObj = new JSONArray(res);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return databaseapi.getPicAndFilmFans(dataObj).get(0);
	}

	/**
	 * Used for both the back button and the top-left arrow, returning RESULT_OK with the original
	 * position and the current bean under "curtwitter".
	 */
	private void backData() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("postion", postion);
		b.putSerializable("curtwitter", picAndFilmData);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		myfinish();
	}

	@SuppressLint("HandlerLeak")
	private void refreshHead() {
		// Created on the main thread, so the server reply is parsed and the header redrawn there;
		// a successful reply replaces picAndFilmData, and a null result leaves the header as it
		// was.
		final Handler refreshHead = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					String msgData = msg.getData().getString("reData");
					if (!Common.empty(msgData)) {
						JSONObject jsonObject = new JSONObject(msgData);
						if (jsonObject.getInt("code") == 0) {
							picAndFilmData = databaseapi
									.getPicAndFilmDetailData(jsonObject
											.getJSONObject("data"));
							if (picAndFilmData != null)
								headInitData();
						} else {
							if (jsonObject.getString("msg").toString() != null)
								Common.tip(PicOrFilmDetailActivity.this, jsonObject
										.getString("msg").toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		// A zero delay still defers the fetch to a later turn of the main loop; the thread then
		// asks for the post itself with type 0 and lasttime 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("lasttime", 0);
						map.put("type", 0);
						map.put("id", picOrFilmid);

						String jsonStr = IsSyncApi.getPicAndFilmDetailData(map);
						Message message = new Message();
						Bundle b = new Bundle();
						b.putString("reData", jsonStr);
						message.setData(b);
						refreshHead.sendMessage(message);

					}
				}).start();
			}
		}, 0);
	}

	/**
	 * For the current tab, the first page is requested only if that tab's loaded flag is false,
	 * and the list's load-more state is restored from that tab's last page size. Example:
	 * switching to likes after a refresh with isLikeRef false triggers one load and sets the flag.
	 */
	public void refreshData() {
		if (type == 1) {
			if (!iscommentRef) {
				loadData.refresh(getParameters());
				iscommentRef = true;
			}

			usercontent.listMoreData(iscommentPullLoad);

		}
		if (type == 2) {
			usercontent.listMoreData(isLikeRePullLoad);

			if (!isLikeRef) {
				loadData.refresh(getParameters());
				isLikeRef = true;
			}
		}
		if (type == 3) {
			usercontent.listMoreData(isNoLikePullLoad);

			if (!isNoLikeRef) {
				loadData.refresh(getParameters());
				isNoLikeRef = true;
			}
		}
	}

	/**************************** 下拉刷新数据 ****************************/
	/**
	 * 初始化刷新、加载监听
	 */

	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {
		// After a one-second delay, every tab's loaded flag is cleared except the current one, so
		// other tabs reload the next time they are opened; the header and the current tab's first
		// page are then fetched.
		@Override
		public void onRefresh() {
			// 下拉刷新
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					iscommentRef = false;
					isLikeRef = false;
					isNoLikeRef = false;
					if (type == 1)
						iscommentRef = true;
					else if (type == 2)
						isLikeRef = true;
					else if (type == 3)
						isNoLikeRef = true;
					refreshHead();
					loadData.refresh(getParameters());
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			// 加载更多
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					usercontent.setPullLoadEnable(false);
					Map<String, Object> map = new HashMap<String, Object>();
					// If the current tab is empty no cursor is put, and a failed cast leaves it
					// unset, so either case falls through to the 0 default below.
					if (type == 1 && comment1Adapter.getCount() > 0) {
						try {
							map.put("lasttime",
									((CommentBean) comment1Adapter
											.getItem(comment1Adapter.getCount() - 1))
											.getDateline());
						} catch (Exception e) {

						}

					} else if (type == 2 && likeAdapter.getCount() > 0) {
						try {
							map.put("lasttime",
									((PicAndFilmBean) likeAdapter
											.getItem(likeAdapter.getCount() - 1))
											.getDateline());
						} catch (Exception e) {

						}

					} else if (type == 3 && nolikeAdapter.getCount() > 0) {
						try {
							map.put("lasttime",
									((PicAndFilmBean) nolikeAdapter.getItem(
											nolikeAdapter.getCount() - 1))
											.getDateline());

						} catch (Exception e) {

						}

					}
					// With no usable cursor the request asks for the first page, which loadMoreDB
					// treats as a replacement rather than an append.
					if (Common.empty(map.get("lasttime")))
						map.put("lasttime", 0);

					map.put("type", type);
					map.put("id", picOrFilmid);

					loadData.load(map);
				}
			}, 150);
		}

	};

	/********************************** 异步任务 ******************************/

	class LoadData extends LoadDataUtil {

		/**
		 * Every tab request goes to the same detail endpoint; the "type" parameter selects
		 * comments, likers or dislikers.
		 */
		@Override
		protected String runServerTask(Map<String, Object> parameters) {
			return IsSyncApi.getPicAndFilmDetailData(parameters);
		}

		@Override
		protected void serverTaskFinally(Map<String, Object> params) {
			// Stops the refresh and load-more spinners whatever the outcome of the request.
			onLoad(); // 加载结束
		}

		@Override
		protected boolean handleServerSuccess(JSONObject json,
				Map<String, Object> parameters) {

			// Deliberately read from the request rather than the field, so a response lands in the
			// list of the tab that asked for it even if the user switched tabs meanwhile.
			int type = 0;
			if (!Common.empty(parameters.get("type")))
				type = (Integer) parameters.get("type");
			try {
				if (json != null && json.getInt("code") == 0) {
					if (type == 1) {
						if (commentdata != null)
							commentdata.clear();
						commentdata = databaseapi
								.getPicAndFilmCommentBeans(json
										.getJSONArray("data"));
						// A full page, e.g. 10 rows with loadnum 10, enables load-more; 7 rows
						// means the end was reached.
						if (commentdata.size() == loadnum)
							iscommentPullLoad = true;
						else
							iscommentPullLoad = false;
						usercontent.listMoreData(iscommentPullLoad);
					} else if (type == 2) {
						if (likedata != null)
							likedata.clear();
						likedata = databaseapi.getPicAndFilmFans(json
								.getJSONArray("data"));
						if (likedata.size() == loadnum)
							isLikeRePullLoad = true;
						else
							isLikeRePullLoad = false;
						usercontent.listMoreData(isLikeRePullLoad);
					} else if (type == 3) {
						if (nolikedata != null)
							nolikedata.clear();
						nolikedata = databaseapi.getPicAndFilmFans(json
								.getJSONArray("data"));
						if (nolikedata.size() == loadnum)
							isNoLikePullLoad = true;
						else
							isNoLikePullLoad = false;
						usercontent.listMoreData(isNoLikePullLoad);
					}

				} else {
					// A non-zero code shows the server's "msg" as a tip.
					if (json.getString("msg").toString() != null)
						Common.tip(PicOrFilmDetailActivity.this,
								json.getString("msg").toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Always returns false; the parsed page waits in the pending list for loadMoreDB.
			return false;
		}

		@Override
		protected boolean loadMoreDB(Map<String, Object> parameters,
				boolean refresh) {

			// Routing again uses the request's type; a "lasttime" of 0 marks a first page, which
			// clears the adapter before adding.
			int loadtype = 0;
			int lasttime = 0;
			if (!Common.empty(parameters.get("type")))
				loadtype = (Integer) parameters.get("type");

			if (!Common.empty(parameters.get("lasttime")))
				lasttime = ((Number) parameters.get("lasttime")).intValue();

			if (loadtype == 1 && commentdata != null) {

				if (lasttime == 0)
					comment1Adapter.clear();
				comment1Adapter.getCommentBeanList().addAll(commentdata);
				comment1Adapter.notifyDataSetChanged();
				commentdata.clear();
				// The placeholder is touched only when the loaded tab is the one on screen, so a
				// late response for a hidden tab does not hide or show it wrongly.
				if (type == 1) {
					if (comment1Adapter.getCount() > 0)
						isDataNull(false);
					else
						isDataNull(true);
				}

			} else if (loadtype == 2 && likedata != null) {
				if (lasttime == 0)
					likeAdapter.clear();
				likeAdapter.getfansDataList().addAll(likedata);
				likeAdapter.notifyDataSetChanged();
				likedata.clear();
				if (type == 2) {
					if (likeAdapter.getCount() > 0) {
						isDataNull(false);
					} else {
						isDataNull(true);
					}
				}

			} else if (loadtype == 3 && nolikedata != null) {
				if (lasttime == 0)
					nolikeAdapter.clear();
				nolikeAdapter.getfansDataList().addAll(nolikedata);
				nolikeAdapter.notifyDataSetChanged();
				nolikedata.clear();
				if (type == 3) {
					if (nolikeAdapter.getCount() > 0) {

						isDataNull(false);
					} else {
						isDataNull(true);
					}
				}

			}

			onLoad();
			return false;
		}
	}

	/**
	 * First-page request for the current tab: cursor 0, current type and post id.
	 */
	private Map<String, Object> getParameters() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lasttime", 0);
		map.put("type", type);
		map.put("id", picOrFilmid);
		return map;
	}

	private void onLoad() {
		usercontent.stopRefresh();
		usercontent.stopLoadMore();
		usercontent.setRefreshTime(MyDate.getDate());
	}

	@Override
	public void onBackPressed() {
		backData();
	}

	@Override
	protected void onDestroy() {

		// The media view is released before the activity is destroyed.
		holder.mediaView.destroy();
		super.onDestroy();
	}

	private void headListener() {

		holder.comment_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting type first makes onClickComment's check pass, so the tab is always
				// restyled and switched.
				type = 1;
				onClickComment(1);
			}
		});
		holder.like_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				onClickLike(2);
			}
		});
		holder.nolike_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				onClickNoLike(3);
			}
		});

		// The touch listener darkens the avatar while pressed, clears it on cancel or release, and
		// opens the author's home page only on release. Returning true consumes every event, so no
		// click listener on this view ever runs.
		holder.user_head_img_press.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(PicOrFilmDetailActivity.instance,
							UserHomePage2.class);
					intent.putExtra("uid", picAndFilmData.getUid());
					intent.putExtra("name", picAndFilmData.getUsername());
					intent.putExtra("headimg", picAndFilmData.getHeadimg());
					intent.putExtra("age", picAndFilmData.getAge());
					intent.putExtra("college", picAndFilmData.getCollegename());
					intent.putExtra("sex", picAndFilmData.getSex());
					instance.startActivity(intent);
					instance.overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else {
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});

		// Tapping the author row opens the same home page with the same extras as releasing the
		// avatar.
		holder.ll_pic_film_detail_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicOrFilmDetailActivity.instance,
						UserHomePage2.class);
				intent.putExtra("uid", picAndFilmData.getUid());
				intent.putExtra("name", picAndFilmData.getUsername());
				intent.putExtra("headimg", picAndFilmData.getHeadimg());
				intent.putExtra("age", picAndFilmData.getAge());
				intent.putExtra("college", picAndFilmData.getCollegename());
				intent.putExtra("sex", picAndFilmData.getSex());
				instance.startActivity(intent);
				instance.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
	}

	private void headInitData() {

		// Redraws the whole header from picAndFilmData; it runs from onCreate and again whenever
		// refreshHead gets new data.
		holder.mediaView.setResourceInternet(picAndFilmData.getVideo(),
				picAndFilmData.getPath());

		// State 1 is liked and 2 is disliked; any other value shows both icons unchecked.
		if (picAndFilmData.getIslikeOrNolike() == 1) {
			bt_like.setImageResource(R.drawable.bt_like_check);
			bt_nolike.setImageResource(R.drawable.bt_nolike);
		} else if (picAndFilmData.getIslikeOrNolike() == 2) {
			bt_like.setImageResource(R.drawable.bt_like);
			bt_nolike.setImageResource(R.drawable.bt_nolike_check);
		} else {
			bt_like.setImageResource(R.drawable.bt_like);
			bt_nolike.setImageResource(R.drawable.bt_nolike);
		}

		// Only sex 1 and 2 change the badge background; other values keep whatever it had.
		if (picAndFilmData.getSex() == 1)
			holder.tv_sex_age.setBackgroundResource(R.drawable.visiter_sex_man);
		else if (picAndFilmData.getSex() == 2)
			holder.tv_sex_age
					.setBackgroundResource(R.drawable.visiter_sex_woman);
		holder.tv_browsenum.setText(picAndFilmData.getBrowsenum() + " 次浏览");
		holder.tv_sex_age.setText(picAndFilmData.getAge() + "");
		MyApplication.finalbitmap.display(holder.user_head_img,
				Common.getUserHeadImg(picAndFilmData.getHeadimg()));
		holder.tv_user_name.setText(picAndFilmData.getUsername());
		// Datelines are in milliseconds and sgmdate takes seconds, so a dateline of 5000 becomes
		// 5.
		holder.tv_time.setText(Common.sgmdate(picAndFilmData.getDateline() / 1000));
		holder.like_num.setText(picAndFilmData.getLikenum() + "次赞");
		holder.nolike_num.setText(picAndFilmData.getnolikenum() + "次踩");
		holder.comment_num.setText(picAndFilmData.getCommentnum() + "次评论");
		holder.tv_location.setText(picAndFilmData.getLocation());

		String message = picAndFilmData.getDescribe();
		List<Map<String, Object>> uinfoList = new ArrayList<Map<String, Object>>();
		// Mention markup is rewritten first and its start, end and uid go into uinfoList, so the
		// span offsets below refer to the rewritten text that getExpressionString also uses.
		message = ExpressionUtil.getTInviteInfo(message, uinfoList, 0);
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				PicOrFilmDetailActivity.this, message, holder.tv_content.getTextSize());

		// 关联用户点击事件
		if (uinfoList.size() > 0) {
			for (int j = 0; j < uinfoList.size(); j++) {
				Map<String, Object> map = uinfoList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				int uid = (Integer) map.get("uid");
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span to exactly the mention's characters.
				spannableString.setSpan(new UserClickSpan(uid), start, end,
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 话题文字着色
		List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		// Tags are searched in the same rewritten message, and each match is only coloured, not
		// made clickable.
		ExpressionUtil.getTag(message, tagList, 0);
		if (tagList.size() > 0) {
			for (int j = 0; j < tagList.size(); j++) {
				Map<String, Object> map = tagList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				String s = (String) map.get("tagname");
				spannableString.setSpan(new ForegroundColorSpan(0xff0054a7),
						start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// LinkMovementMethod is needed for the UserClickSpan mentions to receive taps.
		holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_content.setText(spannableString);

		// Content and location rows are hidden when their text is empty, so the header shrinks
		// instead of showing blank rows.
		if (picAndFilmData.getDescribe().length() > 0)
			holder.ll_content.setVisibility(View.VISIBLE);
		else
			holder.ll_content.setVisibility(View.GONE);

		if (picAndFilmData.getLocation().length() > 0)
			holder.ll_location.setVisibility(View.VISIBLE);
		else
			holder.ll_location.setVisibility(View.GONE);
	}

	/**
	 * Clickable span for a mentioned user; a tap opens that user's home page, passing only the
	 * uid.
	 */
	class UserClickSpan extends ClickableSpan {
		int uid = 0;

		public UserClickSpan(int uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {
			// Taps are acted on only when they come from a TextView.
			if (widget instanceof TextView) {
				Intent intent = new Intent(instance, UserHomePage2.class);
				intent.putExtra("uid", uid);
				instance.startActivity(intent);
				instance.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Mentions are drawn without an underline and in a fixed colour instead of the default
			// link style.
			ds.setUnderlineText(false);
			ds.setColor(0xff0b9dc2);
		}
	}

	/**
	 * Exposes the counters row held by the header holder.
	 */
	public LinearLayout getLLNums() {
		return holder.ll_nums;
	}

	public void onClickComment(int clickType) {

		// Restyling runs only when the clicked tab is already the current type: the adapter
		// switches to comments, the comment counter gets the highlighted background and dark text,
		// and the empty placeholder follows the comment count. refreshData always runs afterwards.
		if (clickType == type) {
			mAdapter.onClickComment();
			holder.comment_num.setBackgroundResource(R.drawable.pic_film_like_bg);
			holder.like_num.setBackgroundResource(R.drawable.pic_film_like_bgno);
			holder.nolike_num
					.setBackgroundResource(R.drawable.pic_film_like_bgno);

			holder.comment_num
					.setTextColor(getResources()
							.getColor(R.color.black_transparentcc));
			holder.like_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));
			holder.nolike_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));

			if (comment1Adapter.getCount() > 0) {

				isDataNull(false);
			} else {
				isDataNull(true);
			}
		}
		refreshData();

	}

	public void onClickLike(int clickType) {
		// Same pattern for the liker tab: likeAdapter decides the placeholder and the like counter
		// is highlighted.
		if (clickType == type) {
			mAdapter.onClickLike();
			holder.comment_num
					.setBackgroundResource(R.drawable.pic_film_like_bgno);
			holder.like_num.setBackgroundResource(R.drawable.pic_film_like_bg);
			holder.nolike_num
					.setBackgroundResource(R.drawable.pic_film_like_bgno);

			holder.comment_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));
			holder.like_num
					.setTextColor(getResources()
							.getColor(R.color.black_transparentcc));
			holder.nolike_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));

			if (likeAdapter.getCount() > 0) {
				isDataNull(false);
			} else {
				isDataNull(true);
			}
		}
		refreshData();
	}

	public void onClickNoLike(int clickType) {

		// Same pattern for the disliker tab, highlighting the dislike counter and checking
		// nolikeAdapter for the placeholder.
		if (clickType == type) {
			mAdapter.onClickNoLike();
			holder.comment_num
					.setBackgroundResource(R.drawable.pic_film_like_bgno);
			holder.like_num
					.setBackgroundResource(R.drawable.pic_film_like_bgno);
			holder.nolike_num.setBackgroundResource(R.drawable.pic_film_like_bg);

			holder.comment_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));
			holder.like_num.setTextColor(getResources().getColor(
					R.color.picfilm_like));
			holder.nolike_num
					.setTextColor(getResources()
							.getColor(R.color.black_transparentcc));

			if (nolikeAdapter.getCount() > 0) {

				isDataNull(false);
			} else {
				isDataNull(true);
			}
		}
		refreshData();
	}

	public void isDataNull(Boolean isNuLL) {
		// Visibility changes only between GONE and VISIBLE; a view in INVISIBLE is left as it is.
		if (isNuLL) {
			if (holder.ll_data_null.getVisibility() == View.GONE)
				holder.ll_data_null.setVisibility(View.VISIBLE);
		} else {
			if (holder.ll_data_null.getVisibility() == View.VISIBLE)
				holder.ll_data_null.setVisibility(View.GONE);
		}
	}

	public void addNolikeToTopView(PicAndFilmBean nolikedata) {
		// Switching from like to dislike: the like count drops by one and the current user's first
		// entry is removed from the liker list. Example: 5 likes and 3 dislikes while liked become
		// 4 and 4.
		if (picAndFilmData.getIslikeOrNolike() == 1) {
			picAndFilmData.setLikenum(picAndFilmData.getLikenum() - 1);

			for (int i = 0; i < likeAdapter.getCount(); i++) {
				if (gUser.uid == likeAdapter.getfansDataList().get(i).getUid()) {
					likeAdapter.getfansDataList().remove(i);
					likeAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		picAndFilmData.setIslikeOrNolike(2);
		picAndFilmData.setnolikenum(picAndFilmData.getnolikenum() + 1);
		holder.like_num.setText(picAndFilmData.getLikenum() + "次赞");
		holder.nolike_num.setText(picAndFilmData.getnolikenum() + "次踩");
		// The new entry goes to the top, matching where the server lists the newest fan.
		nolikeAdapter.getfansDataList().add(0, nolikedata);
		nolikeAdapter.notifyDataSetChanged();
	}

	public void addLikeToTopView(PicAndFilmBean likedata) {

		// Mirror of addNolikeToTopView: a previous dislike is undone first, then the state becomes
		// 1, the like count rises by one and the entry is put first in the liker list.
		if (picAndFilmData.getIslikeOrNolike() == 2) {

			picAndFilmData.setnolikenum(picAndFilmData.getnolikenum() - 1);
			for (int i = 0; i < nolikeAdapter.getCount(); i++) {
				if (gUser.uid == nolikeAdapter.getfansDataList().get(i)
						.getUid()) {
					nolikeAdapter.getfansDataList().remove(i);
					nolikeAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		picAndFilmData.setIslikeOrNolike(1);
		picAndFilmData.setLikenum(picAndFilmData.getLikenum() + 1);
		holder.like_num.setText(picAndFilmData.getLikenum() + "次赞");
		holder.nolike_num.setText(picAndFilmData.getnolikenum() + "次踩");
		likeAdapter.getfansDataList().add(0, likedata);
		likeAdapter.notifyDataSetChanged();
	}

}
