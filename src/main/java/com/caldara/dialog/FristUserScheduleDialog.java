/*
 * Shows a full-screen dialog that either opens AddSysCourse or closes itself; back and outside
 * touches also close it. The constructor inflates the views before wiring the listeners, because
 * initListener uses the buttons that initView binds.
 */
package com.caldara.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.activity.AddSysCourse;

public class FristUserScheduleDialog extends Dialog {
	private Activity context;
	private ImageView background;
	private Button btnGoto;
	private Button btnClose;

	public FristUserScheduleDialog(Activity context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initView();
		initAnim();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.none_schedule_dialog);
		background = (ImageView) findViewById(R.id.dialog_background);
		btnGoto = (Button) findViewById(R.id.btn_goto);
		btnClose = (Button) findViewById(R.id.btn_close);
	}

	private void initAnim() {

	}

	private void initListener() {
		btnGoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts AddSysCourse from the Activity passed to the constructor. This listener
				// does not dismiss the dialog.
				Intent intent = new Intent(context, AddSysCourse.class);
				context.startActivity(intent);
			}

		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Qualified with the outer class because a plain this would refer to the anonymous
				// listener.
				FristUserScheduleDialog.this.dismiss();
			}

		});

	}

	/**
	 * Sets the background of the dialog_background ImageView bound in initView. It can be called
	 * any time after construction.
	 */
	public void setBackgroundResource(int resid) {
		background.setBackgroundResource(resid);
	}

}
