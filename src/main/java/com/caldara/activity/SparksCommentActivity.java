/*
 * Lets the user write a reply to a post (Sparks) or to one of its comments (SparksComment), both
 * taken from the launching Intent, and upload it. onCreate runs initView, initListener and
 * initData in that order, so the text watcher already exists when initData restores a draft into
 * the editor. Drafts live in a static map shared by every instance and keyed by post and comment
 * id, so text survives leaving and reopening the screen in the same process. The confirm button
 * checks the length and starts CommentAsyncHandle, whose progress reaches the loading dialog
 * through handler. On success it returns the new comment and the updated post as the activity
 * result and clears the draft.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.Sparks;
import com.caldara.bean.SparksComment;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.QHttpClient;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SparksCommentActivity extends BaseActivity{

	private ImageView iv_back,iv_confirm,iv_headimg;
	private TextView tv_index,tv_parent_comment,tv_text_limit;
	private EditText et_comment;
	private FlippingLoadingDialog dialog;
	/**
	 * Upper bound in String.length units; both the confirm check and the counter colour use it.
	 */
	private static final int MAX_COMMENT_LENGTH = 1024;
	private Sparks sparks;
	private SparksComment sparksComment;
	
	/**
	 * Drafts by saved_key; being static, entries outlive each activity instance.
	 */
	private static Map<String,String> commentSaved = new HashMap<String, String>();
	
	private String saved_key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(onCreateEx()){
			setContentView(R.layout.sparks_comment_activity);
			initView();
			initListener();
			initData();
		}
	}
	
	/**
	 * Receives upload percentages in msg.what from CommentAsyncHandle's progress listener and
	 * writes them onto the dialog that CommentAsyncHandle's constructor created.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.setText("评论上传中："+msg.what+"%");
		};
	};
	
	private void initView(){
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_confirm = (ImageView)findViewById(R.id.iv_confirm);
		iv_headimg = (ImageView)findViewById(R.id.iv_headimg);
		tv_index = (TextView)findViewById(R.id.tv_index);
		tv_parent_comment = (TextView)findViewById(R.id.tv_parent_comment);
		tv_text_limit = (TextView)findViewById(R.id.tv_text_limit);
		et_comment = (EditText)findViewById(R.id.et_comment);
	}
	
	private void initListener(){
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		iv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = et_comment.getText().toString();
				// Empty text is rejected, exactly 1024 characters is accepted and 1025 is
				// rejected.
				if(comment.length()<=0){
					Common.tip(context, "评论不能为空");
				}else if(comment.length()>MAX_COMMENT_LENGTH){
					Common.tip(context, "评论超出最大限度");
				}else{
					new CommentAsyncHandle(comment).init(null).execute();
				}
			}
		});
		
		iv_headimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		et_comment.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				tv_text_limit.setText(length+"/"+MAX_COMMENT_LENGTH);
				// The counter is green only for 1 to 1024 characters, the same range confirm
				// accepts, so "0/1024" shows red.
				if(length>0&&length<=MAX_COMMENT_LENGTH){
					tv_text_limit.setTextColor(getResources().getColor(R.color.green));
				}else{
					tv_text_limit.setTextColor(getResources().getColor(R.color.red));
				}
				// Stores every edit as the draft; this also fires on initData's setText, which is
				// why saved_key has to be set before that call.
				commentSaved.put(saved_key, s.toString());
			}
		});
	}
	
	private void initData(){
		sparks = (Sparks) getIntent().getSerializableExtra("SPARKS");
		sparksComment = (SparksComment) getIntent().getSerializableExtra("SPARKS_COMMENT");
		
		if(sparks==null){
			myfinish();
			Common.tip(this, "系统错误");
		}else{
			if(sparksComment==null){
				// An anonymous post by someone other than the current user gets a random image
				// instead of the author's head image; the author still sees their own picture.
				if(sparks.getSparks_anonymous()==1&&sparks.getSparks_uid()!=UserInfoManager.getUserInfoInstance().uid){
					iv_headimg.setImageResource(sparks.getRandomImage());
				}else{
					MyApplication.finalbitmap.display(iv_headimg,FinalBitmap.getOriginalImage(sparks.getHeadimg()));
				}
				tv_parent_comment.setText(sparks.getSparks_content());
				tv_index.setText("回复楼主：");
			}else{
				if(sparksComment.getSparks_comment_anonymous()==1&&sparksComment.getSparks_comment_uid()!=UserInfoManager.getUserInfoInstance().uid){
					iv_headimg.setImageResource(sparksComment.getRandomImage());
				}else{
					MyApplication.finalbitmap.display(iv_headimg,FinalBitmap.getOriginalImage(sparksComment.getHeadimg()));
				}
				tv_parent_comment.setText(sparksComment.getSparks_comment_content());
				tv_index.setText("回复"+sparksComment.getSparks_comment_index()+"楼：");
			}
			
			// Post id plus comment id, with 0 for a reply to the post itself: post 12 gives
			// "12_0", and comment 7 under it gives "12_7".
			saved_key = sparks.getSparks_id()+"_"+(sparksComment!=null?sparksComment.getSparks_comment_id():0);
			
			String content = commentSaved.get(saved_key);
			if(content==null)
				content = "";
			et_comment.setText(content);
			// Puts the cursor after any restored draft.
			et_comment.setSelection(content.length());
			
		}
		
	}
	
	
	/**
	 * 自定义AsyncHandle,发送评论
	 */
	private class CommentAsyncHandle extends AsyncHandle{
		
		String content;
	
		
		public CommentAsyncHandle(String content){
			this.content = content;
			// Assigns the outer dialog field, so handler and the callbacks below update this
			// task's dialog.
			dialog = new FlippingLoadingDialog(context,"评论上传中：0%");
		}
		
		@Override
		protected void errorFinally(Map<String, Object> params) {
			dialog.dismiss();
			Common.tip(context, "系统错误");
		}
		
		@Override
		protected void handleData(JSONObject result, Map<String, Object> parameters) throws JSONException {
			try{
				int errorCode = result.getInt("code");
				if(errorCode==0){
					
					SparksComment sparksCommentNew = new SparksComment().fromCommentJson(result.getJSONObject("data"));
					
					// Raises the comment count on the local post copy so the caller receives it in
					// the SPARKS extra.
					sparks.setSparks_comments(sparks.getSparks_comments()+1);
					
					// The caller checks RESULT_OK before reading NEW_SPARKS_COMMENT.
					setResult(RESULT_OK,new Intent()
						.putExtra("NEW_SPARKS_COMMENT", sparksCommentNew)
						.putExtra("SPARKS", sparks)
					);
					
					// The draft is cleared only after a successful upload; with an error code the
					// text stays saved.
					commentSaved.put(saved_key, "");
					
					onBackPressed();
					
				}else{
					// A non-zero code keeps the screen open and shows the message ErrorCode maps
					// it to.
					Common.tip(context, ErrorCode.GetErrorMsg(errorCode));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			dialog.dismiss();
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			return IsSyncApi.addSparksComment(sparks.getSparks_id(),
					sparksComment==null?0:sparksComment.getSparks_comment_id(),content,
					new QHttpClient.OnHttpClientListener() {
						private int last_percnt = 0;
						@Override
						public void pregress(int percnt) {
							// Sends only when the percentage changes; last_percnt starts at 0, so
							// the sequence 0, 5, 5, 10 posts 5 and 10.
							if(last_percnt!=percnt){
								last_percnt=percnt;
								handler.sendEmptyMessage(percnt);
							}
						}
					});
		}
	}

}
