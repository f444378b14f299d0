/*
 * Lists discussion comments with avatar, author, college, time and text, and lets the user view
 * the author, reply, copy or delete. getView fills a ViewHoder for each row, tags a reply target's
 * name with CommentClickSpan, and attaches tap and long-press listeners. The long-press menu
 * depends on isself: when true it offers delete, otherwise reply. Delete runs a network call on a
 * new thread, removes the bean from mList, and reports back through the handler as message 319 on
 * success or 321 otherwise. Tapping a row, or choosing reply, opens CollegeTalkSimpleReply with
 * request code 1.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.DiscussImageBean;
import com.caldara.util.Common;
import com.caldara.util.DialogUtil;
import com.caldara.util.ExpressionUtil;
import com.caldara.web.IsSyncApi;

import java.util.List;

public class DiscussAdapter extends BaseAdapter {
	private Context mContext;
	private List<DiscussImageBean> mList;
	private Handler handler;
	private PicturesAdapter aPagerAdapter;
	private int parentposition = 0;
	private boolean isself;
	private int userid;

	public DiscussAdapter(Context mContext, List<DiscussImageBean> mList,
			Handler handler, PicturesAdapter aPagerAdapter, int parentposition,
			boolean isself, int userid) {
		this.mContext = mContext;
		this.mList = mList;
		this.handler = handler;
		this.aPagerAdapter = aPagerAdapter;
		this.parentposition = parentposition;
		this.isself = isself;
		this.userid = userid;
	}
	
	public List<DiscussImageBean> getList(){
		return mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index mList directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		// Inflates a row only when no recycled view is supplied and caches its text and image
		// views in the tag.
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.discuss_list_item, null);
			hoder.iv_show_discuss_head_img = (ImageView) convertView
					.findViewById(R.id.iv_show_discuss_head_img);
			hoder.tv_discuss_name = (TextView) convertView
					.findViewById(R.id.tv_discuss_name);
			hoder.tv_discuss_content = (TextView) convertView
					.findViewById(R.id.tv_discuss_content);
			hoder.tv_discuss_college = (TextView) convertView
					.findViewById(R.id.tv_discuss_college);
			hoder.tv_discuss_time = (TextView) convertView
					.findViewById(R.id.tv_discuss_time);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		DiscussImageBean bean = mList.get(position);

		MyApplication.finalbitmap.display(hoder.iv_show_discuss_head_img, Common.getUserHeadImg(bean.getHeadimg()));

		String message = bean.getContent();
		// A non-zero touid marks a reply, and the text gets a reply prefix. For example, toname
		// "Ann" and content "ok" become "回复  Ann:ok".
		if (bean.getTouid() != 0) {
			message = "回复" + "  " + bean.getToname() + ":" + message;
		}
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(mContext, message, hoder.tv_discuss_content.getTextSize());
		// The reply label and its two spaces take 4 characters, so the name starts at index 4. For
		// "Ann" the span covers 4..7 and opens that user's profile.
		if (bean.getTouid() != 0) {
			spannableString.setSpan(new CommentClickSpan(bean.getTouid()), 4,
					bean.getToname().length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hoder.tv_discuss_content.setText(spannableString);
		} else {
			hoder.tv_discuss_content.setText(spannableString);
		}
		hoder.tv_discuss_name.setText(bean.getFromname());
		hoder.tv_discuss_college.setText(bean.getCollegename());
		hoder.tv_discuss_time.setText(Common.sgmdate(bean.getCreatetime()));
		
		// Captured as final so the listeners below act on the comment this row showed when it was
		// bound.
		final DiscussImageBean dBean = mList.get(position);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isself) {
					DialogUtil.selectItemsDialog(mContext, "选项", new String[] {
							"查看资料", "删除评论", "复制评论" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(mContext,
										UserHomePage2.class);
								intent.putExtra("uid", dBean.getFromuid());
								mContext.startActivity(intent);
								break;
							case 1:
								final ProgressDialog pDialog = new ProgressDialog(
										mContext);
								pDialog.setCanceledOnTouchOutside(false);
								pDialog.show();
								// The delete request runs off the UI thread. A return code of 0
								// removes the bean from mList and sends 319, and any other code
								// sends 321. An exception is only printed and sends nothing, and
								// the progress dialog is dismissed in every case.
								new Thread() {
									public void run() {
										Looper.prepare();
										try {
											String delpicInfo = IsSyncApi
													.delPictureComment(dBean.getId());
											// Common.checkReturnData turns the response into a map
											// whose "code" entry is read as an Integer.
											int code = (Integer) Common
													.checkReturnData(delpicInfo,
															mContext).get(
															"code");
											if (code == 0) {
												mList.remove(dBean);
												handler.sendEmptyMessage(319);
											} else {
												handler.sendEmptyMessage(321);
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										pDialog.dismiss();
										Looper.myLooper().quit();
										Looper.loop();
									};
								}.start();
								break;
							case 2:
								Common.copy(dBean.getContent(),mContext);
								Common.tip(mContext, "内容已复制");
								break;
							}

						}
					});
				} else {
					// The menu without delete: viewing the author also passes the author's name,
					// and reply opens the reply screen.
					DialogUtil.selectItemsDialog(mContext, "选项", new String[] {
							"查看资料", "回复评论", "复制评论" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(mContext,
										UserHomePage2.class);
								intent.putExtra("uid", dBean.getFromuid());
								intent.putExtra("name", dBean.getFromname());
								mContext.startActivity(intent);
								break;
							case 1:
								Intent i = new Intent(mContext,
										CollegeTalkSimpleReply.class);
								Bundle b = new Bundle();
								b.putInt("tid", dBean.getWid());
								// Here "cid" carries the comment author's uid, with the
								// discussion's wid as "tid".
								b.putInt("cid", dBean.getFromuid());
								i.putExtras(b);
								((Activity) mContext).startActivityForResult(i, 1);
								break;
							case 2:
								Common.copy(dBean.getContent(),mContext);
								Common.tip(mContext, "内容已复制");
								break;
							}

						}
					});
				}
				return true;
			}
		});
		
		// A plain tap opens the same reply screen as the reply menu item, whether or not isself is
		// set.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,CollegeTalkSimpleReply.class);
				Bundle b = new Bundle();
				b.putInt("tid", dBean.getWid());
				b.putInt("cid", dBean.getFromuid());
				i.putExtras(b);
				((Activity) mContext).startActivityForResult(i, 1);
			}
		});
		
		return convertView;
	}

	private static class ViewHoder {
		ImageView iv_show_discuss_head_img;
		TextView tv_discuss_name;
		TextView tv_discuss_content;
		TextView tv_discuss_college;
		TextView tv_discuss_time;
	}

	/**
	 * Opens the profile of the uid given at construction and draws the linked name without
	 * underline in a fixed opaque ARGB color.
	 */
	class CommentClickSpan extends ClickableSpan {
		int uid = 0;

		public CommentClickSpan(int uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {
			if (widget instanceof TextView) {
				Intent intent = new Intent(mContext, UserHomePage2.class);
				intent.putExtra("uid", uid);
				mContext.startActivity(intent);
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
