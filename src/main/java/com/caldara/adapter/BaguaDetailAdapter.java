/*
 * Backs a post screen's comment list with an in-memory list. The activity reshapes that list
 * through insert, remove, replace, refresh and appendMore, and each of these ends in
 * notifyDataSetChanged so the ListView redraws. getView binds a recycled row to one CommentBean
 * and attaches tap and long-press handlers that close over that bean. A tap starts the reply
 * screen for a result under BaguaDetailActivity.CODE_ADD_COMMENT. A long press opens a BaguaTool
 * and then a ComBaguaTool confirmation, and the confirmed choice goes back through the
 * BaguaCommentOption passed to the constructor.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.BaguaDetailActivity;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.bean.CommentBean;
import com.caldara.dialog.BaguaTool;
import com.caldara.dialog.ComBaguaTool;
import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under a post in BaguaDetailActivity, newest first. A tap on a comment opens the
 * reply screen for it; a long press offers "删除" on one's own comment and "举报" on others', each
 * confirmed before it goes to the BaguaCommentOption.
 */
public class BaguaDetailAdapter extends BaseAdapter {

	/**
	 * Receives only confirmed choices from showTool. The adapter changes no list entry here, so
	 * the implementer decides whether to remove, replace or keep the comment.
	 */
	public interface BaguaCommentOption {
		void onReportComment(CommentBean comment);

		void onDelComment(CommentBean comment);
	}

	private Activity mActivity;
	private BaguaSectionBean bagua;
	private BaguaCommentOption option;
	private LayoutInflater mInflater;
	/**
	 * List order is display order: index 0 is the top row.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();

	public BaguaDetailAdapter(Activity activity, BaguaSectionBean bagua, BaguaCommentOption option) {
		this.mActivity = activity;
		this.bagua = bagua;
		this.option = option;
		this.mInflater = LayoutInflater.from(activity);
	}

	/**
	 * position must lie between 0 and the current size, or ArrayList throws
	 * IndexOutOfBoundsException; 0 puts the comment at the top.
	 */
	public void insert(int position, CommentBean comment) {
		commentList.add(position, comment);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first entry that equals comment by equals(). An absent comment changes nothing
	 * but still triggers a redraw.
	 */
	public void remove(CommentBean comment) {
		commentList.remove(comment);
		notifyDataSetChanged();
	}

	/**
	 * Puts newComment where oldComment is; nothing happens when oldComment is no longer listed.
	 */
	public void replace(CommentBean oldComment, CommentBean newComment) {
		int index = commentList.indexOf(oldComment);
		if (index >= 0) {
			commentList.set(index, newComment);
			notifyDataSetChanged();
		}
	}

	/**
	 * The list must not be null, since addAll throws NullPointerException on null. An empty list
	 * leaves zero rows.
	 */
	public void refresh(List<CommentBean> list) {
		commentList.clear();
		commentList.addAll(list);
		notifyDataSetChanged();
	}

	public void appendMore(List<CommentBean> list) {
		commentList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id shifts whenever insert or remove moves the rows above
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four child views are looked up once per inflated row and kept in its tag. A recycled
		// row reuses that ViewHolder and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bagua_comment_item, parent, false);
			holder = new ViewHolder();
			holder.comm_head_img = (RoundAngleImageView) convertView.findViewById(R.id.comm_head_img);
			holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.tv_discuss_content = (TextView) convertView.findViewById(R.id.tv_discuss_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentBean comment = commentList.get(position);
		MyApplication.finalbitmap.display(holder.comm_head_img, Common.getUserHeadImg(comment.getHeadimg()));
		holder.tv_comment_name.setText(comment.getUsername());
		holder.tv_comment_time.setText(Common.sgmdate(comment.getDateline()));
		// The deleted notice takes precedence over the reply prefix. A reply with upid 5 and
		// tousername 小红 reads "回复小红: " followed by the message.
		if (comment.getIsDelete() != 0) {
			holder.tv_discuss_content.setText("该评论已被删除");
		} else if (comment.getUpid() > 0 && comment.getTousername().length() > 0) {
			holder.tv_discuss_content.setText("回复" + comment.getTousername() + ": " + comment.getMessage());
		} else {
			holder.tv_discuss_content.setText(comment.getMessage());
		}
		// Listeners are set again on every bind; otherwise a recycled row would keep acting on the
		// comment it showed before. Replies also need the post itself not to be deleted.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 还没有保存到服务器(commid 为0)或已删除的评论不能回复
				if (comment.getCommid() > 0 && comment.getIsDelete() == 0 && bagua.getIsDelete() == 0) {
					Intent intent = new Intent(mActivity, CollegeTalkSimpleReply.class);
					intent.putExtra("tid", bagua.getTid());
					intent.putExtra("cid", comment.getCommid());
					intent.putExtra("touid", comment.getUid());
					intent.putExtra("uname", comment.getUsername());
					mActivity.startActivityForResult(intent, BaguaDetailActivity.CODE_ADD_COMMENT);
				}
			}
		});
		// Returning true consumes the long press even when no menu opens, so the row's tap handler
		// does not fire as well.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (comment.getCommid() > 0 && comment.getIsDelete() == 0) {
					showTool(comment);
				}
				return true;
			}
		});
		return convertView;
	}

	private void showTool(final CommentBean comment) {
		// The comment's uid is compared with the signed-in user's uid. The result picks the menu
		// label inside BaguaTool, the confirmation text, and which callback runs.
		final boolean isMine = comment.getUid() == UserInfoManager.getUserInfoInstance().uid;
		final BaguaTool tool = new BaguaTool(mActivity, isMine);
		tool.setOnReportOrdeleteClickListener(new BaguaTool.onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				// The menu closes before the confirmation opens, so only one of the two dialogs
				// shows at a time.
				tool.dismiss();
				final ComBaguaTool confirm = new ComBaguaTool(mActivity, isMine ? "确定删除这条评论吗？" : "确定举报这条评论吗？", "提示");
				confirm.setOnCancelListener(new ComBaguaTool.onSimpleOnCancelListener() {
					@Override
					public void onCancel() {
						confirm.dismiss();
					}
				});
				confirm.setOnConfimClickListener(new ComBaguaTool.onSimpleOnClicklListener() {
					@Override
					public void onClick() {
						confirm.dismiss();
						if (isMine) {
							option.onDelComment(comment);
						} else {
							option.onReportComment(comment);
						}
					}
				});
				confirm.show();
			}
		});
		tool.show();
	}

	private class ViewHolder {
		RoundAngleImageView comm_head_img;
		TextView tv_comment_name;
		TextView tv_comment_time;
		TextView tv_discuss_content;
	}
}
