/*
 * Every subclass gets the BaseDialog style by calling this constructor, so none of them passes a
 * theme.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;

import com.caldara.R;

/**
 * Base of the app's own dialogs: a dialog with no title over a transparent window, so that the
 * subclass's layout is all that shows.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
	}
}
