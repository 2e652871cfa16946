/*
 * Shows a fixed vaccine screen from its layout, with a title and a back button that closes it.
 */
package com.zenvomex.pregnant.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

public class ToolVaccineActivity extends MyActivity {

    private static String TAG = ToolVaccineActivity.class.getSimpleName();

    /**
     * Action for an implicit intent; starting it works only if an activity declares this action in
     * its intent filter.
     */
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.TOOL.VACCINE";

    /**
     * The id argument is not added to the intent, so every call yields an intent carrying just the
     * action.
     */
    public static Intent createIntent(int id) {
        Intent intent = new Intent(LAUNCH_ACTION);
        return intent;
    }

    /**
     * Handles only the back button in the title bar; clicks from other views fall through.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *
     * 启动页面进行初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_vaccine);

        // Runs after setContentView because initTitle looks up the title views in the inflated
        // layout.
        initTitle();
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_vaccine));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
