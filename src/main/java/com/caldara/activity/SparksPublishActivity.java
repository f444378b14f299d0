/*
 * Lets the user write a post for the category passed in the intent, choose its background and
 * publish it in the background. Backgrounds can be a color, a repeating resource or a cropped
 * local photo. The draft text and background are kept per category id in a static map, so
 * reopening the screen for the same category restores them; the entry is dropped only after a
 * successful publish. Background choices flow from the grid adapters through onBackgroundItemClick
 * into publishInfo and the editor. Publishing runs SparksAddAsyncHandle: its progress is posted
 * through handler to the dialog, and its result either returns a Sparks to the caller or unlocks
 * the input again.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.CropImageIntentBuilder;
import com.caldara.adapter.SparksBackgroundAdapter;
import com.caldara.bean.Background;
import com.caldara.bean.ColorUtils;
import com.caldara.bean.Sparks;
import com.caldara.bean.SparksCategory;
import com.caldara.bean.SparksPublishInfo;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.DrawableUtils;
import com.caldara.util.LocationUtil;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.QHttpClient;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SparksPublishActivity extends BaseActivity implements
		SparksBackgroundAdapter.OnBackgroundItemClickListener/*背景点击*/,
		SparksBackgroundAdapter.OnAddPhotoClickListener/*添加照片*/ {

	private static final int REQUEST_PICK_PICTURE = 1;/*选取图片请求码*/
	private static final int REQUEST_CROP_PICTURE = 2;/*剪切图片请求码*/

	private SparksCategory category;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, SparksPublishInfo> savedInfo = new HashMap<>();
	/**
	 * Counts characters of the editor text; 1 to 1024 is valid, so both 0 and anything above 1024
	 * are rejected on confirm and shown in red.
	 */
	private static int MAX_CONTENT_LENGTH = 1024;/*最大内容长度*/
	/**
	 * Static and filled only once, in initData; each inner list becomes one ViewPager page, with
	 * group 0 for colors and group 1 for resources.
	 */
	private static List<List<Background>> backgroundGroupList = new ArrayList<>();/*背景列表*/

	private ImageView iv_back;/*返回*/
	private ImageView iv_confirm;/*确定事件*/
	private TextView tv_text_color;/*文字颜色*/
	private TextView tv_content_length;/*内容长度*/
	private ViewPager vp_background;/*背景列表*/
	private LinearLayout ll_index;/*索引列表*/
	private EditText et_content;/*输入框*/

	private SparksPublishInfo publishInfo;/*发布信息*/
	/**
	 * Remembered in onAddPhotoClick so that the cropped photo from onActivityResult is added to
	 * the grid that asked for it.
	 */
	private SparksBackgroundAdapter lastAdapter;/*最后使用的Adapter*/
	
	/**进度对话框*/
	private FlippingLoadingDialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.setText("正在发布 " + msg.what + "% ...");
		}
	};

	/**
	 * 定位服务
	 */
	private LocationUtil locationService;

	/**
	 * 创建事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, listeners, data and location are set up only when onCreateEx returns true.
		if (onCreateEx()) {
			setContentView(R.layout.sparks_publish_activity);
			// Order matters: initListener needs the views, and it sets the pager adapter that
			// initData later reads through getAdapter.
			initView();
			initListener();
			initData();
			/*启动定位*/
			locationService = new LocationUtil(this) {
				@Override
				public void onReceiveLocation(BDLocation location) {
					UserInfoManager.setLocation(location);
				}
			};
			locationService.start();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		tv_text_color = (TextView) findViewById(R.id.tv_text_color);
		tv_content_length = (TextView) findViewById(R.id.tv_content_length);
		// Starts red because empty content is not publishable.
		tv_content_length.setText("0/" + MAX_CONTENT_LENGTH);
		tv_content_length.setTextColor(getResources().getColor(R.color.red));
		vp_background = (ViewPager) findViewById(R.id.vp_background);
		ll_index = (LinearLayout) findViewById(R.id.ll_index);
		et_content = (EditText) findViewById(R.id.et_content);
		/*调整输入框的高度*/
		ViewGroup.LayoutParams lp = et_content.getLayoutParams();
		lp.height = DrawInfo.sys_width;
		et_content.setLayoutParams(lp);
		/*创建进度对话框*/
		dialog = new FlippingLoadingDialog(this, "正在发布 0% ...");
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		/*返回*/
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/*确定事件*/
		iv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (this) {
					// Exactly 1024 characters passes; 1025 is refused.
					if (et_content.getText().toString().length() == 0) {
						Common.tip(context, "请输入内容");
					} else if (et_content.getText().toString().length() > MAX_CONTENT_LENGTH) {
						Common.tip(context, "输入内容的太长了");
					} else {
						/*禁止修改*/
						et_content.setEnabled(false);
						iv_confirm.setEnabled(false);
						/*显示进度对话框*/
						dialog.show();
						/*发布内容*/
						new SparksAddAsyncHandle().init(null).execute();
					}
				}
			}
		});
		/*文字颜色*/
		tv_text_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The color is applied to the editor, which runTask reads back with
				// getCurrentTextColor, so the published color is the last one picked here; it is
				// not stored in publishInfo.
				int color = ColorUtils.random();
				tv_text_color.setTextColor(color);
				et_content.setTextColor(color);
				et_content.setHintTextColor(color);
			}
		});
		/*输入框监听*/
		et_content.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				/*更新数据*/
				publishInfo.setContent(s.toString());
				
				int cnt = s.toString().length();
				tv_content_length.setText(cnt + "/" + MAX_CONTENT_LENGTH);
				// For example, 1025 characters shows "1025/1024" in red, and 12 characters shows
				// "12/1024" in green.
				if (cnt > 0 && cnt <= MAX_CONTENT_LENGTH) {
					tv_content_length.setTextColor(getResources().getColor(R.color.green));
				} else {
					tv_content_length.setTextColor(getResources().getColor(R.color.red));
				}
			}
		});
		// Only page 1, the resource group, shows the add-photo entry.
		vp_background.setAdapter(new BackgroundPagerAdapter().addEnableAddPhotoPosition(1));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		category = (SparksCategory) getIntent().getSerializableExtra("SPARKS_CATEGORY");
		// Without a category, the screen closes and the rest of the setup is skipped.
		if (category == null) {
			onBackPressed();
			Common.tip(context, "系统错误");
		} else {
			/*创建背景列表*/
			if (backgroundGroupList.size() == 0) {
				List<Background> tmp;
				/*-----------------------------------------颜色背景-----------------------------------------*/
				tmp = new ArrayList<>();
				String[] colors = {
						"#8475AC", "#8298C9", "#5DB9BA", "#EA545D", "#F19EC2",
						"#F7C9DD", "#F5A500", "#E5CA2C", "#86AF31",
				};
				for (int i = 0; i < colors.length; i++) {
					tmp.add(new Background(Background.TYPE.COLOR, new Background.VALUE(colors[i])));
				}
				/*颜色背景添加到背景组中*/
				backgroundGroupList.add(tmp);
				/*-----------------------------------------资源背景-----------------------------------------*/
				tmp = new ArrayList<>();
				for (int i = 1; i <= 5; i++) {
					tmp.add(new Background(Background.TYPE.RESOURCE, new Background.VALUE("spars_background_"+i, 
							0, 0, Background.MODE.REPEAT)));
				}
				/*资源背景添加到背景组中*/
				backgroundGroupList.add(tmp);
			}
			/*获取数据*/
			publishInfo = savedInfo.get(category.getSparks_category_id());
			// Only a new draft gets a random background, taken from the color group; for example,
			// nextInt(9) picks one of the nine colors.
			if (publishInfo ==  null) {/*第一次加载，随机选择背景*/
				publishInfo = new SparksPublishInfo();
				savedInfo.put(category.getSparks_category_id(), publishInfo);
				publishInfo.setBackground(backgroundGroupList.get(0).get(
						new Random().nextInt(backgroundGroupList.get(0).size())));
			}
			/*加载索引*/
			for (int index = 0; index < backgroundGroupList.size(); index++) {
				// One 20x4 px indicator is added per background group, so indicator i matches
				// pager page i.
				View last_view = new View(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 4);
				lp.setMargins(5, 5, 5, 5);
				last_view.setBackgroundColor(Color.GRAY);
				ll_index.addView(last_view, lp);
			}
			/*更新vp适配器*/
			vp_background.getAdapter().notifyDataSetChanged();
			// Marks the current page red; this relies on there being one indicator for each page.
			ll_index.getChildAt(vp_background.getCurrentItem()).setBackgroundColor(Color.RED);
			vp_background.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						for (int i = 0; i < ll_index.getChildCount(); i++) {
							ll_index.getChildAt(i).setBackgroundColor(position == i ? Color.RED : Color.GRAY);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			/*更新内容数据*/
			et_content.setText(publishInfo.getContent());
			/*加载背景*/
			onBackgroundItemClick(publishInfo.getBackground());
		}
	}

	@Override
	public void onBackgroundItemClick(Background background) {
		try {
			publishInfo.setBackground(background);
			/*更新背景适配器*/
			vp_background.getAdapter().notifyDataSetChanged();
			/*更新输入框背景*/
			switch (background.getType()) {
			case NET_IMAGE:
			case LOCAL_IMAGE:
				MyApplication.finalbitmap.display(et_content, background.getValue().getValue());
				break;
			case COLOR:
				et_content.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor(background.getValue().getValue())));
				break;
			case RESOURCE:
				et_content.setBackgroundDrawable(DrawableUtils.getRepeatDrawable(background.getValue().getResourceId()));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (locationService != null) {
			locationService.unBind();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, for example a cancelled pick or crop, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_PICTURE:
				try {
					// A picked image goes straight to an 800x800 crop, whose result comes back
					// under REQUEST_CROP_PICTURE.
					CropImageIntentBuilder builder = new CropImageIntentBuilder(800, 800, null);
					builder.setSourceImage(data.getData());
					startActivityForResult(builder.getIntent(SparksPublishActivity.this), REQUEST_CROP_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CROP_PICTURE:
				try {
					// The crop result's action string is used as the local image value, with
					// CENTER_CROP mode.
					Background background = new Background(Background.TYPE.LOCAL_IMAGE, 
							new Background.VALUE(data.getAction(), 800, 800, Background.MODE.CENTER_CROP));
					lastAdapter.add(background);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	@Override
	public void onAddPhotoClick(SparksBackgroundAdapter adapter) {
		lastAdapter = adapter;
		// Opens the gallery for images; its result reaches onActivityResult as
		// REQUEST_PICK_PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}
	
	/**
	 * 背景Adapter
	 */
	private class BackgroundPagerAdapter extends PagerAdapter {
		
		/**可以添加照片的位置*/
		private Set<Integer> enableAddPhotoPosition = new HashSet<>();

		/**
		 * Caches each page's inflated view by position, so recreating a page reuses its GridView
		 * and the adapter already attached.
		 */
		private WeakHashMap<Integer, View> viewMap = new WeakHashMap<>();
		
		public BackgroundPagerAdapter addEnableAddPhotoPosition(int position) {
			enableAddPhotoPosition.add(position);
			return this;
		}

		@Override
		public int getCount() {
			return backgroundGroupList != null ? backgroundGroupList.size() : 0;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
			// which is how the new selected background reaches each grid.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = viewMap.get(position);
			if (v == null) {
				v = context.getLayoutInflater().inflate(R.layout.simple_grid_view, null, false);
				viewMap.put(position, v);
			}
			/*进行设置*/
			GridView gv = (GridView) v.findViewById(R.id.grid_view);
			// The grid gets spacing, padding, five columns and its adapter only on first use; the
			// per-page settings below are reapplied on every instantiation.
			if (gv.getAdapter() == null) {
				int px = Sys.Dp2Px(context, 5.0F);
				gv.setHorizontalSpacing(px);
				gv.setVerticalSpacing(px);
				gv.setPadding(px * 2, px * 2, px * 2, px * 2);
				gv.setNumColumns(5);
				gv.setAdapter(new SparksBackgroundAdapter(context));
			}
			((SparksBackgroundAdapter) gv.getAdapter())
					.setLastSelectedBackground(publishInfo.getBackground());
			((SparksBackgroundAdapter) gv.getAdapter())
					.setAddPhotoEnable(enableAddPhotoPosition.contains(position));
			((SparksBackgroundAdapter) gv.getAdapter())
					.setBackgroundList(backgroundGroupList.get(position));
			((SparksBackgroundAdapter) gv.getAdapter())
					.setOnBackgroundItemClickListener(SparksPublishActivity.this);
			((SparksBackgroundAdapter) gv.getAdapter())
					.setOnAddPhotoClickListener(SparksPublishActivity.this);
			/*添加视图*/
			((ViewPager) container).addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal failures are printed rather than thrown.
			try {
				((ViewPager) container).removeView((View) object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by their own view, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}
		
	}
	
	/**
	 * 异步_发布内容
	 */
	private class SparksAddAsyncHandle extends AsyncHandle {
		/**
		 * Runs when the task fails, and gives editing back so the user can retry.
		 */
		@Override
		protected void errorFinally(Map<String, Object> params) {
			/*发布失败，重新允许修改和确定按钮*/
			et_content.setEnabled(true);
			iv_confirm.setEnabled(true);
			/*隐藏进度对话框*/
			dialog.dismiss();
		}
		@Override
		protected void handleData(JSONObject result, Map<String, Object> params)
				throws JSONException {
			try {
				// Only code 0 counts as success; any other code, or a parse error, falls through
				// to the re-enable steps at the end.
				int ret_code = result.getInt("code");
				/*添加成功*/
				if (ret_code == 0) {
					try {
						JSONObject data = result.getJSONObject("data");
						Sparks sparks = new Sparks();
						sparks.setSparks_id(data.getInt("sparks_id"));
						sparks.setSparks_category_id(data.getInt("sparks_category_id"));
						sparks.setSparks_uid(data.getInt("sparks_uid"));
						sparks.setSparks_content(data.getString("sparks_content"));
						sparks.setSparks_content_text_color(data.getString("sparks_content_text_color"));
						sparks.setSparks_anonymous(data.getInt("sparks_anonymous"));
						sparks.setSparks_create_timestamp(data.getLong("sparks_create_timestamp"));
						/*解析背景数据*/
						JSONObject sparks_background_json = data.getJSONObject("sparks_background");
						// The type string decides the background kind; an unknown type leaves the
						// returned Sparks without a background.
						if ("color".equals(sparks_background_json.getString("type"))) {
							sparks.setBackground(new Background(Background.TYPE.COLOR, 
									new Background.VALUE(sparks_background_json.getString("value"))));
						} else if ("resource".equals(sparks_background_json.getString("type"))) {
							sparks.setBackground(new Background(Background.TYPE.RESOURCE, 
									new Background.VALUE(sparks_background_json.getString("value"), 0, 0, 
											sparks_background_json.getInt("mode"))));
						} else if ("net_image".equals(sparks_background_json.getString("type"))) {
							sparks.setBackground(new Background(Background.TYPE.NET_IMAGE, 
									new Background.VALUE(sparks_background_json.getString("value"), 0, 0, 
											sparks_background_json.getInt("mode"))));
						} else if ("local_image".equals(sparks_background_json.getString("type"))) {
							sparks.setBackground(new Background(Background.TYPE.LOCAL_IMAGE, 
									new Background.VALUE(sparks_background_json.getString("value"), 0, 0, 
											sparks_background_json.getInt("mode"))));
						}
						// Author fields come from the local user rather than the response.
						sparks.setSparks_tags("");
						sparks.setName(gUser.name);
						sparks.setHeadimg(gUser.head_img);
						sparks.setCollege_id(gUser.college);
						sparks.setCollege_name(gUser.collegename);
						sparks.setRelation_ship("你自己");
						// The caller receives the new post as the SPARKS extra.
						setResult(RESULT_OK, new Intent().putExtra("SPARKS", sparks));
						/*进度条消失*/
						dialog.dismiss();
						/*没有错误，删除数据缓存*/
						savedInfo.remove(category.getSparks_category_id());
						/*退出当前Activity*/
						onBackPressed();
						// Returning here skips the failure steps below.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*发布失败*/
			et_content.setEnabled(true);
			iv_confirm.setEnabled(true);
			dialog.dismiss();
		}
		@Override
		protected String runTask(Map<String, Object> params) throws Exception {
			// Sends the category, text, hex text color, background type, value and mode, plus the
			// last stored location.
			return IsSyncApi.addSparks(
					category.getSparks_category_id(),
					et_content.getText().toString(), 
					ColorUtils.toHex(et_content.getCurrentTextColor()), 
					publishInfo.getBackground().getType().getValue(), 
					publishInfo.getBackground().getValue().getValue(), 
					publishInfo.getBackground().getValue().getMode().getMode(),
					UserInfoManager.getLocation(),
					new QHttpClient.OnHttpClientListener() {
						private int last_percnt = 0;
						@Override
						public void pregress(int percnt) {
							// Repeated percentages are not forwarded; for example, 10, 10, 11
							// posts only 10 and 11.
							if (last_percnt != percnt) {
								last_percnt = percnt;
								/*发送进度*/
								handler.sendEmptyMessage(percnt);
							}
						}
					});
		}
	}
}
