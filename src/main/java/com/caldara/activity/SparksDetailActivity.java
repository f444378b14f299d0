/*
 * Shows one post (Sparks) above its comments in a pull-to-refresh list, and lets the user like the
 * post or open SparksCommentActivity to reply. onCreate builds the views, fills the header from
 * the Intent's post, wires the listeners and then triggers a refresh. onRefresh and onLoadMore
 * only post delayed messages. handler turns those messages into LoadDataAsyncHandle tasks, which
 * on refresh replace the post with the server copy, feed comments into SparksCommentsAdapter and
 * redraw the header. The shared isLoading flag stops a new request from being posted while one is
 * running, and back navigation returns the current post so the caller sees changed counts.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.SparksCommentsAdapter;
import com.caldara.bean.Sparks;
import com.caldara.bean.SparksComment;
import com.caldara.bean.TagSparksComment;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.DrawableUtils;
import com.caldara.util.UserInfoManager;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.PullToRefreshListView.IXListViewListener;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparksDetailActivity extends BaseActivity implements IXListViewListener{

	private Sparks sparks;
	
	private TextView tv_bottom_publish,tv_name,tv_desc,tv_like,tv_comments;
	private RelativeLayout rl_headview_item;
	private ImageView iv_back;
	private SparksCommentsAdapter sparksCommentsAdapter;
	private boolean isLoading = false;
	private PullToRefreshListView listView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(onCreateEx()){
			setContentView(R.layout.sparks_detail_activity);
			
			// Without a post there is nothing to show, so the screen reports an error and leaves.
			sparks = (Sparks) getIntent().getSerializableExtra("SPARKS");
			
			if(sparks==null){
				Common.tip(this, "系统错误");
				onBackPressed();
			}else{
				// Order matters: initData and initListener use views found by initView, and the
				// refresh handler uses the adapter created in initListener.
				initView();
				initData();
				initListener();
				// Shows the header spinner at once, because the refresh below only fires after a
				// 300 ms delay.
				listView.forceShowHeaderRefresh();
				onRefresh();
			}
		}
	}
	
	private void initView(){
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_bottom_publish = (TextView)findViewById(R.id.tv_bottom_publish);
		listView = (PullToRefreshListView)findViewById(R.id.list_sparks_comments);
		View headView = getLayoutInflater().inflate(R.layout.sparks_detail_head_view, null, false);
		
		rl_headview_item = (RelativeLayout)headView.findViewById(R.id.rl_item);
		tv_name = (TextView)headView.findViewById(R.id.tv_name);
		tv_desc = (TextView)headView.findViewById(R.id.tv_desc);
		tv_comments = (TextView)headView.findViewById(R.id.tv_comments);
		tv_like = (TextView)headView.findViewById(R.id.tv_like);
		
		// The post is the list's header view, so it scrolls together with its comments.
		listView.addHeaderView(headView);
	}
	
	@Override
	public void onBackPressed() {
		// Always answers RESULT_OK with the current post, even after a refresh replaced it, so the
		// caller can update its copy.
		setResult(RESULT_OK,new Intent().putExtra("SPARKS", sparks));
		super.onBackPressed();
	}
	
	private void initListener(){
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		sparksCommentsAdapter = new SparksCommentsAdapter(sparks,this);
		
		listView.setXListViewListener(this);
		// Load-more stays off until a response reports has_more.
		listView.setPullLoadEnable(false);
		listView.setAdapter(sparksCommentsAdapter);
		
		tv_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the post as changing before the request; LikeSparksAsyncHandle clears the
				// flag when its response arrives.
				synchronized (this) {
					sparks.setLike_status_changing(true);
					new LikeSparksAsyncHandle().init(null).execute();
				}
			}
		});
		
		tv_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SparksDetailActivity.this,SparksCommentActivity.class);
				intent.putExtra("SPARKS", sparks);
				// Request code 0, which onActivityResult does not check.
				startActivityForResult(intent, 0);
			}
		});
		
		tv_bottom_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SparksDetailActivity.this,SparksCommentActivity.class);
				intent.putExtra("SPARKS", sparks);
				startActivityForResult(intent, 0);
			}
		});
	}

	
	private void initData(){

		//内容
		try{
			LayoutParams lp = (LayoutParams) rl_headview_item.getLayoutParams();
			switch (sparks.getBackground().getType()) {
				case NET_IMAGE:
				case LOCAL_IMAGE:
					// Image backgrounds get a fixed height equal to DrawInfo.sys_width, while
					// colour and resource backgrounds wrap their content.
					lp.height = DrawInfo.sys_width;
					rl_headview_item.setLayoutParams(lp);
					MyApplication.finalbitmap.display(rl_headview_item,sparks.getBackground().getValue().getValue());
					break;
				case COLOR:
					lp.height = LayoutParams.WRAP_CONTENT;
					rl_headview_item.setLayoutParams(lp);
					try{
						// An unparsable colour string is caught here, so the header keeps its
						// previous background and the rest of initData still runs.
						rl_headview_item.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sparks.getBackground().getValue().getValue())));
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case RESOURCE:
					lp.height = LayoutParams.WRAP_CONTENT;
					rl_headview_item.setLayoutParams(lp);
					try{
						rl_headview_item.setBackgroundDrawable(DrawableUtils.getRepeatDrawable(sparks.getBackground().getValue().getResourceId()));
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// If the text colour cannot be parsed, the default colours stay, but the texts below
			// are still set.
			int color = Color.parseColor(sparks.getSparks_content_text_color());
			tv_desc.setTextColor(color);
			tv_name.setTextColor(color);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//描述
		tv_desc.setText(sparks.getSparks_content());
		
		//点赞
		tv_like.setText(String.valueOf(sparks.getSparks_likes()));
		tv_like.setSelected(sparks.getLike_status()==1);
		
		//评论数
		tv_comments.setText(String.valueOf(sparks.getSparks_comments()));
		
		// An anonymous post shows its relationship label followed by a full-width colon, or
		// nothing when the label is empty; a named post shows the name with the same colon.
		if(sparks.getSparks_anonymous()==1){
			if(TextUtils.isEmpty(sparks.getRelation_ship())){
				tv_name.setText("");
			}else{
				tv_name.setText(sparks.getRelation_ship()+"：");
			}
		}else{
			tv_name.setText(sparks.getName()+"：");
		}
		
	}
	
	@Override
	public void onRefresh() {
		// Removing pending messages of both kinds collapses rapid pulls into one request, sent 300
		// ms after the last pull.
		handler.removeMessages(0);
		handler.removeMessages(1);
		// While a load is running, the new request is dropped rather than queued.
		if(!isLoading)
			handler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	public void onLoadMore() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if(!isLoading)
			handler.sendEmptyMessageDelayed(1, 300);
	}
	
	private void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			Map<String,Object> params = new HashMap<String,Object>();
			// what 0 is a full refresh; what 1 loads the comments after the adapter's last index.
			switch (msg.what) {
				case 0:
					params.put("sparks_id",sparks.getSparks_id());
					params.put("isRefresh", true);
					new LoadDataAsyncHandle().init(params).execute();
					break;
				case 1:
					params.put("sparks_id",sparks.getSparks_id());
					params.put("sparks_comment_index", sparksCommentsAdapter.getLastIndex());
					params.put("isRefresh", false);
					new LoadDataAsyncHandle().init(params).execute();
					break;
				default:
					break;
			}
			
		};
	};
	
	/**
	 * 自定义AsyncHandle,获取评论列表
	 */
	private class LoadDataAsyncHandle extends AsyncHandle{
		
		private boolean isRefresh = false;
		
		@Override
		protected void errorFinally(Map<String, Object> params) {
			stopLoading();
			isLoading = false;
		}
		
		@SuppressLint("UseSparseArrays")
		@Override
		protected void handleData(JSONObject result, Map<String, Object> parameters) throws JSONException {
			// A has_more value above 0 turns load-more on, and 0 turns it off.
			listView.setPullLoadEnable(result.getInt("has_more")>0);
			
			try{
				List<TagSparksComment> tagSparksCommentList = new ArrayList<TagSparksComment>();
				Map<Integer,SparksComment> scMap = new HashMap<Integer, SparksComment>();
				// A refresh response holds an object with two comment lists plus the post's
				// fields; a load-more response holds a plain array of comments.
				if(isRefresh){
					JSONObject data = result.getJSONObject("data");
					JSONArray sparksCommentsJSONArray = data.getJSONArray("top_sparks_comments_list");
					
					for(int i=0;i<sparksCommentsJSONArray.length();i++){
						SparksComment sparksComment = new SparksComment().fromJson(sparksCommentsJSONArray.getJSONObject(i));
						if(sparksComment!=null){
							TagSparksComment tsc = new TagSparksComment();
							// Top comments enter the tag list first, tagged as featured, followed
							// by the latest comments; any entry that fromJson turns into null is
							// skipped.
							tsc.setTag("TAG_NEW_OR_HOT", "精华评论");
							tsc.setComment_id(sparksComment.getSparks_comment_id());
							tagSparksCommentList.add(tsc);
							// Comments are keyed by id, so if one id appears in both lists the map
							// keeps the later copy while the tag list holds two entries for it.
							scMap.put(sparksComment.getSparks_comment_id(), sparksComment);
						}
					}
					
					sparksCommentsJSONArray = data.getJSONArray("sparks_comments_list");
					
					for(int i=0;i<sparksCommentsJSONArray.length();i++){
						SparksComment sparksComment = new SparksComment().fromJson(sparksCommentsJSONArray.getJSONObject(i));
						if(sparksComment!=null){
							TagSparksComment tsc = new TagSparksComment();
							tsc.setTag("TAG_NEW_OR_HOT", "最新评论");
							tsc.setComment_id(sparksComment.getSparks_comment_id());
							tagSparksCommentList.add(tsc);
							scMap.put(sparksComment.getSparks_comment_id(), sparksComment);
						}
					}
					
					Sparks sparksTemp = new Sparks().fromJson(data);
					if(sparksTemp!=null){
						// The post is replaced only when parsing yields one; otherwise the current
						// copy stays.
						sparks = sparksTemp; 
					}
					
				}else{
					JSONArray sparksCommentsJSONArray = result.getJSONArray("data");
					
					for(int i=0;i<sparksCommentsJSONArray.length();i++){
						SparksComment sparksComment = new SparksComment().fromJson(sparksCommentsJSONArray.getJSONObject(i));
						if(sparksComment!=null){
							TagSparksComment tsc = new TagSparksComment();
							tsc.setTag("TAG_NEW_OR_HOT", "最新评论");
							tsc.setComment_id(sparksComment.getSparks_comment_id());
							tagSparksCommentList.add(tsc);
							scMap.put(sparksComment.getSparks_comment_id(), sparksComment);
						}
					}
				}
				
				sparksCommentsAdapter.add(tagSparksCommentList,scMap,isRefresh);
				
			}catch(Exception e){
				e.printStackTrace();
			}

			// These run even when parsing failed, so the spinners stop and later requests are
			// allowed again.
			stopLoading();
			
			isLoading = false;
			
			// Redraws the header from the post, which the refresh may have replaced.
			initData();
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// Set when the task runs, so onRefresh and onLoadMore drop any calls that arrive in
			// the meantime.
			isLoading = true;
			try{
				// If the flag is missing, isRefresh stays false and the task loads a comment page.
				isRefresh = (Boolean) parameters.get("isRefresh");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return (isRefresh?IsSyncApi.getSparksDetail((Integer)parameters.get("sparks_id"),UserInfoManager.getLocation()):
				IsSyncApi.getSparksComment((Integer)parameters.get("sparks_id"),(Integer)parameters.get("sparks_comment_index")));
		}
	}
	
	
	
	/**
	 * 自定义AsyncHandle,点赞
	 */
	private class LikeSparksAsyncHandle extends AsyncHandle{
		
		@Override
		protected void handleData(JSONObject result, Map<String, Object> parameters) throws JSONException {
			try{
				int errorCode = result.getInt("code");
				if(errorCode==0){
					// On success the server's "msg" holds the new like status; the count is raised
					// when the post is now liked and lowered otherwise.
					sparks.setLike_status(result.getInt("msg"));
					if(sparks.getLike_status()==1)
						sparks.incSparks_likes();
					else
						sparks.decSparks_likes();
				}
				// The button is redrawn and the changing flag cleared for every code, so a
				// rejected like leaves the count and state as they were.
				tv_like.setText(String.valueOf(sparks.getSparks_likes()));
				tv_like.setSelected(sparks.getLike_status()==1);
				sparks.setLike_status_changing(false);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// Requests the opposite of the current status: 0 asks for a like (1), and any other
			// value asks for 0.
			return IsSyncApi.likeSparks(sparks.getSparks_id(), sparks.getLike_status()==0?1:0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Any RESULT_OK return inserts the new comment into the adapter and raises the shown
		// count; the returned SPARKS extra is not read here.
		if(resultCode==RESULT_OK){
			try{
				sparksCommentsAdapter.insertNew((SparksComment)result.getSerializableExtra("NEW_SPARKS_COMMENT"));
				sparks.setSparks_comments(sparks.getSparks_comments()+1);
				tv_comments.setText(String.valueOf(sparks.getSparks_comments()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
