/*
 * Feeds a list of posts into list rows. Each row shows the author, badges, text with a topic tag
 * and mentions, up to five images, and like and dislike counts. Rows arrive through refresh and
 * appendMore. replace swaps in a bean returned from the detail screen, found by the tid saved when
 * that screen was opened. A like or dislike tap changes the bean and the row at once, then posts a
 * delayed message; the handler makes the server call on a worker thread and routes the reply back
 * to itself as an update or a delete. A new tap before the delay ends cancels any pending message,
 * so the earlier choice is never sent.
 */
package com.caldara.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.BaguaDetailActivity;
import com.caldara.activity.OriginalImage;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.util.AnimationUtil;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.MyLinkMovementMethod;
import com.caldara.util.UserClickSpan;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaguaSectionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Rows in display order; getView, getItem and the click handlers all read from this list by
	 * position.
	 */
	private List<BaguaSectionBean> sectionList;

	private Activity mActivity;

	/**
	 * Message codes for handler: LIKE and DISLIKE start a server call, UPDATE and DELETE carry its
	 * result back.
	 */
	private static final int UPDATE = 1;

	private static final int DELETE = 2;

	private static final int LIKE = 3;

	private static final int DISLIKE = 4;

	/**
	 * Static, so every adapter instance shares it; the image click handler checks it before
	 * opening the full image viewer.
	 */
	private static Boolean lock = false;

	/**
	 * The list starts empty, so no rows show until refresh or appendMore is called.
	 */
	public BaguaSectionAdapter(Activity activity) {
		this.mActivity = activity;
		this.sectionList = new ArrayList<BaguaSectionBean>();
		this.mInflater = LayoutInflater.from(mActivity);
	}
	
	/**
	 * The listener is called before the animation and before any local change, so the bean still
	 * holds its previous isLike value when onLike or onDisLike runs.
	 */
	private OnLikeListener onLikeListener;
	
	public interface OnLikeListener {
		void onLike(BaguaSectionBean baguaBean);
		void onDisLike(BaguaSectionBean baguaBean);
	}
	
	public void setOnLikeListener(OnLikeListener onLikeListener) {
		this.onLikeListener = onLikeListener;
	}
	
	/**
	 * Clears queued messages of all four kinds. Each like or dislike tap calls this, so a choice
	 * still waiting out its 500 ms delay is dropped in favor of the new one.
	 */
	public void removeAllMessage() {
		handler.removeMessages(UPDATE);
		handler.removeMessages(DELETE);
		handler.removeMessages(LIKE);
		handler.removeMessages(DISLIKE);
	}

	/**
	 * Beans opened in the detail screen, keyed by tid; replace uses it to find which row to swap.
	 * Opening the same tid again overwrites the entry.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, BaguaSectionBean> baguaTemp = new HashMap<Integer, BaguaSectionBean>();

	/**
	 * Finds the old bean by tid, then its row by indexOf, which matches by equals. newBagua takes
	 * the old auth flags, runs init and update, and takes that row's place. Errors from init or
	 * update are only printed, and the swap still happens. Nothing changes if the tid was never
	 * opened or the old bean has left sectionList.
	 */
	public void replace(BaguaSectionBean newBagua) {
		synchronized (this) {
			BaguaSectionBean oldBagua = baguaTemp.get(newBagua.getTid());
			if (oldBagua != null) {
				int index = sectionList.indexOf(oldBagua);
				if (index >= 0) {
					newBagua.setAuth(oldBagua.getAuth());
					try {
						newBagua.init(mActivity);
						newBagua.update();
					} catch (Exception e) {
						e.printStackTrace();
					}
					sectionList.set(index, newBagua);
					this.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Replaces all rows. A null or empty list is ignored and the old rows stay, so this cannot
	 * clear the list.
	 */
	public void refresh(List<BaguaSectionBean> list) {
		synchronized (this) {
			if (list != null && list.size() > 0) {
				sectionList.clear();
				sectionList.addAll(list);
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds rows after the current ones for paging; null or empty lists are ignored.
	 */
	public void appendMore(List<BaguaSectionBean> list) {
		synchronized (this) {
			if (list != null && list.size() > 0) {
				sectionList.addAll(list);
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created during construction, so it binds to the constructing thread's Looper; all
	 * sectionList changes made here run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every shown sender sets obj to a bean; any exception, including a failed cast, is
			// printed and the message is dropped.
			try {
				final BaguaSectionBean talkDate = (BaguaSectionBean) msg.obj;
				switch (msg.what) {
				// Reply code 1: the vote was accepted, and the bean's update() is called.
				case UPDATE:
					talkDate.update();
					break;
				// Reply code 2: the user is told the post was deleted, the bean is deleted and its
				// row removed; notifyDataSetInvalidated makes the list rebuild its rows.
				case DELETE:
					Common.tip(mActivity, "此条说说已被删除");
					talkDate.delete();
					sectionList.remove(talkDate);
					notifyDataSetInvalidated();
					break;
				case LIKE:
					// The server call runs off the handler's thread, and the reply comes back
					// through handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Gives the worker thread a Looper. The quit runnable is queued before
							// loop() starts, so loop() returns once it runs and the thread ends.
							Looper.prepare();
							try {
								String jsonStr = IsSyncApi.Like(talkDate
										.getTid());
								JSONObject temp = Common.checkReturnData(
										jsonStr, mActivity);
								// If code is neither 1 nor 2, what stays 0, which matches no case,
								// so the reply is ignored.
								Message message = new Message();
								// A null result sends nothing, so the counts changed locally stay
								// as they are.
								if (temp != null) {
									try {
										int code = temp.getInt("code");
										if (1 == code) {
											message.what = UPDATE;
										}else if (2 == code){
											message.what = DELETE;
										}
										message.obj = talkDate;
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							});
							Looper.loop();
						}
					}).start();
					break;
				case DISLIKE:
					// Same flow as LIKE but calls NoLike; codes 1 and 2 map to UPDATE and DELETE
					// the same way.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								String jsonStr = IsSyncApi.NoLike(talkDate
										.getTid());
								JSONObject temp = Common.checkReturnData(
										jsonStr, mActivity);
								Message message = new Message();
								if (temp != null) {
									try {
										int code = temp.getInt("code");
										if (1 == code) {
											message.what = UPDATE;
										}else if (2 == code){
											message.what = DELETE;
										}
										message.obj = talkDate;
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							});
							Looper.loop();
						}
					}).start();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int getCount() {
		return this.sectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.sectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up each child once and caches it in a ViewHolder stored as the tag.
		// Recycled rows reuse that holder, so baguaview must reset everything it changes.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.college_bagua_item, null);
			holder.rl_bagua_item_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_bagua_item_content);
			holder.user_head_img = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.user_head_img_press = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img_press);
			holder.tv_bagua_user_name = (TextView) convertView.findViewById(R.id.tv_bagua_user_name);
			holder.ll_baguatool = (LinearLayout) convertView
					.findViewById(R.id.ll_baguatool);
			holder.tv_bagua_browsenum = (TextView) convertView
					.findViewById(R.id.tv_bagua_browsenum);
			holder.tv_bagua_user_time = (TextView) convertView
					.findViewById(R.id.tv_bagua_user_time);
			holder.gv_Medal = (GridView) convertView
					.findViewById(R.id.gv_Medal);
			holder.txt_wbagua_item_uschool = (TextView) convertView
					.findViewById(R.id.tv_schoolname);
			holder.tv_bagua_user_content = (TextView) convertView
					.findViewById(R.id.tv_bagua_user_content);
			holder.img_bagua_item_ucontentImg1 = (ImageView) convertView
					.findViewById(R.id.iv_bagua_user_content_img0);
			holder.img_bagua_item_ucontentImg2 = (ImageView) convertView
					.findViewById(R.id.iv_bagua_user_content_img1);
			holder.img_bagua_item_ucontentImg3 = (ImageView) convertView
					.findViewById(R.id.iv_bagua_user_content_img2);
			holder.img_bagua_item_ucontentImg4 = (ImageView) convertView
					.findViewById(R.id.iv_bagua_user_content_img3);
			holder.img_bagua_item_ucontentImg5 = (ImageView) convertView
					.findViewById(R.id.iv_bagua_user_content_img4);
			holder.tv_show_full_text = (TextView) convertView
					.findViewById(R.id.tv_show_full_text);
			holder.tv_bagua_content_ellipsis = (TextView) convertView
					.findViewById(R.id.tv_bagua_content_ellipsis);
			holder.ll_bagua_like = (LinearLayout) convertView
					.findViewById(R.id.ll_bagua_like);
			holder.tv_bagua_like_nums = (TextView) convertView
					.findViewById(R.id.tv_bagua_like_nums);
			holder.img_bagua_like = (ImageView) convertView
					.findViewById(R.id.img_bagua_like);
			holder.ll_bagua_nolike = (LinearLayout) convertView
					.findViewById(R.id.ll_bagua_nolike);
			holder.tv_bagua_nolike_nums = (TextView) convertView
					.findViewById(R.id.tv_bagua_nolike_nums);
			holder.img_bagua_nolike = (ImageView) convertView
					.findViewById(R.id.img_bagua_nolike);
			holder.ll_bagua_com = (LinearLayout) convertView
					.findViewById(R.id.ll_bagua_com);
			holder.tv_bagua_com_nums = (TextView) convertView
					.findViewById(R.id.tv_bagua_com_nums);
			holder.zone_student_ico = (ImageView) convertView
					.findViewById(R.id.zone_student_ico);
			holder.zone_phone_ico = (ImageView) convertView
					.findViewById(R.id.zone_phone_ico);
			holder.zone_email_ico = (ImageView) convertView
					.findViewById(R.id.zone_email_ico);
			holder.tv_sex_age = (TextView) convertView
					.findViewById(R.id.tv_sex_age);
			holder.iv_show_clouds = (ImageView) convertView
					.findViewById(R.id.iv_show_clouds);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because the view may be recycled.
		holder.tv_bagua_browsenum.setVisibility(View.VISIBLE);
		baguaview(holder, position);
		return convertView;
	}

	class ViewHolder {
		/**
		 * Maps slot numbers 1 to 5 to the five image views; any other number returns null.
		 */
		public ImageView getImage(int i) {
			ImageView imageView = null;
			switch (i) {
			case 1:
				imageView = img_bagua_item_ucontentImg1;
				break;
			case 2:
				imageView = img_bagua_item_ucontentImg2;
				break;
			case 3:
				imageView = img_bagua_item_ucontentImg3;
				break;
			case 4:
				imageView = img_bagua_item_ucontentImg4;
				break;
			case 5:
				imageView = img_bagua_item_ucontentImg5;
				break;
			}
			return imageView;
		}

		// Item + 背景图
		private RelativeLayout rl_bagua_item_content;
		// 用户头像
		private RoundAngleImageView user_head_img;
		// 用户头像(点击使用此控件)
		private RoundAngleImageView user_head_img_press;
		// 用户昵称
		private TextView tv_bagua_user_name;
		private LinearLayout ll_baguatool;
		// 浏览次数
		private TextView tv_bagua_browsenum;
		// 发布的时间
		private TextView tv_bagua_user_time;
		// 徽章
		private GridView gv_Medal;
		// 学校
		private TextView txt_wbagua_item_uschool;
		// 说说内容
		private TextView tv_bagua_user_content;
		// 说说图片1
		private ImageView img_bagua_item_ucontentImg1;
		// 说说图片2
		private ImageView img_bagua_item_ucontentImg2;
		// 说说图片3
		private ImageView img_bagua_item_ucontentImg3;
		// 说说图片4
		private ImageView img_bagua_item_ucontentImg4;
		// 说说图片5
		private ImageView img_bagua_item_ucontentImg5;
		// 显示全文
		private TextView tv_show_full_text;
		// 省略号
		private TextView tv_bagua_content_ellipsis;
		// 赞按钮
		private LinearLayout ll_bagua_like;
		// 赞个数
		private TextView tv_bagua_like_nums;
		// 赞图标
		private ImageView img_bagua_like;
		// 不赞按钮
		private LinearLayout ll_bagua_nolike;
		// 不赞个数
		private TextView tv_bagua_nolike_nums;
		// 不赞图标
		private ImageView img_bagua_nolike;
		// 评论
		private LinearLayout ll_bagua_com;
		private TextView tv_bagua_com_nums;

		// zone_student_ico
		private ImageView zone_student_ico;
		// zone_phone_ico
		private ImageView zone_phone_ico;
		// zone_email_ico
		private ImageView zone_email_ico;
		/**
		 * Its background shows sex and its text shows age.
		 */
		private TextView tv_sex_age;
		/**
		 * Shown only for rows whose bean has the student auth flag.
		 */
		private ImageView iv_show_clouds;
	}

	/**
	 * Binds the bean at position to the holder's views. Every listener is set again on each bind,
	 * so a recycled row never keeps handlers that captured an earlier bean.
	 */
	private void baguaview(final ViewHolder holder, final int position) {
		final ImageView imgLike = holder.img_bagua_like;
		final TextView tvPraiseNum = holder.tv_bagua_like_nums;
		final ImageView imgNolike = holder.img_bagua_nolike;
		final TextView tvNolikeNum = holder.tv_bagua_nolike_nums;
		final BaguaSectionBean bagua = sectionList.get(position);

		holder.tv_bagua_browsenum.setText(bagua.getBrowseNum() + "次浏览");

		// Tapping the row opens the detail screen for this bean with request code 1. The bean is
		// recorded in baguaTemp so replace can find its row later.
		holder.rl_bagua_item_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BaguaDetailActivity.class);
				intent.putExtra("ACTION_ADD_COMMENT", false);
				intent.putExtra("BAGUA_BEAN", bagua);
				baguaTemp.put(bagua.getTid(), bagua);
				mActivity.startActivityForResult(intent, 1);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Same as a row tap, but ACTION_ADD_COMMENT is true.
		holder.ll_bagua_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BaguaDetailActivity.class);
				intent.putExtra("ACTION_ADD_COMMENT", true);
				intent.putExtra("BAGUA_BEAN", bagua);
				baguaTemp.put(bagua.getTid(), bagua);
				mActivity.startActivityForResult(intent, 1);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Each auth flag shows or hides its badge icon.
		boolean authstudent = bagua.getAuth("authstudent");
		holder.zone_student_ico.setVisibility(authstudent ? ImageView.VISIBLE
				: ImageView.GONE);

		boolean authphone = bagua.getAuth("authphone");
		holder.zone_phone_ico
				.setVisibility(authphone ? ImageView.VISIBLE : ImageView.GONE);

		boolean authemail = bagua.getAuth("authemail");
		holder.zone_email_ico
				.setVisibility(authemail ? ImageView.VISIBLE : ImageView.GONE);

		// set student auth
		if (authstudent) {
			// Student-auth rows get a sex-based background: sex 1 uses the boy image, and any
			// other value uses the girl image.
			holder.rl_bagua_item_content
					.setBackgroundResource(bagua.getSex() == 1 ? R.drawable.goosip_background_boy
							: R.drawable.goosip_background_girl);
			holder.iv_show_clouds.setVisibility(ImageView.VISIBLE);
		} else {
			holder.rl_bagua_item_content
					.setBackgroundResource(R.drawable.chatter_item_bg);
			holder.iv_show_clouds.setVisibility(ImageView.GONE);
		}
		// set sex age
		if (bagua.getSex() == 1) {
			holder.tv_sex_age.setBackgroundResource(R.drawable.visiter_sex_man);
		} else {
			holder.tv_sex_age
					.setBackgroundResource(R.drawable.visiter_sex_woman);
		}
		holder.tv_sex_age.setText(bagua.getAge() + "");
		// 头像等基本信息
		MyApplication.finalbitmap.display(holder.user_head_img,Common.getUserHeadImg(bagua.getHeadimg()));
		holder.tv_bagua_user_name.setText(bagua.getUserName());
		holder.tv_bagua_user_time.setText(Common.sgmdate(bagua.getDateline()));
		// 点赞基础设施
		if (1 == bagua.getIsLike()) {// 赞
			holder.img_bagua_like.setImageResource(R.drawable.is_bagua_like1);
			holder.img_bagua_nolike
					.setImageResource(R.drawable.is_bagua_nolike0);
		} else if (2 == bagua.getIsLike()) {// 踩
			holder.img_bagua_nolike
					.setImageResource(R.drawable.is_bagua_nolike1);
			holder.img_bagua_like.setImageResource(R.drawable.is_bagua_like0);
		} else {
			holder.img_bagua_nolike
					.setImageResource(R.drawable.is_bagua_nolike0);
			holder.img_bagua_like.setImageResource(R.drawable.is_bagua_like0);
		}
		holder.tv_bagua_like_nums.setText(bagua.getLikeNum() + "");
		holder.tv_bagua_nolike_nums.setText(bagua.getNoLikeNum() + "");
		holder.tv_bagua_com_nums.setText(bagua.getCommentNum() + "");

		String message = bagua.getMessage();

		// 话题标签标识连接
		String topicname = bagua.getTopicName();
		int topicid = bagua.getTopicId();
		// The topic is prefixed only when it has a name and a nonzero id. Name "abc" with message
		// "hi" gives "#abc#hi".
		if (topicname.length() > 0 && topicid != 0) {
			topicname = "#" + topicname + "#";
			message = topicname + message;
		}
		List<Map<String, Object>> uinfoList = new ArrayList<Map<String, Object>>();
		// Fills uinfoList with maps holding start, end and uid; below, those offsets are used
		// directly as span bounds on the text built here.
		message = ExpressionUtil.getTInviteInfo(message, uinfoList, 0);
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(mActivity, message, holder.tv_bagua_user_content.getTextSize());
		// 话题标签标识颜色处理
		if (topicname.length() > 0 && topicid != 0) {
			spannableString.setSpan(new ForegroundColorSpan(
					mActivity.getResources().getColor(R.color.blue)), 0,
					topicname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 被提到用户的点击处理
		if (uinfoList.size() > 0) {
			for (int j = 0; j < uinfoList.size(); j++) {
				Map<String, Object> map = uinfoList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				int uid = (Integer) map.get("uid");

				spannableString.setSpan(new UserClickSpan(mActivity, uid),
						start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		ExpressionUtil.getTag(message, tagList, 0);

		// 内容中的可点击链接
		holder.tv_bagua_user_content
				.setMovementMethod(new MyLinkMovementMethod(holder.rl_bagua_item_content));
		holder.tv_bagua_user_content.setText(spannableString);

		// Line count is only known after layout, so the check is posted. A six-line text shows the
		// ellipsis and the show-full-text views and truncates at the end; four lines or fewer
		// hides both views.
		holder.tv_bagua_user_content.post(new Runnable() {
			@Override
			public void run() {
				if (holder.tv_bagua_user_content.getLineCount() > 4) {
					holder.tv_bagua_content_ellipsis.setVisibility(View.VISIBLE);
					holder.tv_show_full_text.setVisibility(View.VISIBLE);
					holder.tv_bagua_user_content.setEllipsize(TruncateAt
							.valueOf(TruncateAt.END.name()));
				} else {
					holder.tv_bagua_content_ellipsis.setVisibility(View.GONE);
					holder.tv_show_full_text.setVisibility(View.GONE);
				}
			}
		});

		holder.txt_wbagua_item_uschool.setVisibility(TextView.VISIBLE);
		holder.txt_wbagua_item_uschool.setText(bagua.getCollegeName());
		// Returns true for every event, consuming the whole gesture. Down and move show the
		// pressed color, cancel clears it, and up clears it and opens the author's profile.
		holder.user_head_img_press.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(mActivity,
							UserHomePage2.class);
					intent.putExtra("uid", bagua.getUid());
					intent.putExtra("name", bagua.getUserName());
					intent.putExtra("age", bagua.getAge());
					intent.putExtra("sex", bagua.getSex());
					intent.putExtra("headimg", bagua.getHeadimg());
					intent.putExtra("college", bagua.getCollegeName());
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else {
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});
		
		/**
		 * 对说说图片布局
		 */
		List<String> images = bagua.getImageLinks();
		// Slots beyond the image count are hidden first. With two images, slots 3 to 5 are hidden
		// and slots 1 and 2 are shown.
		if (images != null && images.size() > 0) {
			int i = images.size();
			while (i < 5) {
				ImageView imageView = holder.getImage(i + 1);
				imageView.setVisibility(ImageView.GONE);
				i++;
			}
			// Only the first five images are shown; more than five skips the hiding loop and stops
			// here at five.
			for (i = 0; i < images.size(); i++) {
				if (i >= 5) {
					break;
				}
				ImageView imageView = holder.getImage(i + 1);
				imageView.setVisibility(View.VISIBLE);
				final String imageUrl = images.get(i);
				MyApplication.finalbitmap.display(imageView,imageUrl);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// lock is set and cleared within the same call, so it is false again once
						// the viewer starts.
						synchronized (lock) {
							if (!lock) {
								lock = true;
								Intent intent = new Intent(mActivity,
										OriginalImage.class);
								intent.putExtra("OriginalImageUrl",
										Common.formarImageUrl(imageUrl));
								mActivity.startActivity(intent);
								lock = false;
							}
						}
					}
				});
			}
		} else {
			for (int i = 0; i < 5; i++) {
				ImageView imageView = holder.getImage(i + 1);
				imageView.setVisibility(View.GONE);
			}
		}

		// Does nothing if the post is already liked. Otherwise any pending vote is cancelled, the
		// listener is told, and the icon is animated for 500 ms before counts change.
		holder.ll_bagua_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 != bagua.getIsLike()) {
					removeAllMessage();
					if (onLikeListener != null) {
						onLikeListener.onLike(bagua);
					}
					Animation animation = AnimationUtil.clickAnimation(500);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Example: likes 10, dislikes 3, isLike 2 becomes likes 11, dislikes
							// 2, isLike 1. The view text and the bean are set from the same value,
							// so they stay in step.
							imgLike.setImageResource(R.drawable.is_bagua_like1);
							int likeNum = bagua.getLikeNum();
							tvPraiseNum.setText((likeNum + 1) + "");
							bagua.setLikeNum(likeNum + 1);
							if (2 == bagua.getIsLike()) {
								imgNolike
										.setImageResource(R.drawable.is_bagua_nolike0);
								int nolikeNum = bagua.getNoLikeNum();
								tvNolikeNum.setText((nolikeNum - 1) + "");
								bagua.setNoLikeNum(nolikeNum - 1);
							}
							// This must come after the isLike 2 check; setting it earlier would
							// skip taking back the dislike.
							bagua.setIsLike(1);
							Message message = new Message();
							message.what = LIKE;
							message.obj = bagua;
							// The 500 ms delay leaves time for another tap to cancel this message
							// through removeAllMessage.
							handler.sendMessageDelayed(message, 500);
						}
					});
					imgLike.startAnimation(animation);
				}
			}
		});

		// Mirror of the like button: ignored if already disliked. Example: likes 11, dislikes 2,
		// isLike 1 becomes likes 10, dislikes 3, isLike 2.
		holder.ll_bagua_nolike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (2 != bagua.getIsLike()) {
					removeAllMessage();
					if (onLikeListener != null) {
						onLikeListener.onDisLike(bagua);
					}
					Animation animation = AnimationUtil.clickAnimation(500);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							imgNolike
									.setImageResource(R.drawable.is_bagua_nolike1);
							int nolikeNum = bagua.getNoLikeNum();
							tvNolikeNum.setText((nolikeNum + 1) + "");
							bagua.setNoLikeNum(nolikeNum + 1);
							// Checked before isLike is set to 2, so a previous like is taken back
							// exactly once.
							if (1 == bagua.getIsLike()) {
								imgLike.setImageResource(R.drawable.is_bagua_like0);
								int likeNum = bagua.getLikeNum();
								tvPraiseNum.setText((likeNum - 1) + "");
								bagua.setLikeNum(likeNum - 1);
							}
							bagua.setIsLike(2);
							Message message = new Message();
							message.what = DISLIKE;
							message.obj = bagua;
							// Sent after the delay to the handler's DISLIKE case, unless another
							// tap cancels it first.
							handler.sendMessageDelayed(message, 500);
						}
					});
					imgNolike.startAnimation(animation);
				}
			}
		});

	}
}
