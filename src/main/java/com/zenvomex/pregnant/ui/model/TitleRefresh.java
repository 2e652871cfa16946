/*
 * Callback that receives a new title string through its single onTitle method.
 */
package com.zenvomex.pregnant.ui.model;

public interface TitleRefresh {
	public void onTitle(String title);
}
