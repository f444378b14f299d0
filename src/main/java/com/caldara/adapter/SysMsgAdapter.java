/*
 * Lists system messages as rows and lets the user accept friend requests from them. getView binds
 * each SysMsgBean to a recycled row whose views are cached in a SysMsgViewhoder stored as the
 * row's tag. The same holder is also stored on the accept button, so its click handler can start
 * an AddFriend task for the bean the row currently shows. Delete mode, switched by setDelete and
 * unsetDelete, shows checkboxes; setCheckState adds or removes the tapped row's bean in a
 * selection list that callers read through getSelectedList. Subclasses supply the empty and
 * non-empty callbacks that getCount fires.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.SysMsgBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.util.UpdateFriends;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SysMsgAdapter extends BaseAdapter {
	private Activity context;
	private List<SysMsgBean> msglist;
	private LayoutInflater inflater;
	/**
	 * True while rows show checkboxes; getView reads it on every bind.
	 */
	private boolean onDelete = false;
	/**
	 * Beans ticked in delete mode. Membership tests use the bean's equals, and a bean stays here
	 * even after it leaves msglist.
	 */
	private List<SysMsgBean> select_list = new ArrayList<SysMsgBean>();

	/**
	 * Keeps the caller's list itself, so changes to it show after notifyDataSetChanged. A null
	 * list is allowed and counts as empty.
	 */
	public SysMsgAdapter(List<SysMsgBean> msglist, Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.msglist = msglist;
	}
	
	@Override
	public int getCount() {
		// Fires hasDataCallback or noneDataCallback on every call, so the subclass hears the state
		// each time the list view asks for the count. For example, a null or zero-size list calls
		// noneDataCallback and returns 0.
		int count = 0;
		if(this.msglist == null) count += 0;
		else count += this.msglist.size();
		if(count == 0) this.noneDataCallback();
		else this.hasDataCallback();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return this.msglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	abstract public void hasDataCallback();
	abstract public void noneDataCallback();
	
	public class SysMsgViewhoder {
		TextView msgtime;
		TextView msgnum;
		RelativeLayout msgitem; 
		ImageView msgiconitem;
		TextView msgname;
		TextView msgcontent;
		TextView agreebtn;
		ImageView checkbox;
		RoundAngleImageView msgicon;
		SysMsgBean bean;
	}
	
	/**
	 * Enters delete mode with an empty selection and redraws, so every row shows its checkbox.
	 */
	public void setDelete() {
		this.onDelete = true;
		this.select_list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves select_list as it is, so getSelectedList still returns the last ticks until setDelete
	 * clears them.
	 */
	public void unsetDelete() {
		this.onDelete = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles the bean bound to row v, using the holder that getView set as the tag. The checkbox
	 * image is flipped at once rather than through a redraw. A null view, or a view without a
	 * holder, is ignored.
	 */
	public void setCheckState(View v) {
		if(v != null) {
			SysMsgViewhoder holder = (SysMsgViewhoder)v.getTag();
			if(holder != null) {
				if(this.select_list.contains(holder.bean)) {
					this.select_list.remove(holder.bean);
					holder.checkbox.setBackgroundResource(R.drawable.checkbox_unchecked);
				} else {
					this.select_list.add(holder.bean);
					holder.checkbox.setBackgroundResource(R.drawable.checkbox_checked);
				}
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy, so later toggles change what the caller holds.
	 */
	public List<SysMsgBean> getSelectedList() {
		return this.select_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysMsgViewhoder holder;
		View rowView = convertView;

		// A new row is inflated and its child views are looked up once into a holder; recycled
		// rows get that holder back from their tag.
		if (rowView == null) {
			holder = new SysMsgViewhoder();
			rowView = inflater.inflate(R.layout.list_message_item, null);
			holder.msgicon = (RoundAngleImageView) rowView.findViewById(R.id.img_message_type);
			holder.msgitem = (RelativeLayout) rowView.findViewById(R.id.rl_message_item);
			holder.msgname = (TextView) rowView.findViewById(R.id.tv_message_name);
			holder.msgtime = (TextView) rowView.findViewById(R.id.tv_message_time);
			holder.msgcontent = (TextView) rowView.findViewById(R.id.tv_message_about);
			holder.msgnum = (TextView) rowView.findViewById(R.id.tv_msg_num);
			holder.agreebtn = (TextView) rowView.findViewById(R.id.iv_agree);
			holder.checkbox = (ImageView) rowView.findViewById(R.id.iv_checkbox);
			rowView.setTag(holder);
		} else {
			holder = (SysMsgViewhoder) rowView.getTag();
		}
		SysMsgBean bean = this.msglist.get(position);
		// The bean is rebound on every call because a recycled row may have shown another message.
		// setCheckState and AddFriend both read it from here.
		holder.bean = bean;
		// The checkbox image follows select_list rather than the old row state, so a recycled row
		// never shows a stale tick.
		holder.checkbox.setBackgroundResource(this.select_list.contains(bean) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		if (this.onDelete) holder.checkbox.setVisibility(View.VISIBLE);
		else holder.checkbox.setVisibility(View.GONE);
		holder.msgtime.setText(Common.sgmdate(bean.time));
		holder.msgnum.setText("0");
		holder.msgnum.setVisibility(View.GONE);
		MyApplication.finalbitmap.display(holder.msgicon, Common.getUserHeadImg(bean.headimg));
		// msgtype picks the row form: 0 is an incoming friend request, 1 means the other side
		// accepted, 2, 3 and 4 share one schedule-message title, and any other value is a system
		// message.
		if (bean.msgtype==0) {
			holder.msgname.setText("添加好友请求");
			holder.agreebtn.setVisibility(View.VISIBLE);
			// A status above zero means the request was already accepted, for example after
			// AddFriend sets it to 1. The button is then made unclickable and hidden;
			// setVisibility(4) is View.INVISIBLE, which keeps its space in the layout.
			if(bean.status > 0) {
				holder.agreebtn.setClickable(false);
				holder.agreebtn.setText("已添加");
				holder.agreebtn.setBackgroundResource(R.drawable.list_corner_round_gray);
				holder.agreebtn.setTextColor(Color.parseColor("#F0F0F0"));
				holder.agreebtn.setVisibility(4);
				holder.msgcontent.setText("您已经添加 " + bean.fromname + " 为好友");
			} else {
				holder.agreebtn.setClickable(true);
				holder.agreebtn.setText("同意");
				holder.agreebtn.setBackgroundResource(R.drawable.bg_color_green_orange_corner_round);
				holder.agreebtn.setTextColor(Sys.getColorStateList(this.context, R.drawable.text_color_change_white_blue));
				holder.agreebtn.setVisibility(View.VISIBLE);
				holder.msgcontent.setText(bean.fromname + " 申请加您为好友");
				// The holder is stored on the button so the listener reads the row's bean at click
				// time, not at bind time. A recycled button therefore accepts the request it
				// currently shows.
				holder.agreebtn.setTag(holder);
				holder.agreebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SysMsgViewhoder holder = (SysMsgViewhoder)v.getTag();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("holder", holder);
						params.put("bean", holder.bean);
						// The holder and bean travel in params, and AddFriend.runTask reads them
						// back by these keys.
						new AddFriend().init(params).execute();
					}
				});
			}
		} else if (bean.msgtype==1){
			holder.msgname.setText(bean.fromname);
			holder.agreebtn.setVisibility(View.VISIBLE);
			holder.agreebtn.setText("对方已同意");
			holder.agreebtn.setBackgroundResource(R.drawable.list_corner_round_gray);
			holder.agreebtn.setTextColor(Color.parseColor("#F0F0F0"));
			holder.agreebtn.setVisibility(4);
			holder.msgcontent.setText(bean.fromname + " 已添加您为好友");
		} else if ((bean.msgtype==2)||(bean.msgtype==4)||(bean.msgtype==3)) {
			holder.msgname.setText("日程消息");
			holder.agreebtn.setVisibility(4);
			holder.msgcontent.setText(bean.msg);
		} else {
			holder.msgname.setText("系统消息");
			holder.agreebtn.setVisibility(4);
			holder.msgcontent.setText(bean.msg);
		}
		return rowView;
	}
	
	/**
	 * Accepts a friend request in the background for the bean in params "bean". runTask stores it
	 * and the row's holder, so the result handlers update that bean, and the row while it still
	 * shows it.
	 */
	class AddFriend extends AsyncHandle {
		SysMsgViewhoder holder;
		SysMsgBean bean;
		
		@Override
		protected void errorFinally(Map<String, Object> params) {
			// The button is relabelled only when the row still shows the same bean; a recycled row
			// is left alone, while the tip is still shown.
			if (holder.bean == bean) holder.agreebtn.setText("重新添加");
			Common.tip(context, "系统错误，请稍候再试");
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {
			SysMsgBean bean = this.bean;
			int errCode = json.getInt("code");
			// An already-added code is treated like success, so the bean is marked accepted in
			// both cases. Any other code only shows that code's message.
			if (errCode == ErrorCode.ERROR_SUCCESS || errCode == ErrorCode.ERROR_FRIENDS_ADDED) {
				if (holder.bean == bean) {
					holder.agreebtn.setText("已添加");
					holder.agreebtn.setClickable(false);
					holder.agreebtn.setBackgroundResource(R.drawable.list_corner_round_gray);
					holder.agreebtn.setTextColor(Color.parseColor("#F0F0F0"));
					holder.msgcontent.setText("您已经添加 " + bean.fromname + " 为好友");
				}
				// status 1 makes the next getView take the already-added branch, even if this row
				// was recycled.
				bean.status = 1;
				// A failure to save the bean is printed and swallowed, so the friends list is
				// still refreshed.
				try {
					bean.init(context);
					bean.update();
				} catch (Exception e) {
					e.printStackTrace();
				}
				UpdateFriends.updateFriendsList(context, null);
			} else {
				Common.tip(context, ErrorCode.GetErrorMsg(errCode));
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			// Stores the holder and bean in fields for the result handlers. The bean is captured
			// now, so holder.bean may later differ from it, which is why the handlers compare the
			// two.
			holder = (SysMsgViewhoder)parameters.get("holder");
			bean = (SysMsgBean)parameters.get("bean");
			return IsSyncApi.addFriendResp(bean.fromuid, null);
		}
	}
}
