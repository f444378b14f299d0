/*
 * Pages through an in-memory string list on a background AsyncTask, after a two-second simulated
 * delay, and reports the requested page to a listener. startLoading shows the optional progress
 * dialog and runs the task with a map holding "page", "page_size" and "COUNT". doInBackground
 * slices the list, and onPostExecute dismisses the dialog and calls the listener's success or
 * failure method. The listener must be set before loading, because onPostExecute calls it without
 * a null check.
 */
package com.caldara.iface;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataLoader {
	private ProgressDialog pb;
	private Context context;
	// 填充数据的list
	private List<String> list;
	// 回调
	private OnCompletedListener listener;

	public DataLoader(Context context, List<String> list, ProgressDialog pb) {
		this.context = context;
		this.list = list;
		this.pb = pb;
	}

	// 设置监听
	public void setOnCompletedListerner(OnCompletedListener listener) {
		this.listener = listener;
	}

	// 加载数据，子线程加载，首先传入参数每页能有多少个，总共多少条，当前第几页
	public void startLoading(HashMap<String, String> maps) {
		if (maps != null) {
			LoadTask task = new LoadTask();

			if (pb != null) {
				pb.show();
			}

			task.execute(maps);
		}
	}

	// 异步操作
	private class LoadTask extends AsyncTask<HashMap<String, String>, Void, List<String>> {

		@Override
		protected List<String> doInBackground(HashMap<String, String>... params) {
			List<String> result = null;
			try {
				Thread.sleep(2000);

				int count;
				int page_index, page_size;
				// The page is 1-based; a missing or non-numeric value makes parseInt throw, and
				// the catch turns that into a null result, which is reported as a failure.
				page_index = Integer.parseInt(params[0].get("page"));
				page_size = Integer.parseInt(params[0].get("page_size"));
				count = Integer.parseInt(params[0].get("COUNT"));

				// 查询list
				result = new ArrayList<String>();
				// For example, with page 3, page_size 10 and count 25, the offset is 20, which is
				// below 25, and only 5 items remain, so items 20 to 24 are returned. Page 4 gives
				// offset 30, so it returns null.
				if (((page_index - 1) * page_size) >= count) {
					return null;
				} else {

					if (count - ((page_index - 1) * page_size) < page_size) {
						for (int i = 1; i <= count - ((page_index - 1) * page_size); i++) {
							result.add(list.get((page_index - 1) * page_size + i - 1));
						}
					} else {
						for (int i = 1; i <= page_size; i++) {
							result.add(list.get((page_index - 1) * page_size + i - 1));
						}
					}

				}

				if (pb != null) {
					pb.dismiss();
					pb = null;
				}

			} catch (Exception e) {
				result = null;

			}
			return result;

		}

		@Override
		protected void onPostExecute(List<String> result) {
			if (pb != null) {
				pb.dismiss();
				pb = null;
			}
			if (result == null) {
				listener.onCompletedFailed("------------------faild");
			} else {
				listener.onCompletedSucceed(result);
			}

		}

	}

	public interface OnCompletedListener {

		public abstract void getCount(int count);

		public abstract void onCompletedSucceed(List<String> result);

		public abstract void onCompletedFailed(String msg);
	}
}
