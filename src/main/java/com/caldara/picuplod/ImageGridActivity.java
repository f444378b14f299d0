/*
 * Takes its folder from Bimp.dataListpat by the "position" extra and works on that folder's own
 * ImageItem objects, so isSelected set here is visible to every other screen holding the list.
 * Each tap flips one item and recounts the selection for the button label. confirm gathers the
 * selected paths, clears every flag so the next visit starts empty, sends the paths if there is a
 * handler and at least one path, then closes TestPicActivity and this screen whatever was sent.
 */
package com.caldara.picuplod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos of the local album folder at extra "position". Tapping a photo selects it or
 * takes it back; "完成" hands the paths of the selected photos, as an ArrayList of String in a
 * message with what 1, to the screen that set MyApplication.temHandler, and closes the album
 * screens.
 */
public class ImageGridActivity extends BaseActivity {
	private List<ImageItem> dataList;
	private GridView gridView;
	private Button btn_confirm;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		int position = getIntent().getIntExtra("position", 0);
		// A missing list or a position past its end gives an empty grid and a blank title instead
		// of throwing.
		ImageBucket bucket = Bimp.dataListpat != null && position < Bimp.dataListpat.size() ? Bimp.dataListpat
				.get(position) : null;
		// The folder's own list is used, not a copy, so changes to isSelected reach the shared
		// ImageItem objects.
		dataList = bucket != null && bucket.imageList != null ? bucket.imageList : new ArrayList<ImageItem>();

		ImageView top_left = (ImageView) findViewById(R.id.top_left);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(bucket != null ? bucket.bucketName : "");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
				// The count is found by scanning every item again, so it always matches the flags.
				btn_confirm.setText("完成(" + selectedPaths().size() + ")");
			}
		});
	}

	private ArrayList<String> selectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				paths.add(item.imagePath);
			}
		}
		return paths;
	}

	private void confirm() {
		// Paths are gathered before the flags below are cleared.
		ArrayList<String> paths = selectedPaths();
		// 选择状态不带到下一次选择
		for (ImageItem item : dataList) {
			item.isSelected = false;
		}
		Handler handler = ((MyApplication) getApplication()).temHandler;
		// With no handler or nothing selected no message goes out, but both screens still close.
		if (handler != null && paths.size() > 0) {
			// The message's what is 1 and its obj is the ArrayList of paths.
			Message msg = handler.obtainMessage(1, paths);
			handler.sendMessage(msg);
		}
		if (TestPicActivity.instance != null) {
			// Closing the folder list too brings the user back to the screen that opened the
			// album.
			TestPicActivity.instance.finish();
		}
		finish();
	}

	/**
	 * Reads the activity's dataList directly, so notifyDataSetChanged is enough to show changed
	 * selections.
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = dataList.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(Bimp.thumbnail(item.thumbnailPath, 100));
			// The mark must be set both ways because cells are reused.
			convertView.findViewById(R.id.iv_selected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
