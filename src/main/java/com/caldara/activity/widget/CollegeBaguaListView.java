/*
 * ListView subclass with only the three-argument constructor, passing every argument straight to
 * ListView.
 */
package com.caldara.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CollegeBaguaListView extends ListView {

	public CollegeBaguaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
