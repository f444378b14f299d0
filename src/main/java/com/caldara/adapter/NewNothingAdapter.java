/*
 * Binds a list of TwitterBean posts to list rows and routes row actions back to the hosting
 * screen. Mutators edit the backing list under a lock on the adapter, then call
 * notifyDataSetChanged. getView reuses each row's ViewHolder and calls contentview, which fills
 * the row and attaches its listeners. Likes and deletes go out as Handler messages tagged with
 * ActivityNewNothing constants, carrying the row position and the post tid. Comments open
 * CollegeTalkSimpleReply through startActivityForResult. The owner then reports results back
 * through addComent, setComentId and the other mutators.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.ActivityNewNothing;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.OriginalImage;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.CommentBean;
import com.caldara.bean.TwitterBean;
import com.caldara.bean.User;
import com.caldara.db.ISUser;
import com.caldara.util.AnimationUtil;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.MyLinkMovementMethod;
import com.caldara.util.UserInfoManager;
import com.caldara.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewNothingAdapter extends BaseAdapter {
	/**
	 * Minimum gap in milliseconds between two image openings. With a first tap at 10000 ms, a tap
	 * at 11500 is ignored and a tap at 12001 opens the image.
	 */
	private static final int INTERVAL = 2000;
	private LayoutInflater mInflater;
	/**
	 * Current user, read once at construction. It picks the long-press menu and identifies the
	 * entry added to or removed from a post's like list.
	 */
	private ISUser gUser;

	private Callback callback = null;
	private Activity mActivity;

	/**
	 * Backing list for every row. Mutators lock on the adapter, but getCount, getItem and
	 * contentview read it without the lock, so changes are expected on the UI thread.
	 */
	private ArrayList<TwitterBean> collegeTalkDate;

	/**
	 * Long-press menu for posts written by others; onLongClick matches entries by their text, so
	 * the strings must match the comparisons there.
	 */
	private String[] item = { "复制" };
	/**
	 * Long-press menu for the user's own posts; its second entry leads to initDialog.
	 */
	private String[] myitem = { "复制", "删除" };
	private Handler handler;

	/**
	 * Time of the last image opening. It starts at 0, so the first tap always passes the INTERVAL
	 * check.
	 */
	private long mExitTime;

	public NewNothingAdapter(Activity mactivity, Handler handler) {

		this.mActivity = mactivity;
		collegeTalkDate = new ArrayList<TwitterBean>();
		this.mInflater = LayoutInflater.from(mActivity);
		this.handler = handler;
		gUser = UserInfoManager.getUserInfoInstance();
	}

	/**
	 * Cancels every pending like message, for all rows and both news types, not just the row being
	 * tapped. A second tap within the 500 ms delay replaces the first, so only the latest state
	 * reaches the handler.
	 */
	public void removeAllMessage() {
		handler.removeMessages(ActivityNewNothing.LIKE_BAGUA);
		handler.removeMessages(ActivityNewNothing.LIKE_PIC);
	}

	/**
	 * A null post is ignored. A position outside 0..size throws from ArrayList.add, because
	 * nothing here catches it.
	 */
	public void insert(int position, TwitterBean twitter) {
		synchronized (this) {
			if (twitter != null) {
				this.collegeTalkDate.add(position, twitter);
				notifyDataSetChanged();
			}
		}
	}

	public void refresh(List<TwitterBean> dataList) {
		synchronized (this) {
			// Clears before the null check, so refresh(null) leaves the list empty and redraws it.
			this.collegeTalkDate.clear();
			if (dataList != null)
				this.collegeTalkDate.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	// append data
	public void appendMore(List<TwitterBean> dataList) {
		synchronized (this) {
			// A null list is a no-op and skips the redraw.
			if (dataList != null) {
				// notify as changing
				this.collegeTalkDate.addAll(dataList);
				notifyDataSetChanged();
			}
		}
	}

	// delete data
	public void remove(int index) {
		synchronized (this) {
			try {
				// Out-of-range indexes are ignored silently, so the list does not change.
				if (index >= 0 && index < collegeTalkDate.size()) {
					this.collegeTalkDate.remove(index);
					notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}
	}

	// Add comment
	public void addComent(CommentBean comment, int position) {
		// Raises the comment count and puts the comment first, at the index where the reply's id
		// is set later. Any failure, such as a bad position, is printed and swallowed.
		synchronized (this) {
			try {
				List<CommentBean> commentsList = collegeTalkDate.get(position)
						.getComments();
				collegeTalkDate.get(position).setCommentnum(
						collegeTalkDate.get(position).getCommentnum() + 1);
				// Inserting at 0 shifts every earlier comment up by one, so comment positions held
				// elsewhere refer to a new comment afterwards.
				commentsList.add(0, comment);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// change Comment ID
	public void setComentId(int twitter_position, int comment_position,
			int comment_id) {
		synchronized (this) {
			try {
				List<CommentBean> commentsList = collegeTalkDate.get(
						twitter_position).getComments();
				// Bad indexes or a null comment list are swallowed, and no redraw happens.
				commentsList.get(comment_position).setCommid(comment_id);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	// gain comment ID
	public int getComentId(int twitter_position, int comment_position) {
		synchronized (this) {
			try {
				List<CommentBean> commentsList = collegeTalkDate.get(
						twitter_position).getComments();
				// Any failure returns 0, which cannot be told apart from a stored id of 0.
				return commentsList.get(comment_position).getCommid();
			} catch (Exception e) {
				return 0;
			}
		}
	}

	// delete comment
	public void removeComent(int twitter_position, int comment_position) {
		synchronized (this) {
			try {
				List<CommentBean> commentsList = collegeTalkDate.get(
						twitter_position).getComments();
				// Marks the comment with isDelete = 1 instead of removing it, so the positions of
				// the other comments stay valid for setComentId and getComentId.
				commentsList.get(comment_position).setIsDelete(1);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	// get collegetalk's dateline
	public long getLastTime() {
		synchronized (this) {
			try {
				// Dateline of the last post, used as the paging cursor. For an empty list, get(-1)
				// throws and 0 is returned.
				return collegeTalkDate.get(collegeTalkDate.size() - 1)
						.getDateline();
			} catch (Exception e) {
				return 0;
			}
		}
	}

	@Override
	public int getCount() {

		return collegeTalkDate.size();
	}

	@Override
	public Object getItem(int position) {

		return collegeTalkDate.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids change whenever insert or remove shifts the rows.
		return position;
	}

	public void updataTwitter(int postion, TwitterBean t) {
		synchronized (this) {
			// Replaces the post in place. An out-of-range position throws, because it is not
			// caught.
			collegeTalkDate.set(postion, t);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.newnothing_item, null);

			// item content
			holder.rl_item_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_content);

			// user icon
			holder.user_head_img = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.user_head_img_press = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img_press);

			// viewed times
			holder.tv_schoolname = (TextView) convertView
					.findViewById(R.id.tv_schoolname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_browsenum = (TextView) convertView
					.findViewById(R.id.tv_browsenum);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);

			// text content
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			// Full text
			holder.tv_show_full_text = (TextView) convertView
					.findViewById(R.id.tv_show_full_text);
			holder.tv_content_ellipsis = (TextView) convertView
					.findViewById(R.id.tv_content_ellipsis);

			// images
			holder.iv_content_img0 = (ImageView) convertView
					.findViewById(R.id.iv_content_img0);

			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);

			// tools
			holder.ll_like = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			holder.img_like = (ImageView) convertView
					.findViewById(R.id.img_like);
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);

			// like and comment content
			holder.ll_like_comment_content = (LinearLayout) convertView
					.findViewById(R.id.ll_like_comment_content);
			// the content of likes
			holder.ll_like_names = (LinearLayout) convertView
					.findViewById(R.id.ll_like_names);
			holder.tv_like_names = (TextView) convertView
					.findViewById(R.id.tv_like_names);
			// the line
			holder.ll_like_comment_line = convertView
					.findViewById(R.id.ll_like_comment_line);

			// comments list
			holder.ll_comment_content = (LinearLayout) convertView
					.findViewById(R.id.ll_comment_content);
			holder.list_comment_content = (MyListView) convertView
					.findViewById(R.id.list_comment_content);
			holder.tv_comment_bt = (TextView) convertView
					.findViewById(R.id.tv_comment_bt);

			// cloud Icon
			holder.iv_clouds = (ImageView) convertView
					.findViewById(R.id.iv_clouds);

			// The holder must be stored here for the getTag cast in the else branch to work.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Content
		contentview(holder, position);

		return convertView;
	}

	private void contentview(final ViewHolder holder, final int position) {

		final ImageView imgLike = holder.img_like;
		// Captured as final so every listener below acts on this exact post object. Listeners
		// change it in place rather than through the list.
		final TwitterBean tData = collegeTalkDate.get(position);

		// A new comment adapter is built on every bind. Its count decides below whether the
		// comment block is shown.
		CommentTwoAdapter ContentAdapter = new CommentTwoAdapter(mActivity,
				handler, tData, position);
		holder.list_comment_content.setAdapter(ContentAdapter);

		// viewd times
		holder.tv_browsenum.setText(tData.getBrowsenum() + "次浏览");

		// type
		if (tData.getNewsType() == 0)
			holder.tv_from.setText("来自八卦");
		else
			holder.tv_from.setText("来自照片");

		// ////////////////////////////////////////////////////
		// likes text list
		holder.tv_like_names.setText("");

		// like list is not null
		if (tData.getLikeUserList() != null
				&& tData.getLikeUserList().size() > 0) {
			// Builds a comma-separated run of clickable names, then appends the total from
			// getLikenum. Two names with likenum 5 give both names and then the suffix carrying 5.
			List<User> likeUserList = tData.getLikeUserList();
			// comma
			for (int i = 0; i < likeUserList.size(); i++) {
				SpannableString likeUserSpa = new SpannableString(
						likeUserList.get(i).getName());
				likeUserSpa.setSpan(
						new UserClickSpan(likeUserList.get(i).getId()), 0,
						likeUserSpa.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_like_names.append(likeUserSpa);
				if (i != likeUserList.size() - 1) {
					holder.tv_like_names.append("， ");
				}
			}
			holder.tv_like_names.append("等" + tData.getLikenum() + "人感觉很赞");
		}
		// Without a movement method the UserClickSpans would draw but never get clicks.
		holder.tv_like_names.setMovementMethod(LinkMovementMethod.getInstance());
		// ////////////////////////////////////////////////////

		if (tData.getLikenum() == 0 && tData.getCommentnum() == 0) {
			// The whole like-and-comment block is hidden only when both counters are 0; otherwise
			// each part is toggled on its own.
			holder.ll_like_comment_content.setVisibility(View.GONE);
		} else {
			holder.ll_like_comment_content.setVisibility(View.VISIBLE);
			if (tData.getLikenum() > 0) {
				holder.ll_like_names.setVisibility(View.VISIBLE);
			} else {
				holder.ll_like_names.setVisibility(View.GONE);
			}

			// The comment list is shown by the comment adapter's item count, not by getCommentnum.
			if (ContentAdapter.getCount() > 0) {
				holder.ll_comment_content.setVisibility(View.VISIBLE);
			} else {
				holder.ll_comment_content.setVisibility(View.GONE);
			}

			// The separator line appears only when both likes and comments are present.
			if (tData.getLikenum() > 0 && tData.getCommentnum() > 0) {
				holder.ll_like_comment_line.setVisibility(View.VISIBLE);
			} else {
				holder.ll_like_comment_line.setVisibility(View.GONE);
			}
		}

		if (tData.getCommentnum() > 0) {
			holder.tv_comment_bt.setVisibility(View.VISIBLE);
		} else {
			holder.tv_comment_bt.setVisibility(View.GONE);
		}

		// -----------------------------------------
		// cloud icon and color
		// Student certification
		boolean authStudent = false;
		// Medals are underscore-separated tokens. "x_authstudent" splits into ["x", "authstudent"]
		// and turns on the student look.
		String[] Medals = tData.getMedals().split("_");
		for (String Medal : Medals) {
			if ("authstudent".equals(Medal))
				authStudent = true;
		}
		if (authStudent) {
			// Sex 1 picks the boy background; any other value picks the girl one.
			holder.rl_item_content
					.setBackgroundResource(tData.getSex() == 1 ? R.drawable.goosip_background_boy
							: R.drawable.goosip_background_girl);
			holder.iv_clouds.setVisibility(View.VISIBLE);
		} else {
			holder.rl_item_content.setBackgroundResource(R.drawable.chatter_item_bg);
			holder.iv_clouds.setVisibility(View.GONE);
		}

		// user icon
		MyApplication.finalbitmap.display(holder.user_head_img,
				Common.getUserHeadImg(tData.getHeadimg()));

		// username
		holder.tv_user_name.setText(tData.getUsername());

		// time
		holder.tv_time.setText(Common.sgmdate(tData.getDateline()));

		// whether praised
		if (1 == tData.getIslike()) {
			holder.img_like.setImageResource(R.drawable.is_bagua_like1);
		} else {
			holder.img_like.setImageResource(R.drawable.is_bagua_like0);
		}

		String message = tData.getMessage();
		List<Map<String, Object>> uinfoList = new ArrayList<Map<String, Object>>();
		// The message is replaced by the rewritten text. Offsets in uinfoList refer to that text,
		// so spans must be set on the string built from it.
		message = ExpressionUtil.getTInviteInfo(message, uinfoList, 0);

		// emoji
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				mActivity, message, holder.tv_content.getTextSize());

		// user info
		if (uinfoList.size() > 0) {
			for (int j = 0; j < uinfoList.size(); j++) {
				Map<String, Object> map = uinfoList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				int uid = (Integer) map.get("uid");
				// Each entry read here supplies start, end and uid for one clickable user mention.
				spannableString.setSpan(new UserClickSpan(uid), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// tag
		List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		// The return value is unused; only the tag entries added to tagList matter. Their offsets
		// index the same rewritten message.
		ExpressionUtil.getTag(message, tagList, 0);
		if (tagList.size() > 0) {
			for (int j = 0; j < tagList.size(); j++) {
				Map<String, Object> map = tagList.get(j);
				int start = (Integer) map.get("start");
				int end = (Integer) map.get("end");
				String tagname = (String) map.get("tagname");
				spannableString.setSpan(new TagClickSpan(tagname), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// A custom movement method that also receives the row container, in place of the stock
		// LinkMovementMethod.
		holder.tv_content.setMovementMethod(new MyLinkMovementMethod(
				holder.rl_item_content));

		holder.tv_content.setText(spannableString);

		// If more than 4 rows
		holder.tv_content.post(new Runnable() {
			@Override
			public void run() {
				if (holder.tv_content.getLineCount() > 4) {
					holder.tv_content_ellipsis.setVisibility(View.VISIBLE);
					holder.tv_show_full_text.setVisibility(View.VISIBLE);
					// Ellipsize at the end
					holder.tv_content.setMaxLines(4);
					// Above 4 lines, the text is cut to 4 with a trailing ellipsis and the expand
					// control is shown.
					holder.tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					// Display the full information
					holder.tv_show_full_text
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Expanding raises the limit to 100 lines rather than removing
									// it.
									holder.tv_content.setMaxLines(100);
									holder.tv_content_ellipsis
											.setVisibility(View.GONE);
									holder.tv_show_full_text
											.setVisibility(View.GONE);
								}
							});
				} else {

					holder.tv_content_ellipsis.setVisibility(View.GONE);
					holder.tv_show_full_text.setVisibility(View.GONE);
				}
			}
		});

		// Tag college
		holder.tv_schoolname.setText(tData.getCollegename());

		// enlarging
		holder.iv_content_img0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces image taps. A tap within INTERVAL of the last opening does nothing and
				// does not move mExitTime.
				if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
					Intent intent = new Intent(mActivity, OriginalImage.class);
					intent.putExtra("OriginalImageUrl", Common
							.formarImageUrl(tData.getImage_1_link()));
					mActivity.startActivity(intent);
					mExitTime = System.currentTimeMillis();
				}
			}
		});

		// enter the user base page
		holder.user_head_img_press.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cancel and up clear the pressed tint, and only up opens the profile. Every other
				// action shows the pressed tint. Returning true consumes the whole gesture.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(mActivity, UserHomePage2.class);
					intent.putExtra("uid", tData.getUid());
					intent.putExtra("name", tData.getUsername());
					intent.putExtra("age", tData.getAge());
					intent.putExtra("sex", tData.getSex());
					intent.putExtra("headimg", tData.getHeadimg());
					intent.putExtra("college", tData.getCollegename());
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else {
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});

		// Comment twitter
		holder.rl_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment(tData, position);
			}
		});

		holder.tv_comment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment(tData, position);
			}
		});

		// copy or delete or reply twitter
		holder.rl_item_content.setOnLongClickListener(new View.OnLongClickListener() {
			// Set on each long press, so the dialog's click handler indexes the same array that
			// was shown.
			String[] items = null;

			@Override
			public boolean onLongClick(View view) {

				// Posts with tid 0 or below get no menu, but the long press is still consumed.
				if (tData.getTid() > 0) {
					if (gUser.uid == tData.getUid()) {
						items = myitem;
					} else {
						items = item;
					}
					new AlertDialog.Builder(mActivity)
							.setTitle("选项")
							.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											// Entries are matched by text: the copy entry copies
											// the raw message, not the rewritten one, and the
											// delete entry only opens a confirmation.
											if (items[which].equals("复制")) {
												setClipBoard(tData.getMessage());
												Common.tip(mActivity, "已成功复制！");
											} else if (items[which]
													.equals("回复")) {
												publishComment(tData, position);
											} else if (items[which]
													.equals("删除")) {
												initDialog(position, tData);
											}
										}
									}).show();
				}
				return true;
			}
		});

		// comment
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment(tData, position);
			}
		});

		// image
		if (!Common.empty(tData.getImage_1_link())) {
			holder.iv_content_img0.setVisibility(View.VISIBLE);
			MyApplication.finalbitmap.display(holder.iv_content_img0,
					tData.getImage_1_link());
		} else {
			holder.iv_content_img0.setVisibility(View.GONE);
		}

		// like Or unlike
		holder.ll_like.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clears earlier queued like messages before starting the new animation, so only
				// the state set when this animation ends is sent.
				removeAllMessage();
				Animation animation = AnimationUtil.clickAnimation(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Un-like path: the count drops by one and the first like entry whose id
						// equals the current user's uid is removed.
						if (tData.getIslike() != 0) { // 已点赞
							imgLike.setImageResource(R.drawable.is_bagua_like0);
							int likeNum = tData.getLikenum();
							tData.setLikenum(likeNum - 1);
							tData.setIslike(0);
							for (int j = 0; tData.getLikeUserList() != null && j < tData.getLikeUserList().size(); j++) {
								if (tData.getLikeUserList().get(j).getId() == gUser.uid) {
									tData.getLikeUserList().remove(j);
									break;
								}
							}
						} else { // 未点赞
							imgLike.setImageResource(R.drawable.is_bagua_like1);
							int likeNum = tData.getLikenum();
							tData.setLikenum(likeNum + 1);
							tData.setIslike(1);
							// Like path: a minimal User holding only id and name is appended, and
							// a null like list is created first.
							User likeUser = new User();
							likeUser.setId(gUser.uid);
							likeUser.setName(gUser.name);
							if(tData.getLikeUserList() == null) {
								tData.setLikeUserList(new ArrayList<User>());
							}
							tData.getLikeUserList().add(likeUser);
						}
						// Photo likes also carry the new islike value in a bundle; gossip likes
						// carry only arg1 = position and arg2 = tid. Both are sent after 500 ms,
						// so removeAllMessage can still cancel them.
						Message message = new Message();
						if (tData.getNewsType() == 0) {
							message.what = ActivityNewNothing.LIKE_BAGUA;
						} else {
							message.what = ActivityNewNothing.LIKE_PIC;
							Bundle bundle = new Bundle();
							bundle.putInt("islike", tData.getIslike());
							message.setData(bundle);
						}
						message.arg1 = position;
						message.arg2 = tData.getTid();
						handler.sendMessageDelayed(message, 500);
						// Redraws the row so the like names and block visibility follow the
						// changed counters.
						notifyDataSetChanged();
					}
				});
				imgLike.startAnimation(animation);
			}
		});

	}

	/**
	 * Clickable user name that opens that user's home page with only the uid extra.
	 */
	class UserClickSpan extends ClickableSpan {
		int uid = 0;
		public UserClickSpan(int uid) {
			this.uid = uid;
		}
		@Override
		public void onClick(View widget) { // 必须重写的方法，设置点击响应
			Log.i("UserClickSpan", "UserClickSpan");
			// Clicks are acted on only when the host widget is a TextView.
			if (widget instanceof TextView) {
				Intent intent = new Intent(mActivity, UserHomePage2.class);
				intent.putExtra("uid", this.uid);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		@Override
		public void updateDrawState(android.text.TextPaint ds) {
			super.updateDrawState(ds);
			// The link is drawn without an underline, in a fixed opaque colour.
			ds.setUnderlineText(false);
			ds.setColor(0xFF0B9DC2);
		}
	}

	/**
	 * Clickable tag span; a click only writes a log line.
	 */
	class TagClickSpan extends ClickableSpan {
		String tagName = "";
		public TagClickSpan(String tagName) {
			this.tagName = tagName;
		}
		@Override
		public void onClick(View widget) { // 必须重写的方法，设置点击响应
			Log.i("TagClickSpan", "TagClickSpan");
		}
		@Override
		public void updateDrawState(android.text.TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(0xFF0054A7);
		}
	}

	/**
	 * Opens the reply screen with cid 0 and the row position. The request code depends on news
	 * type, so the result can tell gossip comments from photo comments.
	 */
	private void publishComment(TwitterBean tData, int position) {
		Intent i = new Intent(mActivity, CollegeTalkSimpleReply.class);
		Bundle b = new Bundle();
		b.putInt("tid", tData.getTid());
		b.putInt("cid", 0);
		b.putInt("mpostion", position);
		i.putExtras(b);
		if (tData.getNewsType() == 0)
			mActivity.startActivityForResult(i, ActivityNewNothing.PUBLISH_BAGUA_COMMENT);
		else
			mActivity.startActivityForResult(i, ActivityNewNothing.PUBLISH_PIC_COMMENT);
	}

	// copy
	public void setClipBoard(String content) {
		// API 11 added android.content.ClipboardManager; older devices fall back to the text-only
		// android.text.ClipboardManager.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) mActivity
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}

	}

	/**
	 * Caches a row's child views so binding a recycled row needs no view lookups.
	 */
	class ViewHolder {
		// main Content
		RelativeLayout rl_item_content; // content
		// tools
		LinearLayout ll_baguatool;
		LinearLayout ll_like; // like
		ImageView img_like;
		LinearLayout ll_comment; // comment

		// top
		RoundAngleImageView user_head_img; // user icon
		RoundAngleImageView user_head_img_press; // User icon
		TextView tv_user_name; // user name
		TextView tv_schoolname; // tag college

		// middle
		TextView tv_content; // Twitter content
		TextView tv_content_ellipsis;
		TextView tv_show_full_text;

		TextView tv_time; // time
		TextView tv_browsenum; // viewed times

		// Bottom
		ImageView iv_content_img0; // imag0

		TextView tv_from;

		// Like and comment content
		LinearLayout ll_like_comment_content;

		// like content
		LinearLayout ll_like_names;
		TextView tv_like_names;

		// like and comment bar
		View ll_like_comment_line;

		// mylistview
		LinearLayout ll_comment_content;
		MyListView list_comment_content;
		TextView tv_comment_bt;

		ImageView iv_clouds;

	}

	/**
	 * The confirmation does not edit the list. A yes sends an immediate message with arg1 =
	 * position and arg2 = tid for the handler's owner to carry out, and a no only closes the
	 * dialog.
	 */
	private void initDialog(final int clikpostion, final TwitterBean tData) {
		AlertDialog.Builder dialog_delete = new AlertDialog.Builder(mActivity)
				.setTitle("确认").setMessage("您真的要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						if (tData.getNewsType() == 0) {
							msg.what = ActivityNewNothing.DELETE_BAGUA;
						} else {
							msg.what = ActivityNewNothing.DELETE_PIC;
						}
						msg.arg1 = clikpostion;
						msg.arg2 = tData.getTid();
						handler.sendMessage(msg);
					}
				}).setNegativeButton("否", null);
		dialog_delete.show();
	}

	// Listener
	public void setTagCallback(Callback listener) {
		this.callback = listener;
	}

	public interface Callback {
		void onListen(String text);
	}

}
