package com.caldara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.SimpleChatMesssageAdapter;
import com.caldara.adapter.SimpleTopicMessageAdapter;
import com.caldara.adapter.SysMsgAdapter;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.ChatMsgBeanEx;
import com.caldara.bean.SysMsgBean;
import com.caldara.bean.TopicMsgBean;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.MessageRecieveManager;
import com.caldara.util.MyDate;
import com.caldara.util.VAR;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.ViewPagerNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsMessage extends BaseActivity
{

	private ViewPagerNew myViewPage;
	private PullToRefreshListView ListFriendMessage;
	private PullToRefreshListView ListGossipMessage;
	private PullToRefreshListView ListSystemMessage;

	private LinearLayout llFooter;

	private ImageView top_left, top_right;

	private TextView top_title;

	private TextView none_friends;
	private TextView none_gossip;
	private TextView none_system;

	private boolean isDelete = false;
	private Button btnDel;
	private View FooterView = null;

	private LayoutInflater inflater;

	private NotificationReceiver notificationReceiver;

	private String textcolor = "#161616";
	private String textcolorpressed = "#3591f5";

	private TextView text_friends;
	private TextView text_gossip;
	private TextView text_system;

	private TextView chat_msg_red_icon;
	private TextView gossip_msg_red_icon;
	private TextView sys_msg_red_icon;

	private View line_bottom;

	private final static String friends_none_msg = "死党们哪去了\n都没人给我发消息";
	private final static String gossip_none_msg = "参与八卦讨论\n精彩校园生活";
	private final static String system_none_msg = "无消息，无内容";

	private int currentMsgType = 1;

	private Map<Integer, ChatMsgBeanEx> chatmap = new HashMap<Integer, ChatMsgBeanEx>();
	private List<ChatMsgBeanEx> chatmsglist = new ArrayList<ChatMsgBeanEx>();
	private List<TopicMsgBean> topicmsglist = new ArrayList<TopicMsgBean>();
	private List<SysMsgBean> sysmsglist = new ArrayList<SysMsgBean>();

	private SimpleChatMesssageAdapter Friendadapter;
	private SimpleTopicMessageAdapter Gossipadapter;
	private SysMsgAdapter Systemadapter;

	private YesNoDialog yesno;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.message);
		initView();
		setLisenter();
		initTopView();
		registerMessageReceiver();
		try
		{
			int action = this.getIntent().getIntExtra("action", 1);
			switch (action)
			{
				case 1:
					this.text_friends.performClick();
					break;
				case 2:
					this.text_gossip.performClick();
					break;
				case 3:
					this.text_system.performClick();
					break;
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initData(0);
		Common.clearNotification(IsMessage.this);
	}

	private void initTopView()
	{
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (ImageView) findViewById(R.id.top_right);
		top_left.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("消息");

		top_right.setImageResource(R.drawable.trash);

		top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myfinish();
			}
		});

		top_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!isDelete)
				{
					setDeleteMode(true);
				}
			}
		});
	}

	private void initChatMsgData()
	{
		try
		{
			chatmsglist.clear();
			chatmap.clear();
			Friendadapter.notifyDataSetChanged();

			List<ChatMsgBeanEx> querylist = databaseapi
					.queryMyChatMsgNotifyList(getMyUid());
			if (querylist != null)
			{
				for (ChatMsgBeanEx one : querylist)
				{
					one.lastestmsg.init(IsMessage.this);
					chatmap.put(one.lastestmsg.fromuid, one);
					chatmsglist.add(one);
				}
				if (chatmsglist.size() > 0)
				{
					Friendadapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initTopicMsgData()
	{
		try
		{
			topicmsglist.clear();
			Gossipadapter.notifyDataSetChanged();

			List<TopicMsgBean> querylist = databaseapi
					.queryMyTopicMsgList(getMyUid());
			if (querylist != null)
			{
				for (TopicMsgBean one : querylist)
				{
					one.init(IsMessage.this);
				}
				topicmsglist.addAll(querylist);
				if (topicmsglist.size() > 0)
				{
					Gossipadapter.notifyDataSetChanged();
				}
			}
			else
			{
				Log.d(VAR.LEVEL_INFO, "initTopicMsgData null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initSysMsgData()
	{
		try
		{
			sysmsglist.clear();
			Systemadapter.notifyDataSetChanged();

			List<SysMsgBean> querylist = databaseapi
					.queryMySysMsgList(getMyUid());
			if (querylist != null)
			{
				for (SysMsgBean one : querylist)
				{
					one.init(IsMessage.this);
				}
				sysmsglist.addAll(querylist);
				if (sysmsglist.size() > 0)
				{
					Systemadapter.notifyDataSetChanged();
				}
			}
			else
			{
				Log.d(VAR.LEVEL_INFO, "initSysMsgData null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initData(int msgtype)
	{
		switch (msgtype)
		{
			case 0:
				initChatMsgData();
				initTopicMsgData();
				initSysMsgData();
				break;
			case 1:
				initChatMsgData();
				break;
			case 2:
				initTopicMsgData();
				break;
			case 3:
				initSysMsgData();
				break;
		}
		checkChatMsg();
		checkGossipMsg();
		checkSysMsg();
	}

	private void initView()
	{
		myViewPage = (ViewPagerNew) findViewById(R.id.view_pager);
		myViewPage.resize(3);
		myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
				anim(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		ListFriendMessage = myViewPage.getListView(0);
		ListFriendMessage.setBackgroundColor(Color.parseColor("#F0EFF4"));

		ListGossipMessage = myViewPage.getListView(1);
		ListGossipMessage.setBackgroundColor(Color.parseColor("#F0EFF4"));

		ListSystemMessage = myViewPage.getListView(2);
		ListSystemMessage.setBackgroundColor(Color.parseColor("#F0EFF4"));

		llFooter = (LinearLayout) findViewById(R.id.footer_bar);
		llFooter.setVisibility(View.GONE);

		inflater = LayoutInflater.from(this);

		line_bottom = findViewById(R.id.line_bottom);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DrawInfo.sys_width / 3, 4);
		line_bottom.setLayoutParams(lp);

		text_friends = (TextView) findViewById(R.id.text_friends);
		text_gossip = (TextView) findViewById(R.id.text_gossip);
		text_system = (TextView) findViewById(R.id.text_system);
		text_friends.setTextColor(Color.parseColor(textcolor));
		text_gossip.setTextColor(Color.parseColor(textcolor));
		text_system.setTextColor(Color.parseColor(textcolor));

		none_friends = myViewPage.getTextViewCenter(0);
		none_gossip = myViewPage.getTextViewCenter(1);
		none_system = myViewPage.getTextViewCenter(2);
		none_friends.setVisibility(View.VISIBLE);
		none_gossip.setVisibility(View.VISIBLE);
		none_system.setVisibility(View.VISIBLE);
		none_friends.setText(friends_none_msg);
		none_gossip.setText(gossip_none_msg);
		none_system.setText(system_none_msg);

		chat_msg_red_icon = (TextView) findViewById(R.id.chat_msg_red_icon);
		gossip_msg_red_icon = (TextView) findViewById(R.id.gossip_msg_red_icon);
		sys_msg_red_icon = (TextView) findViewById(R.id.sys_msg_red_icon);

		ListFriendMessage.setXListViewListener(xListViewListener);
		ListFriendMessage.setPullLoadEnable(false);

		ListGossipMessage.setXListViewListener(xListViewListener);
		ListGossipMessage.setPullLoadEnable(false);

		ListSystemMessage.setXListViewListener(xListViewListener);
		ListSystemMessage.setPullLoadEnable(false);

		Friendadapter = new SimpleChatMesssageAdapter(chatmsglist, this)
		{
			@Override
			public void noneDataCallback()
			{
				none_friends.setVisibility(View.VISIBLE);
			}

			@Override
			public void hasDataCallback()
			{
				none_friends.setVisibility(View.GONE);
			}
		};
		ListFriendMessage.setAdapter(Friendadapter);

		Gossipadapter = new SimpleTopicMessageAdapter(topicmsglist, this)
		{
			@Override
			public void noneDataCallback()
			{
				none_gossip.setVisibility(View.VISIBLE);
			}

			@Override
			public void hasDataCallback()
			{
				none_gossip.setVisibility(View.GONE);
			}
		};
		ListGossipMessage.setAdapter(Gossipadapter);

		Systemadapter = new SysMsgAdapter(sysmsglist, this)
		{
			@Override
			public void noneDataCallback()
			{
				none_system.setVisibility(View.VISIBLE);
			}

			@Override
			public void hasDataCallback()
			{
				none_system.setVisibility(View.GONE);
			}
		};
		ListSystemMessage.setAdapter(Systemadapter);
	}

	private void setLisenter()
	{
		text_friends.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (currentMsgType == 1)
				{
					ListFriendMessage.forceShowHeaderRefresh();
					xListViewListener.onRefresh();
				}
				myViewPage.setCurrentItem(0);
			}
		});
		text_gossip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (currentMsgType == 2)
				{
					ListGossipMessage.forceShowHeaderRefresh();
					xListViewListener.onRefresh();
				}
				myViewPage.setCurrentItem(1);
				Common.clearGossipMsgUnread(IsMessage.this, getMyUid(), false);
			}
		});
		text_system.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (currentMsgType == 3)
				{
					ListSystemMessage.forceShowHeaderRefresh();
					xListViewListener.onRefresh();
				}
				myViewPage.setCurrentItem(2);
				Common.clearSysMsgUnread(IsMessage.this, getMyUid(), false);
			}
		});

		ListFriendMessage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				ChatMsgBeanEx msgBeanEx = ((ChatMsgBeanEx) ((Adapter) arg0
						.getAdapter()).getItem(arg2));
				if (msgBeanEx != null)
				{
					if (!isDelete)
					{
						ChatMsgBean mb = msgBeanEx.lastestmsg;
						Common.decChatMsgUnreadCnt(IsMessage.this,
								msgBeanEx.countnew);
						if (mb != null)
						{
							msgBeanEx.countnew = 0;
							databaseapi.setMyChatMsgReaded(mb.touid, mb.fromuid);
							Friendadapter.notifyDataSetChanged();
							Intent i = new Intent(IsMessage.this,
									ChatActivity.class);
							Bundle b = new Bundle();
							b.putString("name", mb.fromuname);
							b.putString("headimg", mb.headimg);
							b.putInt("uid", mb.fromuid);
							i.putExtras(b);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
					else
					{
						Friendadapter.setCheckState(arg1);
						updateBtnDelState();
					}
				}
			}
		});

		ListGossipMessage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				TopicMsgBean msgBean = (TopicMsgBean) ((Adapter) arg0
						.getAdapter()).getItem(arg2);

				if (!isDelete)
				{
					// header rows of the pull-to-refresh list carry no item
					if (msgBean != null)
					{
						Intent intent = new Intent(IsMessage.this,
								BaguaDetailActivity.class);
						BaguaSectionBean bagua = new BaguaSectionBean();
						bagua.setTid(msgBean.topicid);
						intent.putExtra("BAGUA_BEAN", bagua);
						IsMessage.this.startActivity(intent);
						IsMessage.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						Gossipadapter.notifyDataSetChanged();
					}
				}
				else
				{
					Gossipadapter.setCheckState(arg1);
					updateBtnDelState();
				}
			}
		});

		ListSystemMessage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				final SysMsgBean msgBean = (SysMsgBean) ((Adapter) arg0
						.getAdapter()).getItem(arg2);
				if (msgBean != null)
				{
					if (!isDelete)
					{
						try
						{
							msgBean.unread = 0;
							msgBean.update();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						switch (msgBean.msgtype)
						{
							case 0:
							case 1:
								Intent intent = new Intent(IsMessage.this,
										UserHomePage2.class);
								intent.putExtra("uid", msgBean.fromuid);
								intent.putExtra("name", msgBean.fromname);
								intent.putExtra("headimg", msgBean.headimg);
								IsMessage.this.startActivity(intent);
								IsMessage.this.overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case 2:
							case 3:
								yesno = new YesNoDialog(IsMessage.this,
										msgBean.msg, true);
								yesno.setClickCallback(new YesNoDialog.IClickCallback()
								{
									@Override
									public void onConfirm()
									{
										Intent intent2 = new Intent(
												IsMessage.this,
												CourseDetailed.class);
										intent2.putExtra("id", msgBean.sid);
										intent2.putExtra("type", 1);
										intent2.putExtra("name", msgBean.extra);
										IsMessage.this.startActivity(intent2);
										IsMessage.this.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
										yesno.dismiss();
									}

									@Override
									public void onCancel()
									{
										yesno.dismiss();
									}
								});
								yesno.show();
								break;
							case 4:
								yesno = new YesNoDialog(IsMessage.this,
										msgBean.msg, false);
								yesno.show();
								break;
							default:
								yesno = new YesNoDialog(IsMessage.this,
										msgBean.msg, false);
								yesno.show();
								break;
						}

					}
					else
					{
						Systemadapter.setCheckState(arg1);
						updateBtnDelState();
					}
				}
			}
		});
	}

	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						int msgtype = currentMsgType;
						Thread.sleep(400);
						MessageRecieveManager.getInstance().checkMessage(
								msgtype);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onLoadMore()
		{

		}
	};

	private void stopLoad(int msgtype)
	{
		Log.i("stopLoad", "msgtype:" + msgtype);
		switch (msgtype)
		{
			case 0:
			{
				ListFriendMessage.stopRefresh();
				ListFriendMessage.stopLoadMore();
				ListFriendMessage.setRefreshTime(MyDate.getDate());

				ListGossipMessage.stopRefresh();
				ListGossipMessage.stopLoadMore();
				ListGossipMessage.setRefreshTime(MyDate.getDate());

				ListSystemMessage.stopRefresh();
				ListSystemMessage.stopLoadMore();
				ListSystemMessage.setRefreshTime(MyDate.getDate());
			}
				break;
			case 1:
			{
				ListFriendMessage.stopRefresh();
				ListFriendMessage.stopLoadMore();
				ListFriendMessage.setRefreshTime(MyDate.getDate());
			}
				break;
			case 2:
			{
				ListGossipMessage.stopRefresh();
				ListGossipMessage.stopLoadMore();
				ListGossipMessage.setRefreshTime(MyDate.getDate());
			}
				break;
			case 3:
			{
				ListSystemMessage.stopRefresh();
				ListSystemMessage.stopLoadMore();
				ListSystemMessage.setRefreshTime(MyDate.getDate());
			}
				break;
		}

	}

	public void checkChatMsg()
	{
		if (MyApplication.chatMsgUnreadCnt > 0)
		{
			chat_msg_red_icon.setVisibility(View.VISIBLE);
			chat_msg_red_icon.setText(String
					.valueOf(MyApplication.chatMsgUnreadCnt));
		}
		else
		{
			chat_msg_red_icon.setVisibility(View.GONE);
			chat_msg_red_icon.setText(null);
		}
	}

	public void checkGossipMsg()
	{
		if (MyApplication.gossipMsgUnreadCnt > 0)
		{
			gossip_msg_red_icon.setVisibility(View.VISIBLE);
			gossip_msg_red_icon.setText(String
					.valueOf(MyApplication.gossipMsgUnreadCnt));
		}
		else
		{
			gossip_msg_red_icon.setVisibility(View.GONE);
			gossip_msg_red_icon.setText(null);
		}
	}

	public void checkSysMsg()
	{
		if (MyApplication.sysMsgUnreadCnt > 0)
		{
			sys_msg_red_icon.setVisibility(View.VISIBLE);
			sys_msg_red_icon.setText(String
					.valueOf(MyApplication.sysMsgUnreadCnt));
		}
		else
		{
			sys_msg_red_icon.setVisibility(View.GONE);
			sys_msg_red_icon.setText(null);
		}
	}

	public void registerMessageReceiver()
	{
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(200);
		filter.addAction("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION");
		filter.addAction("com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION");
		filter.addAction("com.caldara.android.SYS_MESSAGE_CHANGE_ACTION");
		filter.addAction("com.caldara.android.MESSAGE_RECEIVED_ACTION");
		registerReceiver(notificationReceiver, filter);
	}

	public class NotificationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION".equals(action))
			{
				initChatMsgData();
			}
			if ("com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION".equals(action))
			{
				checkChatMsg();
			}
			if ("com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION".equals(action))
			{
				initTopicMsgData();
			}
			if ("com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION".equals(action))
			{
				checkGossipMsg();
			}
			if ("com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION".equals(action))// 有新的系统消息通知
			{
				initSysMsgData();
			}
			if ("com.caldara.android.SYS_MESSAGE_CHANGE_ACTION".equals(action))// 消息状态变更
			{
				checkSysMsg();
			}

			if ("com.caldara.android.MESSAGE_RECEIVED_ACTION".equals(action))
				// 终止刷新视图
			{
				stopLoad(
						intent.getIntExtra(
								"com.caldara.android.MESSAGE_RECEIVED_TYPE",
								currentMsgType));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (notificationReceiver != null)
		{
			unregisterReceiver(notificationReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		myfinish();
	}

	private void addFooterDeleteView()
	{
		if (!this.isDelete)
		{
			if (this.FooterView == null)
			{
				this.FooterView = this.inflater.inflate(
						R.layout.footer_delete_view, null);
				this.btnDel = ((Button) this.FooterView
						.findViewById(R.id.footer_delete));
				Button btnCle = (Button) this.FooterView
						.findViewById(R.id.footer_clear);
				Button btnCan = (Button) this.FooterView
						.findViewById(R.id.footer_cancel);

				this.btnDel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						switch (currentMsgType)
						{
							case 1:
								List<ChatMsgBeanEx> delChatList = Friendadapter
										.getSelectedList();
								for (ChatMsgBeanEx one : delChatList)
								{
									databaseapi.delMyChatMsgNotifyList(
											one.lastestmsg.fromuid, getMyUid());
								}
								Common.initChatMsgUnread(IsMessage.this,
										getMyUid());
								break;
							case 2:
								List<TopicMsgBean> delTopicList = Gossipadapter
										.getSelectedList();
								for (TopicMsgBean one : delTopicList)
								{
									databaseapi.delMyTopicMsgList(one.msgid);
								}
								Common.initGossipMsgUnread(IsMessage.this,
										getMyUid());
								break;
							case 3:
								List<SysMsgBean> delSysList = Systemadapter
										.getSelectedList();
								for (SysMsgBean one : delSysList)
								{
									databaseapi.delMySysMsgList(one.msgid);
								}
								Common.initSysMsgUnread(IsMessage.this,
										getMyUid());
								break;
						}
						initData(currentMsgType);
					}
				});
				btnCle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						yesno = new YesNoDialog(IsMessage.this, "确定要清空所有对话?");
						yesno.show();
						yesno.setClickCallback(new YesNoDialog.IClickCallback()
						{
							@Override
							public void onConfirm()
							{
								yesno.dismiss();
								switch (currentMsgType)
								{
									case 1:
										databaseapi.delMyChatMsgNotifyList(0,
												getMyUid());
										Common.clearChatMsgUnread(
												IsMessage.this, getMyUid());
										break;
									case 2:
										Common.clearGossipMsgUnread(
												IsMessage.this, getMyUid(), true);
										break;
									case 3:
										Common.clearSysMsgUnread(
												IsMessage.this, getMyUid(), true);
										break;
								}
								setDeleteMode(false);
								initData(currentMsgType);
							}

							@Override
							public void onCancel()
							{
								yesno.dismiss();
							}
						});
					}
				});
				btnCan.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						IsMessage.this.setDeleteMode(false);
					}
				});
				this.llFooter.addView(FooterView);
			}
			this.btnDel.setBackgroundResource(R.drawable.corner_round_deep_gray);
			this.llFooter.setVisibility(View.VISIBLE);
		}
	}

	private void removeFooterDeleteView()
	{
		this.llFooter.setVisibility(View.GONE);
	}

	private void setDeleteMode(boolean del)
	{
		if (del)
		{
			addFooterDeleteView();
			isDelete = true;
			Friendadapter.setDelete();
			Gossipadapter.setDelete();
			Systemadapter.setDelete();
		}
		else
		{
			removeFooterDeleteView();
			isDelete = false;
			Friendadapter.unsetDelete();
			Gossipadapter.unsetDelete();
			Systemadapter.unsetDelete();
		}
	}

	private void updateBtnDelState()
	{
		List<Object> lmb = new ArrayList<Object>();
		switch (currentMsgType)
		{
			case 2:
				lmb.addAll(Gossipadapter.getSelectedList());
				break;
			case 3:
				lmb.addAll(Systemadapter.getSelectedList());
				break;
			default:
				lmb.addAll(Friendadapter.getSelectedList());
				break;
		}
		if (lmb.size() > 0)
		{
			this.btnDel.setBackgroundResource(R.drawable.bg_color_red_pink_corner_round);
		}
		else
		{
			this.btnDel.setBackgroundResource(R.drawable.corner_round_deep_gray);
		}
	}

	private void anim(int position)
	{
		Animation animation = null;
		int one = DrawInfo.sys_width / 3;
		int two = one * 2;
		switch (position)
		{
			case 0:
				if (currentMsgType == 2)
				{
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				else if (currentMsgType == 3)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				text_friends.setTextColor(Color.parseColor(textcolor));
				text_gossip.setTextColor(Color.parseColor(textcolor));
				text_system.setTextColor(Color.parseColor(textcolor));
				break;
			case 1:
				if (currentMsgType == 1)
				{
					animation = new TranslateAnimation(0, one, 0, 0);
				}
				else if (currentMsgType == 3)
				{
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				text_friends.setTextColor(Color.parseColor(textcolor));
				text_gossip.setTextColor(Color.parseColor(textcolor));
				text_system.setTextColor(Color.parseColor(textcolor));
				break;
			case 2:
				if (currentMsgType == 1)
				{
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				else if (currentMsgType == 2)
				{
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				text_friends.setTextColor(Color.parseColor(textcolor));
				text_gossip.setTextColor(Color.parseColor(textcolor));
				text_system.setTextColor(Color.parseColor(textcolor));
				break;
		}
		currentMsgType = position + 1;
		try
		{
			animation.setFillAfter(true);
			animation.setDuration(100);
			line_bottom.startAnimation(animation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
