/*
 * Declares a public setter and an internal setter for the view shown when empty.
 */
package com.caldara.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public abstract void setEmptyViewInternal(View emptyView);

	public abstract void setEmptyView(View emptyView);
}
