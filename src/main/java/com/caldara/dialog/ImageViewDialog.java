/*
 * Cancelable dialog with a transparent window background whose layout shows a single ImageView,
 * held in mFivIcon.
 */
package com.caldara.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.caldara.R;

public class ImageViewDialog extends BaseDialog {

    private Context context;
	
	private ImageView mFivIcon;
	
	public ImageViewDialog(Context context) {
		super(context);
        this.context = context;
		init();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
	
	private void init() {
		setContentView(R.layout.imageview_dialog);

		mFivIcon = (ImageView) findViewById(R.id.iv_src);
	}
	
	/**
	 * Only calls the parent's dismiss while the dialog is showing.
	 */
	public void dismiss(){
        if(isShowing())
		    super.dismiss();
	}

    public void onBackPressed() {
        super.onBackPressed();
    }
}
