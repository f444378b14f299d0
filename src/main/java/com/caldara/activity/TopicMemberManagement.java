/*
 * Shows one topic's header (ID, name, creator avatar and name, member count) and a grid of its
 * members, based on the TopicBean passed as the curtopic extra. Members cached in databaseapi fill
 * the grid at once. A loadMemberThread then fetches the list from IsSyncApi and posts the raw
 * reply to menberHandler, which writes it into the database and reloads the grid from there.
 * ininView must run before initData, which fills the adapter and text views that ininView creates.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.ListDialogAdapter;
import com.caldara.bean.InvOrJoinTopic;
import com.caldara.bean.TopicBean;
import com.caldara.dialog.SimpleListDialog;
import com.caldara.util.Common;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicMemberManagement extends BaseActivity {
	ImageView iv_bagua_group_back;
	TextView tv_bagua_group_id, tv_bagua_group_name;
	RoundAngleImageView user_head_img, user_head_img_press;
	TextView tv_topic_create_name, tv_topic_join_num;//create hoster,joinnum
	GridView  gv_topic_join_member_info;//joiner users & join users
	TopicBean topic;
	memberAdapter memberinfo;
	/**
	 * Copied from the TopicBean in initData, and they stay 0 or empty when no topic is passed.
	 * topicuid also decides in getView whether the viewer gets the host menu.
	 */
	int topicid = 0, topicuid = 0, joinnum = 0;
	String topicname = "", topicusername = "";
	private menberHandler menberHandler;
	private JSONObject regReturnData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addActToGroup("logined", this);
		setContentView(R.layout.topicmembermanagement);
		ininView();
		initData();
		RefreshData();
		setListener();
	}
	
	private void ininView(){
		iv_bagua_group_back = (ImageView) findViewById(R.id.iv_bagua_group_back);
		tv_bagua_group_id = (TextView) findViewById(R.id.tv_bagua_group_id);
		tv_bagua_group_name = (TextView) findViewById(R.id.tv_bagua_group_name);
		user_head_img = (RoundAngleImageView) findViewById(R.id.user_head_img);
		user_head_img_press = (RoundAngleImageView) findViewById(R.id.user_head_img_press);
		tv_topic_create_name = (TextView) findViewById(R.id.tv_topic_create_name);
		tv_topic_join_num = (TextView) findViewById(R.id.tv_topic_join_num);
		gv_topic_join_member_info = (GridView) findViewById(R.id.gv_topic_join_member_info);
		memberinfo = new memberAdapter(this);
		gv_topic_join_member_info.setAdapter(memberinfo);
	}
	private void initData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			TopicBean topic = (TopicBean)b.getSerializable("curtopic");
			if (topic != null) {
				this.topic = topic;
				topicid = topic.getTopicid();
				topicname = topic.getTopicname();
				topicuid = topic.getUid();
				topicusername = topic.getUsername();
				joinnum = topic.getJoinnum();
			}
			// These lines run whenever extras exist, so a missing topic shows ID 0 with an empty
			// name; without extras nothing is loaded and menberHandler stays null.
			tv_bagua_group_id.setText("圈ID:"+topicid);
			tv_bagua_group_name.setText(topicname);
			
			// Cached members are shown before the network reply so the grid is not empty while
			// loading.
			List<InvOrJoinTopic> newBean = databaseapi.loadTopicMenber(topicid, 0);
			if (newBean != null) {
				memberinfo.getJoinTopicinfoList().addAll(newBean);
			}
			// Created on the UI thread, so handleMessage runs there and may touch the adapter. It
			// must exist before the thread starts, because the thread sends to it.
			menberHandler = new menberHandler();
			loadMemberThread thread = new loadMemberThread(topicid);
			thread.start();
		}
		
	}
	
	private void RefreshData(){
		// Reads the fields that initData sets, so it must be called after initData.
		MyApplication.finalbitmap.display(user_head_img_press, Common.getAvatarMiddleUrl(topicuid));
		tv_topic_create_name.setText(topicusername);
		tv_topic_join_num.setText("成员:"+joinnum+"人");
	}
	private void setListener() {
		iv_bagua_group_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (topic != null) {
					intent.putExtra("topicBean", topic);
				}
				
				// The topic is returned to the caller only
				// when one was received.
				setResult(RESULT_OK, intent);
				myfinish();
			}
		});
		
		// Returning true consumes every event: down and move show the pressed color, cancel clears
		// it, and up clears it and opens the creator's home page with a slide animation.
		user_head_img_press.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(TopicMemberManagement.this,
							UserHomePage2.class);
					intent.putExtra("uid", topicuid);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else {
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});
	}
	class loadMemberThread extends Thread{
		int topicid = 0;
		public loadMemberThread(int topicid){
			this.topicid = topicid;
		}
		@Override
		public void run() {
			// Runs the blocking API call off the UI thread and hands the reply string to the
			// handler under the key reData.
			String jsonStr = IsSyncApi.loadTopicMemberinfo(topicid);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = new Message();
			msg.setData(data);
			menberHandler.sendMessage(msg);
		}
	}
	
	class menberHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Integer retCode = 0;
			try {
				String reData = msg.getData().getString("reData");
				// A null result from checkReturnData leaves the grid as it is.
				regReturnData = checkReturnData(reData);
				Log.i("xxxxxxx", "reData:"+reData);
				if (regReturnData != null) {
					retCode = Integer.valueOf(regReturnData.getInt("code"));
					// Code 1 is the only accepted code. getInt throws if newtid is absent, which
					// lands in the catch and skips the update, although the value itself is
					// discarded.
					if (retCode.intValue() == 1) {
						JSONArray topicmember = regReturnData.getJSONArray("topicmember");
						regReturnData.getInt("newtid");
						// An empty member array keeps the cached list. Otherwise the database is
						// updated first and the grid is rebuilt from what it returns, so the grid
						// and the cache match.
						if (topicmember != null && topicmember.length() > 0) {
							databaseapi.updateTopicMember(topicid, topicmember, 0);
							List<InvOrJoinTopic> newBean = databaseapi.loadTopicMenber(topicid, 0);
							if (newBean != null) {
								memberinfo.clear();
								memberinfo.getJoinTopicinfoList().addAll(newBean);
								memberinfo.notifyDataSetChanged();
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.e("eee", e.toString());
			} catch (Exception e) {
				Log.e("eee", e.toString());
			}
		}
	}
	
	class memberAdapter extends BaseAdapter {
		private BaseActivity mActivity;
		private LayoutInflater mInflater;
		private ArrayList<InvOrJoinTopic> JoinTopicinfo;
		private SimpleListDialog listDialog;
		/**
		 * Menu labels; each label's index is the position that onItemClick receives.
		 */
		private String[] item = { "查看资料", "转为圈主", "删除圈成员"};
		/**
		 * The row whose avatar opened the menu, set by topicHostview just before the dialog is
		 * shown.
		 */
		int clikpostion=0;
		public memberAdapter(BaseActivity mactivity) {
			this.mActivity = mactivity;
			this.JoinTopicinfo = new ArrayList<InvOrJoinTopic>();
			mInflater = LayoutInflater.from(this.mActivity);
			initDialog();
		}
		
		private void initDialog() {
			listDialog = new SimpleListDialog(this.mActivity);
			listDialog.setAdapter(new ListDialogAdapter(mActivity, item));
			listDialog.serOnSimpleListItemClikListener(new SimpleListDialog.onSimpleListItemClickListener() {
				@Override
				public void onItemClick(int postion) {
					// The dialog is closed first; entry 0 then opens the home page of the member
					// at clikpostion.
					Log.i(VAR.LEVEL_INFO, "点击 了：" + item[postion]);
					listDialog.dismiss();
					switch (postion) {
					case 0:
						Intent intent = new Intent(mActivity,UserHomePage2.class);
						intent.putExtra("uid",JoinTopicinfo.get(clikpostion).getUid());
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
						break;
					case 1:
						break;
					case 2:
						break;
					}
				}
			});
		}
		
		class ViewHolder {
			FrameLayout fl_joinuser_info;
			ImageView joinuser_head_img,joinuser_head_img_press,iv_joinuser_head_choose;
			TextView tv_joinuser_name;
		}

		@Override
		public int getCount() {
			return JoinTopicinfo.size();
		}
		
		public void clear(){
			this.JoinTopicinfo.clear();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<InvOrJoinTopic> getJoinTopicinfoList() {
			return this.JoinTopicinfo;
		}
		
		/**
		 * Shared with topicHostview and topicMemberview, which read this field instead of taking a
		 * parameter, so they are valid only right after getView assigns it.
		 */
		ViewHolder holder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.member_itme, null);

				holder.fl_joinuser_info = (FrameLayout) convertView.findViewById(R.id.fl_joinuser_info);
				holder.joinuser_head_img = (ImageView) convertView.findViewById(R.id.joinuser_head_img);
				holder.joinuser_head_img_press = (ImageView) convertView.findViewById(R.id.joinuser_head_img_press);
				holder.tv_joinuser_name = (TextView) convertView.findViewById(R.id.tv_joinuser_name);
				holder.iv_joinuser_head_choose = (ImageView) convertView.findViewById(R.id.iv_joinuser_head_choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InvOrJoinTopic talkDate = JoinTopicinfo.get(position);
			holder.tv_joinuser_name.setText(talkDate.getUsername());
			MyApplication.finalbitmap.display(holder.joinuser_head_img, Common.getAvatarMiddleUrl(talkDate.getUid()));
			//角色判别？
			if (topicuid == gUser.uid) {
				// When the viewer created the topic, tapping an avatar opens the management menu;
				// otherwise, touching it opens that member's home page.
				topicHostview(position);
			}else{
				topicMemberview(position);
			}
			
			return convertView;
		}
		// 圈主点击成员头像时弹出管理菜单
		private void topicHostview(final int position){
			// The position is captured, so the click records the row this view was bound for
			// rather than the last row drawn.
			holder.joinuser_head_img_press.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clikpostion = position;
					listDialog.show();
				}
			});
		}
		private void topicMemberview(int position){
			// The member is read at bind time and held by the listener, so a recycled view opens
			// whoever its latest bind showed. As with the creator avatar, the touch handler
			// consumes every event and acts on up.
			final InvOrJoinTopic talkDate = JoinTopicinfo.get(position);
			holder.joinuser_head_img_press.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundResource(R.color.none_color);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.color.none_color);
						Intent intent = new Intent(mActivity,UserHomePage2.class);
						intent.putExtra("uid", talkDate.getUid());
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.roll_up,R.anim.roll);
					} else {
						v.setBackgroundResource(R.color.none_color2);
					}
					return true;
				}
			});
		}
	}
}
