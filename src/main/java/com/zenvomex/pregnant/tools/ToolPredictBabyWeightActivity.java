/*
 * Computes an integer estimate from three measurements typed into EditTexts. On submit, each field
 * is parsed into BPD_value, AC_value or FL_value, and calculateBabyHeight averages each regression
 * result those values qualify for. The truncated average is then shown in predict_weight.
 */
package com.zenvomex.pregnant.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

public class ToolPredictBabyWeightActivity extends MyActivity {
	private static String TAG = ToolPredictBabyWeightActivity.class.getSimpleName();
	
	private Context mContext;
	
	private float BPD_value = 0;
	private float AC_value = 0;
	private float FL_value = 0;
	
	
	EditText BPD_edit;
	EditText AC_edit;
	EditText FL_edit;
	TextView predict_weight;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.submit:
				// An empty field gives 0, which keeps that measurement out of both its own formula
				// and the combined formula.
				if(BPD_edit.getText().toString().length() > 0) {
					BPD_value = parseValue(BPD_edit);
				}else {
					BPD_value = 0;
				}
				
				if(AC_edit.getText().toString().length() > 0) {
					AC_value = parseValue(AC_edit);
				}else {
					AC_value = 0;
				}
				
				if(FL_edit.getText().toString().length() > 0) {
					FL_value = parseValue(FL_edit);
				}else {
					FL_value = 0;
				}
				
				predict_weight.setText("" + calculateBabyHeight());
				break;
			}
		}
	};
	
	private float parseValue(EditText edit) {
		try {
			// The entered number is divided by 10, so 85 becomes 8.5. Text that Float.parseFloat
			// rejects gives 0 rather than an exception.
			return Float.parseFloat(edit.getText().toString()) / 10;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Each single-measurement formula counts only when its input lies in the stated range and its
	 * result exceeds 300. The combined formula counts whenever all three inputs are positive. For
	 * example, BPD 9, AC 30 and FL 7 give 2900, 2457.8, 2999.38 and 2670.03, which average to
	 * 2756.8 and return 2756.
	 */
	private int calculateBabyHeight() {
		float res_float = 0;
		int div_res = 0;
		float res = 0;
		if(BPD_value >= 1.5 && BPD_value <= 11) {
			res = (float)(900 * BPD_value - 5200);
			if(res > 300) {
				res_float += res;
				div_res++;
			}
		}
		
		if(AC_value >= 4 && AC_value <= 40) {
			res = (float)(171.48 * AC_value - 2686.6);
			if(res > 300) {
				res_float += res;
				div_res++;
			}
		}
		
		if(FL_value >= 0.5 && FL_value <= 9) {
			res = (float)(747.42 * FL_value - 2232.56);
			if(res > 300) {
				res_float += res;
				div_res++;
			}
		}
		
		if(BPD_value > 0 && AC_value > 0 && FL_value > 0) {
			res = (float)(1.07 * BPD_value * BPD_value * BPD_value + 
					0.3 * AC_value * AC_value * FL_value);
			res_float += res;
			div_res++;
		}
		
		// With no contributing formula, res_float stays 0, so 0 is returned after the toast.
		if(div_res == 0) {
			Toast.makeText(mContext, R.string.error_tool_predict_weight_input, 
					Toast.LENGTH_SHORT).show();
		}else {
			res_float /= div_res;
		}
		
		// Any average below 1 is also reported with the input-error toast.
		if(res_float < 1) {
			Toast.makeText(mContext, R.string.error_tool_predict_weight_input, 
					Toast.LENGTH_SHORT).show();
		}
		// The cast truncates toward zero rather than rounding.
		return (int)res_float;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tool_predict_baby_weight);
		initTitle();
		
		LinearLayout submit = (LinearLayout)findViewById(R.id.submit);
		submit.setOnClickListener(mOnClickListener);
		
		// The fields are bound here and read only when submit is clicked.
		BPD_edit = (EditText)findViewById(R.id.BPD_edit);
		AC_edit = (EditText)findViewById(R.id.AC_edit);
		FL_edit = (EditText)findViewById(R.id.FL_edit);
		
		predict_weight = (TextView)findViewById(R.id.predict_baby_weight);
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.tool_baby_weight));

		ImageView back = (ImageView) findViewById(R.id.top_left);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(mOnClickListener);
	}

}
