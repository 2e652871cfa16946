/*
 * Reloads the profile icon into the menu fragment's picture view; UploadCallback posts it through
 * the fragment's handler after an upload.
 */
package com.dratatec.pregnant.fortyweeks;

final class UploadPostRunnable implements Runnable {

	final UploadCallback callback;

	UploadPostRunnable(UploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.task.fragment.userProfile
				.loadIcon(callback.task.fragment.profilePic);
	}

}
