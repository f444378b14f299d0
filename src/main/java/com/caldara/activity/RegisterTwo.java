/*
 * Runs the second registration screen, which collects a nickname, a sex, a birthday and a head
 * image for the signed-in user held in gUser. Typing in the name or birthday field, or clicking
 * either sex button, turns the next-step button on only when the name and birthday are filled in
 * and a sex is checked. Tapping the head image opens a photo picker. Camera and gallery results go
 * to a crop screen, and the cropped result is saved and handed to UpHeadService for upload. The
 * next-step button checks its input and runs RegtThread. That thread posts the server reply to
 * RegtHandler on the main thread, which updates gUser and opens RegisterFour.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.NumericWheelAdapter;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.SelectPhotoDialog;
import com.caldara.dialog.TipDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.service.UpHeadService;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.Sys;
import com.caldara.util.VAR;
import com.caldara.view.WheelView;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state. The name, sex and brithday fields are copied from the widgets when next
 * step is clicked, and RegtHandler reads them back after the server replies.
 */
public class RegisterTwo extends BaseActivity {
	private TextView top_title; // 标题
	private TextView tv_top_right; // 右侧菜单
	private ImageView userHeadView; // 用户头像
	private EditText userName; // 用户昵称
	private RadioButton userMan; // 用户性别男
	private RadioButton userWoman; // 用户性别女
	private TextView userBrithday; // 用户生日
	private Button userRegisterNextStep; // 跳转到下一步
	private PopupWindow popup;
	private View brithdayView; // 生日控件的View
	private FlippingLoadingDialog dialog; // 加载框
	private Handler regtHandler; // 注册返回操作
	private JSONObject regReturnData; // 返回的数据
	/**
	 * Lowest year on the birthday wheel; a wheel index plus this value gives the year, so index 15
	 * means 1995.
	 */
	private final int year_start = 1980;
	private String name = "";
	private int sex = 0;
	private String brithday = "";
	private TipDialog tip;
	private File phoneSavePath = null;
	/**
	 * Set once a cropped head image has been handed to the upload service, so next step may go on
	 * before gUser.head_img is filled in.
	 */
	Boolean isUpHead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_two);
		// initView has to run before setLister, because the listeners are attached to the views it
		// looks up.
		initView();
		setLister();
		addActToGroup("REGISTER",this); // 添加退出缓存
		// The tip dialog must exist before onBackPressed can show it.
		initDialog(); // 初始化dialog
	}

	private void initDialog() {
		tip = new TipDialog(this, "确认要放弃完善社交名片吗?");
		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {

			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {

			@Override
			public void onClick() {
				// Confirming the dialog gives up the profile, goes back to the login screen and
				// closes this one.
				openActivity(LoginActivity.class);
				myfinish();
				tip.dismiss();
			}
		});
	}

	/**
	 * Back never closes the screen directly; it always asks for confirmation through the tip
	 * dialog first.
	 */
	public void onBackPressed() {
		tip.show();
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		top_title.setText("社交名片");
		tv_top_right.setText("1/2");
		userHeadView = (ImageView) findViewById(R.id.reg_head_img);
		// A head image is shown only when the user already has one. A locally saved copy is used
		// first; otherwise it is loaded by URL, with the default head drawable shown while loading
		// and on failure.
		if (gUser.head_img != null) {
			String headViewPath = MyApplication.FINAL_TEMP_PATH + USER_HEAD_IMAGE_FIX; // 本地头像地址
			Log.i(VAR.LEVEL_INFO, headViewPath);
			if (Sys.fileExist(headViewPath)) {
				Bitmap headView = BitmapUtil.getSmallBitmap( headViewPath); // 获得本地头像
				userHeadView.setImageBitmap(headView);
			} else {
				Bitmap loadingHeadImg = BitmapFactory.decodeResource(
						getResources(), R.drawable.head_default);
				MyApplication.finalbitmap.display(userHeadView,
						Common.getUserHeadImg(getMyHeadimg()), loadingHeadImg,
						loadingHeadImg);
			}
		}
		userName = (EditText) findViewById(R.id.reg_nicheng);
		userMan = (RadioButton) findViewById(R.id.rd_man);
		userWoman = (RadioButton) findViewById(R.id.rd_woman);
		userBrithday = (TextView) findViewById(R.id.rg_brithday);
		userRegisterNextStep = (Button) findViewById(R.id.btn_registerNext_two);
		// The same watcher is attached to both fields, so editing either one re-checks the whole
		// form.
		userName.addTextChangedListener(TextWatcheruser);
		userBrithday.addTextChangedListener(TextWatcheruser);
		
	}

	/**
	 * 第一个文本监听的适配器
	 */
	private MyTextWatcher TextWatcheruser = new MyTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The button is enabled only when the trimmed name and birthday are non-empty and a
			// sex is checked, so a name made only of spaces keeps it disabled.
			String name = userName.getText().toString().trim();
			String Brithday = userBrithday.getText().toString().trim();
			if (Common.empty(name) == false && Common.empty(Brithday) == false
					&& (userMan.isChecked() || userWoman.isChecked())) {
				userRegisterNextStep.setEnabled(true);
			} else {
				userRegisterNextStep.setEnabled(false);
			}
		}
	};

	/**
	 * 设置监听器
	 */
	private void setLister() {
		// Radio clicks change no text, so they need their own listener. Only name and birthday are
		// checked here because the button just clicked is checked.
		userMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = userName.getText().toString().trim();
				String Brithday = userBrithday.getText().toString().trim();

				if (Common.empty(name) == false
						&& Common.empty(Brithday) == false) {
					userRegisterNextStep.setEnabled(true);
				} else {
					userRegisterNextStep.setEnabled(false);
				}
			}
		});

		userWoman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = userName.getText().toString().trim();
				String Brithday = userBrithday.getText().toString().trim();

				if (Common.empty(name) == false
						&& Common.empty(Brithday) == false) {
					userRegisterNextStep.setEnabled(true);
				} else {
					userRegisterNextStep.setEnabled(false);
				}
			}
		});

		userRegisterNextStep.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With no head image on the server and no upload started in this session, the head
				// view is marked red and nothing is submitted.
				if ((gUser.head_img == null || gUser.head_img.length() <= 0) && !(isUpHead)) {
					userHeadView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.head_defaultnullred));
					Common.tip(RegisterTwo.this, "请点击相机图标上传头像");
				} else {
					name = userName.getText().toString();
					// sex is a field and is not reset here. It takes 1 for man or 2 for woman from
					// whichever button is checked, and stays 0 only if neither has ever been
					// checked.
					if (userMan.isChecked()) {
						sex = 1;
					}
					if (userWoman.isChecked()) {
						sex = 2;
					}
					if(sex==0){
						Common.tip(RegisterTwo.this, "请选择性别！");
						return;
					}
					brithday = userBrithday.getText().toString();
					int checkName = Common.checkName(name); // 验证姓名
					// checkName returning -2 or -1 shows a message. Only 1 submits; any other
					// value does nothing.
					switch (checkName) {
					case -2:
						Common.tip(RegisterTwo.this, "姓名长度不符合要求");
						break;
					case -1:
						Common.tip(RegisterTwo.this, "请填写真实姓名哦");
						break;
					case 1:
						dialog = new FlippingLoadingDialog(RegisterTwo.this,
								"提交中");
						// The handler is created before the thread starts because RegtThread.run
						// posts to regtHandler; the loading dialog is likewise assigned before the
						// reply can cancel it.
						regtHandler = new RegtHandler();
						RegtThread thread = new RegtThread(gUser.uid, name,
								sex, brithday);
						thread.start();
						dialog.show();
						break;
					}
				}
			}
		});

		/**
		 * 设置点击事件
		 */
		userHeadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes its photo to this file in the disk cache directory.
				// onActivityResult reads the same path back when TAKE_PHOTO returns.
				phoneSavePath = new File(FinalBitmap.getDiskCachePath()
						+ File.separator + SelectPhotoDialog.PHOTONAME);
				SelectPhotoDialog dialog = new SelectPhotoDialog(
						RegisterTwo.this, R.style.MyDialogStyle, phoneSavePath); // 上传头像
				dialog.show();
			}
		});

		userBrithday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				brithdayView = LayoutInflater.from(RegisterTwo.this).inflate(
						R.layout.year_month_day, null);
				TextView title = (TextView) brithdayView
						.findViewById(R.id.wheel_title);
				final WheelView year = (WheelView) brithdayView
						.findViewById(R.id.wheel_year);
				final WheelView month = (WheelView) brithdayView
						.findViewById(R.id.wheel_month);
				final WheelView day = (WheelView) brithdayView
						.findViewById(R.id.wheel_day);

				title.setText("选择生日");

				String datetime = userBrithday.getText().toString();

				// The wheels start from the birthday already in the field, parsed in the same
				// year/month/day form that the OK button writes.
				Calendar old = Sys.StringToDate(datetime, "yyyy/MM/dd");

				int
				tmp_year = old.get(Calendar.YEAR);
				int tmp_month = old.get(Calendar.MONTH)+1;
				int tmp_day = old.get(Calendar.DATE);

				Calendar c = Calendar.getInstance();

				// year
				year.setAdapter(new NumericWheelAdapter(year_start, c
						.get(Calendar.YEAR), "%02d"));
				;
				year.setCyclic(true);
				year.setCurrentItem(tmp_year - year_start);

				// month
				month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
				;
				month.setCyclic(true);
				month.setCurrentItem(tmp_month - 1);

				// day

				day.setAdapter(new NumericWheelAdapter(1, c
						.getActualMaximum(Calendar.DATE), "%02d"));
				day.setCyclic(true);
				day.setCurrentItem(tmp_day - 1);

				// year and month changes adjust the day range
				year.addScrollingListener(new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					}

					public void onScrollingFinished(WheelView wheel) {
						Calendar tmp = Calendar.getInstance();
						// The day is set to 1 before the year and month are set, so a current date
						// such as the 31st cannot roll a 30-day or shorter month into the next
						// month.
						tmp.set(Calendar.DATE, 1);

						int _year_index = year.getCurrentItem();
						int _month_index = month.getCurrentItem();

						tmp.set(Calendar.YEAR, _year_index + year_start);
						tmp.set(Calendar.MONTH, _month_index);
						int _max_day_of_month = tmp
								.getActualMaximum(Calendar.DATE);

						day.setAdapter(new NumericWheelAdapter(1,
								_max_day_of_month, "%02d"));
						// Example: choosing February 1996 gives 29 days. A day index of 30 (the
						// 31st) is greater than 28, so the wheel resets to the 1st.
						if (day.getCurrentItem() > _max_day_of_month - 1) {
							day.setCurrentItem(0);
						}
					}
				});

				// Same recalculation as the year listener, so changing either wheel keeps the day
				// range valid for the pair.
				month.addScrollingListener(new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					}

					public void onScrollingFinished(WheelView wheel) {
						Calendar tmp = Calendar.getInstance();
						tmp.set(Calendar.DATE, 1);

						int _year_index = year.getCurrentItem();
						int _month_index = month.getCurrentItem();

						tmp.set(Calendar.YEAR, _year_index + year_start);
						tmp.set(Calendar.MONTH, _month_index);
						int _max_day_of_month = tmp
								.getActualMaximum(Calendar.DATE);

						day.setAdapter(new NumericWheelAdapter(1,
								_max_day_of_month, "%02d"));
						if (day.getCurrentItem() > _max_day_of_month - 1) {
							day.setCurrentItem(0);
						}
					}
				});

				Button btn_ok = (Button) brithdayView.findViewById(R.id.btn_ok);
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int nYear = year.getCurrentItem() + year_start;
						int nMonth = month.getCurrentItem() + 1;
						int nDay = day.getCurrentItem() + 1;

						// Writes the date as, for example, 1995/03/07. Setting the text also fires
						// the text watcher, which re-checks whether next step can be enabled.
						userBrithday.setText(String.format("%02d/%02d/%02d",
								nYear, nMonth, nDay));
						popup.dismiss();
					}
				});

				Button btn_cancel = (Button) brithdayView
						.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});

				popup = new PopupWindow(brithdayView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setAnimationStyle(R.style.ModePopupAnimation);
				popup.setOutsideTouchable(true);
				popup.setFocusable(true);

				popup.showAtLocation(userBrithday, Gravity.CENTER, 0, 0);
			}
		});

	}

	/**
	 * Builds a system date picker for dialog id 0 that writes year/month/day without zero padding;
	 * Calendar months start at 0, hence month + 1. Any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							userBrithday.setText(new StringBuilder()
									.append(year).append("/").append(month + 1)
									.append("/").append(dayOfMonth));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return (DatePickerDialog) dialog;
	}

	/**
	 * 截图
	 * 
	 * @param headpath
	 */
	private void imageCrop(String headpath) {
		Intent i = new Intent(this, ImageFilterCropActivity.class);
		i.putExtra("path", headpath);
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled camera, gallery or crop results are
		// ignored.
		if (Activity.RESULT_OK == resultCode) {
			// 调用相机回来的数据
			if (requestCode == SelectPhotoDialog.TAKE_PHOTO) {
				try {
					imageCrop(phoneSavePath.getAbsolutePath()); // 截图头像
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (requestCode == SelectPhotoDialog.PICK_PHOTO) { // 调用相册回来的数据
					try {
						// The gallery returns a content URI. The MediaStore DATA column is queried
						// to turn it into a file path for the crop screen, and nothing happens if
						// the cursor is null or empty.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (cursor.getCount() > 0 && cursor.moveToFirst()) {
								String path = cursor.getString(column_index);
								imageCrop(path); //截图头像
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// 裁剪回来的头像
				if (requestCode == 0) {
					String imagePath = data.getStringExtra("path");
					Log.i(VAR.LEVEL_INFO, imagePath);
					// The returned path only decides whether to go on. The bitmap itself is read
					// from the fixed default head path under FINAL_TEMP_PATH, saved again at
					// quality 50 under the fixed head name, and then shown.
					if (Common.empty(imagePath) == false) {
						try {
							Bitmap headimage = BitmapUtil
									.getSmallBitmap(MyApplication.FINAL_TEMP_PATH
											+ USER_HEAD_IMAGE_DEFAULT);
							BitmapUtil.saveBmp(headimage, MyApplication.FINAL_TEMP_PATH,
									USER_HEAD_IMAGE_FIX,50);
							userHeadView.setImageBitmap(headimage);
							// 运行上传头像的service
							Intent intent = new Intent(this, UpHeadService.class);
							intent.putExtra("uid", gUser.uid);
							intent.putExtra("image_path", MyApplication.FINAL_TEMP_PATH
									+ USER_HEAD_IMAGE_DEFAULT);
							startService(intent);
							isUpHead = true;
						} catch (Exception e) {
							Common.tip(this, "上传失败");
						}
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	class RegtThread extends Thread {
		int uid;
		String name;
		int sex;
		String brithday;

		public RegtThread(int uid, String name, int sex, String brithday) {
			super();
			this.uid = uid;
			this.name = name;
			this.sex = sex;
			this.brithday = brithday;
			// Logs the values being submitted as soon as the thread is built.
			Log.i(VAR.LEVEL_INFO, "uid:" + uid + "  name:" + name + "  sex:" + sex
					+ "  brithday:" + brithday);
		}

		@Override
		public void run() {
			// Runs the network call on this background thread and posts the raw JSON text to the
			// main-thread handler under the key reData.
			String jsonStr = IsSyncApi.setUserBasicfInfo(name, sex, brithday);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = new Message();
			msg.setData(data);
			regtHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class RegtHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, whatever the reply turns out to be.
			dialog.cancel();
			// code starts at 0 and changes only when a parsed reply supplies one. The finally
			// block therefore shows the error message for any code other than ERROR_SUCCESS,
			// including after an exception or when checkReturnData returns null.
			Integer code = 0;
			try {
				String reData = msg.getData().getString("reData");
				Log.i(VAR.LEVEL_INFO, reData);
				regReturnData = checkReturnData(reData, false);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						// A reply carrying head_img is treated as a head upload reply: the new
						// image name is stored in gUser, the local image is saved under the fixed
						// head name, and the default temp file is deleted.
						if (regReturnData.has("head_img")) { // 提交头像
							String head_img = regReturnData
									.getString("head_img");
							gUser.head_img = head_img;
							update_gUser(gUser);	//更新
							Bitmap headimage = BitmapUtil
									.getSmallBitmap(MyApplication.FINAL_TEMP_PATH
											+ USER_HEAD_IMAGE_DEFAULT);
							BitmapUtil.saveBmp(headimage, MyApplication.FINAL_TEMP_PATH,
									USER_HEAD_IMAGE_FIX,50);
							userHeadView.setImageBitmap(headimage);
							Sys.delFile( MyApplication.FINAL_TEMP_PATH
									+ USER_HEAD_IMAGE_DEFAULT);
							Common.tip(RegisterTwo.this, "提交头像成功");
						} else { // 提交基本信息
							// A reply without head_img means the basic profile was accepted. The
							// values sent are copied into gUser and saved, and the flow moves on
							// to RegisterFour with a slide-left animation.
							gUser.name = name;
							gUser.sex = sex;
							gUser.brithday = brithday;
							gUser.updateAll();// 更新数据
							Common.tip(RegisterTwo.this, "提交基本资料成功");
							finish();
							Intent intent = new Intent(RegisterTwo.this,
									RegisterFour.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.tip(RegisterTwo.this, "网络数据异常");
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(RegisterTwo.this, "网络数据异常");
			} finally {
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(RegisterTwo.this,
							ErrorCode.GetErrorMsg(code));
				}
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 */
	class ImageUploadThread extends Thread {
		int uid;
		String image_path;

		public ImageUploadThread(int uid, String image_path) {
			super();
			this.uid = uid;
			this.image_path = image_path;
		}

		@Override
		public void run() {
			String jsonStr = IsSyncApi.setHeadImage(uid,image_path, false);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = new Message();
			msg.setData(data);
			regtHandler.sendMessage(msg);
		}
	}

}
