/*
 * Base class for one server request. execute optionally shows a loading dialog on the UI thread,
 * then the inner AsyncTask calls runTask in the background and, back on the UI thread, dismisses
 * the dialog, parses the reply with Common.checkReturnData and routes it to handleData or
 * errorFinally. init must be called before execute, since parameters is only set there. Exceptions
 * from runTask and handleData are printed, not rethrown.
 */
package com.caldara.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次服务器请求：runTask 在后台线程执行并返回服务器的文字，转成 JSONObject 后在界面线程交给 handleData；
 * runTask 抛出异常、返回 null 或返回的不是 JSON 时改为调用 errorFinally。
 * 用法：new X().init(parameters).execute()，每个对象执行一次。
 */
public abstract class AsyncHandle {
	private Context context;
	private Map<String, Object> parameters;
	private boolean showDialog = false;
	private String dialogText;
	private Dialog dialog;

	/**
	 * parameters 为 null 时 runTask 得到一个空的 Map
	 */
	public AsyncHandle init(Map<String, Object> parameters) {
		this.parameters = parameters != null ? parameters : new HashMap<String, Object>();
		return this;
	}

	/**
	 * showDialog 为 true 时请求期间显示等待框
	 */
	public AsyncHandle init(Context context, Map<String, Object> parameters, boolean showDialog) {
		return init(context, parameters, showDialog, "请稍候...");
	}

	public AsyncHandle init(Context context, Map<String, Object> parameters, boolean showDialog, String dialogText) {
		this.context = context;
		init(parameters);
		this.showDialog = showDialog;
		this.dialogText = dialogText;
		return this;
	}

	/**
	 * 在界面线程调用
	 */
	public void execute() {
		// With the single-argument init, context stays null and showDialog stays false, so no
		// dialog is shown.
		if (showDialog && context != null) {
			dialog = DialogUtil.createLoadingDialog(context, dialogText);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		new Task().execute();
	}

	/**
	 * 后台线程：发请求，返回服务器的文字
	 */
	protected abstract String runTask(Map<String, Object> parameters) throws Exception;

	/**
	 * 界面线程：处理服务器返回的 JSON(含 code，成功与否由子类判断)
	 */
	protected abstract void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException;

	/**
	 * 界面线程：请求失败或没有得到 JSON 时调用
	 */
	protected void errorFinally(Map<String, Object> params) {
	}

	private class Task extends AsyncTask<Void, Void, String> {
		/**
		 * Set only when runTask throws, so parsing is skipped; a null return without an exception
		 * is still passed to Common.checkReturnData.
		 */
		private boolean failed = false;

		@Override
		protected String doInBackground(Void... params) {
			try {
				return runTask(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				// A failing dismiss is swallowed so that the result is still delivered.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			JSONObject json = failed ? null : Common.checkReturnData(result, context, false);
			if (json == null) {
				errorFinally(parameters);
				return;
			}
			try {
				handleData(json, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
