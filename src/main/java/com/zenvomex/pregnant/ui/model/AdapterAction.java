/*
 * Callback contract through which an adapter hands an Android Message to its owner.
 */
package com.zenvomex.pregnant.ui.model;

import android.os.Message;

public interface AdapterAction {
	public void sendMessage(Message msg);
}
