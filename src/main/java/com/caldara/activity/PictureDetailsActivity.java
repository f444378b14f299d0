/*
 * Shows one user's pictures in a swipeable pager, starting at the position, owner, loaded list and
 * total count passed in the launching intent. Paging updates the title, fetches the shown
 * picture's details and comments, and starts a background fetch of older pictures when the user
 * nears the end of the loaded list. Worker threads and broadcast receivers never touch views
 * directly; they post numeric message codes to one main-thread handler, which rebuilds or
 * refreshes the adapter and shows tips. The bottom bar offers save and comment for everyone, and
 * set-as-head and delete for the owner. Setting a head runs download, then crop, then upload, then
 * a second server call.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.PicturesAdapter;
import com.caldara.bean.DiscussImageBean;
import com.caldara.bean.ImageBean;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DialogUtil;
import com.caldara.util.ErrorCode;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;
import com.caldara.util.UserInfoManager;
import com.caldara.util.Util;
import com.caldara.util.VAR;
import com.caldara.util.network.QHttpUtil;
import com.caldara.view.MyViewPager;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片单张展示详情
 */

public class PictureDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Loaded prefix of the owner's pictures, shared with worker threads: getMorePicThread appends
	 * to it, message 23 removes from it.
	 */
	private List<ImageBean> iamgeList; // 图片list
	private PicturesAdapter picturesAdapter; // 图片适配器
	/**
	 * Server-side count; the adapter length is set to this, so it can exceed the loaded list size.
	 * Deletions decrement it.
	 */
	private int totaliamge; // 总共图片数量
	/**
	 * Index into iamgeList. Worker threads read it when they run, not when they are started.
	 */
	private int currentpage; // 当前页
	private int ownerUid;
	private boolean isself; // 是否是自己
	/**
	 * Stops a second load-more thread from starting; set at the start of run and cleared on the
	 * main thread by message 10 or 198810258.
	 */
	private boolean threadRun = false;
	ImageView top_left;
	TextView top_title;

	private MyViewPager pic_viewpager;
	private TextView tv_bottom_one;
	private TextView tv_bottom_two;
	private TextView tv_bottom_three;
	private TextView tv_bottom_four;

	private Intent intent;
	/**
	 * Both receivers are registered in initView and unregistered in onDestroy.
	 */
	private RefreshPicBroadCast refreshPicBroadCast;
	private RefreshPicDelBroadCast refreshPicDelBroadCast;
	/**
	 * Loading dialog shared by the original-image download and the head upload; whichever flow
	 * finishes dismisses it.
	 */
	FlippingLoadingDialog dialog;

	/** 底部图标和textview **/
	private ImageView iv_show_prompt_right;
	private ImageView iv_show_prompt_left;

	private RelativeLayout ll_event_one;
	private RelativeLayout ll_event_two;
	private RelativeLayout ll_event_three;
	private RelativeLayout ll_event_four;

	private ImageView iv_event_one;
	private ImageView iv_event_two;
	private ImageView iv_event_three;
	private ImageView iv_event_four;
	/**
	 * Bean of the shown page; comments are attached to it, and the head upload rewrites its fields
	 * in place.
	 */
	private ImageBean imageShowBean;
	/**
	 * Created in initData, shown when a load-more starts, dismissed by message 10 or 198810258.
	 */
	Dialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_details);
		// Order matters: views and receivers are bound first, initData fills them and creates
		// pDialog, and the page callback added afterwards relies on pDialog.
		initView();
		initData();
		initListener();
	}

	protected void initView() {
		pic_viewpager = (MyViewPager) findViewById(R.id.pic_viewpager);
		tv_bottom_one = (TextView) findViewById(R.id.tv_bottom_one);
		tv_bottom_two = (TextView) findViewById(R.id.tv_bottom_two);
		tv_bottom_three = (TextView) findViewById(R.id.tv_bottom_three);
		tv_bottom_four = (TextView) findViewById(R.id.tv_bottom_four);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left = (ImageView) findViewById(R.id.top_left);

		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);

		iv_show_prompt_right = (ImageView) findViewById(R.id.iv_show_prompt_right);
		iv_show_prompt_left = (ImageView) findViewById(R.id.iv_show_prompt_left);

		ll_event_one = (RelativeLayout) findViewById(R.id.ll_event_one);
		ll_event_two = (RelativeLayout) findViewById(R.id.ll_event_two);
		ll_event_three = (RelativeLayout) findViewById(R.id.ll_event_three);
		ll_event_four = (RelativeLayout) findViewById(R.id.ll_event_four);

		iv_event_one = (ImageView) findViewById(R.id.iv_event_one);
		iv_event_two = (ImageView) findViewById(R.id.iv_event_two);
		iv_event_three = (ImageView) findViewById(R.id.iv_event_three);
		iv_event_four = (ImageView) findViewById(R.id.iv_event_four);

		refreshPicBroadCast = new RefreshPicBroadCast();
		IntentFilter iFilter = new IntentFilter();
		// The handler itself sends this action for messages 320, 321 and 855, so this receiver
		// turns those into an adapter refresh.
		iFilter.addAction("refreshjiemian");
		// Priority only affects ordered broadcasts; the sends in this activity use plain
		// sendBroadcast.
		iFilter.setPriority(1000);
		registerReceiver(refreshPicBroadCast, iFilter);
		
		refreshPicDelBroadCast = new RefreshPicDelBroadCast();
		IntentFilter iFilter3 = new IntentFilter();
		iFilter3.addAction("refreshPicDelBroadCast");
		iFilter3.setPriority(1000);
		registerReceiver(refreshPicDelBroadCast, iFilter3);

	}

	protected void initListener() {
		ll_event_one.setOnClickListener(this);
		ll_event_two.setOnClickListener(this);
		ll_event_three.setOnClickListener(this);
		ll_event_four.setOnClickListener(this);
		top_left.setOnClickListener(this);
		pic_viewpager.setChangeViewCallback(new MyViewPager.ChangeViewCallback() {

			@Override
			public void getCurrentPageIndex(int arg) {
				currentpage = arg;
				// Title is 1-based over the total, e.g. index 4 with 20 pictures reads "5/20".
				top_title.setText("照片详情  "+(currentpage+1)+"/"+totaliamge);
				imageShowBean = iamgeList.get(currentpage);
				// Load more when within the last two loaded pictures while some remain unloaded,
				// e.g. 10 loaded of 30 triggers at index 8 or 9.
				if (currentpage >= iamgeList.size() - 2
						&& iamgeList.size() < totaliamge
						&& threadRun == false) {
					pDialog.show();
					new getMorePicThread().start();
				}
				// Each page change refetches that picture's details and comments.
				uploadPicInfo();
			}

			@Override
			public void changeView(boolean isleft, boolean isright) {
			}
		});
	}

	protected void initData() {
		intent = getIntent();
		// Missing extras default to 0.
		ownerUid = intent.getIntExtra("IMAGE_OWNER", 0);
		totaliamge = intent.getIntExtra("TOTAL_IMAGE", 0);
		currentpage = intent.getIntExtra("CURRENT_POSITION", 0);
		// Own pictures are those whose owner uid matches the logged-in gUser.
		isself = ownerUid == gUser.uid ? true : false;
		iamgeList = (List<ImageBean>) intent.getSerializableExtra("IMAGE_LIST");
		// A missing list or an out-of-range position closes the screen without building the
		// adapter.
		if (iamgeList == null || currentpage >= iamgeList.size()) {
			Common.tip(this, "无法查看这张图片");
			this.myfinish();
		} else {

			top_title.setText("照片详情  "+(currentpage+1)+"/"+totaliamge);
			if (isself) {
				tv_bottom_one.setText("保存");
				iv_event_one.setBackgroundResource(R.drawable.pic_detail_save);
				tv_bottom_two.setText("设为头像");
				iv_event_two.setBackgroundResource(R.drawable.pic_details_head);
				tv_bottom_three.setText("评论");
				iv_event_three
						.setBackgroundResource(R.drawable.pic_details_discuss);
				tv_bottom_four.setText("删除");
				iv_event_four.setBackgroundResource(R.drawable.pic_deyail_del);

			} else {
				tv_bottom_one.setText("保存");
				iv_event_one.setBackgroundResource(R.drawable.pic_detail_save);
				tv_bottom_two.setText("赞");
				iv_event_two.setBackgroundResource(R.drawable.pic_deyail_zan);
				tv_bottom_three.setText("评论");
				iv_event_three
						.setBackgroundResource(R.drawable.pic_details_discuss);
				tv_bottom_four.setText("举报");
				iv_event_four.setBackgroundResource(R.drawable.pic_deyail_jubao);
				// For other users' pictures only save and comment stay visible, although labels
				// are still set for the hidden slots.
				ll_event_two.setVisibility(View.GONE);
				ll_event_four.setVisibility(View.GONE);
			}

			picturesAdapter = new PicturesAdapter(iamgeList, this, handler,
					isself);
			// Pager length is the full total, not just the loaded count.
			picturesAdapter.setCount(totaliamge);
			pic_viewpager.setAdapter(picturesAdapter);
			pic_viewpager.setCurrentItem(currentpage);
			imageShowBean = iamgeList.get(currentpage);
			pDialog = DialogUtil.createLoadingDialog(this, "正在加载更多的数据，请稍后");
			pDialog.setCanceledOnTouchOutside(false);
			
			// Details and comments are fetched for the starting page before any swipe.
			uploadPicInfo();

			// Same trigger as the page callback, covering a start near the end, e.g. position 18
			// with 20 loaded and 40 in total.
			if (threadRun == false && iamgeList.size() < totaliamge && currentpage >= iamgeList.size() - 2) {
				pDialog.show();
				
				new getMorePicThread().start();		
			}
			

		}

	}
	
//	最后一张图片触发查看更多
	
	
	class getMorePicThread extends Thread {
		public void run() {
			try {
				threadRun = true;
				List<ImageBean> beans = new ArrayList<ImageBean>();
				// Paging cursor is the createtime of the last loaded bean, so it requires a
				// non-empty list, which initData's guard ensures.
				String morepicInfo = IsSyncApi.getMorePictures(ownerUid, iamgeList.get(iamgeList.size()-1).getCreatetime());
				// Any parse or network failure ends up in the catch below and shows the same
				// timeout tip.
				org.json.JSONObject moreJson = Common.checkReturnData(morepicInfo, PictureDetailsActivity.this);
				int code = (Integer) moreJson.get("code");
				if (0 == code) {
					JSONArray jArray = moreJson.getJSONArray("data");					
					for (int i = 0; i < jArray.length(); i++) {
						ImageBean isBean = new ImageBean();
						JSONObject jObject2 = jArray.getJSONObject(i);
						isBean.setUrl(jObject2.getString("url"));
						isBean.setId(jObject2.getInt("id"));
						isBean.setCreatetime(jObject2.getLong("createtime"));
						beans.add(isBean);
					}
					// Appended on this worker thread; the adapter is told about it only through
					// message 10 on the main thread.
					iamgeList.addAll(beans);
					handler.sendEmptyMessage(10);
				} else {
					// A non-zero code is handled like an exception: dialog hidden, threadRun
					// cleared, tip shown.
					handler.sendEmptyMessage(198810258);
				}
				
			} catch (Exception e) {
				handler.sendEmptyMessage(198810258);
				e.printStackTrace();
			}
		}
	}
	
//	处理界面更新消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Rebuilds the adapter over the current list and restores the current page.
			case 1:
				picturesAdapter = new PicturesAdapter(iamgeList,
						PictureDetailsActivity.this, handler, isself);
				picturesAdapter.setCount(totaliamge);
				pic_viewpager.setAdapter(picturesAdapter);
				pic_viewpager.setCurrentItem(currentpage);
				imageShowBean = iamgeList.get(currentpage);
				break;
			case 4: {
				// The sender passes the view to stop animating and hide.
				View cView = (View) msg.obj;
				cView.clearAnimation();
				cView.setVisibility(View.GONE);
				break;
			}
			case 10:
				picturesAdapter.notifyDataSetChanged();
				// Load-more finished; threadRun is cleared here so the next trigger can start a
				// new fetch.
				threadRun = false;
				pDialog.dismiss();
				break;
			case 15:
				picturesAdapter = new PicturesAdapter(iamgeList,
						PictureDetailsActivity.this, handler, isself);
				pic_viewpager.setAdapter(picturesAdapter);
				break;
			case 22:
				Common.tip(PictureDetailsActivity.this, "删除失败");
				break;
			case 23: {
				ImageBean intenBean = (ImageBean) msg.obj;
				// Removes the bean carried in msg.obj, then tells other screens which image was
				// deleted.
				iamgeList.remove(intenBean);
				Intent intent = new Intent("UserHomePage2.ACTION_DELETE_IMAGE");
				intent.putExtra("image", intenBean);
				sendBroadcast(intent);
				totaliamge--;
				Common.tip(PictureDetailsActivity.this, "删除成功");
				// With no pictures left the screen closes; otherwise the pager redraws.
				if (totaliamge <= 0) {
					myfinish();
				} else {
					picturesAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 24: {
				ImageBean headBean = (ImageBean) msg.obj;
				Common.tip(PictureDetailsActivity.this, "设置头像成功");
				try {
					// Stores the new head URL on gUser; a save failure is only logged and the
					// broadcast still goes out.
					gUser.head_img = headBean.getUrl();
					gUser.updateAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent2 = new Intent();
				// Receivers read the bean under the key "iamge".
				intent2.putExtra("iamge", headBean);
				intent2.setAction("UserHomePage2.ACTION_REFRESH_HEADIMAGE");
				sendBroadcast(intent2);
				break;
			}
			case 25:
				picturesAdapter.notifyDataSetChanged();
				Common.tip(PictureDetailsActivity.this, "设置头像失败");
				break;
			case 29:
				Common.tip(PictureDetailsActivity.this, "头像照片不可删除");
				break;
			// These codes only redraw the pager.
			case 46:
			case 47:
			case 48:
			case 50:
				picturesAdapter.notifyDataSetChanged();
				break;
			case 81:
				Common.tip(PictureDetailsActivity.this, "评论失败");
				break;
			case 101:
				// Refreshes the current page's comment list as well as the pager.
				picturesAdapter.getDiscussAdapter(currentpage).notifyDataSetChanged();
				picturesAdapter.notifyDataSetChanged();
				Common.tip(PictureDetailsActivity.this, "删除成功");
				break;
			case 169:
				if (picturesAdapter != null) {
					picturesAdapter.notifyDataSetChanged();
				}
				break;
			case 319:
				picturesAdapter.getDiscussAdapter(currentpage).notifyDataSetChanged();
				// Comment count text is the current size of the page's comment list.
				picturesAdapter.getTextView(currentpage).setText(
						"" + picturesAdapter.getdDiscussImageBeans(currentpage).size());
				Common.tip(PictureDetailsActivity.this, "删除成功");
				break;
			// These refresh indirectly through the refreshjiemian broadcast handled by
			// RefreshPicBroadCast.
			case 320:
			case 321:
			case 855: {
				Intent refreshIntent = new Intent();
				refreshIntent.setAction("refreshjiemian");
				sendBroadcast(refreshIntent);
				break;
			}
			case 854:
				// Sent after a comment is prepended to an existing list; the count label is
				// updated from the list size.
				picturesAdapter.getDiscussAdapter(currentpage).notifyDataSetChanged();
				picturesAdapter.getTextView(currentpage).setText(
						"" + picturesAdapter.getdDiscussImageBeans(currentpage).size());
				Common.tip(PictureDetailsActivity.this, "评论成功");
				break;
			case 1982: {
				// msg.obj is the comment list view; its no-more flag is reset after the list
				// redraws.
				PullToRefreshListView listView = (PullToRefreshListView) msg.obj;
				picturesAdapter.getDiscussAdapter(currentpage).notifyDataSetChanged();
				listView.setNotMore(false);
				break;
			}
			case 1983:
				((PullToRefreshListView) msg.obj).setNotMore(false);
				Common.tip(PictureDetailsActivity.this, "没有更多的评论");
				break;
			case 10007:
				Common.tip(PictureDetailsActivity.this, "刷新失败");
				break;
			case 10008:
				if (picturesAdapter != null) {
					picturesAdapter.notifyDataSetChanged();
				}
				Common.tip(PictureDetailsActivity.this, "刷新成功");
				break;
			case 10086:
				picturesAdapter.notifyDataSetChanged();
				break;
			case 1988102: {
				List<DiscussImageBean> discussList = (List<DiscussImageBean>) msg.obj;
				// Hides the waiting bar and shows the no-comment prompt only when the list passed
				// in msg.obj is empty.
				picturesAdapter.getTv_WaitingBar(currentpage).setVisibility(View.GONE);
				// 没有评论时显示提示
				if (discussList.size() == 0) {
					picturesAdapter.getTv_Discuss(currentpage).setVisibility(View.VISIBLE);
				} else {
					picturesAdapter.getTv_Discuss(currentpage).setVisibility(View.GONE);
				}
				break;
			}
			case 19881020:
				iv_show_prompt_right.setVisibility(View.VISIBLE);
				iv_show_prompt_left.setVisibility(View.VISIBLE);
				break;
			case 198810258:
				// Failure of load-more: clears the guard and dialog so a later page change can
				// retry.
				threadRun = false;
				pDialog.dismiss();
				Common.tip(PictureDetailsActivity.this, "服务超时，请稍后重试");
			default:
				break;
			}
		};
	};

	/**
	 * 加载当前照片的信息和评论
	 */
	public void uploadPicInfo() {
		// Pictures with id 0 are skipped; both threads read currentpage when they run and each
		// posts 169 to redraw.
		if (iamgeList.get(currentpage).getId() != 0) {
			new getPicInfoThreadone().start();
			new getPicCommentInfoThreadone().start();
		}
	}

	
//	更新照片的信息
	class getPicInfoThreadone extends Thread {
		@Override
		public void run() {
			// Passes the current bean and its id to Common.getPictureInfo, then posts 169.
			Common.getPictureInfo(iamgeList.get(currentpage), iamgeList.get(
					currentpage).getId(), PictureDetailsActivity.this);
			handler.sendEmptyMessage(169);

		}
	}

	class getPicCommentInfoThreadone extends Thread {
		@Override
		public void run() {
			// Fresh list handed to Common.getPictureComment together with the current bean.
			List<DiscussImageBean> dBeans = new ArrayList<DiscussImageBean>();
			Common.getPictureComment(
					iamgeList.get(currentpage).getId(),
					PictureDetailsActivity.this, dBeans,
					iamgeList.get(currentpage));
			handler.sendEmptyMessage(169);
		}
	}


	@Override
	protected void onDestroy() {
		// Unregisters the two receivers registered in initView.
		unregisterReceiver(refreshPicBroadCast);
		unregisterReceiver(refreshPicDelBroadCast);
		super.onDestroy();
	}

	/*** 事件绑定 ***/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_event_one:
			// Saves the adapter's bitmap for the page under the picture id; before the bitmap is
			// available only a tip appears.
			if (picturesAdapter.getBitmap(currentpage)!=null) {
                Bitmap bm = picturesAdapter.getBitmap(currentpage); 
                FileUtils.writeBitmap(bm, this, String.valueOf(iamgeList.get(currentpage).getId()));
                
			}else{
				Common.tip(this, "图片尚未加载完成");
			}
			break;
		case R.id.ll_event_two://设为头像或赞
			if (isself) {
				// The builder only supplies the dialog DialogUtil shows; the confirm handler
				// dismisses it.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				AlertDialog dialog1 = builder1.create();
				DialogUtil
						.showInfoIschoolDialog(this, "是否将此照片设为头像？", "",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										String imageURl = picturesAdapter.getList().get(currentpage).getUrl();
										// Relative URLs are prefixed with the base returned by
										// MyApplication.server.
										if(!Util.isUrl(imageURl)){
											imageURl = MyApplication.server("http://203.0.113.10:90/ischool/App/image/")+imageURl;
										}
										// File name is the MD5 of the full URL plus its extension,
										// so the same URL maps to the same file and a cached
										// original skips the download.
										String headpath = FINAL_USER_IMAGE_PATH
												+ MD5Util.encode(imageURl)
												+ FileUtils.getImageFileExtension(imageURl);
										File sdimage = new File(headpath);
										if (!sdimage.exists()) {
											dialog = new FlippingLoadingDialog(
													PictureDetailsActivity.this,
													"原图下载中...");
											dialog.show();
											// downloadImage recomputes this path for the current
											// page and opens the cropper on success.
											new downloadImage().execute(imageURl);
										}else{
											siteNewHead(headpath);
										}
										dialog1.dismiss();
									}
								}, dialog1);
			} else {
				Common.tip(this, "点了32个赞");
			}

			break;
		case R.id.ll_event_three:
			// Comment entry uses request code 1; the result is handled by onActivityResult's
			// non-crop branch.
			Intent intent = new Intent(this, CollegeTalkSimpleReply.class);
			Bundle bundle = new Bundle();
			if (imageShowBean == null) {
				imageShowBean = iamgeList.get(currentpage);
			}
			// tid carries the shown picture's owner uid and cid 0.
			bundle.putInt("tid", imageShowBean.getOwneruid());
			bundle.putInt("cid", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.ll_event_four://删除或者举报
			if (isself) {
				// Bean captured at tap time; it is what message 23 removes.
				final ImageBean iBean = iamgeList.get(currentpage);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final AlertDialog dialog = builder.create();
				DialogUtil.showInfoIschoolDialog(this, "是否确认删除？", "",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Local dialog, separate from the load-more pDialog field.
								final Dialog pDialog = DialogUtil.createLoadingDialog(PictureDetailsActivity.this, "");
								pDialog.setCanceledOnTouchOutside(false);
								pDialog.show();
								// Only non-head pictures are sent for deletion; a head picture
								// gets message 29 instead.
								if (iBean.getIshead() == 0) {
									new Thread() {
										public void run() {
											try {
												// The request uses imageShowBean's id as read when
												// the thread runs.
												String delpicInfo = IsSyncApi
														.deletePicture(
																ownerUid,
																imageShowBean
																		.getId());
												org.json.JSONObject deljObject;
												deljObject = Common
														.checkReturnData(
																delpicInfo,
																PictureDetailsActivity.this);
												int code = (Integer) deljObject
														.get("code");

												if (0 == code) {
													Message message = Message.obtain();
													message.what = 23;
													message.obj = iBean;
													// The handler removes the image from the list on
													// the main thread, using the bean in msg.obj.
													handler.sendMessage(message);
												} else {
													handler.sendEmptyMessage(22);
												}
											} catch (Exception e) {
												// Exceptions are only logged, so no tip appears.
												e.printStackTrace();
											}
										}

									}.start();
								} else {
									handler.sendEmptyMessage(29);
								}
								// Dismissed right after the thread starts, not when the deletion
								// completes.
								pDialog.dismiss();
							}
						}, dialog);
			} else {
				Common.tip(this, "为啥举报喃");
			}
			break;

		case R.id.top_left:
			onBackPressed();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// Always returns RESULT_OK with an empty intent to the caller.
		setResult(RESULT_OK, i);
		this.myfinish();
	}

	/**
	 * 处理头像裁剪结果和发布评论
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			// Request 0 is the cropper started by siteNewHead, returning the cropped file path.
			if (requestCode == 0) {
				imagePath = data.getStringExtra("path");
				 Log.i(VAR.LEVEL_INFO, imagePath);
				if (Common.empty(imagePath))
					return;
				try {
					dialog = new FlippingLoadingDialog(PictureDetailsActivity.this, "更新头像中...");
					dialog.show();
					// Uploads the file at imagePath, then sets it as head in handleData.
					new PostUpdateHead().init(null).execute();
				} catch (Exception e) {
				}
			} else {
				/*
				收集评论
				 */
				Bundle bundle = data.getExtras();
				final String text = bundle.getString("msg");
				// Reply data carries msg, tid and cid; the comment is sent from the current user
				// to cid.
				final int tid = bundle.getInt("tid");
				final int cid = bundle.getInt("cid");
				final Dialog pDialog = com.caldara.util.DialogUtil
						.createLoadingDialog(this, "");
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.show();
				new Thread() {
					@Override
					public void run() {
						DisscussPublish(text, UserInfoManager
								.getUserInfoInstance().uid, cid, pDialog);
					}
				}.start();

			}
		}
	}
	
//	发布评论
	public void DisscussPublish(String text, int fromid, int toid,
			Dialog pDialog) {
		try {
			// Posted against the current page's picture id as read when this runs.
			String addDisInfo = IsSyncApi.addPictureComment(fromid, toid,
					iamgeList.get(currentpage).getId(), text);
			org.json.JSONObject addJson = Common.checkReturnData(addDisInfo, this);
			int code = (Integer) addJson.get("code");
			if (0 == code) {
				org.json.JSONObject jsonObject = addJson.getJSONObject("data");
				// New comments go to imageShowBean: prepended at index 0 if a list exists (message
				// 854), otherwise a one-item list is attached (message 855).
				List<DiscussImageBean> imageBeans = imageShowBean
						.getlDiscussImageBeans();
				if (null != imageBeans) {// 已经有评论列表了，直接加
					DiscussImageBean iBean = new DiscussImageBean();
					iBean.setContent(jsonObject.getString("content"));
					iBean.setCreatetime(jsonObject.getLong("createtime"));
					iBean.setFromname(jsonObject.getString("fromname"));
					iBean.setFromuid(jsonObject.getInt("fromuid"));
					iBean.setHeadimg(jsonObject.getString("headimg"));
					iBean.setId(jsonObject.getInt("id"));
					iBean.setToname(jsonObject.getString("toname"));
					iBean.setTouid(jsonObject.getInt("touid"));
					iBean.setWid(jsonObject.getInt("pictureid"));
					imageBeans.add(0, iBean);
					handler.sendEmptyMessage(854);
				} else {
					List<DiscussImageBean> imageBeans_add = new ArrayList<DiscussImageBean>();
					DiscussImageBean iBean = new DiscussImageBean();
					iBean.setContent(jsonObject.getString("content"));
					iBean.setCreatetime(jsonObject.getLong("createtime"));
					iBean.setFromname(jsonObject.getString("fromname"));
					iBean.setHeadimg(jsonObject.getString("headimg"));
					iBean.setFromuid(jsonObject.getInt("fromuid"));
					iBean.setId(jsonObject.getInt("id"));
					iBean.setToname(jsonObject.getString("toname"));
					iBean.setTouid(jsonObject.getInt("touid"));
					iBean.setWid(jsonObject.getInt("pictureid"));
					imageBeans_add.add(iBean);
					imageShowBean.setlDiscussImageBeans(imageBeans_add);
					handler.sendEmptyMessage(855);
				}
			} else {
				handler.sendEmptyMessage(81);
			}
			// Dismissed on success and on a non-zero code; the catch dismisses it on exceptions.
			pDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			pDialog.dismiss();
			handler.sendEmptyMessage(81);
		}
	}

	/**
	 * Set from the crop result and read by PostUpdateHead.runTask.
	 */
	String imagePath = "";

	/**
	 * 上传头像
	 */
	protected class PostUpdateHead extends AsyncHandle {

		@Override
		protected void errorFinally(Map<String, Object> params) {
			dialog.dismiss();
			handler.sendEmptyMessage(25);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) {

			// Starts at -1 so an unreadable code counts as failure.
			int retCode = -1;
			try {
				retCode = json.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Two stages: the upload returns the new picture with its id, then setHeadPicture
			// makes that id the owner's head.
			if (retCode == ErrorCode.ERROR_SUCCESS) {
				try {
					final JSONObject newHeadJ = json.getJSONObject("data");
					final int imageid = newHeadJ.getInt("id");

					new Thread() {
						public void run() {
							try {
								String setpicInfo = IsSyncApi.setHeadPicture(ownerUid,//更新用户头像，通知服务器
										imageid);
								org.json.JSONObject setpicJson = Common.checkReturnData(setpicInfo, PictureDetailsActivity.this);
								int code = (Integer) setpicJson.get("code");
								if (0 == code) {
									// The displayed bean itself is updated in place with the
									// server's fields.
									ImageBean newHeadBean = imageShowBean;
									newHeadBean.setCreatetime(newHeadJ
											.getLong("createtime"));
									newHeadBean.setScantimes(newHeadJ
											.getInt("scantimes"));
									newHeadBean.setOwneruid(newHeadJ
											.getInt("owner"));
									newHeadBean.setId(newHeadJ.getInt("id"));
									newHeadBean.setUrl(newHeadJ.getString("url"));
									Message msg = Message.obtain();
									msg.what = 24;
									msg.obj = newHeadBean;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(25);
								}
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								dialog.dismiss();
								handler.sendEmptyMessage(25);
							}

						}

					}.start();
				} catch (JSONException e) {

					e.printStackTrace();
					dialog.dismiss();
					handler.sendEmptyMessage(25);
				}
			} else {
				dialog.dismiss();
				handler.sendEmptyMessage(25);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The cropped file path is sent under the key "picture".
			hashMap.put("picture", imagePath);
			return IsSyncApi.uploadPictures("", hashMap, 0);
		}

	}

	/**
	 * 进入图片裁剪界面
	 * 
	 * @param path
	 */
	private void siteNewHead(String path) {
		try {
			Intent i = new Intent(PictureDetailsActivity.this,
					ImageFilterCropActivity.class);
			i.putExtra("path", path);
			// Request code 0 routes the cropped path back to onActivityResult.
			PictureDetailsActivity.this.startActivityForResult(i, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 图片被删除时刷新
	 */
	private class RefreshPicDelBroadCast extends BroadcastReceiver {
       	@Override
		public void onReceive(Context context, Intent intent) {
       	    // Only the total and the pager change; iamgeList is not touched.
       	    totaliamge--;
       		picturesAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 刷新界面广播
	 */
	private class RefreshPicBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the pager for any refreshjiemian broadcast, including those this activity
			// sends itself.
			picturesAdapter.notifyDataSetChanged();
		}
	}

private class downloadImage extends AsyncTask<String, Integer, String>{
	String savepath = null;
	@Override
	protected void onPreExecute() {
		// Computed on the main thread with the same path formula as the set-head click, so the
		// cache check and the download agree.
		String imageURl = picturesAdapter.getList().get(currentpage).getUrl();
		if(!Util.isUrl(imageURl)){
			imageURl = MyApplication.server("http://203.0.113.10:90/ischool/App/image/")+imageURl;
		}
		savepath = FINAL_USER_IMAGE_PATH
				+ MD5Util.encode(imageURl)
				+ FileUtils.getImageFileExtension(imageURl);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {
		boolean flag = QHttpUtil.download_image3(params[0], savepath);
		// Returns the saved path on success, null on failure.
		return flag ? savepath:null;
	}
	
	@Override
	protected void onPostExecute(String uri) {
		super.onPostExecute(uri);
		try {
			// Closes the loading dialog first, then opens the cropper on success or shows a
			// failure tip.
			dialog.dismiss();
			if(uri!=null){
				siteNewHead(uri);
			}else{
				Common.tip(PictureDetailsActivity.this, "下载失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
}

}
