/*
 * A ListAdapter that also exposes a refresh() method for callers to invoke.
 */
package com.zenvomex.pregnant.ui.model;

import android.widget.ListAdapter;

public interface AdapterList extends ListAdapter {
	public void refresh();
}
