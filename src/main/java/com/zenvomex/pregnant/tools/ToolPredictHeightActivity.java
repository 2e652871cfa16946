/*
 * Collects the father's and mother's heights and a boy or girl choice, then shows a predicted
 * child height. onCreate binds the views and attaches a radio-group listener that writes the sex
 * field. The submit click parses both text fields into the height fields and then calls
 * calculateBabyHeight, which reads those three fields.
 */
package com.zenvomex.pregnant.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

public class ToolPredictHeightActivity extends MyActivity {

    private static String TAG = ToolPredictHeightActivity.class.getSimpleName();

    private Context mContext;

    EditText mother_height_edit;
    EditText father_height_edit;
    RadioGroup gender_group;
    RadioButton gender_boy;
    RadioButton gender_girl;
    TextView gender_text;
    TextView predict_height;

    /**
     * Kept between submit clicks, so an empty field leaves its previous value, initially 0, in the
     * formula.
     */
    private float father_height = 0;
    private float mother_height = 0;
    /**
     * 0 picks the boy formula and 1 the girl formula; the initial 1 is replaced by 0 when onCreate
     * checks the boy button.
     */
    private int sex = 1;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                case R.id.submit:
                    // If the father value parses but the mother value does not, the father value
                    // is already stored while the shown result stays unchanged.
                    try {
                        if (father_height_edit.getText().toString().length() > 0) {
                            father_height = Float.parseFloat(father_height_edit.getText().toString());
                        }
                        if (mother_height_edit.getText().toString().length() > 0) {
                            mother_height = Float.parseFloat(mother_height_edit.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // Concatenating with an empty string shows the raw double without rounding,
                    // such as 180.9 or 160.7625.
                    predict_height.setText(calculateBabyHeight() + "");
                    break;
                default:
                    break;
            }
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

    /**
     * 根据宝宝身高计算方式，来计算宝宝身高预测值。
     */
    private double calculateBabyHeight() {
        // Stays 0 for any sex other than 0 or 1, so the result is then 0.
        double ret = 0;
        switch (sex) {
            case 0: {// 男宝宝
                // Example: father 175 and mother 160 give (175 + 160) * 1.08 = 361.8, halved to
                // 180.9.
                ret = (father_height + mother_height) * 1.08;
                break;
            }
            case 1: {// 女宝宝
                // Example: 175 * 0.923 + 160 = 321.525, halved to 160.7625.
                ret = father_height * 0.923 + mother_height;
                break;
            }
            default:
                break;
        }
        // The halving applies to both formulas.
        return  ret/2;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.tool_predict_height);
        initTitle();

        ((LinearLayout)findViewById(R.id.submit)).setOnClickListener(mOnClickListener);
        father_height_edit = (EditText)findViewById(R.id.father_height_edit);
        mother_height_edit = (EditText)findViewById(R.id.mother_height_edit);
        gender_group = (RadioGroup)findViewById(R.id.gender_group);
        gender_boy = (RadioButton)findViewById(R.id.gender_boy);
        gender_girl = (RadioButton)findViewById(R.id.gender_girl);
        predict_height = (TextView)findViewById(R.id.predict_height);
        gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.gender_boy:
                        sex = 0;
                        break;
                    case R.id.gender_girl:
                        sex = 1;
                        break;
                    default:
                        break;
                }
            }
        });
        // Fires onCheckedChanged, so sex becomes 0 and boy is the default; the listener has to be
        // registered before this line for that to happen.
        gender_boy.setChecked(true);
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_predict_height));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }


}
