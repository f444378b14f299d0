/*
 * Shows the signed-in user's profile and lets the user edit and save it. The profile has two
 * groups: personal fields (appearance, interests, relationship status, frequented place) and
 * education fields (name, sex, birthday, college, entrance year, faculty). Each group has a
 * snapshot bean (personalInfo, collegeInfo) and a working copy (personalInfoEdit,
 * collegeInfoEdit). Edits change only the working copy and the labels, and saving posts only the
 * groups where equals reports a difference. Education rows pass through confirmEditEduInfo, which
 * reads the auth state that GetPersonalInfo loads. On a successful post the working copy is copied
 * into the snapshot and the result intent is set.
 */
package com.caldara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.NumericWheelAdapter;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.bean.PersonalInfoBean;
import com.caldara.bean.UserCollegeInfo;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.view.WheelView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity
{
	/**
	 * Request codes that onActivityResult switches on; they must stay distinct from
	 * SELF_TO_PIC_VIEW and TO_EDIT_LOOKS so each result reaches the right case.
	 */
	private static final int CHOOSE_COLLEGE = 4;
	private static final int CHOOSE_DEPARTMENT = 5;
	public static final String INTENT_CHOOSE_COLLEGE = "com.caldara.step1";

	private Bitmap photo;
	private Context context;

	/**
	 * onActivityResult has no case for this code, so anything the picture screen returns is
	 * ignored.
	 */
	public final int SELF_TO_PIC_VIEW = 2014032601;
	/**
	 * The appearance editor's result arrives as three extras, which onActivityResult joins with
	 * "/" into one appearance string.
	 */
	public final int TO_EDIT_LOOKS = 2014032401;

	private ImageView back;
	private TextView page_title, looks, hobby, love, place;
	private Button editAccInfo;// 编辑所有参数
	private RelativeLayout user_head_layout, // 用户头像
			name_layout, sex_layout, birth_date_layout, college_layout,
			joinyear_layout, dept_layout, looks_layout, hobby_layout,
			love_layout, place_layout, major_layout;

	private TextView username_arrow, user_sex_arrow, birth_date_arrow,
			user_college_arrow, enrollment_time_arrow, faculty_arrow,
			major_arrow, love_arrow, looks_arrow, hobby_arrow, place_arrow;

	private TextView auth_state_desc_info;
	private ImageView student_auth_state;

	/**
	 * collegeInfo holds the last loaded or saved education data and collegeInfoEdit holds the
	 * pending edits; saving and back navigation compare them with equals to decide whether to
	 * post.
	 */
	private UserCollegeInfo collegeInfo = new UserCollegeInfo(), collegeInfoEdit = new UserCollegeInfo();
	/**
	 * Becomes true only after GetPersonalInfo parses the whole collegeinfo block without an
	 * exception; while it is false, confirmEditEduInfo refuses every education edit.
	 */
	private boolean collegeInfoUptodate = false;
	private Handler uiHandler;
	/**
	 * Gates the personal-field listeners and confirmEditEduInfo; setEdit is the only method shown
	 * that changes it.
	 */
	private boolean isEdit = false;// 表示进入编辑状态，否则是非编辑状态

	/**
	 * Same snapshot/working-copy pair as the education beans, but for the four personal fields
	 * posted by PostBasisInfo.
	 */
	private PersonalInfoBean personalInfo = new PersonalInfoBean(), personalInfoEdit = new PersonalInfoBean();

	private Cursor dCursor;

	private RoundAngleImageView uhead;// 头像
	private TextView label_user_name, label_user_sex, birth_date;// 用户名、性别、生日
	private TextView ucollege, utime;// 大学、时间
	private TextView udepartment, major;// 院系、专业

	/**
	 * Both post tasks put their extras into this one intent and call setResult with it, so when
	 * both succeed the caller receives both groups and both "_ok" flags.
	 */
	Intent resultdata = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: initView fills the view fields that initData and setLinenter use, and
		// initData seeds collegeInfo from the cached user before any server reply arrives.
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.userinfo);

		initView();
		initData();
		setLinenter();
		uiHandler = new Handler(context.getMainLooper());
		
		// The "personalinfo" extra only seeds the two personal beans; the labels were already set
		// from the empty bean by initData and are refreshed when GetPersonalInfo succeeds. If the
		// extra is missing, info is null, the first getter throws, and the exception is caught and
		// printed.
		try {
			PersonalInfoBean info = (PersonalInfoBean) getIntent().getSerializableExtra("personalinfo");
			personalInfo.setAppearance(info.getAppearance());
			personalInfo.setEmotion(info.getEmotion());
			personalInfo.setInterest(info.getInterest());
			personalInfo.setPlacefrequents(info.getPlacefrequents());
			PersonalInfoBean.copy(personalInfoEdit, personalInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Asks the server for both groups; on success handleData overwrites the snapshots, copies
		// them into the working copies and sets the auth banner.
		new GetPersonalInfo().init(null).execute();
		
	}

	private void initView()
	{
		back = (ImageView) findViewById(R.id.btn_SetBack);
		page_title = (TextView) findViewById(R.id.page_title);

		editAccInfo = (Button) findViewById(R.id.btn_userAccEdit);

		user_head_layout = (RelativeLayout) findViewById(R.id.user_head_layout);// 用户头像layout

		uhead = (RoundAngleImageView) findViewById(R.id.user_head);
		label_user_name = (TextView) findViewById(R.id.label_user_name);// 名字
		label_user_sex = (TextView) findViewById(R.id.label_user_sex);// 性别

		birth_date = (TextView) findViewById(R.id.label_birth_date);// 生日

		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		birth_date_layout = (RelativeLayout) findViewById(R.id.birth_date_layout);
		college_layout = (RelativeLayout) findViewById(R.id.college_layout);
		joinyear_layout = (RelativeLayout) findViewById(R.id.joinyear_layout);
		dept_layout = (RelativeLayout) findViewById(R.id.dept_layout);
		major_layout = (RelativeLayout) findViewById(R.id.major_layout);

		ucollege = (TextView) findViewById(R.id.tip_user_college);// 大学
		utime = (TextView) findViewById(R.id.tip_user_enrollment_time);// 入学时间
		udepartment = (TextView) findViewById(R.id.userinfo_faculty_txt);// 院系
		major = (TextView) findViewById(R.id.major);// 专业

		looks_layout = (RelativeLayout) findViewById(R.id.looks_layout);
		hobby_layout = (RelativeLayout) findViewById(R.id.hobby_layout);
		love_layout = (RelativeLayout) findViewById(R.id.love_layout);
		place_layout = (RelativeLayout) findViewById(R.id.place_layout);

		looks = (TextView) findViewById(R.id.looks);
		hobby = (TextView) findViewById(R.id.hobby);
		love = (TextView) findViewById(R.id.love);
		place = (TextView) findViewById(R.id.place);

		looks_arrow = (TextView) findViewById(R.id.looks_arrow);
		hobby_arrow = (TextView) findViewById(R.id.hobby_arrow);
		love_arrow = (TextView) findViewById(R.id.love_arrow);
		place_arrow = (TextView) findViewById(R.id.place_arrow);
		username_arrow = (TextView) findViewById(R.id.username_arrow);
		user_sex_arrow = (TextView) findViewById(R.id.user_sex_arrow);
		birth_date_arrow = (TextView) findViewById(R.id.birth_date_arrow);
		user_college_arrow = (TextView) findViewById(R.id.user_college_arrow);
		enrollment_time_arrow = (TextView) findViewById(R.id.enrollment_time_arrow);
		faculty_arrow = (TextView) findViewById(R.id.faculty_arrow);
		major_arrow = (TextView) findViewById(R.id.major_arrow);

		student_auth_state = (ImageView) findViewById(R.id.student_auth_state);
		auth_state_desc_info = (TextView) findViewById(R.id.auth_state_desc_info);
	}

	private void initData()
	{
		// The head image comes from the cached user here, and onResume loads it again through
		// getMyHeadimg.
		MyApplication.finalbitmap.display(uhead, Common.getUserHeadImg(gUser.head_img));

		// 解析用戶信息
		collegeInfo.setUid(getMyUid());
		// The copy into collegeInfoEdit is taken before the college and faculty names are looked
		// up, so at this point the working copy carries the ids but not those two names.
		collegeInfo.setCollegeid(getMyCollegeId());
		collegeInfo.setFacultyid(getMyFacultyId());
		collegeInfo.setBirthday(gUser.brithday);
		collegeInfo.setName(gUser.name);
		collegeInfo.setEntrance(gUser.entrance);
		collegeInfo.setGraduate(gUser.graduate);
		collegeInfo.setSex(gUser.sex);
		UserCollegeInfo.copy(collegeInfoEdit, collegeInfo);
		
		collegeInfo.setCollege(databaseapi.queryCollegeNameByid(getMyCollegeId()));
		collegeInfo.setFaculty(databaseapi.queryDepartmentNameByid(getMyFacultyId()));

		looks.setText(personalInfo.getAppearance());
		hobby.setText(personalInfo.getInterest());
		love.setText(personalInfo.getEmotion());
		place.setText(personalInfo.getPlacefrequents());

		label_user_name.setText(gUser.name);// 姓名
		birth_date.setText(gUser.brithday);// 生日
		// Sex code 1 shows 男 and every other value shows 女; alter_sex writes 1 or 2 back.
		label_user_sex.setText(collegeInfo.getSex() == 1 ? "男" : "女");// 性别

		ucollege.setText(collegeInfo.getCollege());// 大学
		// A digits-only entrance is turned into a grade label, so "2012" shows "2012级" and "0"
		// shows "往届". Any other text is shown unchanged.
		if (!TextUtils.isEmpty(collegeInfo.getEntrance()) && TextUtils.isDigitsOnly(collegeInfo.getEntrance()))
		{
			int year = Integer.parseInt(collegeInfo.getEntrance());
			utime.setText(year > 0 ? year + "级" : "往届");// 入学时间
		}
		else
		{
			utime.setText(collegeInfo.getEntrance());// 入学时间
		}

	}

	private void setLinenter()
	{
		user_head_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Opens the picture viewer even outside edit mode, because viewing the head image
				// is not an edit.
				Intent intent = new Intent(context, MorePicturesActivity.class);// 把我自己的头像获取出来
				intent.putExtra("IMAGE_OWNER", gUser.uid);
				startActivityForResult(intent, SELF_TO_PIC_VIEW);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});

		looks_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// The appearance row opens its editor only in edit mode, passing the current label
				// text so the editor can start from it.
				if (isEdit)
				{
					Intent intent = new Intent(context, UserinfoLooksActivity.class);
					intent.putExtra("holder", looks.getText().toString());
					startActivityForResult(intent, TO_EDIT_LOOKS);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		hobby_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				
				if( isEdit )
				{
					final EditText txt_hobby = new EditText(context);
					
					txt_hobby.setHint("请输入简洁描述");
					txt_hobby.setText(hobby.getText().toString());
					new AlertDialog.Builder(context).setTitle("修改爱好(50字内)").setView(txt_hobby)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Newlines become spaces and runs of spaces collapse to one,
									// so "a\n  b" becomes "a b". Only the label is cut to 50
									// characters; the bean keeps the full text.
									String txt = txt_hobby.getText().toString().replaceAll("\n", " ").replaceAll(" +", " ");
									hobby.setText(txt.length() > 50 ? txt.subSequence(0, 50) : txt);
									personalInfoEdit.setInterest(txt);
								}
							}).setNegativeButton("取消", null).show();
					// These settings are applied to the EditText after show(), which is why they
					// follow the builder chain.
					txt_hobby.setMaxLines(3);
					txt_hobby.setFocusable(true);
					txt_hobby.setFocusableInTouchMode(true);
					txt_hobby.requestFocus();
				}
			}
		});

		
		love_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if( isEdit )
				{			
					// The current label picks which option is pre-checked; a label matching none
					// of the four options leaves index 0 checked.
					final String[] loveItem = new String[]{"单身中", "恋爱中", "已婚", "一言难尽" };
					String currentLove = love.getText().toString();
	
					int checkPosition = 0;
					for (int i = 0; i < loveItem.length; i++)
					{
						if (loveItem[i].equals(currentLove))
						{
							checkPosition = i;
						}
					}
	
					new AlertDialog.Builder(context).setTitle("选择情感状态").setSingleChoiceItems(loveItem, checkPosition, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							love.setText(loveItem[which]);
							// Choosing an item writes both the label and the working copy and
							// closes the dialog right away, so this dialog needs no confirm
							// button.
							personalInfoEdit.setEmotion(loveItem[which]);
							dialog.dismiss();
						}
	
					}).setNegativeButton("取消", null).show();
				}
			}
		});

		place_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if( isEdit )
				{
					final EditText txt_place = new EditText(context);
					txt_place.setHint("请输入简洁描述");
					txt_place.setText(place.getText().toString());
					new AlertDialog.Builder(context).setTitle("修改常出没地(50字内)").setView(txt_place)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Same whitespace normalisation and 50-character display cut
									// as the hobby dialog; the full text goes into
									// personalInfoEdit.
									String txt = txt_place.getText().toString().replaceAll("\n", " ").replaceAll(" +", " ");
									place.setText(txt.length() > 50 ? txt.subSequence(0, 50) : txt);
									personalInfoEdit.setPlacefrequents(txt);
								}
							}).setNegativeButton("取消", null).show();
					txt_place.setMaxLines(3);
					txt_place.setFocusable(true);
					txt_place.setFocusableInTouchMode(true);
					txt_place.requestFocus();
				}
			}
		});
		
		
		name_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Each education row first calls confirmEditEduInfo with its id (0 to 5) and then
				// its alter_ method. The alter_ method acts only if permission was already
				// granted. When the auth state needs a confirmation dialog, this direct call does
				// nothing and the dialog's 修改 button calls the same method instead. The ids must
				// match the dispatch in confirmEditEduInfo.
				confirmEditEduInfo(0);
				alter_name();
			}
		});

		sex_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				confirmEditEduInfo(1);
				alter_sex();
			}
		});

		birth_date_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				confirmEditEduInfo(2);
				alter_birth_date();
			}
		});
		college_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				confirmEditEduInfo(3);
				alter_college();
			}
		});
		joinyear_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				confirmEditEduInfo(4);
				alter_joinyear();
			}
		});
		dept_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				confirmEditEduInfo(5);
				alter_dept();
			}
		});

		// Going through onBackPressed makes the on-screen back button run the same unsaved-changes
		// prompt as the system back key.
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});

		// Opens the authentication screen without asking for a result, so auth changes made there
		// are not reflected here until the data is reloaded.
		student_auth_state.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(UserInfoActivity.this, AuthAndConnectActivity.class);
				startActivity(i);
				startAnimationLeftToRight();
			}
		});

		editAccInfo.setOnClickListener(new View.OnClickListener()// 编辑/保存 信息
		{
			@Override
			public void onClick(View v)
			{
				// Which mode the button toggles into depends on its label, which setEdit switches
				// between "编辑" and "保存"; changing either string breaks the toggle.
				if (editAccInfo.getText().equals("编辑"))
				{
					setEdit(true);
					
					// Entering edit mode does not itself grant permission to edit education
					// fields; confirmEditEduInfo grants it. Leaving it revokes that permission,
					// so the alter_* methods do nothing outside edit mode.
					isEnsureEditEduInfo = false;
				}
				else
				{
					// Leaving edit mode saves. Each group is posted only if its working copy
					// differs from its snapshot, and both posts may be in flight together since
					// they write to separate beans.
					setEdit(false);
					
					isEnsureEditEduInfo = false;
					
					if( personalInfoEdit.equals(personalInfo) && collegeInfoEdit.equals(collegeInfo) ) {
						
						Common.tip(context, "未修改任何信息");
						
					} else {
						// false keeps the activity open after a successful post, unlike the
						// back-press path, which passes true.
						if( !personalInfoEdit.equals(personalInfo) ) {
							// 提交PersonalInfo
							new PostBasisInfo(false).init(null).execute();
						}
						
						if( !collegeInfoEdit.equals(collegeInfo) ) {

							// 提交认证请求
							new PostEduInfo(false).init(null).execute();
						}
					}
					
				}
			}
		});

	}

	/**
	 * Edit mode is shown through a lighter text colour and visible arrows; INVISIBLE rather than
	 * GONE keeps the arrows' space, so rows do not shift when the mode changes.
	 */
	void setEdit(boolean isEdit)
	{
		this.isEdit = isEdit;
		editAccInfo.setText(isEdit ? "保存" : "编辑");

		// 修改颜色

		int color = Color.parseColor(isEdit ? "#9C9C9C" : "#595959");
		int i = isEdit ? View.VISIBLE : View.INVISIBLE;

		looks.setTextColor(color);
		hobby.setTextColor(color);
		love.setTextColor(color);
		place.setTextColor(color);
		label_user_name.setTextColor(color);// 用户名
		label_user_sex.setTextColor(color);// 性别
		ucollege.setTextColor(color);// 校名
		utime.setTextColor(color);// 入学时间
		udepartment.setTextColor(color);// 院系
		major.setTextColor(color);// 专业
		birth_date.setTextColor(color);// 生日

		looks_arrow.setVisibility(i);
		hobby_arrow.setVisibility(i);
		love_arrow.setVisibility(i);
		place_arrow.setVisibility(i);
		username_arrow.setVisibility(i);
		user_sex_arrow.setVisibility(i);
		birth_date_arrow.setVisibility(i);
		user_college_arrow.setVisibility(i);
		enrollment_time_arrow.setVisibility(i);
		faculty_arrow.setVisibility(i);
		major_arrow.setVisibility(i);
	}

	private void alter_name()
	{
		// Like every alter_ method, this does nothing unless confirmEditEduInfo has granted
		// permission, and that flag is cleared on each edit-mode toggle.
		if (isEnsureEditEduInfo)
		{
			final EditText real_name = new EditText(context);
			real_name.setHint("输入真实姓名");
			real_name.setText(label_user_name.getText().toString());
			new AlertDialog.Builder(context).setTitle("修改姓名").setView(real_name)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String name = real_name.getText().toString().replaceAll("\n", " ").replaceAll(" +", " ");

							// A negative result from Common.checkName rejects the input with a
							// tip, leaving both the label and collegeInfoEdit unchanged.
							if (Common.checkName(name) < 0)
							{
								Common.tip(context, "请填写真实姓名");
							}
							else
							{
								label_user_name.setText(name);
								collegeInfoEdit.setName(name);
							}
						}
					}).setNegativeButton("取消", null).show();
			real_name.setMaxLines(3);
			real_name.setFocusable(true);
			real_name.setFocusableInTouchMode(true);
			real_name.requestFocus();
		}
	}

	private void alter_sex()
	{
		if (isEnsureEditEduInfo)
		{
			// A known label is toggled directly with no dialog: 男 becomes 女 with code 2 and the
			// reverse gives code 1. The picker appears only for any other label, and its choice
			// index plus one gives the code.
			if (label_user_sex.getText().toString().equals("男"))
			{
				label_user_sex.setText("女");
				collegeInfoEdit.setSex(2);
			}
			else if (label_user_sex.getText().toString().equals("女"))
			{
				label_user_sex.setText("男");
				collegeInfoEdit.setSex(1);
			}
			else
			{
				final String[] sex = { "男", "女" };

				new AlertDialog.Builder(context).setTitle("请选择").setSingleChoiceItems(sex, 0, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						label_user_sex.setText(sex[which]);
						collegeInfoEdit.setSex(which + 1);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		}
	}

	private PopupWindow popup;
	/**
	 * First year on the birthday wheel; wheel index = year - year_start, so 1995 is index 15.
	 */
	private final int year_start = 1980;

	private void alter_birth_date()
	{
		if (isEnsureEditEduInfo)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View brithdayView = inflater.inflate(R.layout.year_month_day, null);
			TextView title = (TextView) brithdayView.findViewById(R.id.wheel_title);
			final WheelView year = (WheelView) brithdayView.findViewById(R.id.wheel_year);
			final WheelView month = (WheelView) brithdayView.findViewById(R.id.wheel_month);
			final WheelView day = (WheelView) brithdayView.findViewById(R.id.wheel_day);
			title.setText("选择生日");
	
			// The wheel positions come from the current label parsed as yyyy-MM-dd: "1995-07-09"
			// gives year index 15, month index 6 and day index 8.
			Calendar old = Sys.StringToDate(birth_date.getText().toString(), "yyyy-MM-dd");
			int tmp_year = old.get(Calendar.YEAR);
			int tmp_month = old.get(Calendar.MONTH) + 1;
			int tmp_day = old.get(Calendar.DAY_OF_MONTH);
	
			final Calendar c = Calendar.getInstance();// 对应系统当前日期和时间
			// The year wheel runs from year_start to the current year; a year outside that range
			// gives an index the adapter does not cover.
			year.setAdapter(new NumericWheelAdapter(year_start, c.get(Calendar.YEAR), "%02d"));
			year.setCyclic(true);
			year.setCurrentItem(tmp_year - year_start);
	
			month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			month.setCyclic(true);
			month.setCurrentItem(tmp_month - 1);
	
			// The initial day range uses the length of the present month, not of the birthday's
			// month; a scroll of the year or month wheel replaces it with the correct length.
			day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			day.setCyclic(true);
			day.setCurrentItem(tmp_day - 1);
			year.addScrollingListener(new OnWheelScrollListener()
			{
				public void onScrollingStarted(WheelView wheel)
				{
				}
				public void onScrollingFinished(WheelView wheel)
				{
					// The day is set to 1 before the year and month because Calendar is lenient.
					// If today were the 31st and the month index were 1 (February), setting MONTH
					// alone would roll into March and report 31 days instead of 28 or 29.
					Calendar tmp = Calendar.getInstance();
					tmp.set(Calendar.DAY_OF_MONTH, 1);
					int _year_index = year.getCurrentItem();
					int _month_index = month.getCurrentItem();
					tmp.set(Calendar.YEAR, _year_index + year_start);
					tmp.set(Calendar.MONTH, _month_index);
					int _max_day_of_month = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
					day.setAdapter(new NumericWheelAdapter(1, _max_day_of_month, "%02d"));
					// A day past the new month's end jumps to the first day; for example index 30
					// (the 31st) when switching to a 30-day month resets to index 0.
					if (day.getCurrentItem() > _max_day_of_month - 1)
					{
						day.setCurrentItem(0);
					}
				}
			});
			// Same recomputation as the year listener, so changing either wheel keeps the day
			// range valid.
			month.addScrollingListener(new OnWheelScrollListener()
			{
				public void onScrollingStarted(WheelView wheel)
				{
				}
				public void onScrollingFinished(WheelView wheel)
				{
	
					Calendar tmp = Calendar.getInstance();
					tmp.set(Calendar.DAY_OF_MONTH, 1);
					int _year_index = year.getCurrentItem();
					int _month_index = month.getCurrentItem();
					tmp.set(Calendar.YEAR, _year_index + year_start);
					tmp.set(Calendar.MONTH, _month_index);
					int _max_day_of_month = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
					day.setAdapter(new NumericWheelAdapter(1, _max_day_of_month, "%02d"));
					if (day.getCurrentItem() > _max_day_of_month - 1)
					{
						day.setCurrentItem(0);
					}
				}
			});
	
			Button btn_ok = (Button) brithdayView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Wheel indices become calendar numbers and are formatted as, for example,
					// "1995-07-09"; the year already has four digits, so %02d does not pad it.
					int nYear = year.getCurrentItem() + year_start;
					int nMonth = month.getCurrentItem() + 1;
					int nDay = day.getCurrentItem() + 1;
					final String birthday = String.format("%02d-%02d-%02d", nYear, nMonth, nDay);
					birth_date.setText(birthday);
					collegeInfoEdit.setBirthday(birthday);
					popup.dismiss();
				}
			});
	
			Button btn_cancel = (Button) brithdayView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.dismiss();
				}
			});
	
			// The popup is screen width minus 40dp wide. With a background drawable,
			// outside-touchable and focusable all set, touching outside or pressing Back closes it
			// without writing the date.
			popup = new PopupWindow(brithdayView, DrawInfo.sys_width - Common.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setAnimationStyle(R.style.ModePopupAnimation);
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			popup.showAtLocation(birth_date, Gravity.CENTER, 0, 0);
		}
	}

	private void alter_college()
	{
		if (isEnsureEditEduInfo)
		{
			Intent i = new Intent(this, SearchCollege.class);
			startActivityForResult(i, CHOOSE_COLLEGE);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		}
	}

	private void alter_joinyear()
	{
		if (isEnsureEditEduInfo)
		{
			// The entrance year can be chosen only after a college label exists. The list holds
			// the six years from current-5 to current, keyed by the year, followed by "往届" under
			// key "0".
			if (!Common.empty(ucollege.getText().toString()))
			{
				List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				for (int i = currentYear - 5; i <= currentYear; i++)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", String.valueOf(i));
					map.put("data", new StringBuilder(String.valueOf(i)).append("级").toString());
					dataList.add(map);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", "0"); // 表示往届
				map.put("data", "往届");
				dataList.add(map);
	
				// initPopupwindow reuses one popup and replaces its list data, so repeated opens
				// do not build new windows.
				initPopupwindow(dataList);
				mPopupWindow.showAtLocation(utime, Gravity.CENTER, 0, 0);
			}
			else
			{
				Common.tip(this, "请先选择大学");
			}
		}
	}

	private void alter_dept()
	{
		if (isEnsureEditEduInfo)
		{
			// A department can be chosen only once an entrance label exists; the working copy's
			// college id is sent so the list belongs to the newly chosen college rather than the
			// saved one.
			if (Common.empty(utime.getText().toString()))
			{
				Common.tip(this, "请先选择入学时间", 0);
			}
			else
			{
				// The department choice comes back through onActivityResult under
				// CHOOSE_DEPARTMENT.
				startActivityForResult(new Intent(this, SearchDepartment.class).putExtra("college_id", collegeInfoEdit.getCollegeid()), CHOOSE_DEPARTMENT);
				startAnimationBottomToTop();
			}
		}
	}

	// 编辑个人账号信息的提交
	protected class PostEduInfo extends AsyncHandle
	{
		/**
		 * When true, the activity finishes after a successful post; onBackPressed's save path uses
		 * this, the edit button does not.
		 */
		boolean back;
		
		public PostEduInfo(boolean back)
		{
			this.back = back;
		}
		
		@Override
		protected String runTask(Map<String, Object> parameters)
		{
			// Only fields that differ from the snapshot are filled in; unchanged ones stay null or
			// -1. For example, if only sex changes from 1 to 2, the call is updateEduInfo(null,
			// -1, -1, 2, null, null).
			String name = null, entrance = null, birthday = null;
			int collegeid = -1, facultyid = -1, sex = -1;

			if (!collegeInfoEdit.getName().equals(collegeInfo.getName()))
			{
				name = collegeInfoEdit.getName();
			}
			if (collegeInfoEdit.getCollegeid() != collegeInfo.getCollegeid())
			{
				collegeid = collegeInfoEdit.getCollegeid();
			}
			if (collegeInfoEdit.getFacultyid() != collegeInfo.getFacultyid())
			{
				facultyid = collegeInfoEdit.getFacultyid();
			}
			if (!collegeInfoEdit.getEntrance().equals(collegeInfo.getEntrance()))
			{
				entrance = collegeInfoEdit.getEntrance();
			}
			if (collegeInfoEdit.getSex() != collegeInfo.getSex())
			{
				sex = collegeInfoEdit.getSex();
			}
			if (!collegeInfoEdit.getBirthday().equals(collegeInfo.getBirthday()))
			{
				birthday = collegeInfoEdit.getBirthday();
			}

			return IsSyncApi.updateEduInfo(name, collegeid, facultyid, sex, birthday, entrance);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException
		{
			int retCode = json.getInt("code");
			if (retCode == ErrorCode.ERROR_SUCCESS)
			{
				// Any successful change to education data sets the auth state to 0 before the
				// snapshot copy, and the banner below shows the not-authenticated text to match.
				collegeInfoEdit.setAuthstate(0); // 修改以后认证信息状态置0
				UserCollegeInfo.copy(collegeInfo, collegeInfoEdit);
				Common.tip(context, "认证信息修改成功");
				student_auth_state.setBackgroundResource(R.drawable.find_task_detail_bg1);// 设置学生认证状态：未认证
				auth_state_desc_info.setText("您尚未进行学生证认证，请如实填写以下信息并认证");
				auth_state_desc_info.setTextColor(Sys.getColorStateList(context, R.color.red));
				
				// The cached global user is updated field by field so other screens see the new
				// values without waiting for a reload.
				gUser.name = collegeInfoEdit.getName();
				gUser.college = collegeInfoEdit.getCollegeid();
				gUser.faculty = collegeInfoEdit.getFacultyid();
				gUser.entrance = collegeInfoEdit.getEntrance();
				gUser.sex = collegeInfoEdit.getSex();
				gUser.brithday = collegeInfoEdit.getBirthday();
				gUser.updateCollegeAndFacultyName();
				
				resultdata.putExtra("collegeinfo", collegeInfo);
				resultdata.putExtra("collegeinfo_ok", true);
				setResult(Activity.RESULT_OK, resultdata);
				
				// myfinish runs before gUser.updateAll, so the local store is still updated when
				// the activity closes after saving.
				if( back ) {
					myfinish();
				}
				// The server has already accepted the change at this point, so a local store
				// failure is only reported with a tip and the snapshot stays updated.
				try {
					gUser.updateAll();
				} catch (Exception e) {
					Common.tip(context, "更新本地用户信息失败");
				}
			}
			else
			{
				// On a server error the snapshot is not touched, so the working copy still differs
				// and a later save or back press posts it again.
				resultdata.putExtra("collegeinfo_ok", false);
				Common.tip(context, ErrorCode.GetErrorMsg(retCode));
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> params)
		{
			Common.tip(context, "认证信息修改失败");
		}
	}

	/**
	 * 提交个人基本信息
	 */
	protected class PostBasisInfo extends AsyncHandle
	{
		boolean back;
		
		public PostBasisInfo(boolean back)
		{
			this.back = back;
		}
		
		@Override
		protected String runTask(Map<String, Object> parameters)
		{
			// Unlike PostEduInfo, all four personal fields are always sent, whether or not each
			// one changed.
			return IsSyncApi.updateUserPersonnalInfo(personalInfoEdit.getAppearance(), personalInfoEdit.getEmotion(), personalInfoEdit.getInterest(), personalInfoEdit.getPlacefrequents());
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException
		{
			int retCode = json.getInt("code");
			if (retCode == ErrorCode.ERROR_SUCCESS)
			{
				// Copying the working copy into the snapshot makes later equals checks report no
				// change, so the back press will not prompt again.
				PersonalInfoBean.copy(personalInfo, personalInfoEdit);
				Common.tip(context, "修改个人基本信息成功");
				resultdata.putExtra("personalinfo", personalInfo);
				resultdata.putExtra("personalinfo_ok", true);
				setResult(Activity.RESULT_OK, resultdata);
				
				if( back ) {
					myfinish();
				}
			}
			else
			{
				resultdata.putExtra("personalinfo_ok", false);
				Common.tip(UserInfoActivity.this, ErrorCode.GetErrorMsg(retCode));
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> params)
		{
			Common.tip(context, "修改个人基本信息失败");
		}
	}

	/**
	 * 获取 个人的 认证信息 和 基本信息
	 */
	private class GetPersonalInfo extends AsyncHandle
	{
		@Override
		protected void errorFinally(Map<String, Object> params)
		{
			Common.tip(UserInfoActivity.this, "获取个人信息失败");
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException
		{
			// The two blocks are parsed in separate try blocks so a malformed personal block does
			// not stop the education block, and the reverse. Only a failure in the education block
			// clears collegeInfoUptodate.
			int retCode = json.getInt("code");
			if (retCode == ErrorCode.ERROR_SUCCESS)
			{
				JSONObject data = json.getJSONObject("data");

				// 获取基本信息
				try {
					JSONObject personalinfo = data.getJSONObject("personalinfo");
					
					personalInfo.setAppearance(personalinfo.getString("appearance"));
					personalInfo.setInterest  (personalinfo.getString("interest"));
					personalInfo.setEmotion   (personalinfo.getString("emotion"));
					personalInfo.setPlacefrequents(personalinfo.getString("placefrequents"));
					
					looks.setText(personalInfo.getAppearance());
					hobby.setText(personalInfo.getInterest());
					love.setText(personalInfo.getEmotion());
					place.setText(personalInfo.getPlacefrequents());
					
					PersonalInfoBean.copy(personalInfoEdit, personalInfo);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// 获取学校信息和认证信息
				try {
					JSONObject collegeinfo = data.getJSONObject("collegeinfo");

					collegeInfo.setUid(collegeinfo.getInt("uid"));
					collegeInfo.setName(collegeinfo.getString("name"));
					label_user_name.setText(collegeInfo.getName());

					// 获取认证信息
					collegeInfo.setAuthstate(collegeinfo.getInt("authstudent"));

					// Auth states are shown as 1 passed, 0 not yet submitted, 2 under review, and
					// 3 rejected and needing resubmission; confirmEditEduInfo blocks every
					// education edit in state 2.
					auth_state_desc_info.setVisibility(View.VISIBLE);// 显示认证信息
					
					collegeInfo.setCollegeid(collegeinfo.getInt("collegeid"));
					collegeInfo.setCollege(collegeinfo.getString("college"));
					ucollege.setText(collegeInfo.getCollege());
					collegeInfo.setFacultyid(collegeinfo.getInt("facultyid"));
					collegeInfo.setFaculty(collegeinfo.getString("faculty"));
					udepartment.setText(collegeInfo.getFaculty());

					collegeInfo.setMajorid(collegeinfo.getInt("majorid"));
					
					collegeInfo.setEntrance(collegeinfo.getString("entrance"));
					if( !TextUtils.isEmpty(collegeInfo.getEntrance()) && TextUtils.isDigitsOnly(collegeInfo.getEntrance()) ) {
						int year = Integer.parseInt(collegeInfo.getEntrance());
						utime.setText(year > 0 ? year + "级" : "往届");
					} else {
						utime.setText(collegeInfo.getEntrance());
					}
					
					collegeInfo.setGraduate(collegeinfo.getString("graduate"));

					collegeInfo.setSex(collegeinfo.getInt("sex"));
					label_user_sex.setText(collegeInfo.getSex() == 1 ? "男" : "女");

					collegeInfo.setBirthday(collegeinfo.getString("birthday"));
					birth_date.setText(collegeInfo.getBirthday());
					
					// The copy is taken after every field is set, so the working copy starts equal
					// to the snapshot and a fresh screen has nothing to save.
					UserCollegeInfo.copy(collegeInfoEdit, collegeInfo);

					// 学生证认证状态
					if (collegeInfo.getAuthstate() == 1)
					{
						student_auth_state.setBackgroundResource(R.drawable.ico_student);
						auth_state_desc_info.setText("您的认证信息已经通过，若您修改以下信息，必须重新提交学生证认证，请谨慎操作");
						auth_state_desc_info.setTextColor(Sys.getColorStateList(context, R.color.red));
					}
					if (collegeInfo.getAuthstate() == 0)
					{
						student_auth_state.setBackgroundResource(R.drawable.ico_stu_dis);
						auth_state_desc_info.setText("您尚未进行学生证认证，请如实填写以下信息并认证");
						auth_state_desc_info.setTextColor(Sys.getColorStateList(context, R.color.text_color));
					}
					if (collegeInfo.getAuthstate() == 2)
					{
						student_auth_state.setBackgroundResource(R.drawable.ico_stu_dis);
						auth_state_desc_info.setText("您的学生证认证信息尚处于认证状态，暂时无法修改以下认证信息");
						auth_state_desc_info.setTextColor(Sys.getColorStateList(context, R.color.red));
					}
					if (collegeInfo.getAuthstate() == 3)
					{
						student_auth_state.setBackgroundResource(R.drawable.ico_stu_dis);
						auth_state_desc_info.setText("您的认证信息有误，请修改以下认证信息并重新提交认证，如有疑问，请联系我们");
						auth_state_desc_info.setTextColor(Sys.getColorStateList(context, R.color.red));
					}
					collegeInfoUptodate = true;
				} catch (Exception e) {
					e.printStackTrace();
					collegeInfoUptodate = false;
				}

			}
			else
			{
				Common.tip(UserInfoActivity.this, ErrorCode.GetErrorMsg(retCode));
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
		{
			return IsSyncApi.getUserPersonnalInfo();
		}

	}

	@Override
	protected void onDestroy()
	{
		// The bitmap field is recycled only if it is set, so its native memory is released when
		// the activity is destroyed.
		if (photo != null)
			photo.recycle();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// With nothing changed, the activity closes at once. Otherwise the positive button,
		// labelled 否, closes without saving, and the negative button, labelled 是, posts each
		// changed group with back=true so the screen closes after a successful post.
		if( personalInfoEdit.equals(personalInfo) && collegeInfoEdit.equals(collegeInfo) ) {
			myfinish();
		} else {
			new AlertDialog.Builder(context).setTitle( "确认" ).setMessage("保存更新过后的个人信息？")
			.setPositiveButton("否", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					myfinish();
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
					if( !personalInfoEdit.equals(personalInfo) ) {
						// 提交PersonalInfo
						new PostBasisInfo(true).init(null).execute();
					}
					if( !collegeInfoEdit.equals(collegeInfo) ) {
						// 提交认证请求
						new PostEduInfo(true).init(null).execute();
					}
				}
			}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data )
	{
		// A missing data intent ends handling even when the result is RESULT_OK, so a picker that
		// returns no intent changes nothing.
		if (data == null)
			return;
		if (Activity.RESULT_OK == resultCode)
		{

			switch (requestCode)
			{

			case CHOOSE_COLLEGE:

				// 先置空学校学院的选项，然后重新刷新页面
				ucollege.setText("");
				udepartment.setText("");
				// Both labels are cleared first. An empty college resets the college id and name
				// and returns; a chosen college also resets the faculty, because the old faculty
				// belongs to the previous college.
				String college = data.getStringExtra("college");
				if (TextUtils.isEmpty(college))
				{
					collegeInfoEdit.setCollegeid(0);
					collegeInfoEdit.setCollege("");
					udepartment.setEnabled(true);
					break;
				}
				// Names longer than 10 characters are shown as their first 8 plus "..", so a
				// 12-character name appears as 8 characters and two dots; the bean keeps the full
				// name.
				ucollege.setText(college.length() > 10 ? college.subSequence(0, 8) + ".." : college);
				collegeInfoEdit.setCollegeid(data.getIntExtra("collegeid", 0));
				collegeInfoEdit.setCollege(college);
				collegeInfoEdit.setFacultyid(0);
				collegeInfoEdit.setFaculty("");

				// If the college has departments, the department picker opens right away through
				// alter_dept, which still checks the permission flag and the entrance label.
				if (data.getIntExtra("department_cnt", 0) > 0)
				{
					udepartment.setEnabled(true);
					alter_dept();// 重选院系
				}
				else
				{
					udepartment.setEnabled(false);
					udepartment.setText("该学校暂无院系数据");
				}
				break;

			case CHOOSE_DEPARTMENT:
				// A missing department_id stores 0, the same value used above to mean no faculty.
				collegeInfoEdit.setFacultyid(data.getIntExtra("department_id", 0));
				udepartment.setText(data.getStringExtra("department"));
				break;
				
			case TO_EDIT_LOOKS:
				// The three extras are joined with "/", so a missing one appears as the text
				// "null" in the appearance string.
				String gotLooks = data.getStringExtra("stature") + "/" + data.getStringExtra("weight") + "/" + data.getStringExtra("shape");
				personalInfoEdit.setAppearance(gotLooks);
				looks.setText(gotLooks);
				break;
			}
		}
	}

	/**
	 * Permission to change education fields; confirmEditEduInfo grants it and both branches of the
	 * edit button clear it.
	 */
	private boolean isEnsureEditEduInfo = false;
	
	/**
	 * 确认学生自己是否更改认证信息，如果即将更改，弹出确认对话框
	 */
	protected void confirmEditEduInfo(final int alter_id)
	{
		// Checks run in order: stale data shows a wait notice, state 2 shows a blocked notice,
		// state 1 asks for confirmation, and any other state grants permission at once. Once
		// permission is granted, nothing happens here and the caller's alter_ method runs
		// directly.
		if (!isEdit) return; // 如果不是在编辑状态，则返回，什么都不做。
		
		if (!collegeInfoUptodate)
		{
			new AlertDialog.Builder(context).setTitle("提示信息:").setMessage("证信息未更新完成，稍候打开此界面进行认证信息的修改").setPositiveButton("确定", null).show();
		}
		else if (collegeInfo.getAuthstate() == 2)
		{
			new AlertDialog.Builder(context).setTitle("提示信息:").setMessage("您的学生证认证信息尚处于认证状态，暂时无法修改此信息").setPositiveButton("确定", null).show();
		}
		else if (!isEnsureEditEduInfo)
		{
			if (collegeInfo.getAuthstate() == 1)
			{
				// The positive button, labelled 取消, leaves permission off. The negative button,
				// labelled 修改, grants it and then opens the editor matching alter_id.
				new AlertDialog.Builder(context).setTitle("确认").setMessage("修改个人账号信息后，需要重新认证学生证，您确定要更改吗？").setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						isEnsureEditEduInfo = false;
					}
				}).setNegativeButton("修改", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						isEnsureEditEduInfo = true;
						
						if (alter_id == 0)
						{
							alter_name();
						}
						else if (alter_id == 1)
						{
							alter_sex();
						}
						else if (alter_id ==2)
						{
							alter_birth_date();
						}
						else if (alter_id == 3)
						{
							alter_college();
						}
						else if (alter_id == 4)
						{
							alter_joinyear();
						}
						else if (alter_id == 5)
						{
							alter_dept();
						}
					}
				}).show();
			}
			else
			{
				isEnsureEditEduInfo = true;
			}
		}
	}

	ListView deparmentlist;
	private PopupWindow mPopupWindow;

	private void initPopupwindow(List<Map<String, String>> dataList)
	{
		// The popup and its list are built only once; the adapter and item listener are replaced
		// on each call so the current dataList is shown.
		if (mPopupWindow == null)
		{
			View mMenuView = LayoutInflater.from(this).inflate(R.layout.select_dialog, null);
			deparmentlist = (ListView) mMenuView.findViewById(R.id.dlg_normal_list);
			// Sized to the screen width minus 120 pixels and half the screen height, using
			// DrawInfo's stored dimensions.
			mPopupWindow = new PopupWindow(mMenuView, DrawInfo.sys_width - 120, DrawInfo.sys_height / 2);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.school_list_items, new String[] { "data" }, new int[] { R.id.school_name });
		deparmentlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 记录入学时间
				collegeInfoEdit.setEntrance(((Map<String, String>) parent.getAdapter().getItem(position)).get("key"));// 设置入学时间
				utime.setText(((Map<String, String>) parent.getAdapter().getItem(position)).get("data"));// 显示入学年级
				mPopupWindow.dismiss();
			}
		});
		deparmentlist.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		// Reloading on every resume shows a head image changed in the picture viewer as soon as
		// the user returns.
		MyApplication.finalbitmap.display(uhead, Common.getUserHeadImg(getMyHeadimg()));
		super.onResume();
	}
}
