/*
 * Single no-argument callback, onFinish, that an adapter's owner implements.
 */
package com.zenvomex.pregnant.ui.model;

public interface AdapterFinish {
	public void onFinish();
}
