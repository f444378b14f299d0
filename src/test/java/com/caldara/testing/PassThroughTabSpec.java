package com.caldara.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host-side: lets the real TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
