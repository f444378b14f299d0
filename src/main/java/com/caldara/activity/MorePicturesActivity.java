/*
 * Shows a grid of one user's pictures: it starts with the list passed in the launching intent,
 * then reloads it from the server, and lets the owner add pictures or another viewer refresh. Each
 * network call runs on a plain background thread that parses the JSON into ImageBean lists and
 * posts REFRESH_DATA, APPEND_DATA or SHOW_ERROR to UiHandler, which updates the adapter and footer
 * on the UI thread. Touch events on the scroll view drive paging: lifting a finger at the bottom
 * fetches another page while the adapter holds fewer than totalimage items. For the owner, a
 * broadcast receiver removes deleted pictures, and myfinish hands the new count and list back to
 * the caller once any load has succeeded.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.MorePictureAdapter;
import com.caldara.bean.ImageBean;
import com.caldara.util.Common;
import com.caldara.util.DialogUtil;
import com.caldara.util.ErrorCode;
import com.caldara.view.MyGridView;
import com.caldara.view.XListViewFooter;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorePicturesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int TAKE_PICTURE = 4097;

	/**
	 * Message "what" values for UiHandler: REFRESH_DATA replaces the list, APPEND_DATA adds a
	 * page, SHOW_ERROR carries an Integer error code.
	 */
	private static final int REFRESH_DATA = 0x100;
	private static final int SHOW_ERROR = 0x101;
	private static final int APPEND_DATA = 0x102;
	/**
	 * Size of the first page, requested by both initData and the refresh button.
	 */
	private static final int DEFAULT_PAGE_SIZE = 21;
	
	private Dialog loadingDialog;
	
	private TextView top_title;
	private ImageView top_left;
	private TextView btn_top_right;

	private ScrollView scroll_view;

	private MorePictureAdapter adapter;
	private MyGridView gridview;
	
	/**
	 * Server-side picture total. It is compared with adapter.getCount() to decide whether more
	 * pages exist, and background threads overwrite it on a successful reload.
	 */
	private int totalimage;
	private int masterUid;
	/**
	 * True when the intent's owner id equals the logged-in uid. It chooses the right button's
	 * action and decides whether the delete receiver is registered.
	 */
	private boolean isself = false;
	
	/**
	 * Set only after a server list has been fully parsed; myfinish returns a result only when it
	 * is true.
	 */
	private boolean dataUpdated = false;
	
	/**
	 * True while a next-page request is running; set and cleared on the UI thread.
	 */
	private boolean loadingMore = false;
	
	/**
	 * Footer below the grid that shows paging state: hidden, NORMAL, READY, LOADING or NOTDATA.
	 */
	private XListViewFooter xFooter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_picture_view);

		// A missing extra gives 0. With a total of 0 the adapter count is never below it, so
		// paging stays off until a load sets the real total.
		masterUid = getIntent().getIntExtra("IMAGE_OWNER", 0);
		isself = (masterUid == gUser.uid);
		totalimage = getIntent().getIntExtra("TOTAL_IMAGE", 0);
		
		// The intent list is shown at once so the grid is not empty while initData's request runs.
		// initView must come before adapter.refresh because initView creates the adapter.
		List<ImageBean> imageList = (List<ImageBean>)getIntent().getSerializableExtra("IMAGE_LIST");
		
		initView();
		initListener();
		
		adapter.refresh(imageList);
		initData();
	}

	protected void initView() {
		gridview = (MyGridView) findViewById(R.id.gridview);
		// The adapter receives the total at construction; UiHandler keeps it current later through
		// setTotalimage.
		adapter = new MorePictureAdapter(this, totalimage, masterUid);
		gridview.setAdapter(adapter);

		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("照片列表");
		btn_top_right = (TextView) findViewById(R.id.btn_top_right);
		
		xFooter = (XListViewFooter)findViewById(R.id.xFoot);
		xFooter.hide();
		
		// initData shows this dialog, and the first message UiHandler handles dismisses it.
		loadingDialog = DialogUtil.createLoadingDialog(this, "加载数据中，请稍后");
		
	}
	
	protected void initListener()
	{
		// Only the owner registers the delete receiver; onDestroy unregisters it only when the
		// field is non-null.
		if (isself)
		{
			delPictureBroadCast = new DelPictureBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("UserHomePage2.ACTION_DELETE_IMAGE");
			registerReceiver(delPictureBroadCast, filter);
		}
		
		scroll_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The ScrollView's single child. The bottom is reached when its measured height is
				// no more than scrollY plus the viewport height; for example, a child of 2000,
				// scrollY 1200 and height 800 gives 2000 <= 2000.
				View view = ((ScrollView) v).getChildAt(0);
				
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight())
					{
						// loadingMore stops a second page request starting before the first
						// finishes. APPEND_DATA and SHOW_ERROR both clear it on the UI thread.
						if (adapter != null && adapter.getCount() < totalimage && !loadingMore)
						{
							loadingMore = true;
							xFooter.setState(XListViewFooter.STATE_LOADING);
							new Thread()
							{
								@Override
								public void run() {
									int code = ErrorCode.ERROR_ERROR;
									try 
									{
										// The request passes adapter.getLastTime(), so the page
										// continues from the last loaded item.
										String morepicInfo = IsSyncApi.getMorePictures(masterUid, adapter.getLastTime());
										JSONObject moreJson = new JSONObject(morepicInfo);
										
										code = moreJson.getInt("code");
										// On a success code, a list is always posted. If an item
										// fails to parse, the items read before it are still
										// appended and dataUpdated stays false.
										if (code == ErrorCode.ERROR_SUCCESS) 
										{
											List<ImageBean> imageListTemp = new ArrayList<ImageBean>();
											try {
												JSONArray jArray = moreJson.getJSONArray("data");
												for (int i = 0; i < jArray.length(); i++) {

													ImageBean isBean = new ImageBean();
													JSONObject jObject2 = jArray.getJSONObject(i);
													isBean.setUrl(jObject2.getString("url"));
													isBean.setId(jObject2.getInt("id"));
													isBean.setCreatetime(jObject2.getLong("createtime"));
													imageListTemp.add(isBean);
												}
												dataUpdated = true;
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											handler.sendMessage(APPEND_DATA, imageListTemp);
											return;
										}
									} 
									catch (Exception e) {
										e.printStackTrace();
									}
									// Reached for a non-success code or an exception. code stays
									// ERROR_ERROR if the failure came before "code" was read.
									handler.sendMessage(SHOW_ERROR, code);
								};
								
							}.start();
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
						if (adapter != null) {
							if (adapter.getCount() < totalimage) {
								xFooter.show();
								xFooter.setState(XListViewFooter.STATE_READY);
							} else {
								xFooter.hide();
							}
						}

					} else if (adapter.getCount() < totalimage) {
						xFooter.show();
						xFooter.setState(XListViewFooter.STATE_NORMAL);
					} else {
						xFooter.hide();
					}
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works.
				return false;
			}
		});
		
		top_left.setOnClickListener(this);
		btn_top_right.setOnClickListener(this);
	}

	protected void initData() {
		// The owner gets an add-picture button; other viewers get a refresh button. onClick
		// branches on isself in the same way.
		btn_top_right.setVisibility(View.VISIBLE);
		if(isself){
			btn_top_right.setText("添加照片");
		}
		else{
			btn_top_right.setText("刷新");
		}
		
		loadingDialog.show();
		
		new Thread()
		{
			@Override
			public void run() {
				int code = ErrorCode.ERROR_ERROR;
				try 
				{
					JSONObject pictureInfoJson = new JSONObject(IsSyncApi.getPictureInfo(masterUid, DEFAULT_PAGE_SIZE));
					code = pictureInfoJson.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) 
					{
						JSONObject jObject = pictureInfoJson.getJSONObject("data");
						// The total comes from the "count" field of the first-page response.
						totalimage = jObject.getInt("count");
						
						List<ImageBean> imageListTemp = new ArrayList<ImageBean>();
						JSONArray pictures = jObject.getJSONArray("picture");
						try {
							for (int i = 0; i < pictures.length(); i++) {
								ImageBean isBean = new ImageBean();
								JSONObject jObject2 = pictures.getJSONObject(i);
								isBean.setUrl(jObject2.getString("url"));
								isBean.setId(jObject2.getInt("id"));
								// First-page items carry ishead; the getMorePictures items parsed
								// above do not set it.
								isBean.setIshead(jObject2.getInt("ishead"));
								isBean.setCreatetime(jObject2.getLong("createtime"));
								imageListTemp.add(isBean);
							}
							dataUpdated = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// REFRESH_DATA replaces the intent-supplied list shown in onCreate.
						handler.sendMessage(REFRESH_DATA, imageListTemp);
						return;
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(SHOW_ERROR, code);
			};
		}.start();
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			myfinish();
			break;
		case R.id.btn_top_right:
			
			if (isself) 
			{
				UploadePic();
			}
			else
			{	
				// A new dialog replaces the field, so UiHandler dismisses this one when the reply
				// arrives.
				loadingDialog = DialogUtil.createLoadingDialog(this, "获取最新数据中，请稍后");
				loadingDialog.show();
				
				new Thread()
				{
					@Override
					public void run() {
						int code = ErrorCode.ERROR_ERROR;
						try 
						{
							// The response goes through Common.checkReturnData before its code is
							// read, unlike initData.
							JSONObject pictureInfoJson = Common.checkReturnData(IsSyncApi.getPictureInfo(masterUid, DEFAULT_PAGE_SIZE),MorePicturesActivity.this);
							code = pictureInfoJson.getInt("code");
							if (code == ErrorCode.ERROR_SUCCESS) 
							{
								JSONObject jObject = pictureInfoJson.getJSONObject("data");
								// This reply's total is read from "totalimage", not from "count"
								// as in initData.
								totalimage = jObject.getInt("totalimage");
								List<ImageBean> imageListTemp = new ArrayList<ImageBean>();
								
								try {
									JSONArray pictures = jObject.getJSONArray("picture");
									for (int i = 0; i < pictures.length(); i++) {

										ImageBean isBean = new ImageBean();
										JSONObject jObject2 = pictures.getJSONObject(i);
										isBean.setUrl(jObject2.getString("url"));
										isBean.setId(jObject2.getInt("id"));
										isBean.setIshead(jObject2.getInt("ishead"));
										isBean.setCreatetime(jObject2.getLong("createtime"));
										imageListTemp.add(isBean);
									}
									
									dataUpdated = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								handler.sendMessage(REFRESH_DATA, imageListTemp);
								return;
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(SHOW_ERROR, code);
					};
				}.start();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Option 0 uses the camera and needs mounted external storage; option 1 picks from the
	 * gallery.
	 */
	private void UploadePic() {
		DialogUtil.selectItemsDialog(this, "选项", new String[] { "拍照", "相册选取" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						photo();
					} else {
						Common.tip(MorePicturesActivity.this, "请插入内存卡");
					}
					break;
				case 1:
					Intent getAlbum = new Intent(Intent.ACTION_PICK);
					getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(getAlbum, PHOTO_PICKED_WITH_DATA);
					break;
				}
			}
		});
	}

	 public void photo(){
	      	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	      	// The file is named by the current millisecond under DCIM/Camera. Its path is kept in
	      	// a field because onActivityResult must read it back once the camera has written to
	      	// EXTRA_OUTPUT.
	      	File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", String.valueOf(System.currentTimeMillis()) + ".png");
	      	path = file.getPath();
	      	Uri imageUri = Uri.fromFile(file);
	      	openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    	startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

	 /**
	  * Empty until photo() runs; the TAKE_PICTURE branch forwards it.
	  */
	 private String path = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Both branches open UplodePictureActivity with a filesystem
		// path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: 
				// 相册选择
				try {
					// The gallery URI is turned into a file path through the MediaStore DATA
					// column of the first cursor row.
					Uri originalUri = data.getData(); 
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					
					Intent intent = new Intent(this, UplodePictureActivity.class);
					intent.putExtra("UplodePictureActivity.PICTURE_URI", path);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TAKE_PICTURE:
				// 拍照
				try {
					Intent intent = new Intent(this, UplodePictureActivity.class);
					intent.putExtra("UplodePictureActivity.PICTURE_URI", path);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	protected void myfinish() {
		// Results use the same TOTAL_IMAGE and IMAGE_LIST keys that onCreate reads, so the caller
		// can pass them straight back in.
		if(dataUpdated){
			Intent result = new Intent();
			result.putExtra("TOTAL_IMAGE", totalimage);
			result.putExtra("IMAGE_LIST", (Serializable)adapter.getImageList());
			setResult(RESULT_OK, result);
		}
		super.myfinish();
	}
	
	

	/**
	 * Expects a Serializable ImageBean under "image". It lowers the total and removes that id from
	 * the adapter so the count and total stay in step; a null extra is ignored.
	 */
	class DelPictureBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ImageBean imagedel = (ImageBean) intent.getSerializableExtra("image");
			if (imagedel != null) {
				totalimage--;
				adapter.setTotalimage(totalimage);
				adapter.remove(imagedel.getId());
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		// delPictureBroadCast is non-null only when initListener registered it, that is, for the
		// owner.
		if (delPictureBroadCast != null) {
			unregisterReceiver(delPictureBroadCast);
		}
		super.onDestroy();
	}

	// 删除广播注册
	private DelPictureBroadCast delPictureBroadCast;

	/**
	 * Created during construction on the UI thread, so the no-argument Handler is bound to the
	 * main looper and handleMessage runs there.
	 */
	private UiHandler handler = new UiHandler();

	
	@SuppressLint("HandlerLeak")
	private class UiHandler extends Handler
	{
		/**
		 * Wraps what and obj into a Message for the worker threads.
		 */
		public void sendMessage(int what,Object obj){
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			sendMessage(msg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				
				// Every message dismisses a showing dialog, whether it reports success or an
				// error.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				switch (msg.what) 
				{
					case REFRESH_DATA:
						// The total is pushed before the list so the adapter and the footer check
						// below use the value the worker thread read.
						adapter.setTotalimage(totalimage);
						adapter.refresh((List<ImageBean>)msg.obj);
						// NOTDATA once the adapter holds the full total; for example, 21 of 21
						// items ends paging.
						if(adapter.getCount() < totalimage)
						{
							xFooter.setState(XListViewFooter.STATE_NORMAL);
						}
						else
						{	
							xFooter.setState(XListViewFooter.STATE_NOTDATA);
						}
						break;
					case APPEND_DATA:
						loadingMore = false;
						adapter.setTotalimage(totalimage);
						adapter.appendMore((List<ImageBean>)msg.obj);
						if(adapter.getCount() < totalimage)
						{
							xFooter.setState(XListViewFooter.STATE_NORMAL);
						}
						else
						{	
							xFooter.setState(XListViewFooter.STATE_NOTDATA);
						}
						break;
					case SHOW_ERROR:
						loadingMore = false;
						xFooter.setState(XListViewFooter.STATE_NORMAL);
						// The Integer error code is turned into display text by
						// ErrorCode.GetErrorMsg.
						Common.tip(MorePicturesActivity.this, ErrorCode.GetErrorMsg((Integer)msg.obj));
						break;
					default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
