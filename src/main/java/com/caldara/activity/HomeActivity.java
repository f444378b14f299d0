package com.caldara.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.service.NotificationService;
import com.caldara.util.AsyncHandle;
import com.caldara.util.CheckNewThingCount;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.LocationUtil;
import com.caldara.util.MessageRecieveManager;
import com.caldara.util.PollingUtil;
import com.caldara.util.Sys;
import com.caldara.util.UpdateFriends;
import com.caldara.util.UserInfoManager;
import com.caldara.util.Version;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends TabActivity {

    public static final String CLASS_TAB = "日程表";
    public static final String NEARBY_TAB = "身边";
    public static final String BAGUA_TAB = "牙尖";
    public static final String SET_TAB = "我";
    public static final String PTJOB_TAB = "兼职";
    public static final String DISCOVER_TAB = "发现";

    private static TabHost tabHost;

    private String versionnum;

    private static Activity mActivity;

    public static Context mContext;

    private NotificationReceiver notificationReceiver;

    public static int isnewversion=0;

    private ISUser gUser = UserInfoManager.getUserInfoInstance();

    public String[] tab_names = new String[]{"日程表", "牙尖", "发现", "身边", "我"};

    Map<String, LinearLayout> indicators = new HashMap<String, LinearLayout>();

    Map<String, TextView> redIcons = new HashMap<String, TextView>();

    protected DatabaseApi databaseapi = DatabaseApi.getDataBaseApi(this);

    private LocationUtil locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gUser = UserInfoManager.getUserInfoInstance();
        if (UserInfoManager.getUserInfoInstance() == null) {
            BaseActivity.destroyGroup("ALL");//清除已存在的activity
            startActivity(new Intent(HomeActivity.this, Welcome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));//启动welcome页面
            finish();
        } else {
            JPushInterface.setAliasAndTags(this, "IS_" + gUser.uid, null);//设置Alias
            setContentView(R.layout.home);
            mActivity = this;
            mContext = this;
            tabHost = this.getTabHost();
            TabSpec classsched = tabHost.newTabSpec(CLASS_TAB)
                    .setContent(new Intent(this, CourseGroup.class));
            TabSpec nearby = tabHost.newTabSpec(BAGUA_TAB)
                    .setContent(new Intent(this, BaguaMainActivity.class));
            TabSpec msg = tabHost.newTabSpec(DISCOVER_TAB)
                    .setContent(new Intent(this, DiscoveryActivity.class));
            TabSpec friend = tabHost.newTabSpec(NEARBY_TAB)
                    .setContent(new Intent(this, SurroundActivity.class));
            TabSpec setup = tabHost.newTabSpec(SET_TAB)
                    .setContent(new Intent(this, UserHomePage2.class));
            classsched.setIndicator(proIndicators(CLASS_TAB));
            nearby.setIndicator(proIndicators(BAGUA_TAB));
            msg.setIndicator(proIndicators(DISCOVER_TAB));
            friend.setIndicator(proIndicators(NEARBY_TAB));
            setup.setIndicator(proIndicators(SET_TAB));
            tabHost.addTab(classsched);
            tabHost.addTab(friend);
            tabHost.addTab(nearby);
            tabHost.addTab(msg);
            tabHost.addTab(setup);
            tabHost.setOnTabChangedListener(new OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    setSelected(tabId);
                }
            });
            tabHost.setCurrentTab(2);

            registerMessageReceiver();
            checkVersion();
            UpdateFriends.updateFriendsList(this, null);
            MessageRecieveManager.getInstance().checkMessage(0);
            //用户配置读取
            try {
                UserInfoManager.updateTermSettingInstance();
            } catch (Exception e1) {
                //      初始化配置类
                UserInfoManager.getUserSettingInstance(HomeActivity.this);
            }

            checkMsg();
            locationService = new LocationUtil(this) {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    final double lat = Math.abs(location.getLatitude());
                    final double lng = Math.abs(location.getLongitude());
                    final String add = location.getAddrStr();
                    // 忽略无效坐标
                    if (lat <= 0.1 || lat >= 90 || lng <= 0.1 || lng >= 180)
                        return;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            IsSyncApi.reportLocation(lng, lat, add);
                        }
                    }).start();
                }
            };
            locationService.start();
        }
    }


    /**
     * 根据通知记录，更新界面通知红色消息提示
     */
    public synchronized void checkMsg() {
        int msgCount = MyApplication.chatMsgUnreadCnt + MyApplication.gossipMsgUnreadCnt + MyApplication.sysMsgUnreadCnt + MyApplication.newThingCount;
        Log.i("-----------checkMsg-------------", "msgCount:" + Integer.toString(msgCount));
        if (msgCount > 0) {
            setRedIcon(HomeActivity.DISCOVER_TAB, null, true);
        } else {
            setRedIcon(HomeActivity.DISCOVER_TAB, null, false);
        }
    }

    public static TabHost getTabHostInstance() {
        return tabHost;
    }

    /**
     * 设置选中tab样式
     *
     * @param string 选中的tab名称
     */
    @SuppressWarnings("deprecation")
    private void setSelected(String string) {
        for (String key : indicators.keySet()) {
            TextView title = (TextView) indicators.get(key).getChildAt(0);
            if (key.equals(string))
                title.setSelected(true);
            else
                title.setSelected(false);
        }
    }

    /**
     * 设置tab的指示器
     *
     * @param string 内容
     * @return LinearLayout 返回值
     */
    private LinearLayout proIndicators(String string) {
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(this);
        textView.setText(string);
        Drawable viewTop = null;
        if (CLASS_TAB.equals(string))
            viewTop = getResources().getDrawable(
                    R.drawable.tab_schedule);
        else if (BAGUA_TAB.equals(string))
            viewTop = getResources().getDrawable(
                    R.drawable.tab_gossip);
        else if (DISCOVER_TAB.equals(string))
            viewTop = getResources().getDrawable(
                    R.drawable.tab_discover);
        else if (NEARBY_TAB.equals(string))
            viewTop = getResources().getDrawable(
                    R.drawable.tab_nearby);
        else
            viewTop = getResources().getDrawable(
                    R.drawable.tab_me);
        int d = Sys.Dp2Px(this, 22.0f);

        viewTop.setBounds(0, 0, d, d);
        d = Sys.Dp2Px(this, 10.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, d);
        textView.setCompoundDrawables(null, viewTop, null, null);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(textView, 0, layoutParams);
        indicators.put(string, ll);
        return ll;
    }

    /**
     * 设置提示红气泡
     *
     * @param string    tab名称
     * @param redIconId 红气泡内容
     * @param show      是否显示
     */
    public void setRedIcon(String string, String redIconId, boolean show) {
        LinearLayout parent = indicators.get(string);
        TextView kview = (TextView) parent.getChildAt(1);
        if (kview == null) {
            kview = new TextView(this);
            kview.setTextColor(getResources().getColor(R.color.white));
            kview.setGravity(Gravity.CENTER);//设置文字在TextView中间
            kview.setBackgroundResource(R.drawable.red_point);
            kview.setText(redIconId);
            LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(12, 12);
            klp.gravity = Gravity.TOP;
            klp.topMargin = 10;
            if (!show) {
                kview.setVisibility(View.GONE);
            }
            parent.addView(kview, 1, klp);
        } else {
            kview.setText(redIconId);
            if (show) {
                kview.setVisibility(View.VISIBLE);
            } else {
                kview.setVisibility(View.GONE);
            }
        }
    }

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
     * 推送广播接收
     *
     * <pre>
     * 这个将贯穿在程序运行周期内
     *
     * </pre>
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION".equals(action) ||
                    "com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION".equals(action) ||
                    "com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION".equals(action) ||
                    "com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION".equals(action) ||
                    "com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION".equals(action) ||
                    "com.caldara.android.SYS_MESSAGE_CHANGE_ACTION".equals(action) ||
                    "com.caldara.android.NEW_NTHING_RECEIVED_ACTION".equals(action) ||
                    "com.caldara.android.NEW_NTHING_RECEIVED_ACTION".equals(action)) {
                checkMsg();
            } else if ("com.caldara.android.MSG_COUNT_ACTION".equals(intent.getAction())) {
            } else if ("com.caldara.android.VERISON_CHECK_ACTION".equals(intent.getAction())) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(notificationReceiver);//注销广播
            if (locationService != null)
                locationService.unBind();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 开启常驻服务，使用轮询机制。
     *
     * <pre>
     * 目前暂不用也
     *
     * </pre>
     */
    private void startService() {
        PollingUtil.startPollingService(mActivity, 60 * 1, NotificationService.class, "notification");
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        Version checkVer = new Version(this, true, false, false) {
            @Override
            public void showLatestVersion(String version, String store_version, String remark, String updateInfo) {
                isnewversion = 1;
            }

            @Override
            public void isLatestVersion() {
                isnewversion = 0;
            }
        };
        checkVer.init(null);
        checkVer.execute();
    }

    /**
     * 重新唤醒
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserInfoManager.getUserInfoInstance() == null) {
            BaseActivity.destroyGroup("ALL");
            startActivity(new Intent(this, Welcome.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            DrawInfo.measure(this);
            // 校验未读数
            new CheckNewThingCount(this).init(null).execute();

            // 五分钟没有登录，需要校验一下状态
            if (MyApplication.lastLogin < System.currentTimeMillis() - 1000 * 60 * 5) {
                MyApplication.lastLogin = System.currentTimeMillis();
                new Relogin().init(null).execute();
            }
        }
    }

    private class Relogin extends AsyncHandle {

        @Override
        protected String runTask(Map<String, Object> parameters)
                throws Exception {
            return IsSyncApi.relogin();
        }

        @Override
        protected void handleData(JSONObject root, Map<String, Object> parameters) throws JSONException {
            try {
                int ret = root.getInt("code");
                if (ret == ErrorCode.ERROR_SUCCESS) {
                    //登录成功
                    JSONObject data = root.getJSONObject("data");
                    gUser.Json2DBUser(data.getJSONObject("userinfo"));//保存用户信息
                    gUser.updateDBUser();
                    int wealth_add = data.getInt("wealth_add");
                    if (wealth_add > 0) {
                        Common.tip(mContext, "财富值+" + wealth_add);
                    }
                } else {
                    //页面对ret进行相应的判断
                    if (ret == ErrorCode.ERROR_AUTHENTICATION_FAILED) {
                        Common.tip(mContext, "验证用户失败,请重新登录！");
                    } else if (ret == ErrorCode.ERROR_USER_IS_DEL) {
                        Common.tip(mContext, "您已经被禁止登录!");
                    } else if (ret == ErrorCode.ERROR_USER_NOT_EXIST) {
                        Common.tip(mContext, "非法操作!");
                    } else if (ret == ErrorCode.ERROR_NETWORK_NOT_REACHED) {
                        return;
                    }


                    try {
                        // 清除本地所有用户信息
                        gUser.uid = 0;

                        gUser.clearPref();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(new Intent(mContext, ret == ErrorCode.ERROR_USER_IS_DEL ? AppealActivity.class : LoginActivity.class));
                    BaseActivity.destroyGroup("logined");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void errorFinally(Map<String, Object> parameters) {

        }

    }
}
