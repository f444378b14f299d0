/*
 * Shows a post's comment list as single clickable text rows and handles copying, deleting and
 * replying to each comment. getView reuses a ViewHolder and hands off to commentview, which builds
 * the row text, makes user names tappable through UserClickSpan and attaches the click and
 * long-press listeners. A tap or a reply opens the reply screen through publishComment. A
 * confirmed delete is not done here: it is posted as a Message to the handler given to the
 * constructor. The delete dialog is built once and shared by all rows, so the long-press listener
 * records the pressed position in clikpostion before the dialog can be shown.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.ActivityNewNothing;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.CommentBean;
import com.caldara.bean.TwitterBean;
import com.caldara.db.ISUser;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.UserInfoManager;

import java.util.List;

public class CommentTwoAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<CommentBean> CommentBeanList;
	private LayoutInflater mInflater;
	private TwitterBean tData;
	private Handler handler;
	private int tPostion;
	private AlertDialog.Builder dialog_delete;
	/**
	 * Long-press menu labels: item holds only the copy label, and myitem adds the delete label for
	 * the signed-in user's own comments. The menu handler matches on these exact strings, so any
	 * label change must be made in both places.
	 */
	private String[] item = { "复制" };
	private String[] myitem = { "复制", "删除" };
	private ISUser gUser;
	/**
	 * Position of the most recently long-pressed comment. The long-click listener writes it and
	 * the shared delete dialog reads it when confirmed, so it always refers to the last row whose
	 * menu was opened.
	 */
	int clikpostion = 0;

	public CommentTwoAdapter(Activity mactivity, Handler handler,
			TwitterBean tData, int position) {
		mActivity = mactivity;
		this.tData = tData;
		this.handler = handler;
		// Position of this post in the outer list; it is passed on as arg1 of the delete message
		// and as the "mpostion" reply extra.
		tPostion = position;
		CommentBeanList = tData.getComments();
		mInflater = LayoutInflater.from(mActivity);
		gUser = UserInfoManager.getUserInfoInstance();
		initDialog();
	}

	/**
	 * Builds the dialog once. Confirming sends one Message: what is DELETE_BAGUA_COMMENT when news
	 * type is 0 and DELETE_PIC_COMMENT otherwise, arg1 is the post position, arg2 is the comment
	 * position and obj is the post.
	 */
	private void initDialog() {
		dialog_delete = new AlertDialog.Builder(mActivity)
				.setTitle("确认")
				.setMessage("您真的要删除吗？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Message msg = new Message();
								if (tData.getNewsType() == 0) {
									msg.what = ActivityNewNothing.DELETE_BAGUA_COMMENT;
								} else {
									msg.what = ActivityNewNothing.DELETE_PIC_COMMENT;
								}
								msg.arg1 = tPostion;
								msg.arg2 = clikpostion;
								msg.obj = tData;
								handler.sendMessage(msg);
							}
						}).setNegativeButton("否", null);
	}

	@SuppressWarnings("deprecation")
	public void setClipBoard(String content) {
		// From API 11 on, the content ClipboardManager is used with a plain-text ClipData. Older
		// devices use the deprecated text ClipboardManager, which is why the method suppresses
		// deprecation warnings.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) mActivity
					.getSystemService(mActivity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity
					.getSystemService(mActivity.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	public void clear() {
		CommentBeanList.clear();
	}

	@Override
	public int getCount() {
		return CommentBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return CommentBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<CommentBean> getCommentBeanList() {
		return CommentBeanList;
	}

	/**
	 * Replaces the comment in place and redraws. The position must already be inside the list, or
	 * List.set throws.
	 */
	public void updataComment(int postion, CommentBean t) {
		 CommentBeanList.set(postion, t);
		 notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// When no recycled row exists, a new one is inflated and its holder is stored as the tag,
		// so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.newnothing_comment, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		commentview(holder,position);
		return convertView;
	}

	private void commentview(ViewHolder holder,final int position) {
		final CommentBean CDate = CommentBeanList.get(position);
		// A flag of 0 means the comment is shown. For example, username "Li", touid 5, tousername
		// "Wu" and message "hi" become "Li 回复  Wu : hi", while touid 0 gives "Li : hi".
		if (CDate.getIsDelete() == 0) {
			String message = CDate.getMessage();
			int touid = CDate.getTouid();
			String tousername = CDate.getTousername();
			if (touid != 0) {
				message = CDate.getUsername() + " " + "回复" + "  " + tousername
						+ " : " + message;
			} else {
				message = CDate.getUsername() + " : " + message;
			}
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(mActivity, message,
							holder.tv_content.getTextSize());
			// The first span runs from 0 to the username length, so in "Li : hi" it covers 0..2
			// and a tap opens the commenter's profile.
			spannableString.setSpan(new UserClickSpan(CDate.getUid()), 0, CDate
					.getUsername().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Only replies get a second span. It is offset past the username and the reply label
			// and opens the reply target's profile by touid.
			if (touid != 0) {
				spannableString.setSpan(
						new UserClickSpan(CDate.getTouid()),
						CDate.getUsername().length() + 4,
						CDate.getUsername().length() + 5
								+ CDate.getTousername().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
			holder.tv_content.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.tv_content.setText(spannableString);
			holder.tv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Comments with a non-positive commid cannot be replied to, so the tap does
					// nothing.
					if (CDate.getCommid() > 0) {
						publishComment(CDate);
					}
				}
			});
			holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
				String[] items = null;

				@Override
				public boolean onLongClick(View view) {
					if (CDate.getCommid() > 0) {
						clikpostion = position;
						// The delete option appears only when the signed-in user's uid matches the
						// commenter's uid.
						if (gUser.uid == CDate.getUid()) {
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
													int item) {
												if (items[item]
														.equals("复制")) {
													setClipBoard(CDate
															.getMessage());
													Common.tip(mActivity,
															"已成功复制！");
												} else if (items[item]
														.equals("回复")) {
													publishComment(CDate);
												} else if (items[item]
														.equals("删除")) {
													dialog_delete.show();
												}
											}
										}).show();
					}
					// Returns true even when commid is not positive. This consumes the long press
					// so the plain click listener does not also fire.
					return true;
				}
			});
		} else {
			// Clears both listeners so a recycled row does not keep the handlers of the comment it
			// showed before.
			holder.tv_content.setText("该评论已被删除.");
			holder.tv_content.setOnClickListener(null);
			holder.tv_content.setOnLongClickListener(null);
		}
	}
	
	/**
	 * 发评论
	 * @param CDate
	 */
	private void publishComment(CommentBean CDate){
		// The reply screen receives the post tid, the comment id as "cid", the post position, and
		// the commenter's name and uid as the reply target.
		Intent i = new Intent(mActivity,CollegeTalkSimpleReply.class);
		Bundle b = new Bundle();
		b.putInt("tid", tData.getTid());
		b.putInt("cid", CDate.getCommid());
		b.putInt("mpostion", tPostion);
		b.putString("uname", CDate.getUsername());
		b.putInt("touid", CDate.getUid());
		i.putExtras(b);
		// The request code follows the same news-type split as the delete message, so the result
		// returns to the matching branch.
		if(tData.getNewsType() == 0){
			mActivity.startActivityForResult(i, ActivityNewNothing.PUBLISH_BAGUA_COMMENT);
		}else{
			mActivity.startActivityForResult(i, ActivityNewNothing.PUBLISH_PIC_COMMENT);
		}
	}
	
	class UserClickSpan extends ClickableSpan {
		int uid = 0;

		public UserClickSpan(int uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {
			// Opens the profile only when the clicked widget is a TextView, using a left-slide
			// transition.
			if (widget instanceof TextView) {
				Intent intent = new Intent(mActivity, UserHomePage2.class);
				intent.putExtra("uid", uid);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Drops the default link underline and draws the name in a fixed opaque ARGB color.
			ds.setUnderlineText(false);
			ds.setColor(0xFF0B9DC2);
		}
	}

	class ViewHolder {
		TextView tv_content;
	}
}
