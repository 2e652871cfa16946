/*
 * Predicts a baby's gender from the mother's age and the month of conception, both typed as
 * numbers. On submit, the click listener reads the two fields set in onCreate and turns them into
 * a row and a column of the string array gender_table. It shows the one character found there
 * through the gender_result string. Input outside the table brings a short toast instead. The back
 * icon uses the same listener and finishes the screen.
 */
package com.zenvomex.pregnant.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

/**
 * Looks up the mother's lunar age and the lunar month of conception in the Qing palace chart
 * (R.array.gender_table).
 */
public class ToolPredictGenderActivity extends MyActivity {

    /**
     * The age that maps to row 0 of the table.
     */
    private static final int MIN_AGE = 18;

    EditText mother_age_edit;
    EditText conceive_month_edit;
    TextView predict_gender;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                case R.id.submit:
                    // Each array item is one row, with one character per month.
                    String[] table = getResources().getStringArray(R.array.gender_table);
                    String age = mother_age_edit.getText().toString();
                    String month = conceive_month_edit.getText().toString();
                    // Ages 18..45 have a row and months 1..12 a column; anything else is refused.
                    int row = age.length() > 0 ? Integer.parseInt(age) - MIN_AGE : -1;
                    // Empty text gives -1, which the bound check refuses. Age 25 and month 3 give
                    // row 7 and column 2, so the answer is table[7].charAt(2).
                    int column = month.length() > 0 ? Integer.parseInt(month) - 1 : -1;
                    // The bounds come from the loaded array and the length of the chosen row, so
                    // the accepted ages and months follow the resource.
                    if (row >= 0 && row < table.length && column >= 0 && column < table[row].length()) {
                        predict_gender.setText(getString(R.string.gender_result,
                                String.valueOf(table[row].charAt(column))));
                    } else {
                        Toast.makeText(mContext, R.string.error_tool_predict_gender_input, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_predict_gender);
        initTitle();

        ((LinearLayout)findViewById(R.id.submit)).setOnClickListener(mOnClickListener);
        // The listener reads these three fields, so they are assigned in onCreate, before any
        // click can arrive.
        mother_age_edit = (EditText)findViewById(R.id.mother_age_edit);
        conceive_month_edit = (EditText)findViewById(R.id.conceive_month_edit);
        predict_gender = (TextView)findViewById(R.id.predict_gender);
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_predict_gender));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
