/*
 * Contract for a view that can be refreshed and told its data set changed.
 */
package com.zenvomex.pregnant.ui.model;

public interface AdapterView {
	
	public void refresh();
	public void notifyDataSetChanged();
	
}
