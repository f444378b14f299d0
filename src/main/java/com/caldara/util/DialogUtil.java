/*
 * Builds the app's common dialogs: an unshown indeterminate spinner used by AsyncHandle, an item
 * list that is shown at once and returned, and a confirm dialog that fills a dialog the caller has
 * built with the info_dialog layout and its title, tips and two buttons.
 */
package com.caldara.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldara.R;

/**
 * 常用对话框：加载中、选项列表、确认
 */
public class DialogUtil {
	/**
	 * 带文字的转圈等待框，返回时尚未显示；text 为空时只显示转圈
	 */
	public static Dialog createLoadingDialog(Context context, String text) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		if (!Common.empty(text))
			dialog.setMessage(text);
		return dialog;
	}

	/**
	 * 显示标题为 title 的选项列表，点中第 which 项时回调 listener 并关闭
	 */
	public static Dialog selectItemsDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * 在调用者建好的 dialog 里显示标题、说明(为空则不显示)和取消/确定两个按钮。
	 * 确定交给 confirmListener(由它决定何时关闭)，取消直接关闭
	 */
	public static void showInfoIschoolDialog(Context context, String title, String msg,
			View.OnClickListener confirmListener, final AlertDialog dialog) {
		// Shown first so the AlertDialog has built its own content; the layout set next replaces
		// that content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.info_dialog);
		((TextView) window.findViewById(R.id.title)).setText(title);
		TextView tips = (TextView) window.findViewById(R.id.tips);
		if (Common.empty(msg)) {
			tips.setVisibility(View.GONE);
		} else {
			tips.setText(msg);
		}
		window.findViewById(R.id.btn_ok).setOnClickListener(confirmListener);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
