package com.zenvomex.pregnant.share;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvomex.pregnant.MyActivity;

/**
 * A screen that can share a page: the title, text and link go to the system share sheet.
 */
public class ShareBoardActivity extends MyActivity {

	/**
	 * Callers pass the title, the address of the page or poster, and a short text about it.
	 */
	public void shareBottomTwo(String title, String url, String text) {
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			body.append(text).append('\n');
		}
		if (!TextUtils.isEmpty(url)) {
			body.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString().trim());
		startActivity(Intent.createChooser(intent, title));
	}
}
