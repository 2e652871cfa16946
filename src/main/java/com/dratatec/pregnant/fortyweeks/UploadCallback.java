/*
 * Takes the profile returned by an icon upload, copies it into the app's stored profile and saves
 * it, then posts UploadPostRunnable through the menu fragment's handler.
 */
package com.dratatec.pregnant.fortyweeks;

import data.UserProfile;

import ui.callback.ProfileCallback;

final class UploadCallback implements ProfileCallback {

	final UploadProfileTask task;

	UploadCallback(UploadProfileTask task) {
		this.task = task;
	}

	@Override
	public void onProfileUpdated(UserProfile userProfile) {
		PregnantMainActivity.application.getUserProfile().copyFrom(userProfile);
		PregnantMainActivity.application.saveProfile();
		task.fragment.handler.post(new UploadPostRunnable(this));
	}

}
