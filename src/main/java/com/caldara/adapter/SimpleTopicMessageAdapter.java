/*
 * Shows a list of topic notifications: comments, mentions and likes, each with sender avatar,
 * title, comment text, parent comment, topic text and time. Texts pass through getSpannableString,
 * which renders expressions and adds clickable user and tag spans. setDelete and unsetDelete
 * switch a selection mode with per-row checkboxes and clear the selection. setCheckState toggles
 * one row's entry in select_list, which callers read through getSelectedList. Subclasses supply
 * hasDataCallback and noneDataCallback, which getCount calls.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.TopicMsgBean;
import com.caldara.util.Common;
import com.caldara.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SimpleTopicMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<TopicMsgBean> msglist;

	/**
	 * Selected beans; getView reads this list, so a row keeps its checkbox state after scrolling
	 * and recycling.
	 */
	private List<TopicMsgBean> select_list = new ArrayList<TopicMsgBean>();

	public SimpleTopicMessageAdapter(List<TopicMsgBean> msglist,
			Activity context) {
		this.context = context;
		this.msglist = msglist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null message list counts as zero; one of the two callbacks fires on every call, i.e.
		// whenever the list view asks for the count.
		int count = 0;

		if (msglist != null)
			count = msglist.size();

		if (count == 0)
			noneDataCallback();
		else
			hasDataCallback();

		return count;
	}

	@Override
	public Object getItem(int position) {
		return msglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhoder holder;
		if (convertView == null) {
			holder = new Viewhoder();
			convertView = inflater.inflate(R.layout.topic_message_item, null);
			holder.usericon = (RoundAngleImageView) convertView
					.findViewById(R.id.img_user_headview);
			holder.msgtitle = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			holder.msgitem = (LinearLayout) convertView
					.findViewById(R.id.ll_item_content);
			holder.msgtime = (TextView) convertView
					.findViewById(R.id.tv_message_time);
			holder.msgcontent = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			holder.msgparent = (TextView) convertView
					.findViewById(R.id.tv_message_parent);
			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.iv_checkbox);
			holder.topicContent = (TextView) convertView
					.findViewById(R.id.tv_topic_content);
			convertView.setTag(holder);
		} else {
			holder = (Viewhoder) convertView.getTag();
		}

		final TopicMsgBean mb = msglist.get(position);
		holder.mb = mb;

		// Rows whose commid is 0 hide the comment line; others show "sender: comment".
		if (mb.commid == 0)
		{
			holder.msgcontent.setVisibility(View.GONE);
		}
		else
		{
			holder.msgcontent.setText(getSpannableString(mb.fromname + ": "
					+ mb.commentcontent));
			
			holder.msgcontent.setVisibility(View.VISIBLE);
		}
			

		// Types 0, 1 and 2 pick the title (commented on you, mentioned you, liked you); any other
		// type sets no title here.
		if (mb.type == 0)
		{
			holder.msgtitle.setText(mb.fromname + " 评论了您");
		}
		else if (mb.type == 1)
		{
			holder.msgtitle.setText(mb.fromname + " 提到了您");
		}
		else if (mb.type == 2)
		{
			holder.msgtitle.setText(mb.fromname + " 赞了您");
		}
			
		// The parent comment line shows only when parentcommid is nonzero, and its author reads as
		// "我" (me) when parentuid equals touid.
		if (mb.parentcommid != 0) {
			if (mb.parentuid == mb.touid) {
				holder.msgparent.setVisibility(View.VISIBLE);
				holder.msgparent.setText(getSpannableString("我: "
						+ mb.parentcomment));
			} else {
				holder.msgparent.setVisibility(View.VISIBLE);
				holder.msgparent.setText(getSpannableString(mb.parentname + ": "
						+ mb.parentcomment));
			}
		} else {
			holder.msgparent.setVisibility(View.GONE);
		}

		// The topic author gets the same substitution, "我" when topicuid equals touid.
		holder.topicContent.setText(getSpannableString((mb.topicuid == mb.touid
				? "我" : mb.topicuname)
				+ ": " + mb.topiccontent));
		holder.msgtime.setText(Common.sgmdate(mb.time));

		// Checkboxes show only in delete mode; their image is taken from select_list so recycled
		// rows show the right state.
		if (onDelete)
			holder.checkbox.setVisibility(View.VISIBLE);
		else
			holder.checkbox.setVisibility(View.GONE);

		holder.checkbox
				.setBackgroundResource(select_list.contains(holder.mb) ? R.drawable.checkbox_checked
						: R.drawable.checkbox_unchecked);
		
		MyApplication.finalbitmap.display(holder.usericon, Common.getUserHeadImg(mb.headimg));
		
		// Tapping the avatar opens the sender's profile with uid, name and avatar passed as
		// extras.
		holder.usericon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						UserHomePage2.class);
				intent.putExtra("uid", mb.fromuid);
				intent.putExtra("name", mb.fromname);
				intent.putExtra("headimg", mb.headimg);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.roll_up, R.anim.roll);
				
			}
		});

		return convertView;
	}

	/**
	 * 切换itemview对应条目的选中状态
	 * 
	 * @param v
	 */
	public void setCheckState(View v) {
		if (v != null) {
			// Expects a row view whose tag is a Viewhoder; toggles the bean in select_list and
			// updates the checkbox directly without a full redraw.
			Viewhoder holder = (Viewhoder) v.getTag();
			if (holder != null) {
				if (select_list.contains(holder.mb)) {
					select_list.remove(holder.mb);
					holder.checkbox
							.setBackgroundResource(R.drawable.checkbox_unchecked);
				} else {
					select_list.add(holder.mb);
					holder.checkbox
							.setBackgroundResource(R.drawable.checkbox_checked);
				}
			}
		}
	}

	/**
	 * Entering delete mode starts with an empty selection and redraws so the checkboxes appear.
	 */
	public void setDelete() {
		this.onDelete = true;
		select_list.clear();
		notifyDataSetChanged();
	}

	public void unsetDelete() {
		this.onDelete = false;
		select_list.clear();
		notifyDataSetChanged();
	}

	// 标记是否需要显示删除选择框
	private boolean onDelete = false;

	/**
	 * Returns the adapter's own list, not a copy, so callers' changes alter the selection.
	 */
	public List<TopicMsgBean> getSelectedList() {
		return select_list;
	}

	public class Viewhoder {
		RoundAngleImageView usericon;
		LinearLayout msgitem;
		TextView msgtitle, msgcontent, msgtime, msgparent;
		ImageView checkbox;
		TopicMsgBean mb;
		TextView topicContent;
	}

	public abstract void hasDataCallback();

	public abstract void noneDataCallback();

	/**
	 * Empty input yields null. getTInviteInfo rewrites the text and fills uinfoList with start,
	 * end and uid per user mention. Those offsets and the tag offsets from getTag both refer to
	 * expressionInput, and the spans are set on the spannable built from it.
	 */
	private SpannableString getSpannableString(String str) {
		if (TextUtils.isEmpty(str))
			return null;

		List<Map<String, Object>> uinfoList = new ArrayList<Map<String, Object>>();
		String expressionInput = ExpressionUtil.getTInviteInfo(str, uinfoList,
				0);

		SpannableString spannableString = ExpressionUtil.getExpressionString(
				context, expressionInput, 0);

		if (uinfoList.size() > 0) {

			for (int i = 0; i < uinfoList.size(); ++i) {
				Map<String, Object> m = uinfoList.get(i);
				// Each entry must hold Integer values under start, end and uid; any other type
				// fails the cast.
				int start = (Integer) m.get("start");
				int end = (Integer) m.get("end");
				int uid = (Integer) m.get("uid");

				spannableString.setSpan(new UserClickSpan(uid), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		ExpressionUtil.getTag(expressionInput, tagList, 0);

		if (tagList.size() > 0) {

			for (int i = 0; i < tagList.size(); ++i) {
				Map<String, Object> m = tagList.get(i);
				int start = (Integer) m.get("start");
				int end = (Integer) m.get("end");
				String tagname = (String) m.get("tagname");
				spannableString.setSpan(new TagClickSpan(tagname), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return spannableString;
	}

	/**
	 * Opens the profile page for its uid, passing only the uid, and draws the link without
	 * underline in a fixed color.
	 */
	class UserClickSpan extends ClickableSpan {
		int uid = 0;

		public UserClickSpan(int uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View widget) {

			if (widget instanceof TextView) {
				Intent intent = new Intent(context, UserHomePage2.class);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.rgb(0x00, 0x54, 0xA7));
		}
	}

	/**
	 * Styled the same as user links: no underline and the same fixed color.
	 */
	class TagClickSpan extends ClickableSpan {
		String tagName = "";

		public TagClickSpan(String tagName) {
			this.tagName = tagName;
		}

		@Override
		public void onClick(View widget) {

			if (widget instanceof TextView) {
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.rgb(0x00, 0x54, 0xA7));
		}
	}
}
