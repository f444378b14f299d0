package com.caldara.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户签名的界面
 */
public class EditUserInfo extends BaseActivity {

    private int curtype;
    private EditText edit;
    private TextView txt_count;
    private String sign_value = "";
    private String old = "";
    private Context context = null;

    private TextView top_title;

    private ImageView top_left, top_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("logined", this);
        setContentView(R.layout.edit_userinfo);

        initTopView();
        initView();
        setlienter();
        initTopView();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        context = this;
    }

    private void initTopView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (ImageView) findViewById(R.id.top_right);

        top_left.setVisibility(View.VISIBLE);
        top_title.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);

        top_title.setText("修改签名");

        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sign_value = edit.getText().toString().replaceAll("\n", " ").replaceAll(" +", " ");
                if (old.equals(sign_value)) {
                    Common.tip(context, "未作修改，不用保存");
                    myfinish();
                } else {
                    doPostSign();
                }

            }
        });

    }

    /**
     * 初始化View
     */
    private void initView() {
        edit = (EditText) findViewById(R.id.ed_user_updata);
        txt_count = (TextView) findViewById(R.id.txt_count);
        // 获得数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            old = b.getString("editinfo");
            edit.setText(old);
            curtype = b.getInt("type");
            switch (curtype) {
                case SpoketSetting.UPDATESIGN:
                    top_title.setText("修改签名");
                    edit.setHint("你在想什么，在做什么？");
                    break;
            }
            int count = 35 - edit.getText().toString().length();
            txt_count.setText(new StringBuilder(String.valueOf(count)).toString());
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
        }
    }

    /**
     * 监听器
     */
    private void setlienter() {
        edit.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // 计算剩余可输入字数
                int count = 35 - edit.getText().toString().length();
                txt_count.setText(new StringBuilder(String.valueOf(count)).toString());
                if (count <= 10) {
                    txt_count.setTextColor(Color.parseColor("#FF4040"));
                } else {
                    txt_count.setTextColor(Color.parseColor("#4f4f4f"));
                }
            }

        });
    }

    /**
     * 提交修改的签名到服务器
     */
    protected void doPostSign() {
        final FlippingLoadingDialog dialog = new FlippingLoadingDialog(context, "正在确认结果");
        dialog.setCancelable(false);
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                String jsonString = IsSyncApi.updateUserSign(sign_value);
                dialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonString);

                    if (jsonObject.has("code") == true && jsonObject.getInt("code") == ErrorCode.ERROR_SUCCESS.intValue()) {
                        Common.tip(context, "修改签名成功");
                        gUser.fom = sign_value;
                        update_gUser(gUser);
                        Intent intent = new Intent();
                        intent.putExtra("sign", sign_value);

                        setResult(RESULT_OK, intent);
                        myfinish();
                    } else {
                        reTryToUpdateSign();
                    }
                } catch (JSONException e) {
                    reTryToUpdateSign();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 提交失败提示，重试
     */
    protected void reTryToUpdateSign() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(EditUserInfo.this).setTitle("提示").setMessage("修改签名失败，要重试吗？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doPostSign();
                    }
                }).setNegativeButton("放弃", null).setCancelable(false).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        myfinish();
    }

}
