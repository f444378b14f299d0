package com.caldara.testing;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host-side: lets the real ActivityGroup (and its LocalActivityManager) run. */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends RealParentActivity {
}
