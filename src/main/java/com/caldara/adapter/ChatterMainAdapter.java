/*
 * Binds the posts shown on one user's page to list rows; each row shows the page owner's name, sex
 * icon and age, the post text cut to 60 characters, up to three images, like and dislike counters,
 * and a nested list of comments. The constructor reads the owner's data from a map into fields
 * that every row and every launched screen reuse. Like and dislike taps change the post object in
 * place, redraw the list, and send each change through handlerChatter, which hands a type and
 * nowChatID to a ChatterHandler. The nested MsgAdapter and the row's reply button write the same
 * reply fields (nowHuiFuID, nowHuiFuPosition, msgToWho, msgToUID, nowChatID) before opening the
 * reply screen, so those fields hold whichever reply was started last.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.NewsAboutMeDetailActivity;
import com.caldara.activity.NewsAboutMeSimpleReply;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.db.ISUser;
import com.caldara.util.AsyncHandle;
import com.caldara.util.ChatterUtil;
import com.caldara.util.Common;
import com.caldara.util.DiscussForUser;
import com.caldara.util.ErrorCode;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.NewsAboutMeUtil;
import com.caldara.util.NoUnderlineSpan;
import com.caldara.util.UserHomeZoneUtil;
import com.caldara.util.UserInfoManager;
import com.caldara.util.Util;
import com.caldara.view.UserTwitterListView;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatterMainAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Set just before the reply screen opens: the id being answered (the post id from the row
	 * button, the comment id from the nested list) and the outer post's list position as text.
	 */
	private String nowHuiFuID = "";
	private String nowHuiFuPosition = "";

	/**
	 * Page owner data, left at these defaults when the constructor map lacks a key; copied into
	 * every row and into the extras of the detail screen.
	 */
	private String TheHomeMasterName = "";
	private int TheHomeMasterUID = 0;
	private Integer TheHomeMasterSex = 0;
	private Integer TheHomeMasterAge = 0;
	
	/**
	 * True when the page owner is the signed-in user; such rows hide the like, dislike and reply
	 * controls.
	 */
	private Boolean isSelf = false;
	
	/**
	 * The constructor always overwrites this with gUser.name before any row exists; it is sent as
	 * the "fromWho" extra of every reply.
	 */
	private String msgFromWho = "访客";
	private String msgToWho = "";

	private String msgToUID = "";

	private ISUser gUser = UserInfoManager.getUserInfoInstance();
	private MyApplication myApplication = MyApplication.getInstance();
	
	ClipboardManager cmb;
	/**
	 * Replaced by a new MsgAdapter on each getView call, so it refers only to the adapter of the
	 * row bound most recently.
	 */
	private MsgAdapter msgadapter = null;

	/**
	 * Held by reference and changed in place by the like and dislike handlers; a null list gives a
	 * count of 0, so getView is never asked for a row.
	 */
	private List<NewsAboutMeUtil> discussTextList;

	private Activity context;

	/**
	 * Each present value is turned into text and then parsed, so a non-numeric uid, sex or age
	 * throws NumberFormatException. Example: masteruid "1024" becomes 1024, and isSelf turns true
	 * if gUser.uid is also 1024.
	 */
	public ChatterMainAdapter(Activity context, Map<String, Object> masterInfo,List<NewsAboutMeUtil> discussTextList) {
		this.context = context;
		this.discussTextList = discussTextList;
		if (masterInfo.get("mastername") != null)
			this.TheHomeMasterName = masterInfo.get("mastername").toString();
		if (masterInfo.get("masteruid") != null)
			this.TheHomeMasterUID = Integer.parseInt(masterInfo.get("masteruid").toString());
		if (masterInfo.get("mastersex") != null)
			this.TheHomeMasterSex = Integer.parseInt(masterInfo.get("mastersex").toString());
		if (masterInfo.get("masterage") != null)
			this.TheHomeMasterAge = Integer.parseInt(masterInfo.get("masterage").toString());
		
		this.msgFromWho = gUser.name;
		cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		if(TheHomeMasterUID == gUser.uid){this.isSelf = true;	}
	}

	@Override
	public int getCount() {
		return (discussTextList == null) ? 0 : discussTextList.size();
	}

	@Override
	public Object getItem(int position) {
		return discussTextList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position; no stable ids are used.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {

		ImgTextWrapper wrapper = null;
		if (convertView == null) {
			wrapper = new ImgTextWrapper();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.news_about_me_listitem,null);
			wrapper.user_head = (RoundAngleImageView) convertView.findViewById(R.id.user_head);
			wrapper.rec_unick = (TextView) convertView.findViewById(R.id.rec_unick);
			wrapper.btn_dialog_layout = (LinearLayout) convertView.findViewById(R.id.show_dialog_layout);
			wrapper.rec_time = (TextView) convertView.findViewById(R.id.rec_time);
			wrapper.rec_time_menu = (ImageView) convertView.findViewById(R.id.rec_time_menu);
			
			wrapper.rec_sex_bg = (ImageView) convertView.findViewById(R.id.rec_sex_bg);
			wrapper.rec_age = (TextView) convertView.findViewById(R.id.rec_age);
			wrapper.count_dis_count = (TextView) convertView.findViewById(R.id.count_dis_count);
			
			wrapper.rec_item_layout = (RelativeLayout) convertView.findViewById(R.id.rec_item_layout);
			wrapper.to_discuss_layout = (LinearLayout) convertView.findViewById(R.id.to_discuss_layout);
			wrapper.btn_to_discuss = (TextView) convertView.findViewById(R.id.to_discuss);
			wrapper.btn_to_full = (TextView) convertView.findViewById(R.id.to_full);
			wrapper.img_1 =  (RoundAngleImageView) convertView.findViewById(R.id.dis_img_1);
			wrapper.img_2 =  (RoundAngleImageView) convertView.findViewById(R.id.dis_img_2);
			wrapper.img_3 =  (RoundAngleImageView) convertView.findViewById(R.id.dis_img_3);
			
			wrapper.rec_content_layout = (LinearLayout) convertView.findViewById(R.id.rec_content_layout);
			wrapper.dis_text = (TextView) convertView.findViewById(R.id.rec_text);
			wrapper.like_dislike_layout =  (LinearLayout) convertView.findViewById(R.id.like_dislike_layout);
			wrapper.like_layout =  (LinearLayout) convertView.findViewById(R.id.like_layout);
			wrapper.like_ico =  (ImageView) convertView.findViewById(R.id.ico_like);
			wrapper.like_count =  (TextView) convertView.findViewById(R.id.count_like);
			wrapper.dislike_layout =  (LinearLayout) convertView.findViewById(R.id.dislike_layout);
			wrapper.dislike_ico =  (ImageView) convertView.findViewById(R.id.ico_dislike);
			wrapper.dislike_count =  (TextView) convertView.findViewById(R.id.count_dislike);
			
			wrapper.dis_count_layout_2_detail = (LinearLayout) convertView.findViewById(R.id.dis_count_layout_to_detail);
			wrapper.dis_count = (TextView) convertView.findViewById(R.id.dis_count);
			wrapper.dis_count_layout = (LinearLayout) convertView.findViewById(R.id.dis_count_layout);
			wrapper.userTwitterListView = (UserTwitterListView) convertView.findViewById(R.id.user_twitter_listview);
			// Removes the nested comment list's separator lines.
			wrapper.userTwitterListView.setDivider(null);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		
		// Sex 0 and 1 both give the male icon and 2 the female icon; any other value leaves the
		// background the recycled row already had.
		if (TheHomeMasterSex == 0)
			wrapper.rec_sex_bg
					.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_male));
		else if (TheHomeMasterSex == 1)
			wrapper.rec_sex_bg
					.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_male));
		else if (TheHomeMasterSex == 2)
			wrapper.rec_sex_bg
					.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_female));
		// Appending "" makes the age a string; passing the int to setText would be read as a
		// resource id.
		wrapper.rec_age.setText(TheHomeMasterAge+"");
		
		// Icons follow the local flags, which the click handlers flip right away instead of
		// waiting for the server.
		if(discussTextList.get(position).getIsLiked()){
			wrapper.like_ico.setBackgroundResource(R.drawable.is_dis_like_liked);
		}else{
			wrapper.like_ico.setBackgroundResource(R.drawable.is_dis_like_normal);
		}
		if(discussTextList.get(position).getIsDisLiked()){
			wrapper.dislike_ico.setBackgroundResource(R.drawable.is_dis_dislike_disliked);
		}else{
			wrapper.dislike_ico.setBackgroundResource(R.drawable.is_dis_dislike_normal);
		}
		wrapper.like_count.setText(discussTextList.get(position).getLikeCount()+"");
		wrapper.dislike_count.setText(discussTextList.get(position).getDisLikeCount()+"");
		// Toggles like for this post. Example: not liked with 4 likes and disliked with 2 dislikes
		// sends "addlike" and then "deldislike", leaving 5 likes, 1 dislike and only the like flag
		// set. A failed request only shows a tip; the local counts are not rolled back.
		wrapper.like_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must come before handlerChatter, which reads this field rather than taking the
				// id as an argument.
				nowChatID = discussTextList.get(position).getId();
				if(discussTextList.get(position).getIsLiked()){//取消喜欢
					handlerChatter("dellike");
					discussTextList.get(position).setLikeCount(discussTextList.get(position).getLikeCount()-1);
					discussTextList.get(position).setIsLiked(false);
				}else{//添加喜欢
					handlerChatter("addlike");
					discussTextList.get(position).setLikeCount(discussTextList.get(position).getLikeCount()+1);
					discussTextList.get(position).setIsLiked(true);
					if(discussTextList.get(position).getIsDisLiked()){
						handlerChatter("deldislike");//取消不喜欢
						discussTextList.get(position).setDisLikeCount(discussTextList.get(position).getDisLikeCount()-1);
						discussTextList.get(position).setIsDisLiked(false);
					}
				}
				// Redraws the rows so the flipped icons and counts appear.
				notifyDataSetChanged();
			}
		});
		// Mirror of the like handler: adding a dislike also withdraws an existing like, with one
		// request and one count change for each.
		wrapper.dislike_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nowChatID = discussTextList.get(position).getId();
				if(discussTextList.get(position).getIsDisLiked()){//取消不喜欢
					handlerChatter("deldislike");
					discussTextList.get(position).setDisLikeCount(discussTextList.get(position).getDisLikeCount()-1);
					discussTextList.get(position).setIsDisLiked(false);
				}else{//添加不喜欢
					handlerChatter("adddislike");
					discussTextList.get(position).setDisLikeCount(discussTextList.get(position).getDisLikeCount()+1);
					discussTextList.get(position).setIsDisLiked(true);
					if(discussTextList.get(position).getIsLiked()){
						handlerChatter("dellike");//取消喜欢
						discussTextList.get(position).setLikeCount(discussTextList.get(position).getLikeCount()-1);
						discussTextList.get(position).setIsLiked(false);
					}
				}
				notifyDataSetChanged();
			}
		});
		
		// Hidden first because a recycled row may still show another post's images; only non-empty
		// URLs below make them visible again.
		wrapper.img_1.setVisibility(View.GONE);
		wrapper.img_2.setVisibility(View.GONE);
		wrapper.img_3.setVisibility(View.GONE);
		
		// Only the first entry of the image list is read, so each post needs at least one entry,
		// and each URL must be non-null for the equals checks; an empty string means no image in
		// that slot.
		final String img_1 = discussTextList.get(position).getImgUrlList().get(0).getImgUrl_1();
		final String img_2 = discussTextList.get(position).getImgUrlList().get(0).getImgUrl_2();
		final String img_3 = discussTextList.get(position).getImgUrlList().get(0).getImgUrl_3();
		
		/*计算存在图片数量*/
		int imgsCount = 0;
		if(!img_1.equals("")){imgsCount += 1;}
		if(!img_2.equals("")){imgsCount += 1;}
		if(!img_3.equals("")){imgsCount += 1;}
		
		// Two or three images get square sides of a third of the screen width minus a 50 dp
		// margin. Example: a 1080 px screen with dip2px giving 150 px leaves 930, so each side is
		// 310 px.
		int screenW = Util.getScreenWidth(context);
		Util.getScreenHeight(context);
		int bianju = Util.dip2px(context, 50);
		
		int imgwh = screenW-bianju;
		
		// A single image keeps its own size, cropped to fill its view.
		if(imgsCount ==1){
			LayoutParams params = wrapper.img_1.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			wrapper.img_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			wrapper.img_1.setLayoutParams(params);
		}else if(imgsCount ==2){
			// One LayoutParams object is assigned to every image view, so the size set here
			// applies to all of them.
			LayoutParams params = wrapper.img_2.getLayoutParams();
			params.height = (imgwh)/3;
			params.width = (imgwh)/3;
		    
			
			wrapper.img_1.setLayoutParams(params);
			wrapper.img_2.setLayoutParams(params);
		}else if(imgsCount ==3){
			LayoutParams params = wrapper.img_2.getLayoutParams();
			params.height = (imgwh)/3;
			params.width = (imgwh)/3;
			
			wrapper.img_1.setLayoutParams(params);
			wrapper.img_2.setLayoutParams(params);
			wrapper.img_3.setLayoutParams(params);
		}
		
		// The listener captures the final URL, so a tap opens this post's image even after the row
		// is recycled.
		if(!img_1.equals("")){
			wrapper.img_1.setVisibility(View.VISIBLE);
			myApplication.finalbitmap.display(wrapper.img_1, img_1);
			wrapper.img_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToBigPicView(img_1);
				}
			});
		}
		if(!img_2.equals("")){
			wrapper.img_2.setVisibility(View.VISIBLE);
			myApplication.finalbitmap.display(wrapper.img_2, img_2);
			wrapper.img_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToBigPicView(img_2);
				}
			});
		}
		if(!img_3.equals("")){
			wrapper.img_3.setVisibility(View.VISIBLE);
			myApplication.finalbitmap.display(wrapper.img_3, img_3);
			wrapper.img_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToBigPicView(img_3);
				}
			});
		}
		
		/*END 图片处理*/
		wrapper.dis_count.setText(discussTextList.get(position).getAllDisCount()+"");
		// Opens the detail screen with the owner data and this post's fields; it is started
		// without asking for a result.
		wrapper.dis_count_layout_2_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NewsAboutMeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mastername", TheHomeMasterName);
				bundle.putInt("masteruid", TheHomeMasterUID);
				bundle.putInt("mastersex", TheHomeMasterSex);
				bundle.putInt("masterage", TheHomeMasterAge);
				bundle.putInt("discusscount", discussTextList.get(position).getAllDisCount());
				
				bundle.putString("chatid", discussTextList.get(position).getId());
				bundle.putString("chattime", discussTextList.get(position).getData_time());
				bundle.putString("chattxt", discussTextList.get(position).getAction().toString());
				bundle.putString("chatiimg1", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_1());
				bundle.putString("chatiimg2", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_2());
				bundle.putString("chatiimg3", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_3());

				intent.putExtras(bundle);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		// The owner's own rows hide voting and replying and show the comment count in the header
		// view; other users' rows hide the separate count block instead.
		if(isSelf){
			wrapper.like_dislike_layout.setVisibility(View.INVISIBLE);
			wrapper.btn_to_discuss.setVisibility(View.GONE);
			wrapper.to_discuss_layout.setVisibility(View.GONE);
			wrapper.count_dis_count.setText(discussTextList.get(position).getAllDisCount()+"");
		}else{
			wrapper.dis_count_layout.setVisibility(View.GONE);
		}
		
		
		// Opens the same detail screen as the count block, but adds the row position and asks for
		// a result with its own request code, so the caller can tell which row came back.
		wrapper.rec_item_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsAboutMeDetailActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("position", position);
				bundle.putString("mastername", TheHomeMasterName);
				bundle.putInt("masteruid", TheHomeMasterUID);
				bundle.putInt("mastersex", TheHomeMasterSex);
				bundle.putInt("masterage", TheHomeMasterAge);
				bundle.putInt("discusscount", discussTextList.get(position).getAllDisCount());
				bundle.putString("chatid", discussTextList.get(position).getId());
				bundle.putString("chattime", discussTextList.get(position).getData_time());
				bundle.putString("chattxt", discussTextList.get(position).getAction().toString());
				bundle.putString("chatiimg1", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_1());
				bundle.putString("chatiimg2", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_2());
				bundle.putString("chatiimg3", discussTextList.get(position).getImgUrlList().get(0).getImgUrl_3());

				intent.putExtras(bundle);
				context.startActivityForResult(intent,20140310);
				context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});

		// The stored time must parse as an int; Common.sgmdate turns it into the text shown, and a
		// non-numeric value throws.
		String rec_time = discussTextList.get(position).getData_time();
		rec_time = Common.sgmdate(Integer.parseInt(rec_time));
		wrapper.rec_time.setText(rec_time);

		// Reply to the post itself: the target is the page owner's name with the post writer's
		// uid, and request code 1111 tells this case apart from replies to a comment.
		wrapper.btn_to_discuss.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				nowHuiFuPosition = position+"";
				nowHuiFuID = discussTextList.get(position).getId();
				msgToWho = TheHomeMasterName;
				msgToUID = "";
				msgToUID = discussTextList.get(position).getWriterUID();
				System.out.println("====> 回复楼主(uid="+msgToUID+")，唠叨id="+nowHuiFuID);

				Intent i = new Intent(context, NewsAboutMeSimpleReply.class);
				Bundle b = new Bundle();
				b.putString("nowHuiFuPosition", nowHuiFuPosition);
				b.putString("nowHuiFuID",nowHuiFuID);
				
				b.putString("nowChatID", discussTextList.get(position).getId());
				nowChatID = discussTextList.get(position).getId();
				
				b.putString("fromWho", msgFromWho);
				b.putString("toWho", msgToWho);
				b.putString("toWhoUID", msgToUID);
				i.putExtras(b);
				context.startActivityForResult(i, 1111);
			}
		});

		wrapper.rec_unick.setText(TheHomeMasterName);
		wrapper.dis_text.setText(StringToSpan(discussTextList.get(position).getAction().toString(), context));
		
		// Text over 60 characters is cut to its first 60 plus five dots and the "full" button
		// shown. Example: a 75-character post shows 60 characters and ".....".
		if(discussTextList.get(position).getAction().length() > 60){
			String more = ".....";
			wrapper.btn_to_full.setVisibility(View.VISIBLE);
			wrapper.dis_text.setText(StringToSpan(discussTextList.get(position).getAction().subSequence(0, 60)+more, context));
		}else{
			wrapper.btn_to_full.setVisibility(View.GONE);
			wrapper.dis_text.setText(StringToSpan(discussTextList.get(position).getAction().toString(), context));
		}
		
		// A post with no comments gets 3 px of left and right padding on the nested list.
		if(discussTextList.get(position).getMsgList().size() == 0 ){
			wrapper.userTwitterListView.setPadding(3,0,3,0);
		}
		
		// Each bind makes a fresh comment adapter tied to this row's post and position, used later
		// by goToInputTxt.
		msgadapter = new MsgAdapter(context, discussTextList.get(position), position);
		wrapper.userTwitterListView.setAdapter(msgadapter);

		return convertView;
	}
	
	/**
	 * Hands the image URL to ChatterUtil, which opens the enlarged picture view.
	 */
	protected void goToBigPicView(String imgURL) {
		ChatterUtil.goToBigPicView(context,imgURL);
	}

	/**
	 * Passes the text through ExpressionUtil.getExpressionString and returns the styled result
	 * shown in the row.
	 */
	private SpannableString StringToSpan(String string, Context context) {
		return ExpressionUtil.getExpressionString(context, string);
	}

	/**
	 * Views of one post row, found once when the row is inflated and then reused through the view
	 * tag.
	 */
	class ImgTextWrapper {
		RoundAngleImageView user_head;
		TextView rec_unick;
		LinearLayout btn_dialog_layout;
		TextView rec_time;
		ImageView rec_time_menu;
		
		ImageView rec_sex_bg;
		TextView rec_age;
		TextView count_dis_count;
		
		RelativeLayout rec_item_layout;
		
		LinearLayout to_discuss_layout;
		TextView btn_to_discuss; 
		TextView btn_to_full;
		
		RoundAngleImageView img_1;
		RoundAngleImageView img_2;
		RoundAngleImageView img_3;
		
		LinearLayout rec_content_layout;
		TextView dis_text;
		
		LinearLayout like_dislike_layout;
		LinearLayout like_layout;
		ImageView like_ico;
		TextView like_count;
		LinearLayout dislike_layout;
		ImageView dislike_ico;
		TextView dislike_count;
		
		LinearLayout dis_count_layout_2_detail;
		TextView dis_count;
		UserTwitterListView userTwitterListView;
		LinearLayout dis_count_layout;
	}
	
	/**
	 * Id of the post a like, dislike or reply is aimed at; written by the click handlers and by
	 * goToInputTxt, read by handlerChatter.
	 */
	String nowChatID = "";
	/**
	 * Makes a new ChatterHandler for every call. Only the four vote types get a "chatterid" entry;
	 * any other type carries just its name, and runTask returns an empty string for it.
	 */
	public void handlerChatter(String type){
		ChatterHandler chatterHandler = new ChatterHandler();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		if(type.equals("addlike") || type.equals("dellike") || type.equals("adddislike") || type.equals("deldislike")){
			map.put("chatterid", nowChatID);
		}else if(type.equals("其它操作")){
			
		}
		chatterHandler.init(context,map,false);// false :没有提示框
		chatterHandler.execute();
	}
	
	/**
	 * 处理唠叨的喜欢/不喜欢操作
	 */
	class ChatterHandler extends AsyncHandle {
		@Override
		protected void handleData(JSONObject json,Map<String, Object> parameters) throws JSONException {
			String type = parameters.get("type").toString();
			int code = json.getInt("code");
			if(type.equals("addlike")){
				if (code == ErrorCode.ERROR_SUCCESS ) {
					Common.tip(context, "操作成功");
				} else {
					Common.tip(context, "操作失败");
				}
			}else if(type.equals("dellike")){
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(context, "操作成功");
				} else {
					Common.tip(context, "操作失败");
				}
			}else if(type.equals("adddislike")){
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(context, "操作成功");
				} else {
					Common.tip(context, "操作失败");
				}
			}else if(type.equals("deldislike")){
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(context, "操作成功");
				} else {
					Common.tip(context, "操作失败");
				}
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			String jsonsString = "";
			String type = parameters.get("type").toString();
			
			if(type.equals("addlike")){
				String chatterID = parameters.get("chatterid").toString();
				jsonsString = IsSyncApi.LikeChatter(chatterID);
			}else if(type.equals("dellike")){
				String chatterID = parameters.get("chatterid").toString();
				jsonsString = IsSyncApi.LikeChatterCancel(chatterID);
			}else if(type.equals("adddislike")){
				String chatterID = parameters.get("chatterid").toString();
				jsonsString = IsSyncApi.DisLikeChatter(chatterID);
			}else if(type.equals("deldislike")){
				String chatterID = parameters.get("chatterid").toString();
				jsonsString = IsSyncApi.DisLikeChatterCancel(chatterID);
			}
			return jsonsString;
		}
	}
	
	/**
	 * Lists the comments of one post inside its row; the comment list is read once from the post
	 * in the constructor and kept by reference.
	 */
	public class MsgAdapter extends BaseAdapter {
		private List<DiscussForUser> msgList;
		private NewsAboutMeUtil discuss;
		private Integer discussPosition;
		
		Activity context;
		public MsgAdapter(Activity context,NewsAboutMeUtil discuss,int position) {
			this.context = context;
			this.discuss = discuss;
			discussPosition = position;
			msgList = discuss.getMsgList();
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			ImgTextWrapper wrapper = null;
			if (convertView == null) {
				wrapper = new ImgTextWrapper();
				convertView = LayoutInflater.from(context).inflate(R.layout.news_about_me3,null);
				wrapper.dis_text = (TextView) convertView.findViewById(R.id.discuss_text);
				convertView.setTag(wrapper);
			} else {
				wrapper = (ImgTextWrapper) convertView.getTag();
			}
			SpannableStringBuilder s = new SpannableStringBuilder();
			
			SpannableString theMsgFromName =  new SpannableString(msgList.get(position).getFrom());
			theMsgFromName.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					UserHomeZoneUtil.goToUserZone(context, msgList.get(position).getFromUID());
				}
			}, 0, theMsgFromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			theMsgFromName.setSpan(new NoUnderlineSpan(theMsgFromName.toString()), 0, theMsgFromName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
			theMsgFromName.setSpan(new ForegroundColorSpan(Color.parseColor("#3598db")),0,theMsgFromName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.append(theMsgFromName);
			
			/* 如果是回复楼主的信息 */
			String toUID = msgList.get(position).getToUID();
			// A null target is turned into the same two-quote marker that the next test treats as
			// no target, so it is never parsed.
			if(toUID == null){toUID = "\"\"";}
			// A present toUID must parse as an int. A comment with no target uid or aimed at the
			// page master shows as "name : text". Any other comment names its target as "name 回复
			// target : text", with both names linking to a user zone.
			if( toUID.equals("\"\"") || Integer.parseInt(toUID) == TheHomeMasterUID ){
				s.append(" : ");
			}else{
			/* 如果不是回复楼主的信息 */
				s.append(" 回复 ");
				SpannableString theMsgToName =  new SpannableString(msgList.get(position).getTo());
				theMsgToName.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View arg0) {
						UserHomeZoneUtil.goToUserZone(context, msgList.get(position).getToUID());
					}
				}, 0, theMsgToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				theMsgToName.setSpan(new NoUnderlineSpan(theMsgToName.toString()), 0, theMsgToName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
				theMsgToName.setSpan(new ForegroundColorSpan(Color.parseColor("#3598db")),0,theMsgToName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.append(theMsgToName);
				s.append(" : ");
			}
			
			// The comment text is clickable so a tap starts a reply to this comment's sender.
			SpannableString msgTxt =  new SpannableString(msgList.get(position).getMsg());
			msgTxt.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					goToInputTxt(position);
				}
			}, 0, msgTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgTxt.setSpan(new NoUnderlineSpan(msgTxt.toString()), 0, msgTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
			msgTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color)),0,msgTxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.append(msgTxt);
			
			// The time must parse as an int; three spaces set it apart from the text, and it is
			// drawn at 0.8 size in white.
			String dis_time = msgList.get(position).getDis_time();
			dis_time = "   "+Common.sgmdate(Integer.parseInt(dis_time));
			SpannableString msgTime =  new SpannableString(dis_time);
			msgTime.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					goToInputTxt(position);
				}
			}, 0, msgTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgTime.setSpan(new RelativeSizeSpan(0.8f),0, msgTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			msgTime.setSpan(new NoUnderlineSpan(msgTime.toString()), 0, msgTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
			msgTime.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")),0,msgTime.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.append(msgTime);

			wrapper.dis_text.setText(s);
			// LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
			// names, text and time would not respond.
			wrapper.dis_text.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}
		
		
		/**
		 * Reply to one comment: the position is the outer post's, the id is the comment's, and the
		 * target is the comment's sender and their uid, while nowChatID stays the post id. Request
		 * code 2222 tells it apart from a reply to the post. Example: tapping sender A's comment
		 * under the post at position 3 sends "3", A's comment id and A as "toWho".
		 */
		protected void goToInputTxt(int position) {
			
			
			nowHuiFuPosition = discussPosition.toString();
			String fromWho = msgList.get(position).getFrom();
			String msgID = msgList.get(position).getId();
			
			msgToWho = fromWho;
			nowHuiFuID = msgID;
			msgToUID = "";
			msgToUID = msgList.get(position).getFromUID();
			
			Intent i = new Intent(context, NewsAboutMeSimpleReply.class);
			Bundle b = new Bundle();
			b.putString("nowHuiFuPosition", nowHuiFuPosition);
			b.putString("nowHuiFuID",nowHuiFuID);
			
			b.putString("nowChatID",discuss.getId());
			nowChatID = discuss.getId();
			
			b.putString("fromWho", msgFromWho);
			b.putString("toWho", msgToWho);
			b.putString("toWhoUID", msgToUID);
			i.putExtras(b);
			context.startActivityForResult(i, 2222);
		}
		
		
		/**
		 * Holder for a comment row, keeping only its text view; inside MsgAdapter this name hides
		 * the outer row holder.
		 */
		class ImgTextWrapper {
			TextView dis_text;
		}
	}
	
}
