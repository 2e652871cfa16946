package com.zenvomex.pregnant.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;

/**
 * A confirm dialog on the caller's layout: the title goes into its "title" text, and clicks on its
 * cancel_btn and confirm_btn go to the listener, which decides what to do and dismisses.
 */
public class MyConfirmDialog extends Dialog {

	public interface NoticeDialogListener {
		public void onClick(View v);
	}

	private String title;
	private NoticeDialogListener listener;

	public MyConfirmDialog(Context context, int themeResId, String title, NoticeDialogListener listener) {
		super(context, themeResId);
		this.title = title;
		this.listener = listener;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		((TextView) findViewById(R.id.title)).setText(title);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		};
		findViewById(R.id.cancel_btn).setOnClickListener(onClick);
		findViewById(R.id.confirm_btn).setOnClickListener(onClick);
	}
}
