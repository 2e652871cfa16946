/*
 * Works out which ABO groups a child can have. The user picks one group for each parent in two
 * radio groups. On submit, each choice's position indexes BLOOD_GENES, and childBloodTypes pairs
 * every gene of one parent with every gene of the other. The groups reached are shown after the
 * result label.
 */
package com.zenvomex.pregnant.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

/**
 * The child's possible ABO blood groups from the parents' groups.
 */
public class ToolBloodTypeActivity extends MyActivity {

    /**
     * In the order of the radio buttons in both groups.
     */
    private static final String[] BLOOD_TYPES = {"A", "B", "AB", "O"};
    /**
     * The genes a parent of each group can pass on: A is AA or AO, B is BB or BO.
     */
    private static final String[] BLOOD_GENES = {"AO", "BO", "AB", "O"};

    /**
     * These are set in onCreate and read only by the submit handler.
     */
    RadioGroup father_group;
    RadioGroup mother_group;
    TextView blood_type_result;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                case R.id.submit:
                    // The position must line up with BLOOD_TYPES, so the buttons must be the
                    // group's direct children in that order; a negative position means the view is
                    // not a child and shows the input error.
                    int father = father_group.indexOfChild(findViewById(father_group.getCheckedRadioButtonId()));
                    int mother = mother_group.indexOfChild(findViewById(mother_group.getCheckedRadioButtonId()));
                    if (father >= 0 && mother >= 0) {
                        blood_type_result.setText(getString(R.string.blood_type_result) +
                                childBloodTypes(BLOOD_GENES[father], BLOOD_GENES[mother]));
                    } else {
                        Toast.makeText(mContext, R.string.error_tool_bloodtype_input, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every group a child can get from one gene of each parent, in the order of BLOOD_TYPES.
     */
    private String childBloodTypes(String fatherGenes, String motherGenes) {
        // There is one flag per entry of BLOOD_TYPES, so the output order is fixed whatever pairs
        // produce it.
        boolean[] possible = new boolean[BLOOD_TYPES.length];
        for (int i = 0; i < fatherGenes.length(); i++) {
            for (int j = 0; j < motherGenes.length(); j++) {
                // Example: father A ("AO") and mother B ("BO") give the pairs AB, AO, OB and OO,
                // so all four groups are possible, shown as A、B、AB、O.
                String genes = "" + fatherGenes.charAt(i) + motherGenes.charAt(j);
                // A and B together make AB; A with O is A, B with O is B, and only OO is O.
                if (genes.contains("A") && genes.contains("B")) {
                    possible[2] = true;
                } else if (genes.contains("A")) {
                    possible[0] = true;
                } else if (genes.contains("B")) {
                    possible[1] = true;
                } else {
                    possible[3] = true;
                }
            }
        }
        String types = "";
        for (int i = 0; i < BLOOD_TYPES.length; i++) {
            if (possible[i]) {
                // The separator goes only between names; father O and mother AB give "A、B".
                types += (types.length() > 0 ? "、" : "") + BLOOD_TYPES[i];
            }
        }
        return types;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_bloodtype);
        initTitle();

        ((LinearLayout)findViewById(R.id.submit)).setOnClickListener(mOnClickListener);
        father_group = (RadioGroup)findViewById(R.id.father_group);
        mother_group = (RadioGroup)findViewById(R.id.mother_group);
        blood_type_result = (TextView)findViewById(R.id.blood_type_result);
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_bloodtype));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
