/*
 * Collects the two inputs for the ovulation calculator, a cycle length and a start date, shows
 * each in its title line, and passes them to ToolOvulatingResultActivity. One shared click
 * listener handles the back icon, the date picker, the cycle-length list and the start button. The
 * two pickers write into period_days and mYear/mMonth/mDate, and the start button copies those
 * fields into the launch Intent's extras.
 */
package com.zenvomex.pregnant.tools;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.data.NormalDateTime;

public class ToolOvulatingActivity extends MyActivity {

	/**
	 * Bounds of the cycle-length list; the list has one entry per whole day from MIN_PERIOD_DAYS
	 * to MAX_PERIOD_DAYS inclusive, so 17 entries for 24..40.
	 */
	private static int DEFAULT_PERIOD_DAYS = 28;
	private static int MIN_PERIOD_DAYS = 24;
	private static int MAX_PERIOD_DAYS = 40;
	
	/**
	 * Holds the chosen cycle length and starts at the default, so pressing start without opening
	 * the list sends 28.
	 */
	private int period_days = DEFAULT_PERIOD_DAYS;
	private TextView emmenia_period_title;
	private TextView emmenia_date_title;
	
	/**
	 * The selected date, with mMonth kept 1-based (January = 1) everywhere in this class and in
	 * the extras sent to the result screen.
	 */
	private int mYear;
    private int mMonth;
    private int mDate;
    
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.emmenia_date_btn:
				// DatePickerDialog takes a 0-based month, so the stored 1-based mMonth is lowered
				// by one here; onDateSet raises it again.
				new DatePickerDialog(ToolOvulatingActivity.this, 
						mPregnantDateSetListener, 
						mYear, mMonth - 1, mDate).show();
				break;
			case R.id.emmenia_period_btn:
				// Number of list items: 40 - 24 + 1 = 17.
				int days_number = MAX_PERIOD_DAYS - MIN_PERIOD_DAYS + 1;
				String[] period_str_array = new String[days_number];
				for (int i = MIN_PERIOD_DAYS; i <= MAX_PERIOD_DAYS; ++i) {
					String period_day = String.format("%d" + 
							getString(R.string.emmenia_day), i);
					// Item index is the day count minus MIN_PERIOD_DAYS, so 24 days lands at index
					// 0 and 40 days at index 16.
					period_str_array[i - MIN_PERIOD_DAYS] = period_day;
				}
				
				AlertDialog.Builder build = new AlertDialog.Builder(ToolOvulatingActivity.this);		
				build.setTitle(getString(R.string.emmenia_select_title));
				build.setItems(period_str_array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reverses the index mapping used to build the list; for example, tapping
						// item 4 gives 4 + 24 = 28 days.
						period_days = which + MIN_PERIOD_DAYS;
						String period_str = getString(R.string.emmenia_period_title) + 
								String.format("%d" + getString(R.string.emmenia_day), period_days);
						emmenia_period_title.setText(period_str);
					}
				});
				
				build.create().show();
				break;
			case R.id.emmenia_start_btn:
				
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				
				// These keys must match the getInt calls in ToolOvulatingResultActivity.onCreate,
				// which reads the month as 1-based.
				mBundle.putInt("period", period_days);
				mBundle.putInt("year", mYear);
				mBundle.putInt("month", mMonth);
				mBundle.putInt("date", mDate);
				intent.putExtras(mBundle);
				
				intent.setClass(ToolOvulatingActivity.this, ToolOvulatingResultActivity.class);
				
				startActivity(intent);
				// Applied right after startActivity so that the transition animation is used for
				// this launch.
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mPregnantDateSetListener = 
    		new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
       	 	mYear = year;
       	 	// Converts the picker's 0-based month back to the 1-based form the rest of this class
       	 	// and the result screen expect.
       	 	mMonth = monthOfYear + 1;
       	 	mDate = dayOfMonth;
       	 	String cur_date = String.format("%d" + getString(R.string.year) + 
       	 			"%d" + getString(R.string.month) + "%d" + 
       	 			getString(R.string.date), mYear, mMonth, mDate);
			emmenia_date_title.setText(getString(R.string.emmenia_date_title) + cur_date);
       }
    };
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_ovulating);
		initTitle();
		
		LinearLayout emmenia_period_btn = (LinearLayout)findViewById(R.id.emmenia_period_btn);
		LinearLayout emmenia_date_btn = (LinearLayout)findViewById(R.id.emmenia_date_btn);
		LinearLayout emmenia_start_btn = (LinearLayout)findViewById(R.id.emmenia_start_btn);
		
		emmenia_period_btn.setOnClickListener(mOnClickListener);
		emmenia_date_btn.setOnClickListener(mOnClickListener);
		emmenia_start_btn.setOnClickListener(mOnClickListener);
		
		emmenia_period_title = (TextView)findViewById(R.id.emmenia_period_title);
		emmenia_date_title = (TextView)findViewById(R.id.emmenia_date_title);
		
		String str_period = getString(R.string.emmenia_period_title) + 
				String.format("%d" + getString(R.string.emmenia_day), period_days);
		emmenia_period_title.setText(str_period);
		
		// Seeds the initial date fields from NormalDateTime so that the start button always has a
		// date to send even if the picker is never opened.
		NormalDateTime curDate = new NormalDateTime("");
		mYear = curDate.getIntYear();
		mMonth = curDate.getIntMonth();
		mDate = curDate.getIntDay();
		String cur_date = String.format("%d" + getString(R.string.year) + 
   	 			"%d" + getString(R.string.month) + "%d" + 
   	 			getString(R.string.date), mYear, mMonth, mDate);
		emmenia_date_title.setText(getString(R.string.emmenia_date_title) + cur_date);
	}

    /**
     * Sets the shared header's title and back icon; the back icon uses the same listener, whose
     * top_left case finishes the activity.
     */
    private void initTitle() {
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.tool_ovulating));

		ImageView back = (ImageView) findViewById(R.id.top_left);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(mOnClickListener);
    }

}
