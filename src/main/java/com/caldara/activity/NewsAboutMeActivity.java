/*
 * Shows one user's posts in a pull-to-refresh list and lets the viewer reply to them or, on their
 * own page, publish and delete posts. onCreate reads the "uid" and "user_json" extras and clears
 * foreign rows from the local database. It then starts GetUserInfoThread, which parses the user
 * JSON and posts setValue to the UI handler; setValue builds the adapter and starts the first
 * cache load. LoadChatter reads pages of PAGE * 10 rows from the database, and server responses
 * are written into the database. Reply results from child screens arrive in onActivityResult, go
 * to the server through ChatterHandler, and on success are added to the list and stored locally.
 */
package com.caldara.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.ChatterMainAdapter;
import com.caldara.bean.ChatDiscussBean;
import com.caldara.bean.ChatterBean;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.ChatterUtil;
import com.caldara.util.Common;
import com.caldara.util.DiscussForUser;
import com.caldara.util.DiscussImgList;
import com.caldara.util.ErrorCode;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.LoadDataUtil;
import com.caldara.util.MyDate;
import com.caldara.util.NewsAboutMeUtil;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAboutMeActivity extends BaseActivity {

	private PullToRefreshListView twitterList;
	private LinearLayout btn_SetBack;
	private TextView twitterTitle;
	private Button btn_addChatter;

	private Context mContext;
	private ChatterMainAdapter mainAdapter = null;
	/**
	 * Backing list shared with ChatterMainAdapter. updateChatterContent replaces its contents in
	 * place so the adapter keeps the same reference, and every change must be followed by
	 * notifyAdapter.
	 */
	private List<NewsAboutMeUtil> discussTextList = new ArrayList<NewsAboutMeUtil>();
	/**
	 * Page counter. It starts at 1, is reset by pull-to-refresh and is raised by load-more.
	 * loadMoreDB asks the database for PAGE * 10 rows, so PAGE 3 requests 30 rows.
	 * handleServerSuccess also uses PAGE > 1 to choose its "no more" message.
	 */
	private int PAGE = 1;

	
	private String TheHomeMasterName = "";
	/**
	 * Set first from the "uid" extra in initBundle, then overwritten with the "uid" in user_json
	 * by GetUserInfoThread. It must parse as an int wherever it is used.
	 */
	private String TheHomeMasterUID = "0";
	private int TheHomeMasterSex = 0;
	private int TheHomeMasterAge = 0;
	private String TheHomeMasterHead = "";
	private String TheHomeMasterVip = "";
	private int TheHomeMasterCollege = 0;
	private int TheHomeMasterFaculty = 0;
	private String TheHomeMasterMajor = "";
	private String TheHomeMasterFom = "";
	/**
	 * True when the logged-in uid equals the page owner's uid. It picks the title, shows the
	 * publish button and selects the pronoun used in tips.
	 */
	private Boolean isSelf = false;
	/**
	 * Evaluated at field initialisation from gUser, before onCreate runs. It becomes the sender
	 * uid of each locally built reply.
	 */
	private String TheFromUID = gUser.uid+"";
	/**
	 * Page-owner details handed to ChatterMainAdapter. setValue fills it before the adapter is
	 * constructed.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	private String nowHuiFuPosition = "";//当前回复所在
	private String nowHuiFuID = "";//当前被回复ID
	private String TheMsgFromWho = "";//谁写的回复
	private String TheMsgToWho = "";//回复给谁
	private String TheToUID = "";//回复给谁
	private String msgText = "";//回复信息的内容
	private String nowChatID = "";//被回复的哪一条说说
	
	/**
	 * A single loader instance serves the first load, refreshes and load-more, so its overrides
	 * below see this activity's shared flags.
	 */
	private LoadChatter loadChatter = new LoadChatter();
	/**
	 * Started once in onCreate. A Thread object cannot be started a second time.
	 */
	private GetUserInfoThread getUserInfoThread = new GetUserInfoThread();
	private Handler uiHandler; // 用于更新UI
	/**
	 * Built in onActivityResult and read in ChatterHandler.handleData once the server accepts the
	 * reply.
	 */
	private DiscussForUser newDis = null; //最新添加的评论
	/**
	 * Holds only the most recent dialog. Creating a new one replaces the reference, and
	 * dismissDialog acts on whichever is current.
	 */
	private FlippingLoadingDialog tipDialog = null;
	/**
	 * True until the first refresh or load-more. While it is true, an empty cache in loadMoreDB
	 * triggers one server refresh.
	 */
	private Boolean isCacheChat = true;
	/**
	 * Set when the server returns a non-success code. It blocks load-more until pull-to-refresh
	 * clears it.
	 */
	private Boolean isNotMore = false;
	/**
	 * When true, runServerTask sends 0 as lasttime no matter what the parameters hold.
	 */
	private Boolean isRefresh = false;
	/**
	 * Raw JSON string of the page owner, parsed off the main thread by GetUserInfoThread.
	 */
	private String user_json = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_about_me);
		mContext = this;
		// 获取传递过来的参数
		initBundle();
		// 初始化控件
		initView();
		initData();
		// 初始化控件点击事件
		initListener();
			
		// The handler must exist before the thread starts, because the thread posts
		// userInfoRunnable to it. Created here on the main thread, it runs posted work on the main
		// looper.
		uiHandler = new Handler();
		getUserInfoThread.start();//获取用户信息线程启动了
	}
	private void initData() {
		// Also called on every pull-to-refresh, before the server reload.
		databaseapi.deleteChatAndDiscuss();// 清除本地不属于该用户的说说和评论
	}

	private void initBundle() {
		// Both the "uid" and "user_json" extras must be present, and uid must parse as an int.
		Bundle bundle = this.getIntent().getExtras();
		TheHomeMasterUID = bundle.get("uid").toString();
		user_json = bundle.get("user_json").toString();
		if(gUser.uid == Integer.parseInt(TheHomeMasterUID)){
			isSelf = true;
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("===>   onStart ..........");
		// Converts the max heap size from bytes to KB, and the log divides again to get MB. For
		// example, 268435456 bytes gives 262144 KB, logged as 256 MB.
		int MAXMEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
		Log.d("Tip", "最大内存为" + MAXMEMORY / 1024 + "MB");
	}

	/**
	 * Index 0 is empty. loadMoreCount is incremented before it is used, so the first blocked pull
	 * shows index 1. Once the count reaches the array length, a fixed fallback text is shown
	 * instead.
	 */
	String[] tips_female = { "", "木有了哦", "没了", "真的木有了", "不如去看看别的帅哥？", "做个好妹纸，别拉了",
			"别任性了", "好嘛？", "你饿不饿？别拉了", "长发及腰了吗？", "再拉我要生气了", "你单身吗？" };
	String[] tips_male = { "", "没有了", "真的没有了", "没有更多唠叨了", "没有了，我看过了", "别这样",
			"哎呀，都说了没有了", "不如去看看别人的？", "我中意你！", "再拉我要生气了", "你赢了" };
	int loadMoreCount = 0;

	/**
	 * Runs setValue on the main thread, because GetUserInfoThread cannot touch views itself.
	 */
	Runnable userInfoRunnable = new Runnable() {

		@Override
		public void run() {
			setValue();
		}
	};
	

	/**
	 * 用获取到的用户信息设置界面
	 */
	private void setValue() {
		map.put("masteruid", TheHomeMasterUID);
		map.put("mastername", TheHomeMasterName);
		map.put("masterhead", TheHomeMasterHead);
		map.put("mastersex", TheHomeMasterSex);
		map.put("masterage", TheHomeMasterAge);
		// 设置主页顶端标题
		if (isSelf) {
			twitterTitle.setText("我的唠叨");
		} else {
			// Names longer than 8 characters are cut to their first 8 characters plus ".." before
			// the suffix. A 10-character name therefore shows 8 characters.
			if (TheHomeMasterName.length() > 8) {
				twitterTitle.setText(TheHomeMasterName.substring(0, 8) + "..的唠叨");
			} else {
				twitterTitle.setText(TheHomeMasterName + "的唠叨");
			}
		}
		if (isSelf) {
			btn_addChatter.setVisibility(View.VISIBLE);
		} else {
			btn_addChatter.setVisibility(View.GONE);
		}
		btn_addChatter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mContext, PublishBaGua.class);
				mIntent.putExtra("Entrancetype", "chatter");
				// The same request code is matched in onActivityResult to handle the publish
				// result.
				startActivityForResult(mIntent, 2014031901);
				overridePendingTransition(R.anim.fade_in, 0);
			}
		});
		// The adapter is created only here. notifyAdapter and onLoadMore rely on setValue having
		// run first.
		mainAdapter = new ChatterMainAdapter(this, map, discussTextList);
		twitterList.setAdapter(mainAdapter);
		String temp_title = "";
		String sex = "他";
		// Sex code 2 selects the female pronoun. Any other value keeps the male one.
		if(TheHomeMasterSex == 2){
			sex = "她";
		}
		if(isSelf){
			temp_title = "正在获取你的唠叨";
		}else{
			temp_title = "正在获取"+sex+"的唠叨";
		}
		tipDialog = new FlippingLoadingDialog(this,temp_title+"");
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.show();
		// Starts the first load with both time bounds at zero. loadMoreDB reads the cache, and an
		// empty cache leads to a single server refresh.
		loadChatter.loadOnlyDb(true, getParameters()); // 刷新
	}

	private void initView() {
		twitterList = (PullToRefreshListView) findViewById(R.id.list_twitter);
		twitterList.setBackgroundResource(R.color.new_main_bg);
		twitterList.setXListViewListener(xListViewListener);
		twitterList.setPullLoadEnable(true);
		btn_SetBack = (LinearLayout) findViewById(R.id.btn_SetBack);
		twitterTitle = (TextView) findViewById(R.id.txt_twitter_title);
		btn_addChatter = (Button) findViewById(R.id.btn_addChatter);
	}

	private void initListener() {
		btn_SetBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Stops the list animations and stamps the refresh time before finishing.
		stopLoad();
		System.gc();
		myfinish();
	}

	@Override
	protected void onResume() {
		System.out.println("===>   onResume ..........");
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Clears the reply fields on every result, so a publish or delete result never reuses an
		// earlier reply's data.
		nowHuiFuPosition = "";//当前回复所在
		nowHuiFuID = "";//当前被回复ID
		TheMsgFromWho = "";//谁写的回复
		TheMsgToWho = "";//回复给谁
		TheToUID = "";//回复给谁
		msgText = "";//回复信息的内容
		nowChatID = "";//被回复的哪一条说说
		
		if (data == null) {
			System.out.println("===> onActivityResult ： data == null  ");
		} else {
			System.out.println("===> onActivityResult ： data != null  ");
			// Publish result: the "json" extra is parsed. On success the list reloads from the
			// server and this screen returns action "publish" to its caller, then returns early.
			// ERROR shows a tip, other codes do nothing, and a JSONException is only printed.
			if (2014031901 == requestCode && resultCode == RESULT_OK) {
				//发布新唠叨返回的json dataObject
				String get_json = data.getStringExtra("json");
				System.out.println("发布新唠叨后得到的json = "+get_json);
				try {
					JSONObject dataObject = new JSONObject(get_json);
					if(dataObject.getInt("code") == ErrorCode.ERROR_SUCCESS){
						// getParameters gives lasttime 0, so the server request uses 0 whichever
						// value isRefresh holds.
						loadChatter.refresh(getParameters()); // 刷新
						Intent intent = new Intent();
						intent.putExtra("action", "publish");
						setResult(RESULT_OK, intent);
						return;
					}else if(dataObject.getInt("code") == ErrorCode.ERROR){
						Common.tip(mContext, "发布失败，未知错误");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (20140310 == requestCode && resultCode == RESULT_OK) {
				final int position = data.getExtras().getInt("position");
				// After 500 ms the post at the returned position is removed, first from the
				// database and then from the list. The -1 argument keeps lasttime unchanged, as
				// the inline comment says.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.w("delete", "即将移除位置 = " + position + " 的唠叨");
						databaseapi.deleteChatterORDiscuss(Integer.parseInt(discussTextList.get(position).getId()), -1);//不更新lasttime
						discussTextList.remove(position);
						notifyAdapter();
						// When the last post is gone, the user is offered a new post or the screen
						// finishes with action "clear".
						if (discussTextList.size() == 0) {
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage("不是吧，全删了，要重新发一条吗？")
									.setPositiveButton("好的", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent mIntent = new Intent(mContext, PublishBaGua.class);
											mIntent.putExtra("Entrancetype", "chatter");
											startActivityForResult(mIntent, 2014031901);
											overridePendingTransition(R.anim.fade_in, 0);
										}
									}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent();
													intent.putExtra("action", "clear");
													setResult(RESULT_OK, intent);
													myfinish();
												}
											}).show();
						}
					}
				}, 500);

			} else if ((1111 == requestCode || 2222 == requestCode) && resultCode == RESULT_OK) {
				// This dialog is dismissed by ChatterHandler's result handling, through
				// dismissDialog or notifyAdapter.
				tipDialog = new FlippingLoadingDialog(this, "请稍等");
				tipDialog.show();
				// Request codes 1111 and 2222 read the same extras, so both are handled the same
				// way.
				if (1111 == requestCode && resultCode == RESULT_OK) {
					nowHuiFuPosition = data.getStringExtra("nowHuiFuPosition");
					nowHuiFuID = data.getStringExtra("nowHuiFuID");
					TheMsgFromWho = data.getStringExtra("fromWho");
					TheMsgToWho = data.getStringExtra("toWho");
					TheToUID = data.getStringExtra("toWhoUID");
					msgText = data.getStringExtra("msgText");
					nowChatID = data.getStringExtra("nowChatID");
				}
				if (2222 == requestCode && resultCode == RESULT_OK) {
					nowHuiFuPosition = data.getStringExtra("nowHuiFuPosition");
					nowHuiFuID = data.getStringExtra("nowHuiFuID");
					TheMsgFromWho = data.getStringExtra("fromWho");
					TheMsgToWho = data.getStringExtra("toWho");
					TheToUID = data.getStringExtra("toWhoUID");
					msgText = data.getStringExtra("msgText");
					nowChatID = data.getStringExtra("nowChatID");
				}
				System.out.println("------> 接收到的回复：内容 = " + msgText + " ， 被回复ID =" + nowHuiFuID
						+ "，该唠叨ID = " + nowChatID + " ，TheMsgFromWho = " + TheMsgFromWho
						+ "(" + TheFromUID + ") ， TheMsgToWho = " + TheMsgToWho + "(" + TheToUID + ")");
				// handlerChatter copies msgText, nowChatID and TheToUID into its parameters now,
				// so clearing msgText further down does not change the request.
				handlerChatter("adddis");
				// Finds codes of "f" plus three digits, case-insensitively. In "hi F123 f45" only
				// "F123" matches. The list is only logged.
				Pattern pattern = Pattern.compile("f[0-9]{3}", Pattern.CASE_INSENSITIVE);
				final Matcher matcher = pattern.matcher(msgText);
				// 利用matcher按规则依次匹配可以找到的字符串
				
				List<String> list = new ArrayList<String>(); // 泛型中不能使用int基本类型
				while (matcher.find()) {
					System.out.println("-->消息中包含表情：" + matcher.group());
					list.add(matcher.group()); // 将每次匹配的结果加入到容器中
				}
				System.out.println(" list : " + list);

				SpannableString spanString = ExpressionUtil
						.getExpressionString(this, msgText);
				
				for (int i = 0; i < list.size(); i++) {
					System.out.println("--->单独取值：" + list.get(i));
				}

				System.out.println("spanString:" + spanString);
				
				/*
				 * 正则取得输入框中的信息 并且转化成String，要跟着自增一个ID，跟着一个时间
				 */
				System.out.println("最终消息--------->" + msgText);
				System.out.println("->nowHuiFuPosition =  " + nowHuiFuPosition);
				// The local reply id is the last shown reply's id plus one. With replies 7 and 9
				// shown, the new id is "10"; with none it is "1". nowHuiFuPosition must parse as
				// an index into discussTextList.
				String last_id = "0";
				int now_dis_size = discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getMsgList().size();
				if (now_dis_size != 0) {
					last_id = discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getMsgList().get(now_dis_size-1).getId();
				}
				int last_num = Integer.parseInt(last_id);
				String newAddId = (last_num+1)+"";
				// Seconds since the epoch, stored as the reply time until the server's datetime
				// replaces it in the database.
				Long timestamp = System.currentTimeMillis() / 1000;
				newDis = new DiscussForUser(newAddId, TheMsgFromWho, TheMsgToWho,TheFromUID, TheToUID, spanString, timestamp.toString());// 创建一则消息
				System.out.println("newDis = " + TheMsgFromWho + "回复" + TheMsgToWho
						+ "："+newDis.getMsg());
				msgText = "";
			}
		}
	}
	
	/**
	 * Counts characters outside the range 0x00 to 0xFF. For example, "ab中文" gives 2.
	 */
	public static int countDouByte(String str){
		String reg = "[^\\x00-\\xff]";
		int count = 0;
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		while (m.find()) {
		count++;
		}
		return count;
	}

	/**
	 * Zero time bounds, meaning a load from the newest data.
	 */
	private Map<String, Object> getParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("lasttime", 0);
		parameters.put("beforetime", 0);
		return parameters;
	}

	/**
	 * Differs from stopLoad only in that it does not stamp the refresh time.
	 */
	private void onLoad() {
		twitterList.stopRefresh();
		twitterList.stopLoadMore();
	}

	private void stopLoad() {
		twitterList.stopRefresh();
		twitterList.stopLoadMore();
		twitterList.setRefreshTime(MyDate.getDate());
		Log.i("Tip", "NewsAboutMeActivity Activity 停止加载，更新于： "
				+ MyDate.getDate());
	}

	/**
	 * Each gesture runs its work after an 800 ms delay on a Handler created on the main thread.
	 */
	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clearing isCacheChat stops an empty cache from triggering another refresh.
					// The paging flags are reset and isRefresh forces lasttime 0 for the server
					// call.
					isCacheChat = false;
					twitterList.setPullLoadEnable(true); // 如果刷新，必须激活加载功能。
					initData();
					Log.i("Log", "正在拉取数据");
					PAGE = 1;
					twitterList.setNotMore(false);
					twitterList.setPullLoadEnable(true);
					isNotMore = false;
					isRefresh = true;//isRefresh这个参数refresh判定要刷新的是下拉刷新还是个人中心刷新
					loadChatter.refresh(getParameters()); // 刷新
				}
			}, 800);
		}

		@Override
		public void onLoadMore() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Load-more clears isRefresh so the server receives the real lasttime.
					isRefresh = false;
					if (!isNotMore) {
						Log.e("Tip", "正在加载更多");
						isCacheChat = false;
						PAGE++;
						System.out.println("PAGE = " + PAGE);
						Map<String, Object> parameters = new HashMap<String, Object>();
						// Uses the data_time of the last shown post as lasttime. It must be an
						// integer string, because Integer.parseInt reads it.
						NewsAboutMeUtil lastChatter = (NewsAboutMeUtil) mainAdapter.getItem(mainAdapter.getCount() - 1);
						if (lastChatter != null) {
							Log.i("Tip", "---> lastChatter != null , lasttime =  " + lastChatter.getData_time());
							parameters.put("lasttime",Integer.parseInt(lastChatter.getData_time()));
							parameters.put("beforetime", 0);
						}
						loadChatter.load(parameters);
					} else {
						// Each blocked pull advances loadMoreCount to pick the next tip for the
						// viewer's sex. For example, the third pull by a male user shows
						// tips_male[3].
						loadMoreCount++;
						twitterList.setPullLoadEnable(false);
						twitterList.setNotMore(true);
						if (gUser.sex == 2) {
							if (loadMoreCount > 0 && loadMoreCount < tips_female.length) {
								Common.tip(mContext,tips_female[loadMoreCount].toString() + "");
							} else {
								Common.tip(mContext, "呵呵");
							}
						} else {
							if (loadMoreCount > 0 && loadMoreCount < tips_male.length) {
								Common.tip(mContext,tips_male[loadMoreCount].toString() + "");
							} else {
								Common.tip(mContext, "呵呵");
							}
						}
					}
				}
			}, 800);
		}
	};

	@Override
	protected void onPause() {
		// Dismisses any loading dialog when the screen leaves the foreground.
		dismissDialog();
		Log.e("Tip", "on pause....");
		super.onPause();
	}

	public void updateChatterContent(List<ChatterBean> chatters) {
		System.out.println("即将解析数据");
		List<NewsAboutMeUtil> chatterList = new ArrayList<NewsAboutMeUtil>();
		SpannableString action;
		Log.w("Tip", "chatters.size() = " + chatters.size());
		// If chatters is empty and isNotMore is false, the list stays as it was. If chatters is
		// empty and isNotMore is true, the list is cleared and the adapter notified.
		if (chatters.size() != 0 || isNotMore) {
			for (int i = 0; i < chatters.size(); i++) {
				String id = chatters.get(i).getId() + "";
				String writerUID = chatters.get(i).getOwner() + "";
				action = StringToSpan(chatters.get(i).getContent());
				List<DiscussImgList> imgUrlList = new ArrayList<DiscussImgList>();
				// One DiscussImgList holds all three image fields of the post.
				imgUrlList.add(new DiscussImgList(chatters.get(i).getImg1(), chatters.get(i).getImg2(),chatters.get(i).getImg3()));
				int allViewCount = chatters.get(i).getViews();
				int allReportCount = chatters.get(i).getReport();
				// Any nonzero like or dislike value counts as set.
				Boolean isLiked = chatters.get(i).getLike() != 0 ? true : false;
				Boolean isDisLiked = chatters.get(i).getDislike() != 0? true : false;
				int likeCount = chatters.get(i).getTotallike();
				int disLikeCount = chatters.get(i).getTotaldislike();
				
				// 处理评论
				List<DiscussForUser> discussListForAdapter = new ArrayList<DiscussForUser>();
				if (chatters.get(i).getDiscuss() != null) {
					Log.w("Tip", " getDiscuss().size()  = "+ chatters.get(i).getDiscuss().size());
					int size = chatters.get(i).getDiscuss().size();
					// Reverses the reply order: bean j goes to index size-1-j, so beans [a,b,c]
					// become [c,b,a].
					for (int j = size - 1; j >= 0; j--) {
						List<ChatDiscussBean> discussListFromDB = chatters.get(i).getDiscuss();
						String dis_id = discussListFromDB.get(j).getId() + "";
						String from = discussListFromDB.get(j).getFromname();
						String to = discussListFromDB.get(j).getToname();
						String fromUID = discussListFromDB.get(j).getFromuid() + "";
						String toUID = discussListFromDB.get(j).getTouid() + "";
						SpannableString msg = StringToSpan(discussListFromDB.get(j).getContent());
						String time = discussListFromDB.get(j).getCreatetime()+ "";
						discussListForAdapter.add(size - 1 - j, new DiscussForUser(dis_id, from, to, fromUID, toUID, msg, time));
					}
				} else {
					// When a post has no replies, the bean gets a one-element list holding null,
					// and this post's adapter reply list stays empty.
					List<ChatDiscussBean> discussBeans = new ArrayList<ChatDiscussBean>();
					discussBeans.add(null);
					chatters.get(i).setDiscuss(discussBeans);
				}
				int allDisCount = chatters.get(i).getTotalcomment();
				String date_time = chatters.get(i).getCreatetime() + "";
				NewsAboutMeUtil chater = new NewsAboutMeUtil(id, writerUID, action, imgUrlList,allViewCount, allReportCount,isLiked, isDisLiked,likeCount, disLikeCount,discussListForAdapter, allDisCount,date_time);
				// 添加数据
				chatterList.add(chater);
			}

			discussTextList.clear();
			discussTextList.addAll(chatterList);
			Log.w("Tip", "数据解析成功，即将更新界面");
			notifyAdapter();
			dismissDialog();
		}else {
			Log.w("Tip", "本地数据为空");
		}
	}

	/**
	 * 发送回复请求
	 * */
	public void handlerChatter(String type) {
		// Only "adddis" adds fields to the request. runTask and handleData below read this same
		// parameter map.
		ChatterHandler chatterHandler = new ChatterHandler();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("type", type);

		if (type.equals("adddis")) {
			parameters.put("chatterid", nowChatID);
			parameters.put("touid", TheToUID);
			parameters.put("msg", msgText);
		}
		chatterHandler.init(mContext, parameters, false);
		chatterHandler.execute();
	}

	public void dismissDialog() {
		// A dialog exists only after setValue or a reply result has created one.
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}
	
	protected void notifyAdapter() {
		// Posting to uiHandler lets callers on any thread update the list on the main thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				mainAdapter.notifyDataSetChanged();
			}
		});
	}
	String getImgUrl(String img) {
		return ChatterUtil.getImgUrl(img);
	}
	/**
	 * Converts raw post or reply text into a span through ChatterUtil, using this screen's
	 * context.
	 */
	SpannableString StringToSpan(String msg) {
		return ChatterUtil.StringToSpan(mContext, msg);
	}
	/**
	 * 处理回复请求及其结果
	 * 
	 */
	class ChatterHandler extends AsyncHandle {

		@Override
		protected void handleData(JSONObject data,
				Map<String, Object> parameters) throws JSONException {

			// On success, newDis is appended to the post at nowHuiFuPosition and the total count
			// is raised. Only the three latest replies are kept: a fourth reply pushes out index
			// 0.
			String type = parameters.get("type").toString();
			int code = data.getInt("code");

			if (type.equals("adddis")) {
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(mContext, "回复成功");
					// 主要是自增ID的处理，短信使用本地时间
					discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getMsgList().add(newDis);
					int count = discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getAllDisCount();
					discussTextList.get(Integer.parseInt(nowHuiFuPosition)).setAllDisCount(count+1);
					
					if(discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getMsgList().size() > 3){
						discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getMsgList().remove(0);
					}

					Log.w("Tip", "开始插入数据库");
					JSONObject mData = data.getJSONObject("msg");
					// The database copy uses the server's id and datetime, not the local newAddId
					// and timestamp.
					int newID = mData.getInt("id");
					int time = mData.getInt("datetime");
					int theChatID = Integer.parseInt(discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getId());
					int new_count = discussTextList.get(Integer.parseInt(nowHuiFuPosition)).getAllDisCount();
					// Builds a one-comment JSON document by hand. JSONObject.quote escapes the
					// names and content, and numeric fields are written as strings.
					String jsonString = "{\"code\": 0,\"count\": \""+new_count+"\", \"comments\": [{\"id\": \""
							+newID+"\",\"wid\": \""
							+theChatID+"\",\"fromuid\": \""
							+ newDis.getFromUID() +  "\",\"fromname\": "
							+ JSONObject.quote(newDis.getFrom()) +  ",\"touid\": \"" 
							+ newDis.getToUID() + "\",\"toname\": "
							+ JSONObject.quote(newDis.getTo()) + ", \"content\": "
							+ JSONObject.quote(newDis.getMsg().toString()) + ",\"createtime\": \""
							+ time + "\",\"report\": \"0\"}]}";
					JSONObject dataObject = new JSONObject(jsonString);
					databaseapi.updateChatterDiscuss(dataObject);

					notifyAdapter();
					dismissDialog();
				} else {
					dismissDialog();
					// Each known failure code gets its own tip, and anything else gets a generic
					// one.
					if (code == ErrorCode.ERROR_DELETE_BY_USER) {
						Common.tip(mContext, "评论失败，该唠叨已不复存在");
					} else if (code == ErrorCode.ERROR_USER_NOT_EXIST) {
						Common.tip(mContext, "评论失败，请退出后重新登录");
					} else {
						Common.tip(mContext, "评论失败");
					}
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			String type = parameters.get("type").toString();
			String jsonString = "";
			
			if (type.equals("adddis")) {
				String chatterID = parameters.get("chatterid").toString();
				String toUID = parameters.get("touid").toString();
				String msg = parameters.get("msg").toString();

				jsonString = IsSyncApi.ReplyChatter(chatterID, toUID, msg);
			}
			return jsonString;
		}
	}

	class GetUserInfoThread extends Thread {
		@Override
		public void run() {
			String userInfo = user_json;
			// Parses user_json and overwrites the name, uid, sex and age. On a JSONException only
			// the stack trace is printed and userInfoRunnable is not posted.
			JSONObject userInfoJson = Common.checkReturnData(userInfo, mContext);
			try {
				TheHomeMasterName = userInfoJson.getString("name");
				TheHomeMasterUID = userInfoJson.getInt("uid")+"";
				TheHomeMasterSex = userInfoJson.getInt("sex");
				TheHomeMasterAge = userInfoJson.getInt("age");
				Log.w("Tip","获取用户信息成功，即将更新界面");
				// 设置刷新时间
				twitterList.setRefreshTime("(缓存数据)");
				Log.i("Tip", "NewsAboutMeActivity Activity页面更新于： (缓存数据)");
				uiHandler.post(userInfoRunnable);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class LoadChatter extends LoadDataUtil {

		@Override
		protected String runServerTask(Map<String, Object> parameters) {
			int lasttime = 0;
			// The value must be an Integer, because of the cast below. getParameters and
			// onLoadMore both put Integers.
			if (!Common.empty(parameters.get("lasttime"))) {
				lasttime = (Integer) parameters.get("lasttime");
			}
			return isRefresh ? IsSyncApi.LoadChatter((TheHomeMasterUID+"").toString(), 0)
							 :  IsSyncApi.LoadChatter((TheHomeMasterUID+"").toString(), lasttime);
		}

		@Override
		protected boolean handleServerSuccess(final JSONObject data,
				Map<String, Object> parameters) {

			try {
				if (data != null) {
					// On success, the "data" array is written to the database under the page
					// owner's uid. This method returns false in every path.
					if (data.getInt("code") == ErrorCode.ERROR_SUCCESS) {
						Log.w("Tip", "正在将唠叨数据存入本地数据库");
						databaseapi.updateChatter(Integer.parseInt(TheHomeMasterUID), data.getJSONArray("data"));
						// 设置刷新时间
						twitterList.setRefreshTime(MyDate.getDate());
						Log.i("Tip", "NewsAboutMeActivity Activity页面更新于： "+ MyDate.getDate());
					} else {
						// Code -1 means no data. On a later page the tip says there are no more
						// posts; on the first page the dialog closes and the tip says nothing was
						// ever posted. Any non-success code turns load-more off.
						if (data.getInt("code") == -1) {
							String sex = "";
							if(isSelf){
								sex = "你";
							}else{
								if(TheHomeMasterSex == 1){
									sex = "他";
								}else if(TheHomeMasterSex == 2){
									sex = "她";
								}else{
									sex = "Ta";
								}
							}
							if (PAGE > 1) {
								Common.tip(mContext, sex + "没有更多唠叨了");
							} else {
								// 请求没有数据。
								dismissDialog();
								Common.tip(mContext, sex + "没有发布过唠叨");
							}
						}else{
							Common.tip(mContext, "刷新失败，网络异常");
						}
						twitterList.setNotMore(true);
						twitterList.setPullLoadEnable(false);
						isNotMore = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void serverTaskFinally(Map<String, Object> parameters) {
			// Stops the refresh and load-more animations once the server task ends.
			onLoad();
		}

		@Override
		protected boolean loadMoreDB(Map<String, Object> parameters,
				boolean refresh) {
			int lasttime = 0;
			if (!Common.empty(parameters.get("lasttime"))) {
				lasttime = (Integer) parameters.get("lasttime");
			}
			if (lasttime != 0) {
				System.out.println("lasttime = " + lasttime);
			}
			// Reads up to PAGE * 10 rows for the page owner starting at lasttime. maxCount 3 is
			// passed as the last argument.
			int maxCount = 3;
			List<ChatterBean> chatters = databaseapi.loadChatter(
					Integer.parseInt(TheHomeMasterUID),
					lasttime, PAGE * 10,maxCount);
			// On the first empty read, one server refresh is started and isCacheChat is cleared.
			// Later empty reads turn load-more off.
			if (chatters == null || chatters.size() == 0) {
				if (isCacheChat) {
					Log.w("Tip", "本地数据为空，即将刷新");
					loadChatter.refresh(parameters);
					isCacheChat = false;
				} else {
					twitterList.setPullLoadEnable(false);
					twitterList.setNotMore(true);
				}
			}
			if (chatters == null) {
				onLoad();
				return false;
			}
			// A row count that is not a multiple of 10 marks the end. For example, PAGE 2 asks for
			// 20 rows; 17 rows gives a remainder of 7, so load-more stops, while 20 rows keeps it
			// on.
			if (chatters.size() % 10 != 0) {
				System.out.println("==========> 评论列表已经不能被整除了，已经到尽头了");
				twitterList.setNotMore(true);
				twitterList.setPullLoadEnable(false);
			}
			// Passes the rows to updateChatterContent, which replaces the whole list.
			updateChatterContent(chatters);// 更新数据显示
			onLoad();
			return false;
		}
	}
}
