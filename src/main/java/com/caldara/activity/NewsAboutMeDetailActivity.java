/*
 * Shows one chatter post and its comments in a pull-to-refresh list, and posts replies to the post
 * or to a single comment. Comments fetched from the server by LoadDiscuss are written to the local
 * database. The list is then rebuilt from database reads in loadMoreDB and updateChatterDiscuss. A
 * reply sent from onActivityResult is both stored and inserted directly at the top of actionList.
 * PAGE, isRefresh and isTriedGetChat are shared between the pull listeners and LoadDiscuss, and
 * they decide which rows are requested and when an empty result triggers a fetch. Reply requests
 * run on worker threads that hand list changes to uiHandler.
 */
package com.caldara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldara.R;
import com.caldara.adapter.ChatterDetailAdapter;
import com.caldara.bean.ChatDiscussBean;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.ChatterUtil;
import com.caldara.util.Common;
import com.caldara.util.DiscussForUser;
import com.caldara.util.ErrorCode;
import com.caldara.util.LoadDataUtil;
import com.caldara.util.MyDate;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAboutMeDetailActivity extends BaseActivity {
	private PullToRefreshListView detailList;
	private LayoutInflater inflater;
	/**
	 * Defaults only: initBundle overwrites all of these from the launching Intent, so a missing
	 * string extra becomes null and a missing int extra becomes 0.
	 */
	private String TheHomeMasterName = "校园达人"; 
	private int TheHomeMasterUID = 15; 
	private int TheHomeMasterSex = 0;
	private int TheHomeMasterAge = 0; 
	private String TheChatterID = "0"; 
	private int TheChatterCount = 0; 
	private String TheChatterTimeStamp = "0"; 
	private String TheChatterTxt = "";  
	private String TheChatterImg_1="";
	private String TheChatterImg_2="";
	private String TheChatterImg_3="";
	/**
	 * Backing list of the adapter; it is replaced wholesale by updateChatterDiscuss and prepended
	 * to on the main thread after a successful reply.
	 */
	List<DiscussForUser> actionList = new ArrayList<DiscussForUser>();
	/**
	 * One-based page counter; loadMoreDB reads PAGE * 10 rows from the database, so it is a
	 * cumulative row limit rather than an offset.
	 */
	private int PAGE=1;
	/**
	 * Set once a server fetch has been attempted, so an empty database read after that shows an
	 * empty list instead of fetching again.
	 */
	private Boolean isTriedGetChat=false;
	/**
	 * When true, runServerTask ignores the lasttime parameter and requests from 0.
	 */
	private Boolean isRefresh=false; 
	private LinearLayout btn_SetBack;
	private RelativeLayout to_input_layout;
	LoadDiscuss loadDiscuss = new LoadDiscuss();
	ChatterDetailAdapter mainAdapter = null;
	int DiscussCount=0;
	private Map<String, Object> userInfoMap;
	private FlippingLoadingDialog tipDialog = null;
	private int ThisChatterInParentPosition = -1;
	private Context context;
	/**
	 * Main-thread handler used by the reply threads and notifyAdapter; it is created at the end of
	 * onCreate.
	 */
	Handler uiHandler = null;

	/**
	 * The loading dialog shown here stays up until updateChatterDiscuss or onPause dismisses it.
	 * initBundle must run before initValue and initAdapter, because both need TheChatterID and
	 * userInfoMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_about_me_detail);
		context = this;
		tipDialog = new FlippingLoadingDialog(NewsAboutMeDetailActivity.this, "正在获取评论信息");
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.show();
		initBundle();
		initView();
		initValue();
		initOnclick();
		initAdapter(); 	
		uiHandler = new Handler();
 
		registerForContextMenu(detailList);
	}
	
	/**
	 * Deletes the cached comments of this chatter, so the next database read starts from rows
	 * written by a new server fetch; TheChatterID must parse as an int or this throws.
	 */
	private void initValue() { 
		databaseapi.deleteChatDiscuss(Integer.parseInt(TheChatterID));
	}

	@Override
	protected void onStart() {
		Log.w("Tip", " on start ....");
		super.onStart();
	}

	/**
	 * Requires the Intent to carry extras; a null Bundle throws here. The values are copied into
	 * userInfoMap, which is the form in which the adapter receives the post's header data.
	 */
	private void initBundle() {
		Bundle b = getIntent().getExtras();
		TheHomeMasterName = b.getString("mastername");
		TheHomeMasterUID = b.getInt("masteruid");
		TheHomeMasterSex = b.getInt("mastersex");
		TheHomeMasterAge = b.getInt("masterage");
		TheChatterID = b.getString("chatid");
		TheChatterTimeStamp = b.getString("chattime");
		TheChatterTxt = b.getString("chattxt");
		TheChatterImg_1 = b.getString("chatiimg1");
		TheChatterImg_2 = b.getString("chatiimg2");
		TheChatterImg_3 = b.getString("chatiimg3");
		TheChatterCount = b.getInt("discusscount");
		ThisChatterInParentPosition = b.getInt("position");
		userInfoMap = new HashMap<String, Object>();
		userInfoMap.put("masteruid", TheHomeMasterUID);
		userInfoMap.put("mastername", TheHomeMasterName);
		userInfoMap.put("mastersex", TheHomeMasterSex);
		userInfoMap.put("masterage", TheHomeMasterAge);
		userInfoMap.put("chatid", TheChatterID);
		userInfoMap.put("chattime", TheChatterTimeStamp);
		userInfoMap.put("chattxt", TheChatterTxt);
		userInfoMap.put("chatiimg1", TheChatterImg_1);
		userInfoMap.put("chatiimg2", TheChatterImg_2);
		userInfoMap.put("chatiimg3", TheChatterImg_3);
		userInfoMap.put("position", ThisChatterInParentPosition);
		Log.i("Tip","===> 唠叨ID："+TheChatterID+"，主人姓名："+TheHomeMasterName);
	}

	private void initOnclick() { 
		btn_SetBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
		to_input_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				goToInputTxt(Integer.parseInt(TheChatterID));
			}
		});

	}

	/**
	 * Opens the reply screen addressed to the post's author; the result comes back to
	 * onActivityResult under request code 3333.
	 */
	protected void goToInputTxt(int TheChatterID2) {
		Intent i = new Intent(context, NewsAboutMeSimpleReply.class);
		Bundle b = new Bundle();
		b.putString("nowChatID", TheChatterID2+"");
		b.putString("toWho",TheHomeMasterName);
		b.putString("toWhoUID",TheHomeMasterUID+""); 
		Log.e("Tip", "正在回复唠叨"+TheChatterID2+"，作者："+TheHomeMasterName+"，作者uid = "+TheHomeMasterUID ); 
		i.putExtras(b);
		startActivityForResult(i, 3333);
 	}

	/**
	 * The adapter is built over actionList itself, so later changes to that list show up after
	 * notifyDataSetChanged. The initial read uses lasttime 0 and beforetime 0.
	 */
	private void initAdapter() {
		mainAdapter = new ChatterDetailAdapter(this, userInfoMap, actionList,TheChatterCount);
		detailList.setAdapter(mainAdapter);
		loadDiscuss.loadOnlyDb(true, getParameters());
	}
	
	/**
	 * Both branches send the reply with the same API call and differ only in the name stored as
	 * the recipient: the post author for 3333, the "toWho" extra for 4444.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3333: reply to the chatter itself, 4444: reply to another comment
		if (3333 == requestCode && RESULT_OK == resultCode) {
			final String chatterID = data.getStringExtra("nowChatID");
			final String toUID = data.getStringExtra("toWhoUID");
			final String msgText = data.getStringExtra("msgText");
			System.out.println("评论唠叨：" + chatterID + "（唠叨主人："+toUID+"）" + msgText);
 
			final FlippingLoadingDialog dialog = new FlippingLoadingDialog(
					context, "正在确认结果");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The network call runs off the main thread. List changes and their notify call are
			// posted to the main-thread handler.
			new Thread(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() { 
					// Blocking network call; this is why the work runs on a separate thread.
					String json = IsSyncApi.ReplyChatter(chatterID, toUID, msgText);
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(json);
						System.out.println("json=" + json);
						if (jsonObject.has("code")) {
							if (jsonObject.getInt("code") == ErrorCode.ERROR_SUCCESS) { 
								Common.tip(context, "评论成功"); 
								TheChatterCount++;
								JSONObject _msg = jsonObject.getJSONObject("msg");
								final int newID = _msg.getInt("id"); 
								final int time = _msg.getInt("datetime");
								// Builds a response in the same shape as the server's comment list
								// (code, count, one-item comments array), so the one storage
								// method handles both. JSONObject.quote escapes the names and
								// text, and the numeric fields are written as quoted strings.
								String OnePiece = "{\"code\": 0,"+
													"\"count\": \""+TheChatterCount+"\","+
													" \"comments\": [{"+
													"\"id\": \""+newID+"\","+
													"\"wid\": \""+chatterID+"\","+
													"\"fromuid\": \""+gUser.uid+"\","+
													"\"fromname\": "+JSONObject.quote(gUser.name)+","+
													"\"touid\": \""+toUID+"\","+
													"\"toname\": "+JSONObject.quote(TheHomeMasterName)+","+
													" \"content\": "+JSONObject.quote(msgText)+","+
													"\"createtime\": \""+time+"\","+
													"\"report\": \""+"0"+"\"}]}";
								JSONObject object_4_DB = new JSONObject(OnePiece);
								databaseapi.updateChatterDiscuss(object_4_DB);
								
								// the new comment goes to the top of the list
								uiHandler.post(new Runnable(){
								@Override
								public void run() {
								if(actionList.size() > 0){
									List<DiscussForUser> tempList = new ArrayList<DiscussForUser>();
									tempList.add(new DiscussForUser(newID+"", gUser.name , TheHomeMasterName ,gUser.uid+"", toUID , StringToSpan(msgText),time+""  ));
									for(int i= 0; i < actionList.size();i++)
										tempList.add(i+1,actionList.get(i));
									actionList.clear();
									actionList.addAll(tempList); 
								}else{
									actionList.add(new DiscussForUser(newID+"", gUser.name , TheHomeMasterName ,gUser.uid+"", toUID , StringToSpan(msgText),time+""  ));
								}
								}});
								
								
								// Posts to the same handler as the list change above, and a
								// handler runs its posts in order, so the notify runs after the
								// reply is inserted.
								notifyAdapter();
							} else if (jsonObject.getInt("code") == ErrorCode.ERROR_USER_NOT_EXIST) { 
								Common.tip(context, "评论失败，请退出后重新登录");
							} else if (jsonObject.getInt("code") == -2) { 
								Common.tip(context, "评论失败，网络异常");
							} else if (jsonObject.getInt("code") == ErrorCode.ERROR_SYSTEM_BUSY) { 
								Common.tip(context, "评论失败，系统繁忙，请稍后再试");
							} else {
								Common.tip(context, "评论失败");
							}
							
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
			
		}else if(4444 == requestCode && RESULT_OK == resultCode){ 
			final String chatterID = data.getStringExtra("nowChatID");
			final String toUID = data.getStringExtra("toWhoUID");
			final String toName = data.getStringExtra("toWho");
			final String msgText = data.getStringExtra("msgText");
			System.out.println("被评论唠叨：" + chatterID + "，被回复人：" + toName+"("+toUID+")"+"，回复内容："+msgText ); 
			final FlippingLoadingDialog dialog = new FlippingLoadingDialog(context, "正在确认结果");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	
			// Same flow as the 3333 branch, except that the stored and displayed recipient name
			// comes from the result's "toWho" extra.
			new Thread(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					String json = IsSyncApi.ReplyChatter(chatterID,toUID, msgText);
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(json);
						System.out.println("json=" + json);
						if (jsonObject.has("code")) {
							if (jsonObject.getInt("code") == ErrorCode.ERROR_SUCCESS) {
								Common.tip(context, "回复成功");
								TheChatterCount++;
								JSONObject _msg = jsonObject.getJSONObject("msg");
								final int newID = _msg.getInt("id"); 
								final int time = _msg.getInt("datetime");
								String OnePiece = "{\"code\": 0,"+
													"\"count\": \""+TheChatterCount+"\","+
													" \"comments\": [{"+
													"\"id\": \""+newID+"\","+
													"\"wid\": \""+chatterID+"\","+
													"\"fromuid\": \""+gUser.uid+"\","+
													"\"fromname\": "+JSONObject.quote(gUser.name)+","+
													"\"touid\": \""+toUID+"\","+
													"\"toname\": "+JSONObject.quote(toName)+","+
													" \"content\": "+JSONObject.quote(msgText)+","+
													"\"createtime\": \""+time+"\","+
													"\"report\": \""+"0"+"\"}]}";
								JSONObject object_4_DB = new JSONObject(OnePiece);
								databaseapi.updateChatterDiscuss(object_4_DB);  
								uiHandler.post(new Runnable(){
								@Override
								public void run() {
								if(actionList.size() > 0){
									List<DiscussForUser> tempList = new ArrayList<DiscussForUser>();
									tempList.add(new DiscussForUser(newID+"", gUser.name , toName ,gUser.uid+"", toUID , StringToSpan(msgText),time+""  ));
									for(int i= 0; i < actionList.size();i++)
										tempList.add(i+1,actionList.get(i));
									actionList.clear();
									actionList.addAll(tempList); 
								}else{
									actionList.add(new DiscussForUser(newID+"", gUser.name , toName ,gUser.uid+"", toUID , StringToSpan(msgText),time+""  ));
								}
								}});
								// Queued after the insertion posted just above, so the adapter
								// sees the new row.
								notifyAdapter();
							} else if (jsonObject.getInt("code") == ErrorCode.ERROR_USER_NOT_EXIST) { 
								Common.tip(context, "评论失败，请退出后重新登录");
							} else if (jsonObject.getInt("code") == -2) { 
								Common.tip(context, "评论失败，网络异常");
							} else if (jsonObject.getInt("code") == ErrorCode.ERROR_SYSTEM_BUSY) { 
								Common.tip(context, "评论失败，系统繁忙，请稍后再试");
							} else {
								Common.tip(context, "评论失败");
							}
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start(); 
			} 
	}

	/**
	 * Safe to call from a worker thread: the notify itself is posted to the main-thread handler.
	 */
	protected void notifyAdapter() {
		uiHandler.post(new Runnable(){
			@Override
			public void run() {
				mainAdapter.notifyDataSetChanged();
			}});
	}

	/**
	 * Load-more starts enabled; handleServerSuccess and loadMoreDB turn it off when no more
	 * comments exist. The reply bar slides in from the bottom over 1000 ms.
	 */
	private void initView() {
		detailList = (PullToRefreshListView) findViewById(R.id.detail_twitter);
		detailList.setBackgroundResource(R.color.new_main_bg);
		detailList.setXListViewListener(xListViewListener);
		detailList.setPullLoadEnable(true);
		btn_SetBack = (LinearLayout) findViewById(R.id.btn_SetBack);
		to_input_layout = (RelativeLayout) findViewById(R.id.to_input);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
		animation.setDuration(1000); 
		to_input_layout.setAnimation(animation);
 	}

	/**
	 * Both callbacks wait 800 ms before acting.
	 */
	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A refresh clears the cached comments, resets PAGE to 1 and re-enables
					// load-more, then requests the server from the start because isRefresh is set.
					isTriedGetChat = true;
					initValue();
					Log.i("Log", "正在拉取数据");
					PAGE = 1;
					detailList.setNotMore(false);
					detailList.setPullLoadEnable(true);
					isRefresh=true;
					loadDiscuss.refresh(getParameters());
				}
			}, 800);
		}
 
		// Load-more advances PAGE and requests comments after the last shown one; isRefresh is
		// cleared so that this lasttime is actually sent.
		@Override
		public void onLoadMore() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() { 
					isRefresh=false;
					Log.e("Tip", "正在加载更多");
					isTriedGetChat=true; 
					PAGE++;
					Map<String, Object> parameters = new HashMap<String, Object>();
					// Pages by the timestamp of the last shown comment, or 0 when none is shown.
					// The dis_time must parse as an int.
					parameters.put("lasttime",actionList.isEmpty() ? 0 : Integer.parseInt(actionList.get(actionList.size() - 1).getDis_time())); 
					parameters.put("beforetime", 0);  
					loadDiscuss.load(parameters);
				}
			}, 800);
		}
	};

	/**
	 * Parameters for a first-page request: no lasttime and no beforetime bound.
	 */
	private Map<String, Object> getParameters() { 
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("lasttime", 0);
		parameters.put("beforetime", 0); 
		return parameters;
	}

	/**
	 * Only hides the refresh and load-more indicators; stopLoad also stamps the refresh time.
	 */
	private void onLoad() {
		detailList.stopRefresh();
		detailList.stopLoadMore();
	}

	private void stopLoad() {
		detailList.stopRefresh();
		detailList.stopLoadMore();
		detailList.setRefreshTime(MyDate.getDate());
		Log.i("Tip", "NewsAboutMeDetailActivity Activity 停止加载，更新于： " + MyDate.getDate());
	}

	/**
	 * Decides where comments come from: the server answer is stored in the database, and the shown
	 * rows always come from the database read.
	 */
	class LoadDiscuss extends LoadDataUtil {
		@Override
		protected String runServerTask(Map<String, Object> parameters) {
			int lasttime = 0;
			// lasttime must be an Integer when present; any other boxed type fails this cast.
			if (!Common.empty(parameters.get("lasttime"))) {
				lasttime = (Integer) parameters.get("lasttime");
			}
			return isRefresh ? IsSyncApi.LoadChatterDiscussList(TheChatterID, 0): IsSyncApi.LoadChatterDiscussList(TheChatterID, lasttime);
		}

		@Override
		protected void serverTaskFinally(Map<String, Object> parameters) {
			onLoad();
		}

		/**
		 * Only stores the response and adjusts the load-more state; it never touches actionList
		 * and returns false in every branch.
		 */
		@Override
		protected boolean handleServerSuccess(JSONObject jsonObject,Map<String, Object> parameters) {
			if (jsonObject != null) {
				try {
					if (jsonObject.getInt("code") == ErrorCode.ERROR_SUCCESS) {
						Log.w("Tip", "正在将唠叨【评论】存入本地数据库");
						databaseapi.updateChatterDiscuss(jsonObject); 
						detailList.setRefreshTime(MyDate.getDate());
						Log.i("Tip","NewsAboutMeDetailActivity Activity页面更新于： " + MyDate.getDate());
						detailList.setNotMore(false);
						detailList.setPullLoadEnable(true);
					} else if (jsonObject.getInt("code") == -1) {
						if(PAGE>1){
							Common.tip(context, "没有更多评论了");
						} 
						detailList.setPullLoadEnable(false);
					} else { 
						Common.tip(context, "刷新失败，网络异常");
						detailList.setNotMore(false);
						detailList.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		/**
		 * Because PAGE * 10 rows are read, each call rebuilds the whole list. For example, PAGE 2
		 * with 17 stored rows gives 17 % 10 = 7, so the list is marked finished. With exactly 20
		 * rows, or 0 rows, load-more stays enabled.
		 */
		@Override
		protected boolean loadMoreDB(Map<String, Object> parameters,boolean isOnlyDBRead) {
			List<ChatDiscussBean> discuss = databaseapi.loadChatDiscuss(Integer.parseInt(TheChatterID), PAGE * 10);
			// a partial page means the end of the list was reached
			if (discuss.size() % 10 != 0 ) {
				System.out
						.println("==========> 评论列表已经不能被整除了，已经到尽头了");
				detailList.setNotMore(true);
				detailList.setPullLoadEnable(false);
			}
			updateChatterDiscuss(discuss);
			onLoad();
			return false;
		}
	}

	/**
	 * Converts each stored comment into a DiscussForUser, with its content turned into a
	 * SpannableString, and replaces actionList with the result.
	 */
	public void updateChatterDiscuss(List<ChatDiscussBean> discussList) {
		System.out.println("即将解析评论数据");
		List<DiscussForUser> discussListForAdapter = new ArrayList<DiscussForUser>();
		// A non-empty read is always shown. An empty read is shown only after a fetch has been
		// tried; otherwise the else branch fetches first.
		if (discussList.size() != 0 || isTriedGetChat) {
			System.out.println("获取到的评论条数 =  discussList.size() = " + discussList.size());
			for (int i = 0; i < discussList.size(); i++) {
				String id = discussList.get(i).getId() + "";
				String from = discussList.get(i).getFromname();
				String to = discussList.get(i).getToname(); 
				String fromUID = discussList.get(i).getFromuid()+"";
				String toUID = discussList.get(i).getTouid()+"";
				SpannableString msg = StringToSpan(discussList.get(i).getContent());
				String time = discussList.get(i).getCreatetime()+""; 
				discussListForAdapter.add(new DiscussForUser( id, from, to,fromUID, toUID, msg, time));
			} 
			actionList.clear();
			actionList.addAll(discussListForAdapter);
			mainAdapter.notifyDataSetChanged();
			// The first completed display closes the loading dialog opened in onCreate.
			dismissDialog();
		} else { 
			Log.w("Tip", "本地数据为空，即将拉取唠叨数据");
			// Starts the first server fetch when nothing is cached. The flag is set so the next
			// empty read ends here instead of fetching in a loop.
			loadDiscuss.refresh(getParameters());
			isTriedGetChat = true;
		}
	}
	
	public void dismissDialog() {
		if (tipDialog != null)
			tipDialog.dismiss();
	}

	/**
	 * Converts comment text into a styled span through ChatterUtil, using this activity as the
	 * context.
	 */
	SpannableString StringToSpan(String string) {
		return ChatterUtil.StringToSpan(context, string);
	} 
 
	/**
	 * Stops both list indicators and records the refresh time before finishing through myfinish.
	 */
	@Override
	public void onBackPressed() {
		stopLoad();
		System.gc();
		myfinish();
	}

	/**
	 * Closes the loading dialog whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		dismissDialog();
		super.onPause();
	}

}
