/*
 * Shows and edits the friends invited to a schedule, working directly on the list and uid map
 * taken from AddSchedule's static fields, so every add or delete here is seen through those same
 * objects. A GridView sized to the screen width shows the list. The add button opens MyFriends to
 * pick a friend, with a cap of five invites, and onActivityResult merges the pick if its uid is
 * not yet in the map. A delete toggle puts the adapter into delete mode, where tapping a cell
 * removes that friend, while normal mode opens the friend's home page.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.ScheduleInviteFriendsAdapter;
import com.caldara.bean.FriendsBean;
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.VAR;

import java.util.List;
import java.util.Map;

/**邀请的朋友列表*/
public class ScheduleInviteFriendsActivity extends BaseActivity {
	private ImageView iv_back ,iv_confirm;
	private TextView top_title , add_one_friend , del_one_friend;
	private GridView gv_friends_set;
	//已经邀请的好友
	private List<SimplePersonBean> friendslist = AddSchedule.friendslist;
	/**
	 * Kept in step with friendslist: every add and remove in this class touches both, and the map
	 * is keyed by uid for duplicate checks.
	 */
	private Map<Integer, SimplePersonBean> friendsIdMap = AddSchedule.friendsIdMap;
	private ScheduleInviteFriendsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_invite_friends_activity);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("邀约的小伙伴");
		top_title.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.top_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_confirm = (ImageView) findViewById(R.id.top_right);
		iv_confirm.setVisibility(View.VISIBLE);
		add_one_friend = (TextView) findViewById(R.id.add_one_friend);
		del_one_friend = (TextView) findViewById(R.id.del_one_friend);
		gv_friends_set = (GridView) findViewById(R.id.gv_friends);
	}
	
	private void initData() {
		adapter = new ScheduleInviteFriendsAdapter(this, friendslist);
		// Integer division gives how many 105dp cells fit across the screen; for instance a width
		// of 1080px with dip2px returning 315 gives 3 columns, and the remainder is dropped.
		int numColumns = DrawInfo.sys_width / Common.dip2px(this, 105.0F);
		gv_friends_set.setNumColumns(numColumns);
		gv_friends_set.setAdapter(adapter);
	}
	
	private void initListener() {
		// 返回键
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		iv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While delete mode is on, the first press only leaves it and restores the delete
				// label; the activity closes with RESULT_OK only on a press outside delete mode.
				if(adapter.isDel()){
					adapter.setDel(false);
					del_one_friend.setText("删除小伙伴");
				}else{
					setResult(RESULT_OK);
					myfinish();
				}
			}
		});
		//添加小伙伴
		add_one_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(adapter.isDel()){
					adapter.setDel(false);
					del_one_friend.setText("删除小伙伴");
				}
				int current_invited = friendslist.size();
				// Five is the cap: with 3 already invited, the tip says 2 more can be added and
				// the picker opens; at 5 or more only the limit tip appears.
				if(current_invited >= 5){
					Common.tip(ScheduleInviteFriendsActivity.this, "最多邀请5位小伙伴哟~");
				}else{
					Common.tip(ScheduleInviteFriendsActivity.this, "还能邀请"+ (5- current_invited) +"位小伙伴");
					Intent intent = new Intent(ScheduleInviteFriendsActivity.this,MyFriends.class);
					intent.putExtra("action", VAR.ACTION_AT_FRIENDS);
					// Request code SELECT_FRIENDS is the one handled in onActivityResult.
					startActivityForResult(intent, VAR.SELECT_FRIENDS);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				
			}
		});
		//删除小伙伴
		del_one_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(adapter.isDel()){
					adapter.setDel(false);
					del_one_friend.setText("删除小伙伴");
				}else{
					adapter.setDel(true);
					del_one_friend.setText("完成");
				}
				
			}
		});
		
		gv_friends_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// The list is indexed by the adapter's item id, not by position, so that id must
				// equal the friend's index in friendslist.
				int itemId = (int)id;
				SimplePersonBean friend = friendslist.get(itemId);
				if(!adapter.isDel()){
					Intent intent = new Intent(ScheduleInviteFriendsActivity.this,
							UserHomePage2.class);
					Bundle b = new Bundle();
					b.putInt("uid", friend.uid);
					b.putString("name", friend.uname);
					b.putString("headimg", friend.headImg);
					b.putInt("sex", friend.sex);
					b.putString("college", friend.cname);
					b.putString("faculty", friend.fname);
					intent.putExtras(b);
					startActivity(intent);
					startAnimationLeftToRight();
				}else{
					// friend.uid is boxed to match the Integer key, while friendslist.remove(int)
					// removes by index, so both entries for this friend are gone before the grid
					// refreshes.
					friendsIdMap.remove(friend.uid);
					friendslist.remove(itemId);
					adapter.notifyDataSetChanged();
					
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case VAR.SELECT_FRIENDS:
			// resultCode is not checked; if data is null or has no extras, the exception lands in
			// the catch, is printed, and nothing changes.
			try{
				// 得到好友信息
				int uid = data.getExtras().getInt("uid");
				// 不在列表中再添加
				if (!friendsIdMap.containsKey(uid)) {
					// The full friend record is read from the local database by the current user's
					// uid and the picked uid, then turned into the SimplePersonBean kept in the
					// list.
					FriendsBean friend = FriendsBean.getFriend(databaseapi,
							getMyUid(), uid);
					SimplePersonBean person = new SimplePersonBean()
							.fromFriends(friend);
					friendsIdMap.put(uid, person);
					friendslist.add(person);
					adapter.notifyDataSetChanged();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
