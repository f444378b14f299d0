package com.caldara.testing;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host-side: lets the real TabActivity run. */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends PassThroughActivityGroup {
}
