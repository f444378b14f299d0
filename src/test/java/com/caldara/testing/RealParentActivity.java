/*
 * Shadows Activity.getParent so that it reads the real activity's mParent field by reflection
 * instead of giving ShadowActivity's answer. getParent then returns whatever framework code stored
 * there, and null when nothing did.
 */
package com.caldara.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side: an activity that an ActivityGroup embeds (a tab of HomeActivity, the week view in
 * CourseGroup) has the group as its parent, as the framework's LocalActivityManager sets it;
 * Robolectric's default answers no parent.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		// realActivity is the shadowed instance held by ShadowActivity; the name mParent must
		// match the framework field, or getField fails.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
