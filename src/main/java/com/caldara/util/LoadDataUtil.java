/*
 * Runs a server-then-local-store load for paged lists, and a subclass supplies the three abstract
 * steps. A single parameters map goes to every step of one request, so handleServerSuccess can
 * leave data in it for loadMoreDB.
 */
package com.caldara.util;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 先向服务器取数据存入本地库、再从本地库显示的列表加载。
 * refresh/load：runServerTask 在后台线程执行，得到 JSON 后在界面线程依次调用 handleServerSuccess、
 * loadMoreDB(刷新为 true，加载更多为 false)，最后无论成败都调用 serverTaskFinally。
 * loadOnlyDb 不访问服务器，直接调用 loadMoreDB。
 */
public abstract class LoadDataUtil {

	/**
	 * 下拉刷新：从服务器取第一页
	 */
	public void refresh(Map<String, Object> parameters) {
		// Each call creates a new ServerTask, because an AsyncTask instance can be executed only
		// once.
		new ServerTask(parameters, true).execute();
	}

	/**
	 * 加载更多：从服务器取下一页
	 */
	public void load(Map<String, Object> parameters) {
		new ServerTask(parameters, false).execute();
	}

	/**
	 * 只从本地库加载，在调用线程(界面线程)上完成
	 */
	public void loadOnlyDb(boolean refresh, Map<String, Object> parameters) {
		loadMoreDB(parameters, refresh);
	}

	/**
	 * 后台线程：发请求，返回服务器的文字
	 */
	protected abstract String runServerTask(Map<String, Object> parameters) throws Exception;

	/**
	 * 界面线程：处理服务器返回的 JSON(含 code)，一般是存入本地库；返回 true 表示已处理完，不再调用 loadMoreDB
	 */
	protected abstract boolean handleServerSuccess(JSONObject json, Map<String, Object> parameters);

	/**
	 * 界面线程：从本地库(或 handleServerSuccess 放进 parameters 的数据)显示
	 */
	protected abstract boolean loadMoreDB(Map<String, Object> parameters, boolean refresh);

	/**
	 * 界面线程：每次服务器请求结束后调用，不论成败
	 */
	protected void serverTaskFinally(Map<String, Object> params) {
	}

	private class ServerTask extends AsyncTask<Void, Void, String> {
		private final Map<String, Object> parameters;
		private final boolean refresh;
		/**
		 * Set only when runServerTask throws, and onPostExecute then skips checkReturnData
		 * entirely.
		 */
		private boolean failed = false;

		ServerTask(Map<String, Object> parameters, boolean refresh) {
			this.parameters = parameters;
			this.refresh = refresh;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return runServerTask(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null json, from a thrown request or a reply checkReturnData rejects, skips
				// both handleServerSuccess and loadMoreDB, but serverTaskFinally still runs.
				JSONObject json = failed ? null : Common.checkReturnData(result, null, false);
				// true means handleServerSuccess showed the data itself, and false falls through
				// to loadMoreDB with the same refresh flag this task was created with.
				if (json != null && !handleServerSuccess(json, parameters)) {
					loadMoreDB(parameters, refresh);
				}
			} catch (Exception e) {
				// Exceptions from the subclass steps are printed and swallowed here, so the
				// finally block always reaches serverTaskFinally.
				e.printStackTrace();
			} finally {
				serverTaskFinally(parameters);
			}
		}
	}
}
