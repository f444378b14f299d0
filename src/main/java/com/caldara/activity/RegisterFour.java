/*
 * Second registration step, which collects a user's school, department and entrance year and
 * submits them. College and department are picked in search screens started for a result.
 * onActivityResult stores the returned ids, and when a college has departments it goes straight on
 * to the department search. The entrance year comes from a popup list built from the current year.
 * A shared text watcher enables submit only when all three fields hold text. Submitting runs
 * CollegeInfo, and a non-empty invitation code is sent on its own through UploadInviteCode.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.db.DBSettings;
import com.caldara.dialog.TipDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.MessageRecieveManager;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFour extends BaseActivity {
	private EditText userFaculty;
	private EditText userCollege;
	private EditText userGrade;
	private Button btnRegister;
	
	private LinearLayout ll_Department;
	private ImageView rd_is_student_cred;
	private RelativeLayout rl_is_student_cred;
	
	//邀请码模块
	private EditText ed_invite_code;

	private TipDialog tip;
	/**
	 * Ids returned by the search screens stay 0 until chosen. MajorId is only read in this class,
	 * so it is always submitted and stored as 0.
	 */
	private int CollegeId = 0;
	private int FacultyId = 0;
	private int MajorId = 0;
	/**
	 * Set from the popup's DATA_KEY: a four-digit year, or 0 for the 往届 entry.
	 */
	private int Entrance = 0;

	/**
	 * The request codes tell onActivityResult which search screen is answering.
	 */
	private static final int REQ_COLLEGE = 256;
	private static final int REQ_FACULTY = 257;

	private TextView top_title, tv_top_right;

	private PopupWindow mPopupWindow;
	private ListView listView;
	private SimpleAdapter adapter;

	/**
	 * Map keys for popup rows: DATA_NAME is the label shown in the list and copied into the grade
	 * field; DATA_KEY is the numeric value parsed into Entrance.
	 */
	private static final String DATA_NAME = "data";
	private static final String DATA_KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_four);
		initView();
		setListener();

		this.addActToGroup("REGISTER", this);
	}

	/**
	 * 控件实例化
	 */
	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("完善社交名片");
		// The header shows this as step 2 of 2.
		tv_top_right.setText("2/2");
		userCollege = (EditText) findViewById(R.id.reg_School);
		ll_Department = (LinearLayout) findViewById(R.id.ll_Department);
		userFaculty = (EditText) findViewById(R.id.reg_Department);
		userGrade = (EditText) findViewById(R.id.reg_Grade);
		btnRegister = (Button) findViewById(R.id.btn_registerNext_four);
		
		rl_is_student_cred = (RelativeLayout) findViewById(R.id.rl_is_student_cred);
		rd_is_student_cred = (ImageView) findViewById(R.id.rd_is_student_cred);

		// All three fields share one watcher, so any change re-checks whether submit is allowed.
		userCollege.addTextChangedListener(TextWatcher);
		userFaculty.addTextChangedListener(TextWatcher);
		userGrade.addTextChangedListener(TextWatcher);
		
		//邀请码模块
		ed_invite_code = (EditText) findViewById(R.id.ed_invite_code);
	}

	/**
	 * 系统自带返回按钮
	 */
	@Override
	public void onBackPressed() {
		// Back does not leave directly but asks for confirmation. tip is created in setListener,
		// which onCreate calls, so it exists here.
		tip.show();
	}

	/**
	 * 设置各种控件的监听事件
	 */
	private void setListener() {
		rl_is_student_cred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This toggle is read only after a successful submit, to choose the next screen.
				rd_is_student_cred.setSelected(!rd_is_student_cred.isSelected());
			}
		});
		
		tip = new TipDialog(this, "确认要放弃完善学校资料吗?");

		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {

			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});

		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {

			@Override
			public void onClick() {

				// Confirming the abandon returns to login and closes this screen.
				openActivity(LoginActivity.class);
				myfinish();
				tip.dismiss();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userCollege.getText().toString().equals("")) {
					Common.tip(RegisterFour.this, "请选择大学！");
				}

				if (userGrade.getText().toString().equals("")) {
					Common.tip(RegisterFour.this, "请选择入学年级！");
				} else {
					// The submit request runs only when a grade is chosen; the college check above
					// only shows a tip.
					new CollegeInfo()
							.init(RegisterFour.this, null, true, "完善资料")
							.execute();
					//邀请码模块
					try {
						String inviteCode = ed_invite_code.getText().toString();
						if(inviteCode.length()>0){
							new UploadInviteCode(inviteCode).init(null).execute();
						}
					} catch (Exception e) {
					}
				}
			}
		});

		userCollege.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(RegisterFour.this,
						SearchCollege.class), REQ_COLLEGE);
				startAnimationBottomToTop();
			}
		});

		userFaculty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CollegeId scopes the department search to the chosen college; it is 0 if none
				// has been picked yet.
				startActivityForResult(
						new Intent(RegisterFour.this, SearchDepartment.class)
								.putExtra("college_id", CollegeId),
						REQ_FACULTY);
				startAnimationBottomToTop();
			}
		});

		userGrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserGrade();
			}
		});
	}

	/**
	 * Builds six year rows plus one extra row. A current year of N gives N-5 through N, labelled
	 * with 级, then 往届 with key 0.
	 */
	private void setUserGrade() {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = year - 5; i <= year; i++) {
			map = new HashMap<String, String>();
			map.put(DATA_KEY, String.valueOf(i));
			map.put(DATA_NAME, String.valueOf(i) + "级");
			dataList.add(map);
		}
		map = new HashMap<String, String>();
		map.put(DATA_KEY, "0");
		map.put(DATA_NAME, "往届");
		dataList.add(map);
		initPopupwindow(dataList);
		mPopupWindow.showAtLocation(userGrade, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search returns null data and is ignored; resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
			case REQ_COLLEGE:
				try {
					Bundle bundle = data.getExtras();
					userCollege.setText(bundle.getString("college"));
					// The old department belongs to the previous college, so its text and id are
					// reset. Empty text also disables submit through the watcher.
					userFaculty.setText("");

					CollegeId = bundle.getInt("collegeid");
					FacultyId = 0;

					// department_cnt decides the path. With departments, the department search
					// opens at once. With none, the field is disabled and filled with placeholder
					// text. That text counts as non-empty for the watcher, so submit can enable
					// while FacultyId stays 0.
					if (bundle.getInt("department_cnt") > 0) {
						userFaculty.setEnabled(true);
						ll_Department.setBackgroundResource(R.drawable.list_corner_round_white);

						startActivityForResult(
								new Intent(this, SearchDepartment.class)
										.putExtra("college_id", CollegeId),
								REQ_FACULTY);
						startAnimationBottomToTop();
					} else {
						userFaculty.setEnabled(false);
						userFaculty.setText("该学校暂无院系数据");
						ll_Department.setBackgroundResource(R.drawable.list_corner_round_gray);
					}
				} catch (Exception e) {
				}
				break;
			case REQ_FACULTY:
				try {
					FacultyId = data.getIntExtra("department_id", 0);
					userFaculty.setText(data.getStringExtra("department"));
					// After a department is chosen, focus moves on to the grade field.
					userGrade.requestFocus();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 初始化入学年级选择弹窗
	 */
	private void initPopupwindow(List<Map<String, String>> dataList) {
		// The popup view is built once and reused. The click listener and adapter are replaced on
		// each call, so the rows always match the current year.
		if (mPopupWindow == null) {
			View mMenuView = LayoutInflater.from(this).inflate(
					R.layout.select_dialog, null);
			listView = (ListView) mMenuView.findViewById(R.id.dlg_normal_list);
			// Size comes from DrawInfo: screen width minus 120 pixels, and half the screen height.
			mPopupWindow = new PopupWindow(mMenuView, DrawInfo.sys_width - 120,
					DrawInfo.sys_height / 2);
			// A background drawable, together with outside-touchable and focusable, lets taps
			// outside the popup and the back key dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				userGrade.setText(((Map<String, String>) parent.getAdapter()
						.getItem(position)).get(DATA_NAME));
				// Parses DATA_KEY, so Entrance becomes the chosen year or 0.
				Entrance = Integer
						.parseInt(((Map<String, String>) parent.getAdapter()
								.getItem(position)).get(DATA_KEY));
				mPopupWindow.dismiss();
			}
		});
		adapter = new SimpleAdapter(this, dataList,
				R.layout.school_list_items, new String[] { DATA_NAME },
				new int[] { R.id.school_name });
		listView.setAdapter(adapter);
	}

	/**
	 * 本地校验，根据三个编辑框的值决定提交按钮是否可以点击
	 */
	private MyTextWatcher TextWatcher = new MyTextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String College = userCollege.getText().toString().trim();
			String Faculty = userFaculty.getText().toString().trim();
			String Grade = userGrade.getText().toString().trim();
			// Fields are trimmed first, so whitespace-only text counts as empty and keeps submit
			// disabled.
			if (Common.empty(College) || Common.empty(Faculty)
					|| Common.empty(Grade)) {
				btnRegister.setEnabled(false);
			} else {
				btnRegister.setEnabled(true);
			}
		}
	};

	/**
	 * 异步设置个人学校资料
	 */
	class CollegeInfo extends AsyncHandle {
		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {

			// code starts at ERROR_ERROR. If the response has no code, the catch shows a
			// network-data tip and finally also shows the message for ERROR_ERROR.
			int code = ErrorCode.ERROR_ERROR;
			try {
				code = json.getInt("code");
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(RegisterFour.this, "提交资料成功");

					// The ids are copied into gUser only after the server confirms, so a failed
					// submit leaves the cached user unchanged.
					gUser.college = CollegeId;
					gUser.faculty = FacultyId;
					gUser.major = MajorId;
					gUser.entrance = String.valueOf(Entrance);

					update_gUser(gUser);

					// 保存用户的系统设置
					try {
						// A missing data object only logs a warning; the success flow still
						// continues to the next screen.
						JSONObject data = json.getJSONObject("data");
						DBSettings setting = new DBSettings();
						setting.init(getApplicationContext());
						setting.Json2DBSetting(data);
						// 更新系统用户设置到本地数据库
						setting.updateDBSetting();
					} catch (JSONException e) {
						Log.w("_____warning_____", "settings element not found   "
								+ VAR._FILE_() + ":" + VAR._LINE_());
					}
					UserInfoManager.getUserSettingInstance(RegisterFour.this);
					MessageRecieveManager.newUpdateManager(gUser,
							RegisterFour.this);

					// The credential toggle chooses the next screen: StudentCredentials tagged
					// with ACTION_FROM_REG4, or HomeActivity.
					if (rd_is_student_cred.isSelected()) {
						startActivity(new Intent(RegisterFour.this,
								StudentCredentials.class).putExtra("action",
								VAR.ACTION_FROM_REG4));
					} else {
						startActivity(new Intent(RegisterFour.this,
								HomeActivity.class));
					}
					finish();
				}
			} catch (Exception e) {
				Common.tip(RegisterFour.this, "网络数据异常");
				e.printStackTrace();
			} finally {
				// Any non-success code shows its mapped error message. A success followed by a
				// later exception shows only the catch tip.
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(RegisterFour.this, ErrorCode.GetErrorMsg(code));
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			// Sends the user's uid with the college, department, major and entrance values held at
			// the time the task runs.
			return IsSyncApi.setCollegeInfo(gUser.uid, CollegeId, FacultyId,
					MajorId, Entrance, true);
		}
	}

	/**
	 * 上传邀请码，忽略返回结果
	 */
	protected class UploadInviteCode extends AsyncHandle {

		private String code;
		/**
		 * The device id is read when the task is constructed, in the click handler, before the
		 * task runs.
		 */
		private String deviceId;
		
		public UploadInviteCode(String code) {
			this.code = code;
			this.deviceId = Sys.getDiviceInfo(RegisterFour.this).getDeviceId();
		}

		/**
		 * handleData and errorFinally are empty, so both the server reply and failures are
		 * ignored.
		 */
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)throws JSONException {}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.UploadInviteCode(code, deviceId);
		}
	}
}
