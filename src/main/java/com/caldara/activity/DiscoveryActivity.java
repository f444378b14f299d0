package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.PreferencesUtils;
import com.caldara.util.Sys;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

/**
 * 发现页面
 */
public class DiscoveryActivity extends BaseActivity {

    private LinearLayout rewardCode, //领取礼券
            inviteFriends, //邀请朋友
            taskCenter, //任务中心
            centerMall, //积分商城
            myFriends; //我的朋友
    private RelativeLayout messageCenter, //消息中心
            rl_test,
            btn_get_mall,
            uploadList, rl_newnothing; //上传列表
    //我的消息
    private TextView msg_count, newnothing_count, txt_user_total_integral, tv_unfinishedtask_num, txt_unfinishedtask_integral;//我的积分

    private TextView top_title;  //顶部标题
    private NotificationReceiver notificationReceiver; //消息接收器


    private int totalIntegral = 0;   //用户总积分
    private int todayUnfinished = 0;   //今日未完成任务数
    private int todayReward = 0;       //今日完成任务可领取积分

    private TextView tv_propose; // 提建议

    private RefreshHandler refreshHandler;

    private RelativeLayout btn_get_task;

    private ImageView iv_is_new_module;

    public static final String CHECK_NEWS = "CHECK_NEWS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("logined", this);
        setContentView(R.layout.discovery);
        initTopView();
        initView();
        setListener();
        registerMessageReceiver();
    }

    /**
     * 顶部自定义视图
     */
    private void initTopView() {

        top_title = (TextView) findViewById(R.id.top_title);

        top_title.setVisibility(View.VISIBLE);
        top_title.setText("发现");
    }

    /**
     * 初始化
     */
    private void initView() {
        iv_is_new_module = (ImageView) findViewById(R.id.iv_is_new_module);
        txt_user_total_integral = (TextView) findViewById(R.id.txt_user_total_integral);
        tv_unfinishedtask_num = (TextView) findViewById(R.id.tv_unfinishedtask_num);
        txt_unfinishedtask_integral = (TextView) findViewById(R.id.txt_unfinishedtask_integral);
        btn_get_mall = (RelativeLayout) findViewById(R.id.btn_get_mall);
        btn_get_task = (RelativeLayout) findViewById(R.id.btn_get_task);
        rl_test = (RelativeLayout) findViewById(R.id.rl_test);

        rewardCode = (LinearLayout) findViewById(R.id.reward_code);
        inviteFriends = (LinearLayout) findViewById(R.id.invite_friends);
        taskCenter = (LinearLayout) findViewById(R.id.task_center);
        centerMall = (LinearLayout) findViewById(R.id.center_mall);
        myFriends = (LinearLayout) findViewById(R.id.my_friends);
        messageCenter = (RelativeLayout) findViewById(R.id.rl_message_center);

        msg_count = (TextView) findViewById(R.id.msg_count);
        tv_propose = (TextView) findViewById(R.id.tv_propose);

        uploadList = (RelativeLayout) findViewById(R.id.rl_upload_list);
        rl_newnothing = (RelativeLayout) findViewById(R.id.rl_newnothing);
        newnothing_count = (TextView) findViewById(R.id.newnothing_count);

        // 隐藏测试按钮
        rl_test.setVisibility(View.GONE);

        iv_is_new_module.setVisibility(PreferencesUtils.isFirstSet(this, CHECK_NEWS) ? View.VISIBLE : View.GONE);
        checkMsg();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        btn_get_mall.setOnClickListener(new View.OnClickListener() {

            //打开商城页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, MyWebActivity.class);
                intent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=") + getMyUid());
                intent.putExtra("name", "积分商城");

                intent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=") + getMyUid());
                intent.putExtra("nameright", "兑换记录");
                intent.putExtra("cache", 2);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        btn_get_task.setOnClickListener(new View.OnClickListener() {

            //跳转到任务中心页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, FindTaskCenter.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        rewardCode.setOnClickListener(new View.OnClickListener() {//领取礼券
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, FindRewardCode.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        inviteFriends.setOnClickListener(new View.OnClickListener() {//邀请朋友
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, FindInviteFriends.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        taskCenter.setOnClickListener(new View.OnClickListener() {//任务中心
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, FindTaskCenter.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        centerMall.setOnClickListener(new View.OnClickListener() {//积分商城
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, MyWebActivity.class);
                intent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=") + getMyUid());
                intent.putExtra("name", "积分商城");

                intent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=") + getMyUid());
                intent.putExtra("nameright", "兑换记录");
                intent.putExtra("cache", 2);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        myFriends.setOnClickListener(new View.OnClickListener() {//我的朋友
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, MyFriends.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        messageCenter.setOnClickListener(new View.OnClickListener() {//消息中心
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, IsMessage.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        tv_propose.setOnClickListener(new View.OnClickListener() {//提建议

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, PublishBaGua.class);
                Bundle bundle = new Bundle();
                //传递Entrancetype（发布入口），判断从哪个入口进去的
                bundle.putString("Entrancetype", "Feedback");
                intent.putExtras(bundle);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        uploadList.setOnClickListener(new View.OnClickListener() {//上传列表

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, UploadListActivity.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rl_newnothing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_is_new_module.setVisibility(View.GONE);
                Intent intent = new Intent(DiscoveryActivity.this, ActivityNewNothing.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rl_test.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, BaguaMainActivity.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Refreshdata();
    }

    protected void Refreshdata() {
        refreshHandler = new RefreshHandler();
        RefreshThread thread = new RefreshThread();
        thread.start();

    }

    class RefreshThread extends Thread {

        public void run() {
            String jsonStr = IsSyncApi.getTaskPreview();
            Bundle data = new Bundle();
            data.putString("reData", jsonStr);
            Message msg = refreshHandler.obtainMessage();
            msg.setData(data);
            refreshHandler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Integer code = -1;
            try {
                String reData = msg.getData().getString("reData");

                JSONObject regReturnData = checkReturnData(reData);
                if (regReturnData != null) {
                    code = regReturnData.getInt("code");
                    if (code == ErrorCode.ERROR_SUCCESS) {
                        JSONObject data = regReturnData.getJSONObject("data");
                        //获取用户总积分
                        totalIntegral = data.getInt("integral");
                        //用户今日未完成任务
                        todayUnfinished = data.getInt("unfinished");
                        //用户今日完成任务可领取积分
                        todayReward = data.getInt("reward");

                        txt_user_total_integral.setText(totalIntegral + "积分");
                        tv_unfinishedtask_num.setText(todayUnfinished + "个");
                        txt_unfinishedtask_integral.setText(todayReward + "积分");
                    }
                }
            } catch (Exception err) {
                Log.e("_____error_____", err.toString());
                Common.tip(DiscoveryActivity.this, "网络数据异常");
            } finally {
                if (code != ErrorCode.ERROR_SUCCESS) {
                    Common.tip(DiscoveryActivity.this, ErrorCode.GetErrorMsg(code));
                }
            }
        }
    }


    /**
     * 注册消息接收器
     */
    public void registerMessageReceiver() {

        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(200);
        filter.addAction("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION");
        filter.addAction("com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION");
        filter.addAction("com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION");
        filter.addAction("com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION");
        filter.addAction("com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION");
        filter.addAction("com.caldara.android.SYS_MESSAGE_CHANGE_ACTION");
        filter.addAction("com.caldara.android.NEW_NTHING_RECEIVED_ACTION");
        filter.addAction("com.caldara.android.NEW_NTHING_RECEIVED_ACTION");
        filter.addAction("com.caldara.android.MSG_COUNT_ACTION");
        filter.addAction("com.caldara.android.VERISON_CHECK_ACTION");
        registerReceiver(notificationReceiver, filter);
    }

    /**
     * 消息接收器
     */
    public class NotificationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION".equals(action)
                    || "com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION".equals(action)
                    || "com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION".equals(action)
                    || "com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION".equals(action)
                    || "com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION".equals(action)
                    || "com.caldara.android.SYS_MESSAGE_CHANGE_ACTION".equals(action)
                    || "com.caldara.android.NEW_NTHING_RECEIVED_ACTION".equals(action)
                    || "com.caldara.android.NEW_NTHING_RECEIVED_ACTION".equals(action)
                    ) {
                checkMsg();
            } else if ("com.caldara.android.MSG_COUNT_ACTION".equals(intent.getAction())) {
            } else if ("com.caldara.android.VERISON_CHECK_ACTION".equals(intent.getAction())) {
            }

        }
    }

    /**
     * 检测消息数
     */
    public synchronized void checkMsg() {
        //我的消息
        Integer mcount = MyApplication.chatMsgUnreadCnt + MyApplication.gossipMsgUnreadCnt + MyApplication.sysMsgUnreadCnt;
        if (mcount > 99) {
            msg_count.setText("99");
            msg_count.setVisibility(View.VISIBLE);
        } else if (mcount > 0) {
            msg_count.setText(mcount.toString());
            msg_count.setVisibility(View.VISIBLE);
        } else {
            msg_count.setVisibility(View.GONE);
        }
        if (MyApplication.newThingCount > 99) {
            newnothing_count.setText("99");
            newnothing_count.setVisibility(View.VISIBLE);
        } else if (MyApplication.newThingCount > 0) {
            newnothing_count.setText(String.valueOf(MyApplication.newThingCount));
            newnothing_count.setVisibility(View.VISIBLE);
        } else {
            newnothing_count.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Sys.exit(this);
    }
}
