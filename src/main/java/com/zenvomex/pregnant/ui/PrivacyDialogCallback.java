package com.zenvomex.pregnant.ui;

/**
 * Callback of the privacy dialog.
 */
public interface PrivacyDialogCallback {

	/**
	 * Called after the user has accepted the privacy terms and the dialog is dismissed.
	 */
	void onFinish();
}
