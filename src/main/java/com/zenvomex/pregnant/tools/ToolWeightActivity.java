/*
 * Computes weight indicators from an entered height and weight and writes them into four labelled
 * text views. Pressing the start button reads both fields and shows an input-error toast if either
 * is empty or not a number. Otherwise it derives a standard weight, the percentage above it, the
 * BMI and an ideal weight, each formatted to one decimal place.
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

import java.text.DecimalFormat;

public class ToolWeightActivity extends MyActivity {

    EditText height_edit;
    EditText weight_edit;
    TextView standard_weight_title;
    TextView weight_obesity_title;
    TextView weight_bmi_title;
    TextView weight_ideal_title;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                case R.id.weight_start_btn:
                    String shetlength = height_edit.getText().toString();
                    String weight = weight_edit.getText().toString();
                    // Both fields must be non-empty; an empty one leads to the toast in the else
                    // branch.
                    if (shetlength != null && shetlength.length() > 0 &&
                            weight != null && weight.length() > 0) {
                        double he;
                        double we;
                        // A non-numeric entry shows the same toast and leaves the earlier results
                        // on screen.
                        try {
                            he = Double.valueOf(shetlength);
                            we = Double.valueOf(weight);
                        } catch (NumberFormatException e) {
                            Toast.makeText(mContext, R.string.error_tool_predict_weight_height_input, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Height is treated as centimetres: dividing its square by 10000 gives
                        // square metres, and multiplying by 21 gives the weight at a BMI of 21.
                        // Example: 160 cm gives 2.56 * 21 = 53.76 kg. A height of 0 is not
                        // rejected and makes the later divisions infinite or NaN.
                        double standardweight = he * he / 10000 * 21;
                        // Percentage above the standard weight, negative when below it; 60 kg
                        // against 53.76 kg gives about 11.6%.
                        double obesity = (we - standardweight) / (standardweight) * 100;
                        // Example: 60 / 2.56 = 23.4375, shown as 23.4.
                        double bmi = we / (he * he / 10000);
                        // With the values above, 2.56 * (6.65 + 23.4375 * 0.88) = 2.56 * 26.275 =
                        // 67.264, shown as 67.3.
                        double idealweight = (he * he / 10000) * (6.65 + bmi * 0.88);
                        // Formats to one decimal place; DecimalFormat rounds half-even by default.
                        DecimalFormat df = new DecimalFormat("0.0");
                        weight_obesity_title.setText(getString(R.string.weight_obesity)+df.format(obesity)+"%");
                        weight_bmi_title.setText(getString(R.string.weight_obesity_bmi)+df.format(bmi));
                        weight_ideal_title.setText(getString(R.string.weight_ideal_weight)+df.format(idealweight) +
                                getString(R.string.kilogram));
                        standard_weight_title.setText(getString(R.string.weight_standard_weight)+df.format(standardweight) +
                                getString(R.string.kilogram));
                    } else {
                        Toast.makeText(mContext, R.string.error_tool_predict_weight_height_input, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.tool_predict_weight);
        initTitle();

        ((LinearLayout)findViewById(R.id.weight_start_btn)).setOnClickListener
                (mOnClickListener);
        height_edit = (EditText)findViewById(R.id.height_edit);
        weight_edit = (EditText)findViewById(R.id.weight_edit);

        standard_weight_title = (TextView)findViewById(R.id.standard_weight_title);
        weight_obesity_title = (TextView)findViewById(R.id.weight_obesity_title);
        // The layout ids for these two labels differ from the field names.
        weight_bmi_title = (TextView)findViewById(R.id.obesity_bmi_title);
        weight_ideal_title = (TextView)findViewById(R.id.ideal_weight_title);
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_weight));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
