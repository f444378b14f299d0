package com.caldara.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host-side: lets the real TabHost run, so that a tab's activity starts (see robolectric.properties). */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
