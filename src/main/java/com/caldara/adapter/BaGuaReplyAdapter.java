/*
 * List adapter that shows reply comments, one TextView per row, built from each CommentBean's
 * sender, recipient and message. Rows are recycled through a ViewHolder stored in the view's tag,
 * so findViewById runs only when a new row is inflated. The list passed in is used directly for
 * count, items and binding.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.CommentBean;

import java.util.List;

public class BaGuaReplyAdapter extends BaseAdapter {

	private List<CommentBean> talkReply;
	private String mjsonObject;
	private LayoutInflater mInflater;
	private Context mcontext;

	public BaGuaReplyAdapter(Context context, List<CommentBean> talkReply) {
		this.mcontext = context;
		this.talkReply = talkReply;
		mInflater = LayoutInflater.from(mcontext);
	}

	public int getCount() {
		return this.talkReply.size();
	}

	public Object getItem(int position) {
		return this.talkReply.get(position);
	}

	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	class ViewHolder {
		TextView txt_wbagua_item_uname;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bagua_reply_item, null);
			holder.txt_wbagua_item_uname = (TextView) convertView
					.findViewById(R.id.tv_bagua_reply_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, so a recycled row never keeps the previous item's
		// content.
		CommentBean ba = talkReply.get(position);
		String usernameStr = ba.getUsername();
		String tousernameStr = ba.getTousername();
		String msgStr = ba.getMessage();
		// Builds sender, a fixed separator, recipient, ": " and message into one line; a null
		// field shows as "null" through string concatenation.
		holder.txt_wbagua_item_uname.setText(usernameStr + "\ufffd\u0638\ufffd" + tousernameStr
				+ ": " + msgStr);
		return convertView;
	}
}
