/*
 * Configuration screen shown when a home-screen widget is added. It shows the stored emmenia date
 * and expected date, and on submit draws the widget and returns its id. initSettings reads the
 * widget id from the launch intent and finishes without one. The result stays RESULT_CANCELED
 * unless submit replaces it with RESULT_OK and the id.
 */
package com.dratatec.pregnant.fortyweeks;

import util.DateFormatter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import data.PregnancyInfo;

import ui.base.BaseSherlockActivity;

/**
 * The configuration screen for the Pregnant AppWidget.
 */
public class PregnantAppWidgetConfigure extends BaseSherlockActivity {

	static final String TAG = PregnantAppWidgetConfigure.class.getSimpleName();
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id extra, which makes
	 * initSettings finish.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText prefixInput;
	private TextView emmeniaDateView;
	private TextView expectedDateView;
	private PregnancyInfo pregnancy;
	private DateFormatter emmeniaDate;
	private int year,month,day;
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		super.initSettings(savedInstanceState);
		setContentView(R.layout.appwidget_configure);
		// Cancelled by default, so backing out of this screen tells the host not to place the
		// widget.
		setResult(RESULT_CANCELED);
		pregnancy = app.getPregnancyInfo();
		prefixInput = (EditText) findViewById(R.id.appwidget_prefix);
		emmeniaDateView = (TextView) findViewById(R.id.emmenia_date);
		expectedDateView = (TextView) findViewById(R.id.expected_date);
		findViewById(R.id.submit).setOnClickListener(submitClickListener);
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish does not return, so the date views below are still filled before the activity
			// closes.
			finish();
		}
		StringBuilder stringBuilder = null;
		//末次月经时间
		emmeniaDate = new DateFormatter(pregnancy.getEmmeniaDate());
		year = emmeniaDate.getYear();
		// The month is printed as getMonth() + 1, so a stored 0 shows as 1; the expected date
		// below gets the same shift.
		month = emmeniaDate.getMonth()+1;
		day = emmeniaDate.getDay();
		stringBuilder = new StringBuilder();
		// The YY_MM_DD string resource takes year, month and day as its three format arguments.
		stringBuilder.append(context.getString(R.string.YY_MM_DD, year,month,day));
		emmeniaDateView.setText(stringBuilder.toString());
		//预产期
		DateFormatter expectedDate = new DateFormatter(pregnancy.getExpectedDate());
		stringBuilder = new StringBuilder();
		stringBuilder.append(context.getString(R.string.YY_MM_DD, expectedDate.getYear(),expectedDate.getMonth()+1,expectedDate.getDay()));
		expectedDateView.setText(stringBuilder.toString());
		return true;
	}
	
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = PregnantAppWidgetConfigure.this;

			// It is the responsibility of the configuration activity to update the app widget 
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// updateWidget only logs this id; the views it builds go to every instance of the
			// provider.
			PregnantAppWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

}
