/*
 * Form for creating a group. initView binds the layout's inputs and option rows, and setListener
 * wires their clicks. Two choices are kept in fields: joinqua (0, 1 or 2) from the three
 * join-permission rows and isopen (0 or 1) from the two visibility rows. Each click swaps the
 * selected and unselected icons so one row per group looks chosen. The avatar row opens
 * SelectPhotoDialog, the back icon and the back key both call myfinish, and the confirm icon shows
 * a tip.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldara.R;
import com.caldara.dialog.SelectPhotoDialog;
import com.caldara.util.Common;

/*创建交友小组的activity*/
public class CreateBaguaGroup extends BaseActivity {
	/**
	 * Static handle to the live activity, set at the end of onCreate after views and listeners are
	 * ready.
	 */
	public static CreateBaguaGroup instance = null;

	private ImageView back, createOK;
	private ImageView groupheadimg;
	private EditText groupName, joinanswer;
	private LinearLayout ligroupheadimg;

	private EditText groupDes, joinquestion;
	
	private LinearLayout lijoinpurview1, lijoinpurview2, lijoinpurview3,
			lijoinpurview3qa;
	private ImageView imgjoin_purview1, imgjoin_purview2, imgjoin_purview3;

	private LinearLayout invitefriend;
	
	private LinearLayout llbaguaOpen,llbaguaFriend;
	private ImageView ivbaguaOpen,ivbaguaFriend;
	
	/**
	 * 0, 1 or 2 for the first, second or third join row; it starts at 0, the first row's value.
	 */
	private int joinqua = 0;
	/**
	 * 0 after tapping the open row, 1 after tapping the friends-only row; it starts at 0.
	 */
	private int isopen = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_create_topic);
		addActToGroup("ALL", this);

		// Order matters: setListener attaches to fields that initView assigns, so calling it first
		// would throw a NullPointerException.
		initView();
		setListener();

		instance = this;
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		groupName = (EditText) findViewById(R.id.is_bagua_group_name);
		ligroupheadimg = (LinearLayout) findViewById(R.id.li_bagua_group_head_img);
		groupheadimg = (ImageView) findViewById(R.id.is_bagua_group_head_img);

		lijoinpurview1 = (LinearLayout) findViewById(R.id.ll_join_purview1);
		imgjoin_purview1 = (ImageView) findViewById(R.id.iv_join_purview1);
		lijoinpurview2 = (LinearLayout) findViewById(R.id.ll_join_purview2);
		imgjoin_purview2 = (ImageView) findViewById(R.id.iv_join_purview2);
		lijoinpurview3 = (LinearLayout) findViewById(R.id.ll_join_purview3);
		imgjoin_purview3 = (ImageView) findViewById(R.id.iv_join_purview3);
		lijoinpurview3qa = (LinearLayout) findViewById(R.id.iv_join_purview3qa);
		joinquestion = (EditText) findViewById(R.id.is_join_question);
		joinanswer = (EditText) findViewById(R.id.is_join_answer);

		groupName = (EditText) findViewById(R.id.is_bagua_group_des);
		invitefriend = (LinearLayout) findViewById(R.id.ll_Invite_friend);

		llbaguaOpen =(LinearLayout) findViewById(R.id.ll_bagua_open);
		ivbaguaOpen =(ImageView) findViewById(R.id.iv_bagua_open);
		llbaguaFriend =(LinearLayout) findViewById(R.id.ll_bagua_friend);
		ivbaguaFriend =(ImageView) findViewById(R.id.iv_bagua_friend);
		createOK = (ImageView) findViewById(R.id.iv_create_OK);
	}

	private void setListener() {
		// Each permission row sets joinqua and redraws all three icons, so exactly one shows
		// selected whatever was chosen before.
		lijoinpurview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinqua = 0;
				imgjoin_purview1.setImageResource(R.drawable.is_bagua_pub_is);
				imgjoin_purview2.setImageResource(R.drawable.is_bagua_pub_no);
				imgjoin_purview3.setImageResource(R.drawable.is_bagua_pub_no);
				// Hides the question and answer inputs that the third option may have shown.
				lijoinpurview3qa.setVisibility(View.GONE);
			}
		});
		
		lijoinpurview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinqua = 1;
				imgjoin_purview1.setImageResource(R.drawable.is_bagua_pub_no);
				imgjoin_purview2.setImageResource(R.drawable.is_bagua_pub_is);
				imgjoin_purview3.setImageResource(R.drawable.is_bagua_pub_no);
				lijoinpurview3qa.setVisibility(View.GONE);
			}
		});
		
		// the question/answer inputs are only shown for the third option
		lijoinpurview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinqua = 2;
				imgjoin_purview1.setImageResource(R.drawable.is_bagua_pub_no);
				imgjoin_purview2.setImageResource(R.drawable.is_bagua_pub_no);
				imgjoin_purview3.setImageResource(R.drawable.is_bagua_pub_is);
				lijoinpurview3qa.setVisibility(View.VISIBLE);
			}
		});
		
		//完全公开
		llbaguaOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility choice; the paired icons are swapped so only one is marked.
				isopen = 0;
				ivbaguaOpen.setImageResource(R.drawable.is_bagua_pub_is);
				ivbaguaFriend.setImageResource(R.drawable.is_bagua_pub_no);
			}
		});

		//仅好友可见
		llbaguaFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isopen = 1;
				ivbaguaOpen.setImageResource(R.drawable.is_bagua_pub_no);
				ivbaguaFriend.setImageResource(R.drawable.is_bagua_pub_is);
			}
		});
		
		/* 建群 头像*/
		ligroupheadimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is tied to this activity as its owner context and styled with
				// MyDialogStyle.
				SelectPhotoDialog dialog = new SelectPhotoDialog(
						CreateBaguaGroup.this, R.style.MyDialogStyle);
				dialog.show();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});

		createOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.tip(CreateBaguaGroup.this, "OK");	
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		myfinish();
	}
}
