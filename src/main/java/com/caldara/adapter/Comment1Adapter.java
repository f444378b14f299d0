/*
 * Backs the comment list of a PicOrFilmDetailActivity, drawing each CommentBean either as a full
 * comment row or, once its delete flag is non-zero, as a placeholder showing only its time. The
 * list starts empty and is filled by callers through getCommentBeanList(), after which they notify
 * the adapter. A long press records the row in clikpostion and offers copy plus report, or copy
 * plus delete when the signed-in user wrote the comment. The one confirmation dialog built in the
 * constructor reads clikpostion, marks that comment deleted locally, then asks the server to
 * delete it on a background thread. Tapping a comment opens the reply screen for a result, and
 * tapping the avatar opens the author's home page.
 */
package com.caldara.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.CommentBean;
import com.caldara.db.ISUser;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;

public class Comment1Adapter extends BaseAdapter {
	/**
	 * Built once by initDialog and reused for every delete; its yes-handler acts on whichever row
	 * clikpostion points at when the button is pressed.
	 */
	private AlertDialog.Builder dialog_delete;// 删除确认框
	private PicOrFilmDetailActivity mActivity;
	private ArrayList<CommentBean> CommentBeanList;
	private LayoutInflater mInflater;
	private Callback callback = null;
	private ISUser gUser;

	/**
	 * Labels for comments by other users; onLongClick dispatches by comparing the chosen label
	 * against these exact strings, so a changed label must be changed there too.
	 */
	private String[] item = { "复制", "举报" };
	/**
	 * Labels used instead when the signed-in user's uid equals the comment's uid.
	 */
	private String[] myitem = { "复制", "删除" };
	/**
	 * Set in onLongClick before any menu opens; the delete dialog and its background thread both
	 * read it afterwards to find the target comment.
	 */
	int clikpostion = 0;// 长按选中的评论位置

	/**
	 * The dialog is built here so it exists before any long press can show it.
	 */
	public Comment1Adapter(PicOrFilmDetailActivity mactivity) {
		this.mActivity = mactivity;
		CommentBeanList = new ArrayList<CommentBean>();
		this.mInflater = LayoutInflater.from(mActivity);
		gUser = UserInfoManager.getUserInfoInstance();
		initDialog();
	}

	public void setCallback(Callback listener) {
		callback = listener;
	}

	/**
	 * The comment is flagged deleted and the list redrawn on the UI thread first, so the
	 * placeholder appears at once; the server request then runs on a new thread, and if it throws,
	 * the exception is only printed and the local flag stays set.
	 */
	private void initDialog() {
		dialog_delete = new AlertDialog.Builder(mActivity).setTitle("确认")
				.setMessage("您真的要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommentBeanList.get(clikpostion).setIsDelete(1);
						notifyDataSetChanged();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									IsSyncApi.picOrFilmcommentDelete(CommentBeanList
											.get(clikpostion).getCommid());
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();
					}
				}).setNegativeButton("否", null);
	}

	/**
	 * From API 11 (Honeycomb) the plain-text ClipData goes through
	 * android.content.ClipboardManager; older releases lack that class and fall back to
	 * android.text.ClipboardManager.setText.
	 */
	public void setClipBoard(String content) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 得到剪贴板管理器
			ClipboardManager clipboard = (ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// 创建一个新的文本clip对象
			ClipData clip = ClipData.newPlainText("label", content);
			// 把clip对象放在剪贴板中
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}

	}

	/**
	 * Only empties the list; the caller has to call notifyDataSetChanged before the list view
	 * draws again.
	 */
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
		// The id is just the row position, so it changes whenever items are inserted or removed
		// before it.
		return position;
	}

	public static interface Callback {
		void onListen(int position);
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById; the live layout ll_comment
	 * and the deleted placeholder rldelete_comment sit in the same row and are toggled by
	 * visibility.
	 */
	class ViewHolder {
		public TextView tvdelete_comment_time;
		public RelativeLayout rldelete_comment;
		public RoundAngleImageView comm_head_img, comm_head_img_press;
		public TextView tv_comment_name;
		public TextView tv_collegename, tv_comment_time;
		public TextView tv_content, tv_sex_age;
		public LinearLayout ll_comment;
	}

	public ArrayList<CommentBean> getCommentBeanList() {
		// Hands out the adapter's own list, so items added through it show up only after the
		// adapter is notified.
		return this.CommentBeanList;
	}

	/**
	 * 更新指定位置的评论
	 */
	public void updataComment(int postion, CommentBean t) {
		// postion must lie in 0..size-1, or ArrayList.set throws IndexOutOfBoundsException.
		CommentBeanList.set(postion, t);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when the list has none to recycle; commentview then rebinds
		// texts, listeners and visibility on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.picfilm_comment_item, null);
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.comm_head_img = (RoundAngleImageView) convertView
					.findViewById(R.id.comm_head_img);
			holder.comm_head_img_press = (RoundAngleImageView) convertView
					.findViewById(R.id.comm_head_img_press);
			holder.tv_comment_name = (TextView) convertView
					.findViewById(R.id.tv_comment_name);
			holder.tv_sex_age = (TextView) convertView
					.findViewById(R.id.tv_sex_age);
			holder.tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			holder.tv_collegename = (TextView) convertView
					.findViewById(R.id.tv_collegename);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.rldelete_comment = (RelativeLayout) convertView
					.findViewById(R.id.rldelete_comment);
			holder.tvdelete_comment_time = (TextView) convertView
					.findViewById(R.id.tvdelete_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		commentview(holder, position);
		return convertView;
	}

	/**
	 * An isDelete of 0 shows the full comment; any other value shows only the placeholder with the
	 * comment's time.
	 */
	private void commentview(ViewHolder holder, final int position) {
		SpannableString spannableString;
		final CommentBean CDate = CommentBeanList.get(position);
		if (CDate.getIsDelete() == 0) {
			holder.rldelete_comment.setVisibility(View.GONE);
			holder.ll_comment.setVisibility(View.VISIBLE);
			holder.tv_sex_age.setVisibility(View.VISIBLE);
			// Only sex values 1 and 2 set a background; any other value leaves whatever background
			// the recycled view already had.
			if (CDate.getSex() == 1) {
				holder.tv_sex_age
						.setBackgroundResource(R.drawable.visiter_sex_man);
			} else if (CDate.getSex() == 2) {
				holder.tv_sex_age
						.setBackgroundResource(R.drawable.visiter_sex_woman);
			}
			holder.tv_sex_age.setText(CDate.getAge() + "");// 年龄
			holder.tv_collegename.setText(CDate.getCollegename());
			MyApplication.finalbitmap.display(holder.comm_head_img,
					Common.getUserHeadImg(CDate.getHeadimg()));
			holder.tv_comment_name.setText(CDate.getUsername());
			// The dateline is divided by 1000L before Common.sgmdate formats it; with long
			// division 12345 becomes 12 and the remainder is dropped.
			holder.tv_comment_time.setText(Common.sgmdate(CDate.getDateline() / 1000L));
			String message = CDate.getMessage();

			int upid = CDate.getUpid();// 父级回复id
			int touid = CDate.getTouid();// 被回复用户id
			String tousername = CDate.getTousername();

			// Both the parent id and the target user id must be non-zero for the reply prefix with
			// the target's name; a top-level comment keeps its bare message.
			if (upid != 0 && touid != 0) {
				message = "回复  " + tousername + ":" + message;
			}
			// The span is built at the text view's current text size.
			spannableString = ExpressionUtil
					.getExpressionString(mActivity, message, holder.tv_content
							.getTextSize());

			// The span covers the whole text, not only the name, so a tap anywhere on the content
			// opens the target user's page; tousername must not be null here or length() throws.
			if (tousername.length() > 0 && touid != 0) {
				spannableString.setSpan(new CommentClickSpan(CDate.getTouid()),
						0, spannableString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
			holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tv_content.setText(spannableString);

			// Returns true for every event, so this overlay consumes its own touches; ACTION_UP
			// opens the author's page, ACTION_CANCEL only clears the highlight, and any other
			// action shows the pressed color.
			holder.comm_head_img_press.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								v.setBackgroundResource(R.color.none_color);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								v.setBackgroundResource(R.color.none_color);
								Intent intent = new Intent(mActivity, UserHomePage2.class);
								intent.putExtra("uid", CDate.getUid());
								intent.putExtra("name", CDate.getUsername());
								intent.putExtra("headimg", CDate.getHeadimg());
								mActivity.startActivity(intent);
								mActivity.overridePendingTransition(
										R.anim.roll_up, R.anim.roll);
							} else {
								v.setBackgroundResource(R.color.none_color2);
							}
							return true;
						}

					});

			// 手指按下触摸效果
			holder.ll_comment.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundResource(R.color.none_color);
						mActivity.getLLNums().setBackgroundResource(
								R.color.none_color);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.color.none_color);
						mActivity.getLLNums().setBackgroundResource(
								R.color.none_color);
					} else {
						v.setBackgroundResource(R.color.picfilm_user_item_pressed);
						if (position == 0) {
							mActivity.getLLNums()
									.setBackgroundResource(
											R.color.picfilm_user_item_pressed);
						}
					}
					return false;
				}

			});

			holder.ll_comment.setOnClickListener(new View.OnClickListener() {
				// 点击评论进入回复
				@Override
				public void onClick(View v) {
					// Only a positive comment id opens the reply screen; request code 1 lets the
					// activity take the result, and mpostion carries this row's position.
					if (CDate.getCommid() > 0) {
						Intent i = new Intent(mActivity,
								CollegeTalkSimpleReply.class);
						Bundle b = new Bundle();
						b.putInt("tid", mActivity.picAndFilmData.getId());
						b.putInt("cid", CDate.getCommid());// 父级回复id
						b.putInt("mpostion", position);
						b.putString("uname", CDate.getUsername());
						b.putInt("touid", CDate.getUid());
						i.putExtras(b);
						mActivity.startActivityForResult(i, 1);
					}
				}
			});
			holder.ll_comment
					.setOnLongClickListener(new View.OnLongClickListener() {
						// Reassigned on each long press before the menu is built, so the menu
						// handler reads the labels that were shown.
						String items[] = null;

						@Override
						public boolean onLongClick(View view) {
							// True is returned even when the id is not positive, so the press is
							// consumed and no click follows it.
							if (CDate.getCommid() > 0) {
								clikpostion = position;
								if (gUser.uid == CDate.getUid()) {
									items = myitem;
								} else {
									items = item;
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity).setTitle("选项");
								builder.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												// Copy puts the bare message on the clipboard,
												// without the reply prefix shown in the row.
												if (items[i].equals("复制")) {
													setClipBoard(CDate
															.getMessage());
													Common.tip(mActivity, "已成功复制！");
												} else if (items[i]
														.equals("回复")) {
													Intent intent = new Intent(
															mActivity,
															CollegeTalkSimpleReply.class);
													Bundle bundle = new Bundle();
													bundle.putInt(
															"tid",
															mActivity.picAndFilmData.getId());
													bundle.putInt(
															"cid",
															CDate.getCommid());// 父级回复id
													bundle.putInt(
															"mpostion",
															CDate.getCommid());
													bundle.putString(
															"uname",
															CDate.getUsername());
													intent.putExtras(bundle);
													mActivity
															.startActivityForResult(
																	intent, 1);
												} else if (items[i]
														.equals("举报")) {
													// The report is sent on a new thread and any
													// exception is only printed; the user gets no
													// confirmation.
													new Thread(
															new Runnable() {
																@Override
																public void run() {
																	try {
																		IsSyncApi
																				.picOrFilmcommentReport(CDate
																						.getCommid());
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}).start();
												} else if (items[i]
														.equals("删除")) {
													// clikpostion was set at the start of this long
													// press, so the shared dialog targets this row.
													dialog_delete.show();
												}
											}
										});
								builder.show();

							}
							return true;
						}
					});
		} else {
			// The live layout is only hidden, not cleared, when the deleted placeholder is shown.
			holder.rldelete_comment.setVisibility(View.VISIBLE);
			holder.ll_comment.setVisibility(View.GONE);
			holder.tvdelete_comment_time.setText(Common.sgmdate(CDate.getDateline() / 1000L));
		}
	}

	/**
	 * Opens the home page of the uid it was created with, drawn without underline in a fixed
	 * color.
	 */
	class CommentClickSpan extends ClickableSpan {
		int uid = 0;

		public CommentClickSpan(int uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {
			if (widget instanceof TextView) {
				Intent intent = new Intent(mActivity, UserHomePage2.class);
				intent.putExtra("uid", uid);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(0xFF0B9DC2);
		}
	}

	/**
	 * Only styles the text like the other spans; its onClick does nothing.
	 */
	class TopicsClickSpan extends ClickableSpan {
		String topicname = "";
		int topicid = 0;
		int position = 0;

		public TopicsClickSpan(String topicname, int topicid, int position) {
			this.topicname = topicname;
			this.topicid = topicid;
			this.position = position;
		}

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(0xFF0B9DC2);
		}
	}

	/**
	 * Same as CommentClickSpan except that the home page opens with the push-left transition.
	 */
	class UserClickSpan extends ClickableSpan {
		int uid = 0;

		public UserClickSpan(int uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {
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
			ds.setUnderlineText(false);
			ds.setColor(0xFF0B9DC2);
		}
	}
}
