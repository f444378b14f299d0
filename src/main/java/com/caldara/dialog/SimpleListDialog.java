/*
 * Wraps a ListView in a dialog whose adapter is supplied later through setAdapter, and forwards
 * each item tap's position to an optional onSimpleListItemClickListener.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.caldara.R;

public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView list;
	private BaseAdapter mAdapter;
	private TipDialog.onSimpleOnCancelListener mOnCancelListener;
	private onSimpleListItemClickListener monSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		init();
	}

	private void init() {
		setContentView(R.layout.simplelist);
		list = (ListView) findViewById(R.id.simple_list);
		list.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		// A null adapter clears mAdapter but leaves any adapter already set on the list in place.
		if (mAdapter != null) {
			list.setAdapter(mAdapter);
	
		}
	}
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 注册一个列表项点击监听器
	 */
	public void serOnSimpleListItemClikListener(onSimpleListItemClickListener listener) {
		monSimpleListItemClickListener = listener;
	}


	public void setOnCancelListener(TipDialog.onSimpleOnCancelListener listener) {

		mOnCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			mOnCancelListener.onCancel();

			break;
		default:
			break;

		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps are ignored when no item listener is registered.
		if(monSimpleListItemClickListener!=null){
			// arg2 is the tapped item's position within the adapter.
			monSimpleListItemClickListener.onItemClick(arg2);
		}
	}
	


	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}



}
