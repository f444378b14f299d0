/*
 * Shows a pull-to-refresh feed of posts, either the logged-in user's or another user's when a
 * positive "uid" extra is given, and lets the user publish posts, pictures and comments. Pages are
 * fetched through the inner LoadData class, whose results pass through handleServerSuccess into
 * loadMoreDB and then updateContent, which fills the adapter. Row actions from the adapter arrive
 * as messages on myHandler, which edits the list at once and hands the server call to an
 * upDataThread. Comments are added to the adapter first as placeholders, then confirmed or taken
 * back when the background request's reply returns through the same handler. Screens started for a
 * result (camera, gallery, publish, comment) report back through onActivityResult, matched by
 * request code.
 */
package com.caldara.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.NewNothingAdapter;
import com.caldara.bean.CommentBean;
import com.caldara.bean.TwitterBean;
import com.caldara.util.Common;
import com.caldara.util.DialogUtil;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.LoadDataUtil;
import com.caldara.util.MyDate;
import com.caldara.util.PreferencesUtils;
import com.caldara.util.Sys;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewNothing extends BaseActivity
{
    /**
     * Message codes the adapter sends to myHandler, and request codes for startActivityForResult;
     * PUBLISH_BAGUA and the two comment codes serve both roles, so their values must stay distinct
     * from TAKE_PICTURE and PHOTO_PICKED_WITH_DATA.
     */
    public static final int DELETE_BAGUA = 1;
    public static final int LIKE_BAGUA = 2;
    public static final int DELETE_PIC = 3;
    public static final int DELETE_BAGUA_COMMENT = 4;
    public static final int DELETE_PIC_COMMENT = 5;
    public static final int PUBLISH_BAGUA = 6;
    public static final int PUBLISH_PIC = 7;
    public static final int PUBLISH_BAGUA_COMMENT = 8;
    public static final int PUBLISH_PIC_COMMENT = 9;
    public static final int UPDATA_COMMENT = 10;

    /**
     * Banner codes: SHOW makes the "new posts" strip visible with a count in arg1, and GONE hides
     * it again.
     */
    public static final int GONE_newnothingnum = 20;
    public static final int SHOW_newnothingnum = 21;
    public static final int LIKE_PIC = 11;

    private static final int TAKE_PICTURE = 0;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private TextView top_title;
    private ImageView top_left;
    private ImageView top_right;

    /**
     * Preference key prefix; the user's uid is appended, so each account keeps its own
     * last-refresh time on the device.
     */
    public static final String LAST_NOW_THING_UPDATE_KEY_PREFIX = "LAST_NOW_THING_UPDATE_KEY_PREFIX";

    /**
     * Page size; a page with fewer rows than this is taken as the last one.
     */
    private final int LOAD_SIZE = 10;

    private PullToRefreshListView dispalyList;
    private LinearLayout ll_newnothingnum;
    private TextView tv_newnothingnum;

    /**
     * Hot-tag text, replaced after each successful load by tags taken from the server reply.
     */
    String baguaTag = "#校园#  #美女#  #死磕#";

    PopupWindow RightPopupWindow;

    private LoadDataUtil LoadData;

    private NewNothingAdapter ContentAdapter;

    /**
     * Extra request parameters merged into every refresh and load-more request; initParameters
     * puts "ouid" here when another user's feed is shown.
     */
    private Map<String, Object> gParameters = new HashMap<String, Object>();

    /**
     * Runs on the main thread, so adapter changes made here are safe for the list; network work
     * goes to upDataThread so the UI is not blocked.
     */
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try
            {
                switch (msg.what)
                {
                    // Deletes are optimistic: the row at position arg1 leaves the list at once,
                    // and arg2 carries the server id the thread sends.
                    case DELETE_BAGUA:
                    {
                        ContentAdapter.remove(msg.arg1);
                        ContentAdapter.notifyDataSetChanged();
                        new upDataThread(msg.what, msg.arg1, msg.arg2).start();
                    }
                        break;
                    case DELETE_PIC:
                    {
                        ContentAdapter.remove(msg.arg1);
                        ContentAdapter.notifyDataSetChanged();
                        new upDataThread(msg.what, msg.arg1, msg.arg2).start();
                    }
                        break;
                    case LIKE_BAGUA:
                    {
                        new upDataThread(msg.what, msg.arg1, msg.arg2).start();
                    }
                        break;
                    case LIKE_PIC:
                    {
                        // Picture likes also need the new like state, which the adapter puts in
                        // the message's data bundle under "islike".
                        int islike = msg.getData().getInt("islike");
                        new upDataThread(msg.what, msg.arg1, msg.arg2, islike).start();
                    }
                        break;
                    case DELETE_BAGUA_COMMENT:
                        DeleteComment(msg);
                        break;
                    case DELETE_PIC_COMMENT:
                        DeleteComment(msg);
                        break;
                    case UPDATA_COMMENT:
                        updataPublishComment(msg);
                        break;
                    case GONE_newnothingnum:
                        ll_newnothingnum.setVisibility(View.GONE);
                        break;
                    case SHOW_newnothingnum:
                        // A count of zero or less hides the strip; a positive count, say 3, shows
                        // "+3新动态" for two seconds.
                        if (msg.arg1 > 0)
                        {
                            ll_newnothingnum.setVisibility(View.VISIBLE);
                            tv_newnothingnum.setText("+" + msg.arg1 + "新动态");
                            // Any earlier pending hide is dropped first, so a second refresh gets
                            // its own full two seconds.
                            myHandler.removeMessages(GONE_newnothingnum);
                            myHandler.sendEmptyMessageDelayed(GONE_newnothingnum, 2000);
                        }
                        else
                        {
                            ll_newnothingnum.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The views are found before initParameters runs, because it changes top_right and
        // top_title; the first refresh is started only after "ouid" is in gParameters.
        setContentView(R.layout.activity_newnothing);
        addActToGroup("logined", this);
        initView();
        initTopView();
        initParameters();
        LoadData = new LoadData();
        LoadData.refresh(getParameters());
    }

    private void initParameters()
    {
        // A missing "uid" extra reads as 0, which keeps the logged-in user's own feed and the
        // publish button.
        Intent intent = getIntent();
        int uid = intent.getIntExtra("uid", 0);
        if (uid > 0)
        {
            // 这里表示是查看别的用户的新鲜事
            top_right.setVisibility(View.GONE);
            String uname = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(uname))
            {
                top_title.setText(uname + "的新鲜事");
            }
            gParameters.put("ouid", uid);
        }
    }

    private void initTopView()
    {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (ImageView) findViewById(R.id.top_right);
        top_left.setVisibility(View.VISIBLE);
        top_title.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        top_title.setText("新鲜事");
        top_right.setImageResource(R.drawable.pus_con_tip);
        top_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                myfinish();
            }
        });
        top_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                initPopuwindow();
            }
        });
    }

    /**
     * Pull-up loading starts off and is switched by listMoreData in loadMoreDB once a page
     * arrives; the header shows refreshing while the first request runs.
     */
    private void initView()
    {
        ll_newnothingnum = (LinearLayout) findViewById(R.id.ll_newnothingnum);
        tv_newnothingnum = (TextView) findViewById(R.id.tv_newnothingnum);
        dispalyList = (PullToRefreshListView) findViewById(R.id.list_newnothing_info);
        dispalyList.setXListViewListener(xListViewListener);
        dispalyList.setPullLoadEnable(false);
        dispalyList.forceShowHeaderRefresh();
        ContentAdapter = new NewNothingAdapter(this, myHandler);
        dispalyList.setAdapter(ContentAdapter);
    }

    /**
     * Supplies the request, success handling and cleanup steps used by LoadDataUtil's refresh and
     * load calls.
     */
    class LoadData extends LoadDataUtil
    {
        @Override
        protected String runServerTask(Map<String, Object> parameters)
        {
            return IsSyncApi.getNewNothingData(parameters);
        }

        protected void serverTaskFinally(Map<String, Object> params)
        {
            // Stops the list's refresh and load-more indicators whatever the request's outcome.
            onLoad();
        };

        @Override
        protected boolean handleServerSuccess(JSONObject json, Map<String, Object> parameters)
        {
            // Returns false on every path; the page reaches the list through loadMoreDB, which
            // reads the "data", "new_count" and "time" entries written here into parameters.
            try
            {
                onLoad();
                if (json != null)
                {
                    // A reply without "code" throws JSONException and is only printed; other
                    // failure codes are shown to the user as a message.
                    int retCode = json.getInt("code");
                    if (retCode == ErrorCode.ERROR_SUCCESS)
                    {
                        try
                        {
                            List<TwitterBean> dataList = databaseapi.getNewnothigData(json.getJSONArray("data"));
                            try
                            {
                                // new_count and time have fallbacks (0 and the current timestamp),
                                // so loadMoreDB can always cast them after a success reply.
                                parameters.put("new_count", json.getInt("new_count"));
                            }
                            catch (Exception e)
                            {
                                parameters.put("new_count", 0);
                            }
                            try
                            {
                                parameters.put("time", json.getLong("time"));
                            }
                            catch (Exception e)
                            {
                                parameters.put("time", Sys.getCurrentTimestamp());
                            }

                            // When the conversion gives null, "data" is left unset, and loadMoreDB
                            // then turns pull-up loading off.
                            if (dataList != null)
                            {
                                parameters.put("data", dataList);
                            }
                            String[] tagNames = databaseapi.getTagName(json);
                            if (tagNames != null)
                            {
                                int hotTagNum = 0;
                                baguaTag = "";
                                // Tags are taken from index 1 up to hotTagNum - 1, so at most
                                // three are used: with six names hotTagNum is 4 and baguaTag
                                // becomes "#b# #c# #d# " from entries 1 to 3; with one name it
                                // ends up empty.
                                if (tagNames.length <= 4)
                                {
                                    hotTagNum = tagNames.length;

                                }
                                else
                                {
                                    hotTagNum = 4;
                                }
                                for (int i = 1; i < hotTagNum; i++)
                                {
                                    baguaTag = baguaTag + "#" + tagNames[i].toString() + "# ";
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Common.tip(ActivityNewNothing.this, ErrorCode.GetErrorMsg(retCode));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected boolean loadMoreDB(Map<String, Object> parameters, boolean refresh)
        {
            // Reads the list that handleServerSuccess put in parameters; it is absent when the
            // request failed or the reply had no usable data.
            List<TwitterBean> dataList = (List<TwitterBean>) parameters.get("data");
            if (dataList != null)
            {
                // With LOAD_SIZE 10, a page of 7 rows turns pull-up loading off, while a page of
                // 10 leaves it on for a next page.
                if (dataList.size() < LOAD_SIZE)
                {
                    dispalyList.listMoreData(false);
                }
                else
                {
                    dispalyList.listMoreData(true);
                }
                // An empty page changes nothing in the adapter, so on a refresh the rows already
                // shown stay in place.
                if (dataList.size() > 0)
                {
                    // Only a refresh resets the unread count, broadcasts it, and saves the server
                    // time as the new last-refresh time, both in memory and in preferences;
                    // load-more pages leave these alone.
                    if (refresh)
                    {
                        MyApplication.newThingCount=0;
                        sendBroadcast(new Intent("com.caldara.android.NEW_NTHING_RECEIVED_ACTION"));//发送新鲜事广播
                        MyApplication.lastNewThingUpdateTime = (Long) parameters.get("time");
                        PreferencesUtils.saveLong(ActivityNewNothing.this, LAST_NOW_THING_UPDATE_KEY_PREFIX + gUser.uid,
                                MyApplication.lastNewThingUpdateTime);
                        Message msg = myHandler.obtainMessage();
                        msg.what = SHOW_newnothingnum;
                        // The server's count of new posts drives the banner through
                        // SHOW_newnothingnum.
                        msg.arg1 = (Integer) parameters.get("new_count");
                        myHandler.sendMessage(msg);
                    }
                    updateContent(dataList, refresh);
                }
            }
            else
            {
                dispalyList.listMoreData(false);
            }
            return false;
        }
    }

    /**
     * A refresh replaces the adapter's rows, while a load-more page is added after them; the
     * adapter is recreated here if it is ever null.
     */
    private void updateContent(List<TwitterBean> dataList, boolean refresh)
    {

        if (ContentAdapter == null)
        {
            ContentAdapter = new NewNothingAdapter(ActivityNewNothing.this, myHandler);
            dispalyList.setAdapter(ContentAdapter);
        }
        if (refresh)
        {
            ContentAdapter.refresh(dataList);
        }
        else
        {
            ContentAdapter.appendMore(dataList);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // The camera returns no path; the file path was stored in the path field by
                // photo() before the camera started, since EXTRA_OUTPUT made the camera write
                // there.
                case TAKE_PICTURE:
                    try
                    {
                        UplodePicture(path);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    try
                    {
                        // The picked content URI is turned into a file path by reading the
                        // MediaStore DATA column of the first row of the query.
                        Uri originalUri = data.getData(); // 获得图片的uri
                        String[] proj =
                            { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // 这个是获得用户选择的图片的索引值
                        cursor.moveToFirst();
                        // 最后根据索引值获取图片路径
                        String path = cursor.getString(column_index);
                        UplodePicture(path);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case PUBLISH_BAGUA:
                    // The publish screen returns the new post as a serialized "twitterBean" extra,
                    // which goes to the top of the list.
                    TwitterBean t = (TwitterBean) data.getExtras().getSerializable("twitterBean");
                    if(t!=null)addToTopView(t);
                    break;
                case PUBLISH_BAGUA_COMMENT:
                    comment(data.getExtras(), PUBLISH_BAGUA_COMMENT);
                    break;
                case PUBLISH_PIC_COMMENT:
                    comment(data.getExtras(), PUBLISH_PIC_COMMENT);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Only passes the file path on; the upload itself is started from UplodePictureActivity, not
     * for a result.
     */
    private void UplodePicture(String path)
    {
        Intent intent = new Intent(ActivityNewNothing.this, UplodePictureActivity.class);
        intent.putExtra("UplodePictureActivity.PICTURE_URI", path);
        startActivity(intent);
    }

    /**
     * Adds the comment to the post at "mpostion" before the server replies, so it shows at once;
     * commentTip picks the picture-comment or post-comment request.
     */
    private void comment(final Bundle b, int commentTip)
    {
        final CommentBean commentBean = new CommentBean();
        int tid = b.getInt("tid");
        int mpostion = b.getInt("mpostion");

        // A commid of 0 marks the placeholder as not yet known to the server; upDataThread sends
        // no delete request for ids of 0 or less.
        commentBean.setCommid(0);
        commentBean.setTid(tid);
        commentBean.setUpid(b.getInt("cid"));
        commentBean.setUsername(gUser.name);
        commentBean.setUid(gUser.uid);
        commentBean.setTouid(b.getInt("touid"));
        commentBean.setTousername(b.getString("uname"));
        commentBean.setMessage(b.getString("msg"));
        commentBean.setReplycount(0);
        ContentAdapter.addComent(commentBean, mpostion);

        final int commentTip1 = commentTip;
        // The request runs off the main thread; its reply, the post position and the placeholder
        // itself go back as an UPDATA_COMMENT message, so updataPublishComment can set the real id
        // or remove this exact placeholder.
        new Thread(new Runnable()
        {
            public void run()
            {
                String comentReJson;
                if (commentTip1 == PUBLISH_BAGUA_COMMENT)
                {
                    comentReJson = IsSyncApi.addComments(b.getString("msg"), b.getInt("tid"), b.getInt("cid"));
                }
                else
                {
                    comentReJson = IsSyncApi.addPictureComment(gUser.uid, b.getInt("touid"), b.getInt("tid"),
                            b.getString("msg"));
                }
                Message message = new Message();
                Bundle b1 = new Bundle();

                b1.putString("reData", comentReJson);
                b1.putInt("tid", b.getInt("tid"));
                b1.putInt("mpostion", b.getInt("mpostion"));
                message.setData(b1);
                message.obj = commentBean;
                message.what = UPDATA_COMMENT;
                myHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Builds the refresh request: "datatime" 0 with the stored last-refresh time, then gParameters
     * on top, so "ouid" is included for another user's feed.
     */
    private Map<String, Object> getParameters()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("datatime", 0);
        
        // The in-memory time is reloaded from this user's preference only while it is 0 or less,
        // such as after the app restarts.
        if(MyApplication.lastNewThingUpdateTime<=0)
        {
            MyApplication.lastNewThingUpdateTime = PreferencesUtils.getLong(this, LAST_NOW_THING_UPDATE_KEY_PREFIX
                    + gUser.uid);
        }
        map.put("last_refresh_time", MyApplication.lastNewThingUpdateTime);
        map.putAll(gParameters);
        return map;
    }

    private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener()
    {
        @Override
        public void onRefresh()
        {
            // Both requests are posted from the main thread with a short delay; a refresh also
            // switches pull-up loading off until its page decides it again.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dispalyList.setPullLoadEnable(false);
                    LoadData.refresh(getParameters());
                }
            }, 500);
        }

        @Override
        public void onLoadMore()
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Load-more requests pass the dateline of the last row shown as "datatime"; if
                    // reading it throws, 0 is sent. This map has no "last_refresh_time", unlike a
                    // refresh.
                    Map<String, Object> map = new HashMap<String, Object>();
                    try
                    {
                        map.put("datatime", ((TwitterBean) ContentAdapter.getItem(ContentAdapter.getCount() - 1))
                                .getDateline());
                    }
                    catch (Exception e)
                    {
                        map.put("datatime", 0);
                    }
                    map.putAll(gParameters);
                    LoadData.load(map);
                }
            }, 150);
        }
    };

    /**
     * Called from serverTaskFinally and again in handleServerSuccess, so the indicators stop and
     * the time label updates even when parsing fails.
     */
    private void onLoad()
    {
        dispalyList.stopRefresh();
        dispalyList.stopLoadMore();
        dispalyList.setRefreshTime(MyDate.getDate());
    }

    private void initPopuwindow()
    {
        // The popup is built once and reused on later taps; each tap shows it under the right-hand
        // button.
        if (RightPopupWindow == null)
        {
            View mMenuView = LayoutInflater.from(ActivityNewNothing.this).inflate(
                    R.layout.publish_choose_popupwindow, null);
            LinearLayout ll_publish_bagua = (LinearLayout) mMenuView.findViewById(R.id.ll_publish_bagua);
            LinearLayout ll_publish_pic = (LinearLayout) mMenuView.findViewById(R.id.ll_publish_pic);
            ll_publish_bagua.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The publish screen is started for PUBLISH_BAGUA with the channel name in
                    // "witchChannel"; its result is handled in onActivityResult.
                    Intent i = new Intent(ActivityNewNothing.this, PublishBaGuaNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("witchChannel", "全民灌水");
                    i.putExtras(bundle);
                    startActivityForResult(i, PUBLISH_BAGUA);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    RightPopupWindow.dismiss();

                }
            });
            ll_publish_pic.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    uploadePic();
                }
            });
            // Width is half the screen plus 60 pixels; focusable is true so the popup takes
            // touches while open.
            RightPopupWindow = new PopupWindow(mMenuView, DrawInfo.sys_width / 2 + 60, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set alongside setOutsideTouchable, which on older Android
            // versions a PopupWindow needs before an outside touch dismisses it.
            RightPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            RightPopupWindow.setOutsideTouchable(true);
            RightPopupWindow.setAnimationStyle(R.style.AnimTop);
        }
        else
        {
            RightPopupWindow.getContentView();
        }
        RightPopupWindow.showAsDropDown(top_right, 0, 0);// 以下拉方式显示popupwindow
    }

    private void uploadePic()
    {
        String[] arrayItem =
            { "拍照", "相册选取" };
        DialogUtil.selectItemsDialog(ActivityNewNothing.this, "选项", arrayItem, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                    {
                        // The camera is offered only when external storage is mounted, because
                        // photo() writes the picture there.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            photo();
                        else
                            Common.tip(ActivityNewNothing.this, "请插入内存卡");
                    }
                        break;
                    case 1:
                    {
                        // The gallery picker returns a content URI that onActivityResult resolves
                        // under PHOTO_PICKED_WITH_DATA.
                        Intent getAlbum = new Intent(Intent.ACTION_PICK);
                        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(getAlbum, PHOTO_PICKED_WITH_DATA);

                    }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 保存拍照图片
    private String path = "";

    /**
     * The file is named with the current time in milliseconds, for example 1700000000000.png under
     * DCIM/Camera, so each shot gets its own name.
     */
    public void photo()
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", System.currentTimeMillis()
                + ".png");
        // Stored before the camera starts, because the TAKE_PICTURE result carries no path and
        // reads this field.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Puts a post just published at position 0 and scrolls there, so the user sees it without a
     * refresh.
     */
    public void addToTopView(TwitterBean twitter)
    {
        ContentAdapter.insert(0, twitter);
        dispalyList.setSelection(0);
    }

    public void DeleteComment(Message msg)
    {
        // The comment id is read from the adapter before the comment is removed, and the thread is given that id.
        int commentid = ContentAdapter.getComentId(msg.arg1, msg.arg2);
        // arg1 is the post position and arg2 the comment index within it; msg.what is passed on so
        // the thread picks the post-comment or picture-comment request.
        ContentAdapter.removeComent(msg.arg1, msg.arg2);
        new upDataThread(msg.what, msg.arg1, commentid).start();
    }

    public void updataPublishComment(Message msg)
    {
        Bundle b = msg.getData();
        if (b != null)
        {
            // The raw reply text; it is empty or null when the request got no answer, which shows
            // "评论失败" and takes the placeholder off.
            String msgData = b.getString("reData");
            boolean posted = false;
            if (!Common.empty(msgData))
            {
                int mpostion = b.getInt("mpostion", 0);
                try
                {
                    JSONObject jsonObject = new JSONObject(msgData);
                    // Post comments report success with code 1 and the id in "newcommid"; both
                    // success paths set the id on comment index 0 of the post at mpostion.
                    if (1 == jsonObject.getInt("code"))
                    {
                        int commid = jsonObject.getInt("newcommid");
                        ContentAdapter.setComentId(mpostion, 0, commid);
                        posted = true;
                    }
                    else if (0 == jsonObject.getInt("code"))
                    {
                        // A picture comment's reply carries the new comment, its id as data.id.
                        ContentAdapter.setComentId(mpostion, 0, jsonObject.getJSONObject("data").getInt("id"));
                        posted = true;
                    }
                    else if (jsonObject.getString("msg").toString() != null)
                    {
                        Common.tip(ActivityNewNothing.this, jsonObject.getString("msg").toString());
                    }
                    else if (2 == jsonObject.getInt("code"))
                    {
                        ContentAdapter.remove(mpostion);
                        Common.tip(ActivityNewNothing.this, "此条消息已被删除");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Common.tip(ActivityNewNothing.this, "评论失败");
                }
            }
            else
            {
                Common.tip(ActivityNewNothing.this, "评论失败");
            }
            // A comment the server did not take comes off its post again (msg.obj is the
            // placeholder), and the count goes back down.
            if (!posted)
            {
                TwitterBean t = (TwitterBean) ContentAdapter.getItem(b.getInt("mpostion", 0));
                // remove matches the placeholder object from the message, so the count drops only
                // if the comment is still on the post; one the user already deleted is not counted
                // twice.
                if (t.getComments().remove(msg.obj))
                    t.setCommentnum(t.getCommentnum() - 1);
                ContentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends one server request for a handler action, chosen by mWhat, with the id in mArg2;
     * nothing is reported back to the screen, and errors are only printed.
     */
    class upDataThread extends Thread
    {
        int mWhat;
        int mArg1;
        int mArg2;
        /**
         * Set only by the four-argument constructor, and read only for LIKE_PIC.
         */
        int islike;

        public upDataThread(int What, int Arg1, int Arg2)
        {
            mWhat = What;
            mArg1 = Arg1;
            mArg2 = Arg2;
        }

        public upDataThread(int What, int Arg1, int Arg2, int islike)
        {
            mWhat = What;
            mArg1 = Arg1;
            mArg2 = Arg2;
            this.islike = islike;
        }

        @Override
        public void run()
        {
            try
            {
                switch (mWhat)
                {
                    case DELETE_BAGUA:
                        IsSyncApi.DeleteTwitter(mArg2);
                        break;
                    case DELETE_PIC:
                        IsSyncApi.deletePicture(gUser.uid, mArg2);
                        break;
                    case LIKE_BAGUA:
                        IsSyncApi.Like(mArg2);
                        break;
                    case DELETE_BAGUA_COMMENT:
                        int commentid = mArg2;
                        if (commentid > 0)
                        {
                            IsSyncApi.DeleteComment(commentid);
                        }
                        break;
                    case DELETE_PIC_COMMENT:
                        int picture_commentid = mArg2;
                        if (picture_commentid > 0)
                        {
                            IsSyncApi.delPictureComment(picture_commentid);
                        }

                        break;
                    case LIKE_PIC:
                        IsSyncApi.LikePic(mArg2, islike);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
}
