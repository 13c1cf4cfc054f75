/*
 * Read-only wrapper around a MenuItem that forwards id, title, icon and intent lookups to it and
 * exposes the wrapped item itself.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class ActionItem {
	private MenuItem mItem;

	public ActionItem(MenuItem item) {
		mItem = item;
	}

	public int getItemId() {
		return mItem.getItemId();
	}

	public CharSequence getTitle() {
		return mItem.getTitle();
	}

	public Drawable getIcon() {
		return mItem.getIcon();
	}

	public Intent getIntent() {
		return mItem.getIntent();
	}

	public MenuItem getMenuItem() {
		return mItem;
	}
}
