/*
 * Uploads the saved profile PNG through the app's user client on the thread that runs it, passing
 * an UploadCallback that stores the returned profile and refreshes the icon. API and I/O errors
 * are printed and end the task.
 */
package com.dratatec.pregnant.fortyweeks;

import api.ApiException;

import java.io.File;
import java.io.IOException;

import pregnant.PregnantApp;

final class UploadProfileTask implements Runnable {

	final PregnantMainActivity.MenuFragment fragment;
	private final File file;

	UploadProfileTask(PregnantMainActivity.MenuFragment fragment, File cropTemp) {
		this.fragment = fragment;
		this.file = cropTemp;
	}

	public final void run() {
		try {
			PregnantApp.userClient.uploadIcon(
					file, fragment.userProfile, new UploadCallback(this));
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
