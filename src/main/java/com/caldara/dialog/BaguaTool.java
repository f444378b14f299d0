/*
 * Small menu dialog with one item whose label is the delete text when ismy is true and the report
 * text otherwise; tapping it forwards to the registered onSimpleOnClicklListener, and dismiss does
 * nothing unless the dialog is showing.
 */
package com.caldara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;

public class BaguaTool extends BaseDialog implements android.view.View.OnClickListener    
{
   
	private TextView ReportOrdelete;
	private onSimpleOnClicklListener mOnClickListener;
	private boolean ismy=false;
	public BaguaTool(Context context,boolean ismy) {
		super(context);
		this.ismy=ismy;
		init();
		initDate();
	}
 
	private void init() {
		setContentView(R.layout.is_bagua_headtool_dialog);
		ReportOrdelete=(TextView)findViewById(R.id.ReportOrdelete_bagua);
		ReportOrdelete.setOnClickListener(this);
		
	}
	private void initDate(){
		if(ismy){
			ReportOrdelete.setText("删除");
		}else{
			ReportOrdelete.setText("举报");
		}
	}
	/**
	 * 设置举报/删除菜单的背景
	 */
	public void setReportOrdelete(int id)
	{
		ReportOrdelete.setBackgroundResource(id);
	} 
	public void setOnReportOrdeleteClickListener(onSimpleOnClicklListener listener)
	{
		mOnClickListener=listener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ReportOrdelete_bagua:
			// Calls the listener set through setOnReportOrdeleteClickListener, which has to be
			// registered before the item is tapped.
			mOnClickListener.onClick();
			break;
		default:
			break;
		}
	}
	public   interface onSimpleOnClicklListener
	{
		void onClick();
	}

	@Override
	public void dismiss() {
		if(isShowing()){
			super.dismiss();
		}
	}
}
