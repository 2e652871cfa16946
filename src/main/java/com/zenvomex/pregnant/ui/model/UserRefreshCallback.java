/*
 * Callback that hands a User object to its receiver through onRefresh.
 */
package com.zenvomex.pregnant.ui.model;

import com.zenvomex.pregnant.data.User;

public interface UserRefreshCallback {
	public void onRefresh(User user);
}
