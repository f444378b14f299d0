/*
 * Builds a profile page for one user, chosen once in initData and fixed as masterUid and isSelf.
 * Views are filled first from the caller's extras or the signed-in user. LoadHomepage then
 * replaces everything with the server's answer: for one's own page on every onResume, for another
 * user once in onCreate. master, visiterList, mutualFriendsList and the counts are shared by the
 * adapters and the click and result handlers, which pass them to other screens and take changes
 * back in onActivityResult. A broadcast receiver keeps the picture grid in step with uploads and
 * deletions.
 */
package com.caldara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.HomePageImageAdapter;
import com.caldara.adapter.VisitorAdapter;
import com.caldara.bean.HomepageMasterBean;
import com.caldara.bean.ImageBean;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.bean.PersonalInfoBean;
import com.caldara.bean.VisiterBean;
import com.caldara.dialog.ZoneRandomBg;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DialogUtil;
import com.caldara.util.ErrorCode;
import com.caldara.util.FollowerUtil;
import com.caldara.util.PreferencesUtils;
import com.caldara.util.UpdateFriends;
import com.caldara.view.MyGridView;
import com.caldara.view.SexAgeView;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's home page: the "我" tab (no uid, or one's own uid) and every other user's page (the
 * extra "uid", an int or its text; "name", "headimg", "sex", "age" and "college" show until the
 * page has loaded). It shows the profile, the follow, fan and friend counts, the pictures and the
 * visitors. One's own page leads to messages, friends, follows and fans, visitors, the account and
 * the settings; another user's page has follow/unfollow, chat and their timetable.
 */
public class UserHomePage2 extends BaseActivity {
	/**
	 * ACTION_ADD_IMAGE opens the add-photo choice; the other actions carry an ImageBean extra.
	 */
	public static final String ACTION_ADD_IMAGE = "UserHomePage2.ACTION_ADD_IMAGE";
	public static final String ACTION_DELETE_IMAGE = "UserHomePage2.ACTION_DELETE_IMAGE";
	public static final String ACTION_REFRESH_HEADIMAGE = "UserHomePage2.ACTION_REFRESH_HEADIMAGE";
	public static final String ACTION_REFRESH_IMAGE = "UserHomePage2.ACTION_REFRESH_IMAGE";

	/** MorePicturesActivity hands back TOTAL_IMAGE and IMAGE_LIST under this request code */
	private static final int REQUEST_MORE_PICTURES = 4353;
	private static final int REQUEST_SETTINGS = 4354;
	/**
	 * Request codes for the album pick and the camera; both results end in uploadPicture.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 4355;
	private static final int TAKE_PICTURE = 4356;
	/** 主页背景颜色的保存键 */
	private static final String ZONE_BG_COLOR = "zone_bg_color";

	/**
	 * Set only in initData; every request and screen opened from here uses it.
	 */
	private int masterUid;
	private boolean isSelf;
	private String masterName = "";
	private String masterHead = "";
	/**
	 * Follow taps change these locally, and each load replaces them.
	 */
	private boolean isFollow = false;
	private int fansCount = 0, followCount = 0;

	private ImageView top_left;
	private TextView top_title;
	private RelativeLayout zone_bg_layout;
	private RoundAngleImageView zone_user_head;
	private TextView zone_user_name, txt_college, label_news;
	private SexAgeView sex_age;
	private ImageView zone_vip_ico, zone_student_ico, zone_phone_ico, zone_email_ico;
	private TextView zone_follow_count, zone_view_frd_count, zone_view_pic_count, zone_visitor_count;
	private TextView zone_user_pic_gridview_null;
	private LinearLayout zone_follow_layout, zone_frd_layout, zone_visitornum_layout, zone_self_layout, bottom_bar;
	private Button btn_addAttention;

	/**
	 * Shared with imageAdapter: the grid changes when the list is replaced through setImageList
	 * and notifyDataSetChanged follows.
	 */
	private HomepageMasterBean master = new HomepageMasterBean();
	private HomePageImageAdapter imageAdapter;
	private List<VisiterBean> visiterList = new ArrayList<VisiterBean>();
	private VisitorAdapter visitorAdapter;
	private int visitorToday = 0, visitorTotal = 0;
	private List<MutualFriendsBean> mutualFriendsList = new ArrayList<MutualFriendsBean>();
	private PersonalInfoBean personalInfo = new PersonalInfoBean();
	/**
	 * Set just before the camera starts, because the camera result may carry no data and this is
	 * the only record of where the picture went.
	 */
	private String photoPath = "";
	/** 已取到的主页主人资料(userinfo)，唠叨页要用 */
	private String userJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhomepage2);
		initData();
		initView();
		setListener();
		showExtras();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADD_IMAGE);
		filter.addAction(ACTION_DELETE_IMAGE);
		filter.addAction(ACTION_REFRESH_HEADIMAGE);
		filter.addAction(ACTION_REFRESH_IMAGE);
		// Registered here and unregistered in onDestroy, so broadcasts arrive only while the
		// activity exists.
		registerReceiver(imageReceiver, filter);
		// One's own page reloads on every return (onResume); another user's page loads once, so that
		// one look is one visit.
		if (!isSelf) {
			new LoadHomepage().init(null).execute();
		}
	}

	private void initData() {
		// The default is the signed-in user, so no extras or no "uid" key gives one's own page.
		masterUid = gUser.uid;
		Bundle b = getIntent().getExtras();
		if (b != null && b.get("uid") != null) {
			try {
				// The extra may be an Integer or a String; both go through toString, so " 1024 "
				// becomes 1024. Text that is not a number keeps the signed-in uid, and the page is
				// one's own.
				masterUid = Integer.parseInt(b.get("uid").toString().trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// A page that is not one's own implies the extras held a parseable uid, so showExtras can
		// read that Bundle without a null check.
		isSelf = masterUid == gUser.uid;
		master.setUid(masterUid);
		// Gives imageAdapter an empty list to show until the first load.
		master.setImageList(new ArrayList<ImageBean>());
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		// Inside the tab host there is nowhere to go back to.
		top_left.setVisibility(getParent() == null ? View.VISIBLE : View.GONE);

		zone_bg_layout = (RelativeLayout) findViewById(R.id.zone_bg_layout);
		zone_user_head = (RoundAngleImageView) findViewById(R.id.zone_user_head);
		zone_user_name = (TextView) findViewById(R.id.zone_user_name);
		sex_age = (SexAgeView) findViewById(R.id.sex_age);
		txt_college = (TextView) findViewById(R.id.txt_college);
		label_news = (TextView) findViewById(R.id.label_news);
		zone_vip_ico = (ImageView) findViewById(R.id.zone_vip_ico);
		zone_student_ico = (ImageView) findViewById(R.id.zone_student_ico);
		zone_phone_ico = (ImageView) findViewById(R.id.zone_phone_ico);
		zone_email_ico = (ImageView) findViewById(R.id.zone_email_ico);
		zone_follow_layout = (LinearLayout) findViewById(R.id.zone_follow_layout);
		zone_follow_count = (TextView) findViewById(R.id.zone_follow_count);
		zone_frd_layout = (LinearLayout) findViewById(R.id.zone_frd_layout);
		zone_view_frd_count = (TextView) findViewById(R.id.zone_view_frd_count);
		zone_view_pic_count = (TextView) findViewById(R.id.zone_view_pic_count);
		zone_user_pic_gridview_null = (TextView) findViewById(R.id.zone_user_pic_gridview_null);
		zone_visitornum_layout = (LinearLayout) findViewById(R.id.zone_visitornum_layout);
		zone_visitor_count = (TextView) findViewById(R.id.zone_visitor_count);
		zone_self_layout = (LinearLayout) findViewById(R.id.zone_self_layout);
		bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		btn_addAttention = (Button) findViewById(R.id.btn_addAttention);

		zone_self_layout.setVisibility(isSelf ? View.VISIBLE : View.GONE);
		bottom_bar.setVisibility(isSelf ? View.GONE : View.VISIBLE);
		if (isSelf) {
			// A stored index counts only when it is non-negative and Common.getColorMap knows it;
			// otherwise the layout keeps its own background.
			int color = PreferencesUtils.getInt(this, ZONE_BG_COLOR);
			if (color >= 0 && Common.getColorMap(color) != null) {
				zone_bg_layout.setBackgroundResource(Common.getColorMap(color).color);
			}
		}

		imageAdapter = new HomePageImageAdapter(this, master) {
			@Override
			public void getCountCallback(boolean hasData) {
				// The "no pictures" text never shows on one's own page, even when the grid is
				// empty.
				zone_user_pic_gridview_null.setVisibility(hasData || isSelf ? View.GONE : View.VISIBLE);
			}
		};
		((MyGridView) findViewById(R.id.zone_user_iamge_gridview)).setAdapter(imageAdapter);
		// Starts with zero counts; LoadHomepage replaces this adapter with one built from the
		// loaded visitors and counts.
		visitorAdapter = new VisitorAdapter(this, visiterList, 0, 0, masterUid);
		((MyGridView) findViewById(R.id.zone_visitor_pic_gridview)).setAdapter(visitorAdapter);
		showCounts(0, 0, 0);
	}

	/**
	 * What the caller already knows, or one's own profile, until the page has loaded.
	 */
	private void showExtras() {
		if (isSelf) {
			masterName = gUser.name;
			masterHead = gUser.head_img;
			sex_age.set(gUser.sex, gUser.age, 0);
			txt_college.setText(collegeText(gUser.college, gUser.faculty));
			label_news.setText(gUser.fom);
		} else {
			Bundle b = getIntent().getExtras();
			// "name" and "headimg" fall back to "", and sex and age to 0.
			masterName = b.getString("name", "");
			masterHead = b.getString("headimg", "");
			sex_age.set(b.getInt("sex", 0), b.getInt("age", 0), 0);
			Object college = b.get("college");
			// An Integer "college" is an id looked up in the local college table; any other object
			// is shown as its text.
			if (college instanceof Integer) {
				txt_college.setText(databaseapi.queryCollegeNameByid((Integer) college));
			} else if (college != null) {
				txt_college.setText(college.toString());
			}
		}
		top_title.setText(isSelf ? "我" : masterName);
		zone_user_name.setText(masterName);
		MyApplication.finalbitmap.display(zone_user_head, Common.getUserHeadImg(masterHead));
	}

	private String collegeText(int college, int faculty) {
		// For example, college 12 with faculty 0 gives only that college's name, and college 0
		// with faculty 5 gives only the department name, with trim removing the leading space.
		String text = college > 0 ? databaseapi.queryCollegeNameByid(college) : "";
		if (faculty > 0) {
			text += " " + databaseapi.queryDepartmentNameByid(faculty);
		}
		return text.trim();
	}

	private void showCounts(int friends, int pictures, int mutual) {
		zone_follow_count.setText("关注 " + followCount + "    粉丝 " + fansCount);
		// One's own page shows the friend count, and another user's page the number of mutual
		// friends.
		zone_view_frd_count.setText(isSelf ? "好友 " + friends : "共同好友 " + mutual);
		zone_view_pic_count.setText("照片 " + pictures);
		zone_visitor_count.setText("访客    今日 " + visitorToday + "    总计 " + visitorTotal);
	}

	private void showFollow() {
		btn_addAttention.setText(isFollow ? "取消关注" : getString(R.string.add_attention));
	}

	private void setListener() {
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		zone_frd_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					openActivity(MyFriends.class);
					startAnimationLeftToRight();
				} else if (mutualFriendsList.size() > 0) {
					Intent intent = new Intent(UserHomePage2.this, MutualFriendsActivity.class);
					intent.putExtra("mutualFriendsList", (Serializable) mutualFriendsList);
					intent.putExtra("uid", masterUid);
					intent.putExtra("name", masterName);
					startActivity(intent);
					startAnimationLeftToRight();
				}
			}
		});
		zone_follow_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					openActivity(MyFollowAndFans.class);
					startAnimationLeftToRight();
				}
			}
		});
		zone_visitornum_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomePage2.this, VisitorListActivity.class);
				intent.putExtra(VisitorListActivity.VISITOR_LIST, (Serializable) visiterList);
				intent.putExtra(VisitorListActivity.TODAY_COUNT, visitorToday);
				intent.putExtra(VisitorListActivity.TOTAL_COUNT, visitorTotal);
				intent.putExtra(VisitorListActivity.MASTER_UID, masterUid);
				// Started for a result so that changes made in the visitor list come back through
				// onActivityResult.
				startActivityForResult(intent, VisitorListActivity.REQUEST_CODE_SHOW_VISITORS);
				startAnimationLeftToRight();
			}
		});
		findViewById(R.id.zone_msg_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(IsMessage.class);
				startAnimationLeftToRight();
			}
		});
		findViewById(R.id.zone_ptjob_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(PtJob.class);
				startAnimationLeftToRight();
			}
		});
		findViewById(R.id.zone_account_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MyAccount.class);
				startAnimationLeftToRight();
			}
		});
		findViewById(R.id.zone_setting_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomePage2.this, SpoketSetting.class);
				// personalInfo is sent, and the edited copy comes back in onActivityResult under
				// REQUEST_SETTINGS.
				intent.putExtra("personalinfo", personalInfo);
				startActivityForResult(intent, REQUEST_SETTINGS);
				startAnimationLeftToRight();
			}
		});
		zone_bg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					ZoneRandomBg dialog = new ZoneRandomBg(UserHomePage2.this) {
						@Override
						public void colorSelectCallBack(int colornum, int resid) {
							zone_bg_layout.setBackgroundResource(resid);
							// The color index is saved, not the resource; the next start looks the
							// resource up again through Common.getColorMap.
							PreferencesUtils.saveInt(UserHomePage2.this, ZONE_BG_COLOR, colornum);
						}
					};
					// A negative stored value preselects index 0.
					dialog.setSelectedColor(Math.max(0, PreferencesUtils.getInt(UserHomePage2.this, ZONE_BG_COLOR)));
					dialog.show();
				}
			}
		});
		btn_addAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the answer comes, so that a second tap sends nothing twice.
				btn_addAttention.setEnabled(false);
				if (isFollow) {
					FollowerUtil.getInstance().delFollower(masterUid, new FollowerUtil.FollowerListener() {
						@Override
						public void onSuccess(int relationid) {
							isFollow = false;
							// Only the page owner's fan count changes; followCount is the owner's
							// own follows.
							fansCount--;
							followDone("已取消关注");
						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							followDone(errorMsg);
						}
					});
				} else {
					FollowerUtil.getInstance().addFollower(masterUid, new FollowerUtil.FollowerListener() {
						@Override
						public void onSuccess(int relationid) {
							isFollow = true;
							fansCount++;
							// A relationid above 0 means the follow made them friends; 0 or less
							// is a one-way follow.
							if (relationid > 0) {
								// Following each other makes friends: the local friends list takes them in.
								UpdateFriends.updateFriendsList(UserHomePage2.this, null);
								followDone("你们已经成为好友");
							} else {
								followDone("已关注");
							}
						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							followDone(errorMsg);
						}
					});
				}
			}
		});
		findViewById(R.id.btn_addChatter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomePage2.this, ChatActivity.class);
				intent.putExtra("uid", masterUid);
				intent.putExtra("name", masterName);
				intent.putExtra("headimg", masterHead);
				startActivity(intent);
				startAnimationLeftToRight();
			}
		});
		findViewById(R.id.user_sign_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a load has filled userJson.
				if (userJson != null) {
					Intent intent = new Intent(UserHomePage2.this, NewsAboutMeActivity.class);
					intent.putExtra("uid", masterUid);
					intent.putExtra("user_json", userJson);
					startActivity(intent);
					startAnimationLeftToRight();
				}
			}
		});
		findViewById(R.id.zone_course_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomePage2.this, CourseGroup.class);
				intent.putExtra("action", CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE);
				intent.putExtra("uid", masterUid);
				intent.putExtra("name", masterName);
				startActivity(intent);
				startAnimationLeftToRight();
			}
		});
	}

	private void followDone(String msg) {
		// Runs on success and failure alike: it enables the button again and shows the current
		// label and counts.
		btn_addAttention.setEnabled(true);
		showFollow();
		zone_follow_count.setText("关注 " + followCount + "    粉丝 " + fansCount);
		Common.tip(this, msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSelf) {
			// Shown from gUser at once, before the reload answers.
			label_news.setText(gUser.fom);
			new LoadHomepage().init(null).execute();
		}
	}

	/**
	 * 取主页的资料、计数、照片和访客
	 */
	private class LoadHomepage extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.getUserHomepage(masterUid);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			int code = json.getInt("code");
			// On a failed code nothing on the page changes.
			if (code != ErrorCode.ERROR_SUCCESS) {
				Common.tip(UserHomePage2.this, ErrorCode.GetErrorMsg(code));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// The get calls throw JSONException on a missing key, which ends handleData at that
			// point and keeps the fields already set.
			JSONObject user = data.getJSONObject("userinfo");
			// Kept as text for NewsAboutMeActivity.
			userJson = user.toString();
			masterName = user.getString("name");
			masterHead = user.getString("head_img");
			top_title.setText(isSelf ? "我" : masterName);
			zone_user_name.setText(masterName);
			MyApplication.finalbitmap.display(zone_user_head, Common.getUserHeadImg(masterHead));
			sex_age.set(user.getInt("sex"), user.getInt("age"), 0);
			txt_college.setText(collegeText(user.getInt("college"), user.getInt("faculty")));
			label_news.setText(user.getString("fom"));
			zone_vip_ico.setVisibility(user.getInt("vip") > 0 ? View.VISIBLE : View.GONE);
			zone_student_ico.setVisibility(user.getInt("authstudent") == 1 ? View.VISIBLE : View.GONE);
			zone_phone_ico.setVisibility(user.getInt("authphone") == 1 ? View.VISIBLE : View.GONE);
			zone_email_ico.setVisibility(user.getInt("authemail") == 1 ? View.VISIBLE : View.GONE);

			// 1 means the signed-in user follows this one; any other value means not.
			isFollow = data.getInt("isfollow") == 1;
			showFollow();
			followCount = data.getInt("follows");
			fansCount = data.getInt("fans");

			// Cleared and refilled on every load, so the reloads from onResume do not pile up
			// entries.
			mutualFriendsList.clear();
			JSONArray mutual = data.getJSONArray("mutual_friends");
			for (int i = 0; i < mutual.length(); i++) {
				JSONObject one = mutual.getJSONObject(i);
				MutualFriendsBean friend = new MutualFriendsBean();
				friend.setUid(one.getInt("uid"));
				friend.setName(one.getString("name"));
				friend.setSex(one.getInt("sex"));
				friend.setHeadimg(one.getString("headimg"));
				friend.setCollegename(databaseapi.queryCollegeNameByid(one.getInt("college")));
				friend.setAuthstudent(one.getInt("authstudent"));
				mutualFriendsList.add(friend);
			}

			// A new list replaces master's, so the adapter sees the whole new set at once.
			List<ImageBean> images = new ArrayList<ImageBean>();
			JSONArray pictures = data.getJSONArray("pictures");
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject one = pictures.getJSONObject(i);
				ImageBean image = new ImageBean();
				image.setId(one.getInt("id"));
				image.setUrl(one.getString("url"));
				image.setCreatetime(one.getLong("createtime"));
				image.setOwneruid(masterUid);
				images.add(image);
			}
			master.setImageList(images);
			// The count shown comes from picturecnt, not from the number of pictures returned.
			master.setPricturecnt(data.getInt("picturecnt"));
			imageAdapter.notifyDataSetChanged();

			JSONObject visitor = data.getJSONObject("visitor");
			// count is today's visitors and sum the total, as showCounts labels them.
			visitorToday = visitor.getInt("count");
			visitorTotal = visitor.getInt("sum");
			visiterList.clear();
			JSONArray infos = visitor.getJSONArray("infos");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject one = infos.getJSONObject(i);
				VisiterBean visiterBean = new VisiterBean();
				visiterBean.setId(one.getInt("visitoruid"));
				visiterBean.setName(one.getString("name"));
				visiterBean.setSex(one.getInt("sex"));
				visiterBean.setAge(one.getInt("age"));
				visiterBean.setHeadimg(one.getString("headimg"));
				visiterBean.setCollegeId(one.getInt("college"));
				visiterBean.setIsfriend(one.getInt("isfriend"));
				visiterBean.setTime(one.getString("datetime"));
				visiterList.add(visiterBean);
			}
			// The counts reach VisitorAdapter only through its constructor, so a new adapter is
			// built and set on the grid.
			visitorAdapter = new VisitorAdapter(UserHomePage2.this, visiterList, visitorToday, visitorTotal, masterUid);
			((MyGridView) findViewById(R.id.zone_visitor_pic_gridview)).setAdapter(visitorAdapter);

			// The friends count is shown only on one's own page, and the mutual size only on
			// another's.
			showCounts(data.getInt("friends"), master.getPricturecnt(), mutualFriendsList.size());
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// Any failure that reaches errorFinally shows the network error message.
			Common.tip(UserHomePage2.this, ErrorCode.GetErrorMsg(ErrorCode.ERROR_NETWORK_NOT_REACHED));
		}
	}

	private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_ADD_IMAGE.equals(action)) {
				addPicture();
			} else if (ACTION_REFRESH_IMAGE.equals(action)) {
				// An upload of one's own has finished: it goes first.
				ImageBean image = (ImageBean) intent.getSerializableExtra("image");
				// Pictures with another owner are ignored; a match is put first and counted.
				if (image != null && image.getOwneruid() == masterUid) {
					master.getImageList().add(0, image);
					master.setPricturecnt(master.getPricturecnt() + 1);
					zone_view_pic_count.setText("照片 " + master.getPricturecnt());
					imageAdapter.notifyDataSetChanged();
				}
			} else if (ACTION_DELETE_IMAGE.equals(action)) {
				ImageBean image = (ImageBean) intent.getSerializableExtra("image");
				if (image != null) {
					// Removes only the first entry with the same id and lowers the count by one;
					// an id not in the list changes nothing.
					for (int i = 0; i < master.getImageList().size(); i++) {
						if (master.getImageList().get(i).getId() == image.getId()) {
							master.getImageList().remove(i);
							master.setPricturecnt(master.getPricturecnt() - 1);
							zone_view_pic_count.setText("照片 " + master.getPricturecnt());
							imageAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (ACTION_REFRESH_HEADIMAGE.equals(action)) {
				// Only one's own page shows a new head picture; the extra is read under "iamge".
				ImageBean image = (ImageBean) intent.getSerializableExtra("iamge");
				if (image != null && isSelf) {
					masterHead = image.getUrl();
					MyApplication.finalbitmap.display(zone_user_head, Common.getUserHeadImg(masterHead));
				}
			}
		}
	};

	/**
	 * 添加照片：拍照或从相册选取，然后交给 UplodePictureActivity 上传
	 */
	private void addPicture() {
		DialogUtil.selectItemsDialog(this, "选项", new String[] { "拍照", "相册选取" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The camera needs mounted external storage; the file goes to DCIM/Camera,
					// named by System.currentTimeMillis() with ".png".
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera",
								String.valueOf(System.currentTimeMillis()) + ".png");
						photoPath = file.getPath();
						// EXTRA_OUTPUT has the camera write the file itself; photoPath is what
						// onActivityResult uploads.
						camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(camera, TAKE_PICTURE);
					} else {
						Common.tip(UserHomePage2.this, "请插入内存卡");
					}
				} else {
					Intent album = new Intent(Intent.ACTION_PICK);
					album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(album, PHOTO_PICKED_WITH_DATA);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so this returns on any result other than RESULT_OK, and on
		// null data except for TAKE_PICTURE, whose picture was written to photoPath.
		if (resultCode != RESULT_OK || data == null && requestCode != TAKE_PICTURE) {
			return;
		}
		switch (requestCode) {
		case REQUEST_MORE_PICTURES:
			List<ImageBean> images = (List<ImageBean>) data.getSerializableExtra("IMAGE_LIST");
			if (images != null) {
				master.setImageList(images);
				// TOTAL_IMAGE defaults to the size of the returned list.
				master.setPricturecnt(data.getIntExtra("TOTAL_IMAGE", images.size()));
				zone_view_pic_count.setText("照片 " + master.getPricturecnt());
				imageAdapter.notifyDataSetChanged();
			}
			break;
		case VisitorListActivity.REQUEST_CODE_SHOW_VISITORS:
			List<VisiterBean> visitors = (List<VisiterBean>) data.getSerializableExtra(VisitorListActivity.VISITOR_LIST);
			if (visitors != null) {
				visiterList.clear();
				visiterList.addAll(visitors);
				// Each count keeps its current value when the extra is missing.
				visitorToday = data.getIntExtra(VisitorListActivity.TODAY_COUNT, visitorToday);
				visitorTotal = data.getIntExtra(VisitorListActivity.TOTAL_COUNT, visitorTotal);
				zone_visitor_count.setText("访客    今日 " + visitorToday + "    总计 " + visitorTotal);
				visitorAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_SETTINGS:
			PersonalInfoBean info = (PersonalInfoBean) data.getSerializableExtra("personalinfo");
			if (info != null) {
				personalInfo = info;
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			try {
				// The picked item's file path is read from its DATA column; any failure, such as a
				// null cursor, is logged and nothing is uploaded.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				uploadPicture(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TAKE_PICTURE:
			uploadPicture(photoPath);
			break;
		}
	}

	private void uploadPicture(String path) {
		Intent intent = new Intent(this, UplodePictureActivity.class);
		// A plain file path goes under the key "UplodePictureActivity.PICTURE_URI".
		intent.putExtra("UplodePictureActivity.PICTURE_URI", path);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(imageReceiver);
		super.onDestroy();
	}
}
