/*
 * Holds process-wide state in static fields: storage paths, the server root, unread counters,
 * pending uploads and the shared image cache. onCreate stores the running instance, reads the app
 * name and creates the data directories through init_app_path. It then measures the display,
 * configures the image cache and starts JPush. The paths and finalbitmap are set only once
 * onCreate has run, and getNotifyId hands out one lasting id per key.
 */
package com.caldara;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.caldara.bean.UploadItemBean;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.VAR;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Application 存储公共变量
 *
 */
public class MyApplication extends Application {
    /**
     * Returns the instance stored in onCreate; before that runs, it builds one with new.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }

    /**
     * These ids are fixed, while ids from getNotifyId start at 6.
     */
    public static final int UPDATE_VERSION_NOTIFICATION_ID = 0;
    public static final int UPLOAD_NOTIFICATION_ID = 1;

    // 全局Context
    public static Context mcontext;
    private static MyApplication myApplication;

    /**
     * 数据保存的路径
     */
    public static String SDCARD_IMG_PATH; // 老的存图片路径
    public static String FINAL_DATA_ROOT_PATH;
    public static String FINAL_IMAGE_PATH;
    public static String FINAL_TEMP_PATH;

    public File isPath;

    public Handler temHandler;
    /**
     * app名字
     */
    public static String appName = "ischool";

    /**
     * 上传项目列表，key为上传ID
     */
    public static Map<Integer, UploadItemBean> uploadItemList = new TreeMap<Integer, UploadItemBean>();

    /**
     * 全局化生成的二维码网址需要
     */
    public static String QRCode = "http://tool.oschina.net/action/qrcode/generate?output=image%2Fpng&error=H&type=0&margin=0&size=4&data=http://www.campus.example/";

    /**
     * 整个程序对应的根web目录的URL
     */
    public static final String webroot = server("http://203.0.113.10:90/ischool/"); // 正式服务器地址

    /**
     * The setting caldara.server (a system property such as http://127.0.0.1:8090/ischool/) points
     * the server addresses written in the code at another machine. Unset, an address stays as
     * written.
     */
    public static String server(String url) {
        // When the property is null or empty, the address comes back unchanged.
        String root = System.getProperty("caldara.server");
        if (root == null || root.length() == 0)
            return url;
        // Replaces only a match at the start of the URL: the scheme, a host in the fixed address
        // range, an optional port and the /ischool/ path give way to the property value, and the
        // rest of the URL is kept.
        return url.replaceFirst("^http://203\\.0\\.113\\.\\d+(:\\d+)?/ischool/", root);
    }

    /**
     * 聊天消息未读数
     */
    public static int chatMsgUnreadCnt = 0;
    /**
     * 新闻未读数
     */
    public static int gossipMsgUnreadCnt = 0;
    /**
     * 系统消息未读数
     */
    public static int sysMsgUnreadCnt = 0;

    /**
     * 新鲜事未读数
     **/
    public static int newThingCount = 0;
    public static long lastNewThingUpdateTime = 0;

    /**
     * 最后一次成功登录后台的时间
     **/
    public static long lastLogin = 0;

    private HashMap<String, Integer> notifyList = new HashMap<String, Integer>();
    /**
     * Incremented before each use, so the first new key gets 6.
     */
    private int lastNotificationId = 5;

    public static synchronized int putToUploadItemList(UploadItemBean upload_item) {
        // The id is the item time in whole seconds, so 12345678 ms gives 12345. Two uploads in the
        // same second share an id, and the later one replaces the earlier in the ascending
        // TreeMap.
        int key = (int) (upload_item.getItem_time() / 1000); // 用时间（秒）作为上传ID
        upload_item.setUploadId(key);
        uploadItemList.put(key, upload_item);
        return key;
    }

    public static FinalBitmap finalbitmap;

    public synchronized int getNotifyId(String notifyKey) {
        // A key seen before gets its earlier id back.
        if (notifyList.containsKey(notifyKey))
            return notifyList.get(notifyKey).intValue();
        lastNotificationId++;
        notifyList.put(notifyKey, lastNotificationId);
        return lastNotificationId;
    };

    public void init_app_path() {
        SDCARD_IMG_PATH = Environment.getExternalStorageDirectory() + "/is/images/";
        // The root sits beside the private files directory: a files parent of /data/app-dir gives
        // /data/app-dir/is/, with images/ and temp/ inside it.
        FINAL_DATA_ROOT_PATH = getAppPath() + "is/";
        Log.i(VAR.LEVEL_INFO, "FINAL_DATA_ROOT_PATH = " + FINAL_DATA_ROOT_PATH);
        FINAL_IMAGE_PATH = FINAL_DATA_ROOT_PATH + "images/";
        FINAL_TEMP_PATH = FINAL_DATA_ROOT_PATH + "temp/";
        // dbdir becomes the folder that holds the database named by Common.dbfile.
        Common.dbdir = getDatabasePath(Common.dbfile).getParent();

        // Each folder is made only if missing, and isPath ends up pointing at the temp folder.
        isPath = new File(FINAL_DATA_ROOT_PATH);
        if (!isPath.exists())
            isPath.mkdirs();

        isPath = new File(FINAL_IMAGE_PATH);
        if (!isPath.exists())
            isPath.mkdirs();

        isPath = new File(FINAL_TEMP_PATH);
        if (!isPath.exists())
            isPath.mkdirs();
    }

    public String getAppPath() {

        String path = getApplicationContext().getFilesDir().getParent();

        return path + "/";
    }

    public void onCreate() {

        super.onCreate();

        // Stored first, so getInstance returns this system-created instance.
        myApplication = this;

        appName = getString(R.string.app_name);

        init_app_path();

        String pathPrefix = Environment.getExternalStorageDirectory().getPath();

        // The external /is/ folder is created only when an SD card is reported present.
        if (Common.isSDcardExist()) {
            File fileIs = new File(pathPrefix + "/is/");
            if (!fileIs.exists())
                fileIs.mkdirs();
        }

        DrawInfo.measure(getApplicationContext());

        finalbitmap = FinalBitmap.create(this);// 初始化网络图片缓存库
        finalbitmap.configLoadingImage(R.drawable.defaultpic);
        finalbitmap.configLoadfailImage(R.drawable.chat_balloon_break);

        // 初始化极光推送（开发模式打开setDebugMode）
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Keeps at most the 10 latest JPush notifications.
        JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 10);

    }

}
