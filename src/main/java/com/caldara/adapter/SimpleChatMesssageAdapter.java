/*
 * Lists chat conversations, one row per conversation, built from its latest message: sender, text,
 * time, avatar and an unread badge. A delete mode shows checkboxes. Every getCount call also calls
 * hasDataCallback or noneDataCallback, so a subclass can switch its empty-state views. setDelete
 * and unsetDelete change the mode and clear the selection. setCheckState toggles the conversation
 * bound to a tapped row, and getSelectedList returns the selection. setCheckState depends on the
 * holder that getView tags onto each row.
 */
package com.caldara.adapter;

import android.content.Context;
import android.util.Log;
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
import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.ChatMsgBeanEx;
import com.caldara.util.Common;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleChatMesssageAdapter extends BaseAdapter{

	/**
	 * The caller's list is kept by reference. Changes to it show up once notifyDataSetChanged
	 * runs.
	 */
	private List<ChatMsgBeanEx> lmsg = null;
	/**
	 * Holds the conversations picked for deletion. It is matched with contains, which uses
	 * ChatMsgBeanEx equality.
	 */
	private List<ChatMsgBeanEx> select_list = new ArrayList<ChatMsgBeanEx>();
	private Context context;
	private LayoutInflater inflater;
	private boolean onDelete = false;
	
	
	public SimpleChatMesssageAdapter(List<ChatMsgBeanEx> lmb,Context con){
		context = con;
		inflater = LayoutInflater.from(context);
		lmsg = lmb;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows and triggers the no-data callback.
		int count = 0;
		if(lmsg != null){
			count = lmsg.size();
		}
		// One of the two callbacks runs on every getCount call, and the list view may call
		// getCount many times per layout.
		if(count == 0)
			noneDataCallback();
		else
			hasDataCallback();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return lmsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void setDelete(){
		onDelete=true;
		select_list.clear();// 每次初始化记得  清空数据
		notifyDataSetChanged();
	}
	
	public void unsetDelete(){
		onDelete=false;
		select_list.clear();// 每次初始化记得  清空数据
		notifyDataSetChanged();
	}

	/**
	 * Returns the live selection list itself, which setDelete and unsetDelete later clear.
	 */
	public List<ChatMsgBeanEx> getSelectedList(){
		return select_list;
	}
	
	/**
	 * The view must be a row from getView whose tag is the holder. A view that is null or has no
	 * tag is ignored.
	 */
	public void setCheckState(View v){
		if(v != null){
			SimpleMsgViewhoder holder = (SimpleMsgViewhoder)v.getTag();
			if(holder != null){
				if(select_list.contains(holder.mb)){
					select_list.remove(holder.mb);
					holder.checkbox.setBackgroundResource(R.drawable.checkbox_unchecked);
				}else{
					select_list.add(holder.mb);
					holder.checkbox.setBackgroundResource(R.drawable.checkbox_checked);
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleMsgViewhoder hoder = null;
		if( convertView == null){
			hoder = new SimpleMsgViewhoder();
			convertView = inflater.inflate( R.layout.list_message_item, null);
			hoder.msgicon = (RoundAngleImageView)convertView.findViewById( R.id.img_message_type);
			hoder.msgitem = (RelativeLayout)convertView.findViewById( R.id.rl_message_item);
			hoder.msgname = (TextView)convertView.findViewById( R.id.tv_message_name);
			hoder.msgtime = (TextView)convertView.findViewById( R.id.tv_message_time);
			hoder.msgcontent = (TextView)convertView.findViewById( R.id.tv_message_about);
			hoder.msgnum = (TextView)convertView.findViewById( R.id.tv_msg_num);
			hoder.checkbox = (ImageView)convertView.findViewById( R.id.iv_checkbox);
			convertView.setTag( hoder);
		}else{
			hoder = (SimpleMsgViewhoder)convertView.getTag();
		}
		ChatMsgBeanEx mb = lmsg.get( position);
		// The bound conversation is stored on the holder so that setCheckState can tell which one
		// was tapped.
		hoder.mb = mb;
		
		ChatMsgBean lastmsg = mb.lastestmsg;
		// The time string is read as milliseconds, divided down to seconds and cast to int. For
		// example, "1500000000000" becomes 1500000000. A non-numeric string makes parseLong throw.
		hoder.msgtime.setText( Common.sgmdate( (int)( Long.parseLong( lastmsg.time)/1000)));
		
		if( onDelete == true){
			hoder.checkbox.setVisibility( View.VISIBLE);
		}else{
			hoder.checkbox.setVisibility( View.GONE);
		}
		
		// The checkbox image is worked out again from the selection on every bind, so a recycled
		// row shows its own conversation's state.
		hoder.checkbox.setBackgroundResource(select_list.contains(hoder.mb) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		
		// The badge shows only for a positive unread count. Otherwise it is hidden.
		if( mb.countnew > 0){
			hoder.msgnum.setText( String.valueOf( mb.countnew));
			hoder.msgnum.setVisibility( TextView.VISIBLE);
		}else{
			hoder.msgnum.setText( String.valueOf( 0));
			hoder.msgnum.setVisibility( TextView.GONE);
		}
		
		hoder.msgcontent.setText( lastmsg.content);
		hoder.msgname.setText( lastmsg.fromuname);
		Log.i( "----getUserHeadImg----", lastmsg.headimg);
		MyApplication.finalbitmap.display( hoder.msgicon, Common.getUserHeadImg( lastmsg.headimg));
		return convertView;
	}
	public abstract void hasDataCallback();
	public abstract void noneDataCallback();
	
	public class SimpleMsgViewhoder{
		ChatMsgBeanEx mb;
		RoundAngleImageView msgicon;
		RelativeLayout msgitem;
		ImageView msgiconitem;
		TextView msgname;
		TextView msgtime;
		TextView msgcontent;
		TextView msgnum;
		ImageView checkbox;
	}
}
