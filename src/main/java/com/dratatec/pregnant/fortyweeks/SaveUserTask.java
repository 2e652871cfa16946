/*
 * Saves a user profile through the app's user client on whatever thread runs it; the nickname
 * dialog starts it on a new thread.
 */
package com.dratatec.pregnant.fortyweeks;

import data.UserProfile;

import pregnant.PregnantApp;

final class SaveUserTask implements Runnable {
	private final UserProfile profile;
	final PregnantMainActivity.MenuFragment fragment;
	SaveUserTask(PregnantMainActivity.MenuFragment fragment, UserProfile profile) {
		this.fragment = fragment;
		this.profile = profile;
	}
	public final void run() {
		PregnantApp.userClient.saveUser(profile);
	}
}
