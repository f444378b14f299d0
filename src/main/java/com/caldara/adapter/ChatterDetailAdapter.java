/*
 * Shows one post and its comments as a single-row list: the outer adapter always reports one item,
 * and that row draws the author header, the post text with expression spans, up to three images
 * sized by how many are present, the comment count and a nested comment list. The nested list is
 * driven by DiscussAdapter, which works on the same list object as actionList, so changes made in
 * one place show up in both. Menu actions on the post or on a comment first store the target in
 * the shared fields nowChatID, nowDiscussID and ThePosition, then call handlerChatterDetail. That
 * method runs a ChatterDetailHandler, whose runTask chooses the web call by type and whose
 * handleData acts on the returned code. On success the handler updates the local database, the
 * shared comment list, or finishes the activity. Replies open NewsAboutMeSimpleReply for a result,
 * with request code 3333 for the post and 4444 for a comment.
 */
package com.caldara.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.NewsAboutMeSimpleReply;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.util.AsyncHandle;
import com.caldara.util.ChatterUtil;
import com.caldara.util.Common;
import com.caldara.util.DiscussForUser;
import com.caldara.util.ErrorCode;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.NoUnderlineSpan;
import com.caldara.util.UserHomeZoneUtil;
import com.caldara.util.UserInfoManager;
import com.caldara.util.Util;
import com.caldara.view.UserTwitterListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatterDetailAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Activity context;
	private MyApplication myApplication = MyApplication.getInstance();
	
	/**
	 * Placeholder defaults; the constructor always overwrites all four author fields from
	 * userInfoMap.
	 */
	private String TheHomeMasterName = "校园达人";
	private int TheHomeMasterUID = 5; 
	private int TheHomeMasterSex = 0;
	private int TheHomeMasterAge = 0;
	/**
	 * Replaced by the logged-in user's name in the constructor and sent as the sender name when
	 * replying to a comment.
	 */
	private String msgFromWho = "访客";
	private String msgToWho = "";
	/**
	 * Replaced by the caller's list. DiscussAdapter gets this same object, so a removal here
	 * changes the nested list's count after notifyDataSetChanged.
	 */
	private List<DiscussForUser> actionList = new ArrayList<DiscussForUser>();
	
	/**
	 * Post fields are kept as strings. The timestamp is parsed to int only when drawn, and an
	 * image field equal to the empty string means there is no image in that slot.
	 */
	private String TheChatterID = "0";
	private String TheChatterTimeStamp = "0";
	private String TheChatterTxt = "";
	private String TheChatterImg_1 = "";
	private String TheChatterImg_2 = "";
	private String TheChatterImg_3 = "";
	/**
	 * True only when the post author's uid equals the logged-in uid. It decides whether the post
	 * menu offers delete or report and widens the comment menu.
	 */
	private Boolean isSelf = false;
	
	/**
	 * Server-side comment total. It is decremented after a successful comment delete, and getView
	 * shows it unless the loaded list is longer.
	 */
	private int allDisCount = 0;
	
	/**
	 * Both ids are written right before handlerChatterDetail, which copies the matching one into
	 * the request map by type.
	 */
	String nowChatID = "";          // 用在删除和举报中
	String nowDiscussID = "";       // 用在评论删除和举报中
	
	private Boolean isFirstLoad = true;
	private int LAST_POSITION = 0;
    
	private ISUser gUser = UserInfoManager.getUserInfoInstance();  // 用户信息
    
    private int ThisChatterInParentPosition = -1;   // 点进这个详情页的咵叨位于上一个页面咵叨列表中的位置
    /**
     * handleData reads this index only after the request returns, so it must be set before
     * handlerChatterDetail is called.
     */
    private int ThePosition = -1;      // 用在删除和举报中（指点了删除或举报的那个评论的position）
    /**
     * Rebuilt on every outer getView and null before the first one. handleData always notifies
     * whichever instance was stored last.
     */
    private DiscussAdapter discussAdapter = null;
    
    /**
     * Fetched once in the constructor and shared by the copy actions of the post menu and the
     * comment menu.
     */
    ClipboardManager cmb ;
	
	
	
	/***
	 * 咵叨详情适配器
	 * @param context 上下文
	 * @param userInfoMap 咵叨及发布人信息
	 * @param actionList  评论列表
	 * @param allDisCount 评论总数
	 * 
	 */
	public ChatterDetailAdapter(Activity context,Map<String, Object> userInfoMap,List<DiscussForUser> actionList,int allDisCount){
		// Every key must be present, or toString throws NullPointerException. The numeric keys
		// must parse, or Integer.parseInt throws; for example, a masteruid of "5" becomes 5.
		this.context = context;
		this.TheHomeMasterName = userInfoMap.get("mastername").toString();
		this.TheHomeMasterUID = Integer.parseInt(userInfoMap.get("masteruid").toString());
		this.TheHomeMasterSex = Integer.parseInt(userInfoMap.get("mastersex").toString());
		this.TheHomeMasterAge = Integer.parseInt(userInfoMap.get("masterage").toString());
		this.TheChatterID = userInfoMap.get("chatid").toString();
		this.TheChatterTimeStamp = userInfoMap.get("chattime").toString();
		this.TheChatterTxt = userInfoMap.get("chattxt").toString();
		this.TheChatterImg_1 = userInfoMap.get("chatiimg1").toString();
		this.TheChatterImg_2 = userInfoMap.get("chatiimg2").toString();
		this.TheChatterImg_3 = userInfoMap.get("chatiimg3").toString();
		this.ThisChatterInParentPosition = Integer.parseInt(userInfoMap.get("position").toString());
		
		this.actionList = actionList;
		Log.e("Tip", "---> 咵叨详情页面适配器获取到的评论数："+actionList.size());
		
		this.msgFromWho = gUser.name;
		
		this.allDisCount = allDisCount;
		
		cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Compared once at construction, so isSelf does not follow a later change of the logged-in
		// user.
		if(TheHomeMasterUID == gUser.uid){
			isSelf = true;
		}
		
	}

	@Override
	public int getCount() {
		// The whole page is one row; comments are shown inside it by the nested
		// UserTwitterListView, not as further rows here.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, because this adapter has no per-row data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
       // View-holder pattern: views are looked up once on inflate and cached as the tag, so a
       // recycled convertView skips findViewById.
       ImgTextWrapper wrapper = null;
       
       if (convertView == null){
       	 wrapper = new ImgTextWrapper();
       	 inflater = LayoutInflater.from(context);
	     convertView = inflater.inflate(R.layout.news_about_me_detail_content, null);
	     
	     wrapper.user_head  = (RoundAngleImageView) convertView.findViewById(R.id.user_head);
	     wrapper.rec_unick  = (TextView) convertView.findViewById(R.id.rec_unick);
	     
	     wrapper.btn_dialog_layout  = (LinearLayout) convertView.findViewById(R.id.show_dialog_layout);
	     
	     wrapper.rec_time  = (TextView) convertView.findViewById(R.id.rec_time);
	     wrapper.rec_time_menu  = (ImageView) convertView.findViewById(R.id.rec_time_menu);
	     
	     wrapper.rec_sex_bg  = (ImageView) convertView.findViewById(R.id.rec_sex_bg);
	     wrapper.rec_age  = (TextView) convertView.findViewById(R.id.rec_age);
	     
	     wrapper.count_dis_count = (TextView) convertView.findViewById(R.id.count_dis_count);
	     wrapper.rec_content_layout  = (LinearLayout) convertView.findViewById(R.id.rec_content_layout);
	     
	     wrapper.img_1  = (RoundAngleImageView) convertView.findViewById(R.id.dis_img_1);
	     wrapper.img_2  = (RoundAngleImageView) convertView.findViewById(R.id.dis_img_2);
	     wrapper.img_3  = (RoundAngleImageView) convertView.findViewById(R.id.dis_img_3);
	     
	     wrapper.dis_text  = (TextView) convertView.findViewById(R.id.rec_text);
	     
	     wrapper.dis_count_layout  = (LinearLayout) convertView.findViewById(R.id.dis_count_layout);
	     wrapper.userTwitterListView  = (UserTwitterListView) convertView.findViewById(R.id.user_twitter_listview);
	     // Removes the dividers between comment rows of the nested list.
	     wrapper.userTwitterListView.setDivider(null);
	     
	     wrapper.no_dis_tip = (TextView) convertView.findViewById(R.id.no_dis_tip);
	     convertView.setTag(wrapper);
       }
       else 
	    {
		 	wrapper = (ImgTextWrapper) convertView.getTag();
	    }
   
       // From here every field is rewritten on each call because a recycled row still shows old
       // values. The timestamp goes through Integer.parseInt, so a non-numeric string throws.
       System.out.println("====> 你妹，开始设置数据吧。。。。");

       // --------------- 昵称 -----------------------
       wrapper.rec_unick.setText(TheHomeMasterName);
       
       // --------------- 发表时间 -------------------
       wrapper.rec_time.setText(Common.sgmdate(Integer.parseInt(TheChatterTimeStamp)));
       
       // --------------- 发表者年龄 -------------------
       wrapper.rec_age.setText(new StringBuilder().append(TheHomeMasterAge).toString());
       
       // ---------------- 性别图标背景 --------------
       if(TheHomeMasterSex == 0){
    	   // The icon is chosen by sex code. A code outside 0 to 2 leaves whatever background the
    	   // view already had.
    	   wrapper.rec_sex_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_male));
       }else if(TheHomeMasterSex == 1){
    	   wrapper.rec_sex_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_male));
       }else if(TheHomeMasterSex == 2){
    	   wrapper.rec_sex_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_female));
       }
   		
	   // ----------------- 设置咵叨文字 ------------------
       wrapper.dis_text.setText(StringToSpan(TheChatterTxt, context));
       
       // ------------------ 咵叨图片显示 --------------------
       wrapper.img_1.setVisibility(View.GONE);
       // All three image views are hidden first, so a reused row shows no stale image; each
       // becomes visible again below only when its URL is non-empty.
       wrapper.img_2.setVisibility(View.GONE);
	   wrapper.img_3.setVisibility(View.GONE);
	   
	   
	   
	   // Counts non-empty fields, not their slots; for example, an empty first image with the
	   // second and third set gives imgCount 2.
	   int imgCount = 0;
	   
	   if(!TheChatterImg_1.equals("")){
		   imgCount++;
	   }
	   if(!TheChatterImg_2.equals("")){
		   imgCount++;
	   }
	   if(!TheChatterImg_3.equals("")){
		   imgCount++;
	   }
	   
	   int screenWidth = Util.getScreenWidth(context);  // 屏幕宽
	   int screenHeight = Util.getScreenHeight(context);  // 屏幕高
	   // The 50dp side margin is converted to pixels. If this returns 150 on a 1080px-wide screen,
	   // contentWidth is 930 and each multi-image thumbnail below is 310px square.
	   int bianju = Util.dip2px(context, 50);      // 咵叨两边的边距
	   int contentWidth = screenWidth-bianju;      // 咵叨图片可分配宽度
	   
	   System.out.println("屏幕宽 "+screenWidth+"px，咵叨边距 "+bianju+"px，咵叨图片可分配宽度 "+contentWidth+"px");
	   
	   if(imgCount==1){  // 一张图
		   
		   // A single image keeps its own size with wrap_content and is cropped to fill its
		   // bounds.
		   LayoutParams params = wrapper.img_1.getLayoutParams();
		   params.height = LayoutParams.WRAP_CONTENT;
		   params.width = LayoutParams.WRAP_CONTENT;
		   wrapper.img_1.setScaleType(ScaleType.CENTER_CROP);
		   wrapper.img_1.setLayoutParams(params);
		   
	   }else if(imgCount==2){ // 两张图
		   
		   // One LayoutParams object, taken from img_2 and mutated, is assigned to every view, so
		   // they all share the same square size of contentWidth/3.
		   LayoutParams params = wrapper.img_2.getLayoutParams();
		   params.height = contentWidth/3;
		   params.width = contentWidth/3;
		   wrapper.img_1.setLayoutParams(params);
		   wrapper.img_2.setLayoutParams(params);
		   
	   }else if(imgCount==3){
		   
		   LayoutParams params = wrapper.img_2.getLayoutParams();
		   params.height = contentWidth/3;
		   params.width = contentWidth/3;
		   wrapper.img_1.setLayoutParams(params);
		   wrapper.img_2.setLayoutParams(params);
		   wrapper.img_3.setLayoutParams(params);
		   
	   }
	   
       // Each non-empty URL makes its view visible, hands the view and URL to
       // MyApplication.finalbitmap, and makes a tap open the full-size viewer for that URL.
       if(!TheChatterImg_1.equals("")){
    	   
    	   wrapper.img_1.setVisibility(View.VISIBLE);
    	   MyApplication.finalbitmap.display(wrapper.img_1, TheChatterImg_1);
    	   
    	   wrapper.img_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goToBigPicView(TheChatterImg_1);
			}
		});
       }
       if(!TheChatterImg_2.equals("")){
    	   
    	   wrapper.img_2.setVisibility(View.VISIBLE);
    	   MyApplication.finalbitmap.display(wrapper.img_2, TheChatterImg_2);
    	   
    	   wrapper.img_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goToBigPicView(TheChatterImg_2);
			}
		});
       }
       if(!TheChatterImg_3.equals("")){
    	   
    	   wrapper.img_3.setVisibility(View.VISIBLE);
    	   MyApplication.finalbitmap.display(wrapper.img_3, TheChatterImg_3);
    	   
    	   wrapper.img_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goToBigPicView(TheChatterImg_3);
			}
		});
       }
       
       //--------------------- 评论数 ------------------------
       if(allDisCount < actionList.size()){
           // Shows the larger of the two counts. With a server total of 3 and 5 loaded comments it
           // shows 5; with 12 and 10 it shows 12.
           wrapper.count_dis_count.setText(new StringBuilder().append(actionList.size()).toString());
       }else{
           wrapper.count_dis_count.setText(new StringBuilder().append(allDisCount).toString());
       }
       
       //--------------------- 提交回复按钮 ------------------------
       if(actionList.size()==0){
           // With no comments, the tip becomes a reply button aimed at the post author. Request
           // code 3333 tells the result apart from comment replies, which use 4444.
           wrapper.no_dis_tip.setVisibility(View.VISIBLE);
           wrapper.no_dis_tip.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				
   				Intent i = new Intent(context,NewsAboutMeSimpleReply.class);
   				
   				Bundle b = new Bundle();
   				b.putString("nowChatID", new StringBuilder().append(TheChatterID).toString());   				
   				b.putString("toWho", TheHomeMasterName);
   				b.putString("toWhoUID", new StringBuilder().append(TheHomeMasterUID).toString());
   				
   				Log.e("Tip","正在回复咵叨"+ TheChatterID +"，作者："+TheHomeMasterName+"，作者uid = " + TheHomeMasterUID);
   				
   				i.putExtras(b);
  		       	context.startActivityForResult(i, 3333);
          					
   			}
   		});
       }else{
    	   wrapper.no_dis_tip.setVisibility(View.GONE);
       }
      
      //--------------------- 咵叨菜单按钮 --------------------
      wrapper.btn_dialog_layout.setOnClickListener(new OnClickListener() {  // 咵叨菜单按钮点击事件
			// The items are chosen when the menu is clicked: copy plus delete for one's own post,
			// copy plus report otherwise. Choices are dispatched by comparing the label text, so
			// labels and checks must match.
			String[] items;
			@Override
			public void onClick(View v) {

				  if(isSelf){  // 是自己的咵叨
				       items = new String[]{"复制","删除"};
				   }else{
					   items = new String[]{"复制","举报"};
				   }

					new AlertDialog.Builder(context)

					.setTitle("选项")
										.setItems(items, new DialogInterface.OnClickListener() {

														// 当点击条目的时候会触发该方法

														@SuppressLint("NewApi")
														@Override
														public void onClick(DialogInterface dialog,
																int which) {


															if(items[which].equals("复制")){
																
																// Copies the raw post text, not the
																// expression-spanned text shown on screen.
																ClipData txt = ClipData.newPlainText("hehe", TheChatterTxt.toString());
																cmb.setPrimaryClip(txt);
																
																Common.tip(context, "复制成功");
																
															}else if (items[which].equals("删除")) {  // 删除咵叨

																// Delete needs confirmation. Removal from the parent
																// screen happens only in handleData after the server
																// reports success.
																new AlertDialog.Builder(context)
																.setTitle("确认")
																.setMessage("删除该咵叨的同时，将删除该咵叨下所有评论，您确定要删除吗？")
																.setPositiveButton("是",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog,int which) {
			
																			nowChatID = ChatterDetailAdapter.this.TheChatterID;
																			ThePosition = position;
																			handlerChatterDetail("delchatter");
																			
																	}	
																}).setNegativeButton("否", null).show();



														} else if(items[which].equals("举报")){   // 举报咵叨
															   
															    // Report is sent at once, with no confirmation step.
															    nowChatID = ChatterDetailAdapter.this.TheChatterID;
															    handlerChatterDetail("reportchatter");

														}

													}

												}).show();

			}
		});
     
      
      //--------------------- 评论列表 ------------------------
      discussAdapter = new DiscussAdapter(context,actionList);
      
      // Built over the shared actionList and stored so that handleData can refresh the nested list
      // after a report or delete.
      wrapper.userTwitterListView.setAdapter(discussAdapter);   
      
      return convertView;
    }
	
	/***
     * 跳转到咵叨图片大图查看
     * @param imgURL 大图Url
     */
    protected void goToBigPicView(String imgURL) {
		// Delegates to ChatterUtil with the activity context and the image URL.
		ChatterUtil.goToBigPicView(context, imgURL);
	}
    
    /**
     * Runs text through ExpressionUtil.getExpressionString. It is used for the post text, for the
     * reply prefix, and to rebuild comment text with marker suffixes.
     */
    private SpannableString StringToSpan(String string,Context context){
		return ExpressionUtil.
				getExpressionString(context, string);
	}
    
    /***
     * 咵叨删除或咵叨举报Handler调用
     * @param type 要调用的方法类型   目前为 delchatter：删除咵叨，reportchatter：举报咵叨, deldiscuss:删除评论, reportdiscuss:举报评论
     */
    public void handlerChatterDetail(String type){
    	
    	// A new handler runs on each call. Chatter types put nowChatID in the map and discuss
    	// types put nowDiscussID; any other type sends only the type, and runTask then returns an
    	// empty string.
    	ChatterDetailHandler detailHandler = new ChatterDetailHandler();
    	
    	Map<String, Object> map = new HashMap<String, Object>();
 		map.put("type", type);
 		
 		if(type.equals("reportchatter") || type.equals("delchatter")){
 			map.put("chatterid", nowChatID);
 		}else if(type.equals("reportdiscuss") || type.equals("deldiscuss")){
 			map.put("discussid", nowDiscussID);
 		}
 		
 		detailHandler.init(context, map, false);
 		detailHandler.execute();
    	
    }
    
  //-----------------------------------------------------------------------------------------
  	//-----------------------------  咵叨/评论删除与举报handler -------------------------
  	//-----------------------------------------------------------------------------------------
      class ChatterDetailHandler extends AsyncHandle{

  		/**
  		 * Dispatches on the same type string as runTask. json.getInt throws JSONException if
  		 * "code" is absent, and success is code equal to ErrorCode.ERROR_SUCCESS.
  		 */
  		@Override
  		protected void handleData(JSONObject json, Map<String, Object> map)
  				throws JSONException {
  			
  			// Used only by the two delete branches to keep the local store in step with the
  			// server.
  			DatabaseApi databaseapi = DatabaseApi.getDataBaseApi(context);
  			
  			String type = map.get("type").toString();
  			int code = json.getInt("code");
  			
  			if(type.equals("reportchatter")){
  	 			
  				if(code == ErrorCode.ERROR_SUCCESS.intValue()){
  					
  					Common.tip(context, "举报成功，请等待审核处理");
  					
  				}else{
  					
  					Common.tip(context, "举报失败");
  					
  				}
  	 	    }
  	 		else if(type.equals("reportdiscuss")){
  	 			
  	 		    if(code == ErrorCode.ERROR_SUCCESS.intValue()){
  					
  					// On success, the reported comment's text gets a marker suffix, goes back
  					// through StringToSpan, and the nested list is redrawn at index ThePosition.
  					Common.tip(context, "举报成功，请等待审核处理");
  					
  					(actionList.get(ThePosition)).setMsg(StringToSpan(((actionList.get(ThePosition)).getMsg().toString() + "   [已举报]"),context));
  					discussAdapter.notifyDataSetChanged();
  					
  				}else{
  					
  					Common.tip(context, "举报失败");
  					
  				}
  	 		 
  	 		}else if(type.equals("delchatter")){
  	 			
  	 			if(code == ErrorCode.ERROR_SUCCESS.intValue()){
  	 				
  	 				Common.tip(context, "删除该咵叨成功");
  	 				
  	 				// -1 fills the comment-id slot here. The comment branch passes -1 in the
  	 				// chatter slot instead.
  	 				databaseapi.deleteChatterORDiscuss(Integer.parseInt(nowChatID), -1);
  	 				Intent intent = new Intent();
  	 				
  	                Bundle bundle = new Bundle();
  	                // The post's index in the previous list is returned with RESULT_OK so that
  	                // screen can drop it.
  	                bundle.putInt("position", ThisChatterInParentPosition);   // 传回上一个页面
  	                intent.putExtras(bundle);
  	                
  	                context.setResult(Activity.RESULT_OK, intent);
  	 				
  	 				context.finish();
  	 				// Called right after finish, which is when Android applies a custom exit
  	 				// animation.
  	 				context.overridePendingTransition(R.anim.push_right_in2,R.anim.push_right_to2);
  	 				
  	 			}else{
  	 				Common.tip(context, "删除失败");
  	 			}
  	        }
  	 		else if(type.equals("deldiscuss")){
  	 			
  	 			if(code == ErrorCode.ERROR_SUCCESS.intValue()){
  	 				
  	 				Common.tip(context, "删除该评论成功");
  	 				
  	 				// Only the field changes. The count text stays as it is until the outer
  	 				// getView runs again.
  	 				allDisCount -= 1;
  	 				
  	 				// The comment is removed locally first. On screen it stays, with a deleted
  	 				// marker appended, until the delayed removal below.
  	 				databaseapi.deleteChatterORDiscuss(-1, Integer.parseInt(nowDiscussID));
  	 				
  	 				(actionList.get(ThePosition)).setMsg(StringToSpan(((actionList.get(ThePosition)).getMsg().toString() + "   [已删除]"),context));
  					discussAdapter.notifyDataSetChanged();
  					
  					// 稍后从列表中移除该评论
  					new Handler().postDelayed(new Runnable(){

  			  	         // Runs 1500 ms later on the Handler's looper. ThePosition is read when it
  			  	         // runs, not when posted, and notify then shrinks the nested list by one.
  			  	         public void run() {
  			  	        	 
  			  	        	actionList.remove(ThePosition);
  			  	        	
  			  	        	discussAdapter.notifyDataSetChanged();

  			  	         }

  			  	      }, 1500);
  	 			
  	 			}else{
  	 				Common.tip(context, "删除失败");
  	 			}
  	        }

  		}

  		//返回字符串是请求的返回内容，用json解析
  		@Override
  		protected String runTask(Map<String, Object> map) {
  			
  			// Returns the response text of the call chosen by type, or the empty string when no
  			// type matches.
  			String jsonsString = "";
  			
  			String type = map.get("type").toString();
  			
  			if(type.equals("reportchatter")){
  				
  				String chatterID = map.get("chatterid").toString();
  				// Reports send a fixed reason string along with the id.
  				jsonsString = IsSyncApi.ReportChatter(chatterID, "没错！我就是举报哥，和谐社会，你我共享");
  				
  			}else if(type.equals("reportdiscuss")){
  				
  				String disID = map.get("discussid").toString();
  				jsonsString = IsSyncApi.ReportDiscuss(disID, "呵呵，爱生活，爱举报");
  				
  			}else if(type.equals("delchatter")){
  				
  				String chatterID = map.get("chatterid").toString();
  				jsonsString = IsSyncApi.DeleteChatter(chatterID);
  				
  			}else if(type.equals("deldiscuss")){
  				
  				String disID = map.get("discussid").toString();
  				jsonsString = IsSyncApi.DeleteDiscuss(disID);
  				
  			}

  		   return jsonsString;
  		}

  		
  	}
  	
  	
    
	/*****
	 * 
	 * 咵叨评论适配器（一级评论）
	 *
	 */
	public class DiscussAdapter extends BaseAdapter{
		
		/**
		 * Receives the outer actionList object itself, so the outer handler's edits and removals
		 * apply here.
		 */
		private List<DiscussForUser> msgList = new ArrayList<DiscussForUser>();
		
		Activity context;
		
		public DiscussAdapter(Activity context,List<DiscussForUser> msgList){
			this.context = context;
			this.msgList = msgList;
		}
		
		public int getCount() {
			// Follows the shared list as it is now, so a removal plus notifyDataSetChanged shrinks
			// the list.
			return msgList.size();
		}

		public Object getItem(int position) {
			return msgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * This holder is separate from the outer ImgTextWrapper of the same name; inside
		 * DiscussAdapter, this one is used.
		 */
		class ImgTextWrapper{
	    	    
			    RoundAngleImageView user_head;
			    
			    TextView dis_fromWho;
			    TextView dis_fromLabel;
			    TextView dis_text;
			    TextView dis_time;
			    
			    RelativeLayout dis_item_layout;
			    
		  }
		
		/**
		 * Each row shows time, sender and a composed message span, and wires taps to profiles or
		 * to reply and long presses to a menu.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ImgTextWrapper wrapper = null;
			
			if (convertView == null){
		       	 wrapper = new ImgTextWrapper();
	      	 	 convertView = LayoutInflater.from(context).inflate(R.layout.news_about_me_detail_dis_item, null);
	      	 	 
	      	 	 wrapper.dis_item_layout = (RelativeLayout) convertView.findViewById(R.id.dis_item_layout);
	      	 	 wrapper.user_head = (RoundAngleImageView) convertView.findViewById(R.id.user_head);
	      	 	 
	      	 	 wrapper.dis_fromWho = (TextView) convertView.findViewById(R.id.discuss_fromWho);
	      	 	 wrapper.dis_fromLabel = (TextView) convertView.findViewById(R.id.discuss_from_label);
	      	 	 
	      	 	 wrapper.dis_text = (TextView) convertView.findViewById(R.id.discuss_text);
	      	 	 wrapper.dis_time = (TextView) convertView.findViewById(R.id.discuss_time);
	      	 
				 convertView.setTag(wrapper);
			 }
			 else
			 {
				 wrapper = (ImgTextWrapper) convertView.getTag();
			 }
			
			// Chooses the layout. With author uid 5, a toUID of "5" shows only the label before
			// the text; "8" produces the reply word, the recipient's name and a colon before the
			// text.
			int toUID = 0;  // 被回复人的UID
			
			// ----------------- 回复咵叨作者标签 -------------------------
			
			 wrapper.dis_fromLabel.setVisibility(View.GONE);
		 
			 
			// -----------------评论发表时间 -------------------------
			
		    wrapper.dis_time.setText(Common.sgmdate(Integer.parseInt(msgList.get(position).getDis_time()))); 
		    
		    
		    // --------------- 发表人昵称 --------------------------
	    	
	    	wrapper.dis_fromWho.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomeZoneUtil.goToUserZone(context, msgList.get(position).getFromUID());
				}
			});
	    	wrapper.user_head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomeZoneUtil.goToUserZone(context, msgList.get(position).getFromUID());
				}
			});
	    	
	    	wrapper.dis_fromWho.setText(msgList.get(position).getFrom());
		    
		    // ----------------- 评论内容 ------------------------------
		    
		    String leftString = "";
		    SpannableStringBuilder spanBuilder = new SpannableStringBuilder();  // 这个是整个"A回复B：A心虚了哈。。。" 的Spannable
	    	SpannableString theMsgTo ;
	    	SpannableString theMsgTxt ;
	    	
	    	// getToUID is a string, so a non-numeric value throws here.
	    	toUID = Integer.parseInt(msgList.get(position).getToUID());
	    	
	    	if(toUID == TheHomeMasterUID){   // 是回复咵叨作者
	    		
	    		wrapper.dis_fromLabel.setVisibility(View.VISIBLE);
	    		
	    	}else{   // 回复同楼层的其他人
	    		
	    		leftString += "回复";
	    		spanBuilder.append(StringToSpan(leftString,context));
	    		
	    		theMsgTo = new SpannableString(msgList.get(position).getTo());
	    		// Tapping the recipient's name opens that user's zone; the other two spans drop
	    		// the underline and colour the name.
	    		theMsgTo.setSpan(new ClickableSpan() {
			        @Override
			        public void onClick(View view) {
			        	
			        	UserHomeZoneUtil.goToUserZone(context, msgList.get(position).getToUID());
			        }
			    }, 0, theMsgTo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		theMsgTo.setSpan(new NoUnderlineSpan(theMsgTo.toString()), 0, theMsgTo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		theMsgTo.setSpan(new ForegroundColorSpan(Color.parseColor("#3598db")), 0, theMsgTo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		
	    		spanBuilder.append(" ");   // " 被回复人 "
	    		spanBuilder.append(theMsgTo);
	    		spanBuilder.append(" : ");   // " A回复B：
	    		
	    	}
	    	
	    	theMsgTxt = new SpannableString(msgList.get(position).getMsg());
	    	// Tapping the message text opens the reply screen, the same as tapping the row.
	    	theMsgTxt.setSpan(new ClickableSpan() {
		        @Override
		        public void onClick(View widget) {
		        	
		        	goToInputTxt(position);
		        	
		        }
		    }, 0, theMsgTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	theMsgTxt.setSpan(new NoUnderlineSpan(theMsgTxt.toString()), 0, theMsgTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    	theMsgTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color)), 0, theMsgTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	theMsgTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color)), 0, theMsgTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	
	    	spanBuilder.append(theMsgTxt);
	    	
	    	wrapper.dis_text.setText(spanBuilder);
	    	// LinkMovementMethod is needed for the ClickableSpan taps to be delivered.
	    	wrapper.dis_text.setMovementMethod(LinkMovementMethod.getInstance());
		    
			// -------------------- 回复点击事件 -----------------------------------------
		    
		    wrapper.dis_item_layout.setOnClickListener(new OnClickListener() {
		    	
		    	@Override  
	    	    public void onClick(View arg0) {
		    		
		    		goToInputTxt(position);
		    		
		    	}
		    });
		    
		    // --------------- 长按评论事件 --------
		    
		    wrapper.dis_item_layout.setOnLongClickListener(new OnLongClickListener() {
		    	
		    	String[] items=null;
				
				@Override
				public boolean onLongClick(View view) {
					
					Boolean isTrigger = false;
					
					// A comment whose text equals the deleted placeholder and whose toUID is "0"
					// only shows a tip. Returning false leaves the long press unconsumed, so the
					// row's click can still fire.
					if( (msgList.get(position).getMsg().toString().equals("该条评论已被删除")) && (msgList.get(position).getToUID().equals("0")) ){
						
						Common.tip(context, "该评论已被删除");
						
					}else{
						
						// Own comments always get copy and delete. On one's own post, others'
						// comments get copy, delete and report; elsewhere they get copy and
						// report.
						if(isSelf){  // 是自己的咵叨
						     
						     if(gUser.uid == Integer.parseInt(msgList.get(position).getFromUID())){
						    	 items = new String[]{"复制","删除"};
						     }else{
						    	 items = new String[]{"复制","删除","举报"};
						     }
						   
						 }else{  // 别人咵叨下
							 
							 if(gUser.uid == Integer.parseInt(msgList.get(position).getFromUID())){
						    	 items = new String[]{"复制","删除"};
							 }else{
						    	 items = new String[]{"复制","举报"};
							 }
						     
						 }
						
						Builder dialog = new AlertDialog.Builder(context);

						dialog.setTitle("选项");

						dialog.setItems(items, new DialogInterface.OnClickListener() {

								// 当点击条目的时候会触发该方法

								@SuppressLint({ "NewApi", "ShowToast" })
								@Override
								public void onClick(DialogInterface dialog,	int which) {


									if(items[which].equals("复制")){
										
										// Copies getMsg as it stands now, including any marker
										// suffix added after a report.
										ClipData txt = ClipData.newPlainText("hehe", msgList.get(position).getMsg().toString());
										cmb.setPrimaryClip(txt);
										
										Common.tip(context, "复制成功");
										
									}else if (items[which].equals("删除")) {  // 删除评论

										new AlertDialog.Builder(context)
										.setTitle("确认")
										.setMessage("您确定要删除这条评论吗？")
										.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													
															// Position and id go into the outer fields read by
															// handlerChatterDetail and later by handleData.
															ThePosition = position;
															
															nowDiscussID = msgList.get(position).getId();  // 存下这个discussID
															
															handlerChatterDetail("deldiscuss");
													}	
												}).setNegativeButton("否", null).show();



									} else if(items[which].equals("举报")){   // 举报评论
										
										// Comment reports skip confirmation, like post reports.
										ThePosition = position;
										
										nowDiscussID = msgList.get(position).getId();
										
										handlerChatterDetail("reportdiscuss");

								}

							}

						}).show();
						
						// Returning true consumes the long press, so no click follows it.
						isTrigger =  true;
						
					}
					
					
					return isTrigger;
				}
			});
		    
		    return convertView;

		}
		
		/***
		 * 提交复合评论
		 * @param position 被复合的评论的位置
		 */
		protected void goToInputTxt(int position) {
			
	    	// A reply to a comment goes to that comment's author (getFrom, getFromUID), not its
	    	// recipient. It overwrites the outer msgToWho and uses request code 4444.
	    	String fromWho = msgList.get(position).getFrom();
	    	String msgID = msgList.get(position).getId();
	    	
	    	msgToWho = fromWho;
	    	String nowHuiFuID = msgID;
	    	String msgToUID = msgList.get(position).getFromUID();

	        Intent i = new Intent(context,NewsAboutMeSimpleReply.class);
	        
	        Bundle b = new Bundle();
	        b.putString("nowHuiFuID", nowHuiFuID);   // 是对咵叨/回复的回复 --> 取双方的id
	        b.putString("nowChatID", TheChatterID);   // 是对咵叨/回复的回复 --> 取双方的id
	        
	        b.putString("fromWho", msgFromWho);
	        b.putString("toWho", msgToWho);
	        
	        b.putString("toWhoUID", msgToUID);

        	i.putExtras(b);
	        context.startActivityForResult(i, 4444);
			
		}
		
	}
	

	/**
	 * Holder for the outer row's views, set as the row's tag on first inflate and read back when
	 * the row is reused.
	 */
	class ImgTextWrapper{
			
		    ImageView rec_sex_bg;  // 性别图标背景
	    	TextView  rec_unick;   // 昵称
	    	TextView  dis_text;  // 咵叨文字
	    	
	    	LinearLayout btn_dialog_layout;
	    	ImageView rec_time_menu;
		    RoundAngleImageView img_1; //  咵叨图片1
		    RoundAngleImageView img_2; //  咵叨图片2
		    RoundAngleImageView img_3; //  咵叨图片3
		    LinearLayout rec_content_layout;
	        TextView    rec_time;   // 时间
		    TextView    rec_age;   // 年龄
		    RoundAngleImageView user_head;   // 头像
	    	TextView btn_to_full;
	    	public TextView count_dis_count;    // 咵叨总评论数（返回内容个数）
	    	TextView btn_to_discuss;
	    	LinearLayout to_discuss_layout;
	    	TextView no_dis_tip ;
	    	UserTwitterListView userTwitterListView;
	    	LinearLayout dis_count_layout;
	    	
	}

	

}
