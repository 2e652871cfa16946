/*
 * Shows the B-scan reference values as a plain list of R.array.bchao_values strings, with a back
 * arrow in the title bar.
 */
package com.zenvomex.pregnant.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

/**
 * The standard B-scan values by week (R.array.bchao_values), to read a B-scan report against.
 */
public class ToolBChaoChartActivity extends MyActivity {

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back arrow is wired to this listener, so any other id is ignored.
            if (v.getId() == R.id.top_left) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_bchao_chart);
        initTitle();

        ListView bchao_list = (ListView)findViewById(R.id.bchao_list);
        // Each string of the array becomes one row as it is; the layout's list must have the id
        // bchao_list.
        bchao_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.bchao_values)));
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        // The title text and back icon go into the top bar views top_title and top_left of this
        // screen's layout.
        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.top_title_bchao_value));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
