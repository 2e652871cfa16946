/*
 * Shows an alert dialog with no title and a single hint text, widens its window to 90 percent of
 * the screen width, and returns the dialog already showing. The two overloads differ only in
 * taking the text as a string or as a string resource id.
 */
package com.zenvomex.pregnant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;

public final class MyDialog {
	public static Dialog showDialogNoTitle(Context context, String strHint) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View loginView = inflater.inflate(R.layout.dialog_notitle, null);
		TextView tvHint = (TextView) loginView.findViewById(R.id.prgHint);
		tvHint.setText(strHint);
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCancelable(true);
        // Zero spacing removes the default padding around the custom view.
        dlg.setView(loginView, 0, 0, 0, 0);
        dlg.show();
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
        }
        });
        // The width is set on the window attributes after show(). The context is cast to Activity
        // to read the screen size, so any other context type throws ClassCastException. On a
        // screen 1080 pixels wide, the width becomes 972.
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int)(dm.widthPixels * 0.9);
        dlg.getWindow().setAttributes(lp);
        return dlg;
	}
	public static Dialog showDialogNoTitle(Context context, int strRes) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View loginView = inflater.inflate(R.layout.dialog_notitle, null);
		TextView tvHint = (TextView) loginView.findViewById(R.id.prgHint);
		tvHint.setText(strRes);
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCancelable(true);
        dlg.setView(loginView, 0, 0, 0, 0);
        dlg.show();
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
        }
        });
        // Same resizing as in the string overload.
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int)(dm.widthPixels * 0.9);
        dlg.getWindow().setAttributes(lp);
        return dlg;
	}	
}
