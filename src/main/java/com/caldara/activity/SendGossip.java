/*
 * Lets the user write a text post and send it with a channel tag and the most recent location fix.
 * onCreate reads the channel from the launching intent, starts a one-shot location request, wires
 * the views and publishes its Handler through the application object. It also seeds the picture
 * grid with one entry. Tapping a cell whose flag is 0 offers camera capture or a picker activity.
 * The send button builds a parameter map and posts it asynchronously. bdLocation is written by the
 * location callback and read at send time, so sending before the first fix sends empty location
 * fields.
 */
package com.caldara.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.IschoolBaseAdapter;
import com.caldara.adapter.TagSelectorAdapter;
import com.caldara.bean.ImageBean;
import com.caldara.bean.SectionBean;
import com.caldara.dialog.SelectorTagDialog;
import com.caldara.picuplod.TestPicActivity;
import com.caldara.util.Common;
import com.caldara.util.LocationUtil;
import com.caldara.web.IsSyncApi;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendGossip extends BaseActivity implements View.OnClickListener,
	Handler.Callback {
    private GridView noScrollgridview;
    private NoScrollgridviewAdapter adapter;
    /**
     * Backing list for the picture grid; getFlag looks entries up by grid position.
     */
    private List<ImageBean> data = new ArrayList<ImageBean>();
    private EditText publishContent;
    private TextView textFromChannel;
    private BDLocation bdLocation;

    private static final int CHANNEL_FREE = 1;

    /**
     * Stays CHANNEL_FREE when the intent has no "channel" extra.
     */
    private int channel_id = CHANNEL_FREE;
    private Handler handler;
    private String[] item = {"立即拍摄", "从相册选择"};
    public static final int TAKE_PICTURE = 0;
    /**
     * Path of the file the camera is told to write; set in photo() just before the camera starts,
     * and empty until then.
     */
    private String path="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_sendgossip);
	// Read before initView, because initView formats the channel label from this value.
	channel_id = getIntent().getIntExtra("channel", CHANNEL_FREE);
	startBDLocation();
	initView();

	handler = new Handler(this);
	((MyApplication)getApplication()).temHandler=handler;
	// The grid's single starting entry; its flag decides what a tap on that cell does.
	data.add(new ImageBean());
	adapter = new NoScrollgridviewAdapter(this, data);
	noScrollgridview.setAdapter(adapter);
	noScrollgridview.setOnItemClickListener(new GridViewOnItemClickListenner());
    }

    private void showGetPicDialog() {
	new AlertDialog.Builder(this).setTitle("选项")
		.setItems(item, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// Index 0 is the first dialog item and opens the camera; any other index opens the
			// picker activity.
			switch (which) {
			case 0:
			    photo();
			    break;
			default:
			    Intent intent = new Intent(SendGossip.this,
				    TestPicActivity.class);
			    startActivity(intent);
			    break;
			}

		    }
		}).show();
    }

    public void photo() {
	Intent openCameraIntent = new Intent(
		MediaStore.ACTION_IMAGE_CAPTURE);
	// The file name is the current time in milliseconds plus ".png", so a clock reading of 1234
	// gives DCIM/Camera/1234.png.
	File file = new File(Environment.getExternalStorageDirectory()
		+ "/DCIM/Camera", System.currentTimeMillis() + ".png");
	path=file.getPath();
	Uri imageUri = Uri.fromFile(file);
	// EXTRA_OUTPUT makes the camera write the full image to this Uri; the result returns with
	// request code TAKE_PICTURE.
	openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

	startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    class GridViewOnItemClickListenner implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
		long arg3) {
	    NoScrollgridviewAdapter adapter = (NoScrollgridviewAdapter) parent
		    .getAdapter();
	    // A flag of 0 opens the picture dialog; any other flag does nothing.
	    int flag = adapter.getFlag(position);
	    switch (flag) {
	    case 0:
		showGetPicDialog();
		break;

	    default:
		break;
	    }

	}

    }

    class NoScrollgridviewAdapter extends IschoolBaseAdapter<ImageBean> {

	public NoScrollgridviewAdapter(Context context, List<ImageBean> data) {
	    super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // A new row is inflated and its holder stored as the tag; a recycled row reuses that
	    // holder and skips findViewById.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = inflater.inflate(
			R.layout.item_published_grida, parent, false);
		holder.image = (ImageView) convertView
			.findViewById(R.id.item_grida_image);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    // Every cell shows the add_photo drawable, whatever its position.
	    holder.image.setImageBitmap(BitmapFactory.decodeResource(
		    getResources(), R.drawable.add_photo));
	    return convertView;
	}

	/**
	 * Returns the flag of the entry at this position; an out-of-range position throws from
	 * List.get.
	 */
	public int getFlag(int position) {
	    return data.get(position).getFlag();
	}

    }

    class ViewHolder {
	public ImageView image;
    }

    private void initView() {
	findViewById(R.id.top_left).setOnClickListener(this);
	findViewById(R.id.top_right).setOnClickListener(this);
	findViewById(R.id.add_emotions).setOnClickListener(this);
	findViewById(R.id.at_contacts).setOnClickListener(this);
	findViewById(R.id.tv_add_tag).setOnClickListener(this);
	noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);

	textFromChannel = (TextView) findViewById(R.id.textFromChannel);
	// Fills the format placeholder in from_channel_ with the channel name.
	textFromChannel.setText(String.format(
		getString(R.string.from_channel_),
		getChannelByID(channel_id)));

	publishContent = (EditText) findViewById(R.id.ed_publish_news);

    }

    /**
     * Every id, known or not, yields the channel_free string.
     */
    private String getChannelByID(int id) {
	String channel;
	switch(id){
	case CHANNEL_FREE:
	    channel=getString(R.string.channel_free);
	    break;
	default:
	    channel=getString(R.string.channel_free);
	}
	return channel;
    }

    @Override
    public void onClick(View v) {
	// add_emotions and at_contacts also route here but reach the default branch, which takes no
	// action.
	switch (v.getId()) {
	case R.id.top_left:
	    myfinish();
	    break;
	case R.id.top_right:
	    sendContent();
	    break;
	case R.id.tv_add_tag:
	    showChannelGrid();
	    break;
	default:
	    break;
	}

    }

    private void sendContent() {
	String contentStr = publishContent.getText().toString();
	// Only an exactly empty string is rejected; whitespace-only text is sent.
	if ("".equals(contentStr)) {
	    Common.tip(SendGossip.this,"我没办法知道您要说些什么...");
	} else {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("uid", String.valueOf(gUser.uid));
	    // Without a location fix, longitude, latitude and address are all sent as empty strings.
	    params.put("lontitude", (bdLocation!=null)?String.valueOf(bdLocation
		    .getLongitude()):"");
	    params.put("lattitude", (bdLocation!=null)?String.valueOf(bdLocation
		    .getLatitude()):"");
	    params.put("addr", (bdLocation!=null)?(bdLocation.getAddrStr()):"");
	    // orpublic and picX are always 0, and tag carries channel_id.
	    params.put("orpublic", String.valueOf(0));
	    params.put("tag", String.valueOf(channel_id));
	    params.put("picX", String.valueOf(0));
	    params.put("message", contentStr);
	    sendContent(params);
	}
    }

    private void sendContent(Map<String, String> params) {
	// Sends asynchronously; only a failure is reported to the user, as a tip.
	IsSyncApi.addTopic(new RequestCallBack<String>() {

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
	    }

	    @Override
	    public void onFailure(HttpException error, String msg) {
		Common.tip(SendGossip.this, "发布失败，请稍后重试");
	    }
	}, params);
    }

    private void startBDLocation() {
	LocationUtil uitls = new LocationUtil(this) {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
		bdLocation = location;
		getmLocClient().stop();
	    }
	};
	uitls.start();
    }

    private void showChannelGrid() {
	ArrayList<SectionBean> list = new ArrayList<SectionBean>();
	TagSelectorAdapter adapterM = new TagSelectorAdapter(SendGossip.this,list);
	SelectorTagDialog dialog = new SelectorTagDialog(this, adapterM);
	dialog.show();
    }

    @Override
    protected void myfinish() {
	finish();
	overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
    }

    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	// Messages with what == 1 print their obj; a null obj would throw here.
	case 1:
	    System.out.println("\\\\\\"+msg.obj.toString());
	    break;
	default:
	    break;
	}
	// Returning false leaves the message unconsumed, so the Handler's own handleMessage also runs.
	return false;
    }

}
