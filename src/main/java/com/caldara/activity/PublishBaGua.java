/*
 * Edits a post made of text and up to MAX_PICTURES image paths. Paths arrive through
 * myApplication.temHandler from the album screens. Tapping a picture opens OriginalImage, and a
 * RESULT_OK answer removes that picture. publish() sends the params and the path list through
 * IsSyncApi.addTopic, and the sending flag blocks overlapping requests. Subclasses can change the
 * layout, title, params and result by overriding getLayout, initView, getPublishParams and
 * getResultData.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.picuplod.Bimp;
import com.caldara.picuplod.TestPicActivity;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.web.IsSyncApi;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Publish screen for the entrance in extra Entrancetype ("chatter" post or "Feedback"): text and
 * pictures from the local album (a picture tapped opens OriginalImage, whose delete comes back as
 * RESULT_OK). On success the server's answer goes back to the caller under "json".
 */
public class PublishBaGua extends BaseActivity {
	/**
	 * Request code for OriginalImage, checked in onActivityResult.
	 */
	private static final int DELETE_PICTURE = 1;
	/** 最多上传的图片数 */
	private static final int MAX_PICTURES = 5;

	protected EditText ed_publish_news;
	protected TextView top_title;
	private GridView noScrollgridview;
	private BaseAdapter pictureAdapter;
	/**
	 * Paths in the order they were added, with no duplicates and never more than MAX_PICTURES.
	 */
	protected List<String> pictures = new ArrayList<String>();
	/**
	 * -1 means no picture is waiting on OriginalImage; the range check in onActivityResult keeps a
	 * stale index from removing anything.
	 */
	private int clickedPicture = -1;
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!onCreateEx())
			return;
		setContentView(getLayout());
		ed_publish_news = (EditText) findViewById(R.id.ed_publish_news);
		top_title = (TextView) findViewById(R.id.top_title);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		pictureAdapter = new PictureAdapter();
		noScrollgridview.setAdapter(pictureAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index pictures.size() exists only while the list is below
				// MAX_PICTURES.
				if (position == pictures.size()) {
					// 最后一格是“添加图片”
					startActivity(new Intent(PublishBaGua.this, TestPicActivity.class));
				} else {
					clickedPicture = position;
					Intent intent = new Intent(PublishBaGua.this, OriginalImage.class);
					intent.putExtra("imgurl", pictures.get(position));
					startActivityForResult(intent, DELETE_PICTURE);
				}
			}
		});
		// The album screens hand the chosen paths to this handler (message what 1).
		myApplication.temHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// With 4 pictures and three incoming paths where the first is already present, the
				// first is skipped, the second makes 5 and the third is dropped.
				if (msg.what == 1) {
					for (String path : (List<String>) msg.obj) {
						if (pictures.size() < MAX_PICTURES && !pictures.contains(path))
							pictures.add(path);
					}
					pictureAdapter.notifyDataSetChanged();
				}
			}
		};
		// Runs last, so subclass overrides can use every view set up above.
		initView();
	}

	protected int getLayout() {
		return R.layout.publish_news;
	}

	protected void initView() {
		top_title.setText("Feedback".equals(getIntent().getStringExtra("Entrancetype")) ? "提建议" : "发唠叨");
	}

	/** 发布的参数，不含图片 */
	protected Map<String, String> getPublishParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("message", ed_publish_news.getText().toString().trim());
		// String.valueOf turns a missing extra into the text "null" instead of failing.
		params.put("entrancetype", String.valueOf(getIntent().getStringExtra("Entrancetype")));
		params.put("orpublic", "0");
		// picX carries the picture count; the paths themselves are passed separately to addTopic.
		params.put("picX", String.valueOf(pictures.size()));
		return params;
	}

	/** 发布成功后交给调用者的结果 */
	protected Intent getResultData(String json, JSONObject data) {
		return new Intent().putExtra("json", json);
	}

	private void publish() {
		// Ignores taps while a request is running.
		if (sending)
			return;
		// Text is required; pictures alone cannot be published.
		if (ed_publish_news.getText().toString().trim().length() == 0) {
			Common.tip(this, "我没办法知道您要说些什么...");
			return;
		}
		sending = true;
		IsSyncApi.addTopic(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The flag is cleared before anything else, so a later tap can retry even when the
				// response cannot be used.
				sending = false;
				JSONObject json = checkReturnData(responseInfo.result);
				// When checkReturnData returns null, nothing more happens here and the screen
				// stays open.
				if (json == null)
					return;
				// A missing "code" counts as ErrorCode.ERROR, so the error tip is shown.
				int code = json.optInt("code", ErrorCode.ERROR);
				if (code == ErrorCode.ERROR_SUCCESS) {
					Common.tip(PublishBaGua.this, "发布成功");
					setResult(RESULT_OK, getResultData(responseInfo.result, json.optJSONObject("data")));
					myfinish();
				} else {
					Common.tip(PublishBaGua.this, ErrorCode.GetErrorMsg(code));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				sending = false;
				Common.tip(PublishBaGua.this, msg);
			}
		}, getPublishParams(), pictures);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OriginalImage answers RESULT_OK when its delete button was pressed.
		if (requestCode == DELETE_PICTURE && resultCode == RESULT_OK && clickedPicture >= 0
				&& clickedPicture < pictures.size()) {
			// Removing by index shifts later pictures down, for example deleting index 1 of [a, b,
			// c] leaves [a, c].
			pictures.remove(clickedPicture);
			clickedPicture = -1;
			pictureAdapter.notifyDataSetChanged();
		}
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 未满时多一格“添加图片”
			return pictures.size() < MAX_PICTURES ? pictures.size() + 1 : pictures.size();
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item, so null is returned for it.
			return position < pictures.size() ? pictures.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position < pictures.size()) {
				// The thumbnail is decoded again each time the row is bound.
				image.setImageBitmap(Bimp.thumbnail(pictures.get(position), 64));
			} else {
				image.setImageResource(R.drawable.add_photo);
			}
			return convertView;
		}
	}
}
