/*
 * Shows the baby's constellation for one day of the year. onCreate takes a date from PregnantApp's
 * user: the baby's birthday when status is 2 and the birthday is valid, otherwise the expected
 * date. It turns that date into a month and day through Calendar and writes the date line. It then
 * asks findConstellaction for the entry whose span holds that day and fills the picture, title and
 * info from it. The back icon set up in initTitle uses the one click listener, which only finishes
 * the screen.
 */
package com.zenvomex.pregnant.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Constellaction;
import com.zenvomex.pregnant.data.User;

import java.util.Calendar;

/**
 * The baby's constellation: from the birthday in baby mode, otherwise from the due date, looked up
 * in the entries the app loaded at start-up.
 */
public class ToolConstellationActivity extends MyActivity {

    /**
     * Handles only the back icon; a click from any other view id is ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_left) {
                finish();
            }
        }
    };

    /**
     * The entry whose span, read from its show time such as "(3.21-4.19)", holds the day; a span
     * whose end comes before its start runs over the new year.
     */
    private Constellaction findConstellaction(int month, int day) {
        // Packs the day as month*100+day so that days of one year compare in calendar order: 21
        // March becomes 321 and 19 April becomes 419.
        int date = month * 100 + day;
        for (Constellaction item : PregnantApp.getAppInstance().getConstellaction()) {
            // Drops the leading non-digits, then splits on runs of non-digits: "(3.21-4.19)"
            // becomes "3.21-4.19)" and then 3, 21, 4, 19, because split does not keep the empty
            // piece after the closing bracket.
            String[] times = item.getShowTime().replaceAll("^\\D+", "").split("\\D+");
            // An entry with fewer than four numbers in its show time is skipped rather than
            // matched.
            if (times.length < 4) {
                continue;
            }
            int start = Integer.parseInt(times[0]) * 100 + Integer.parseInt(times[1]);
            int end = Integer.parseInt(times[2]) * 100 + Integer.parseInt(times[3]);
            // For 12.22-1.19, start is 1222 and end is 119, so the wrapped test takes 1225 through
            // date >= start and 105 through date <= end. For 3.21-4.19 both bounds must hold. The
            // first matching entry in list order wins.
            if (start <= end ? (date >= start && date <= end) : (date >= start || date <= end)) {
                return item;
            }
        }
        // With no match, onCreate leaves the picture, title and info views as the layout has them.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_constellation);
        // initTitle looks up the title views in this layout, so it must run after setContentView.
        initTitle();

        User user = PregnantApp.getUser_2();
        long date;
        String date_title;
        if (user.status == 2 && user.hasValidBirthday()) {
            date = user.getBabyBirthday();
            date_title = getString(R.string.baby_birthday);
        } else {
            date = user.getUserDataHelper().getExpectedDate();
            date_title = getString(R.string.expected_date_title);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-12 months used in the show
        // times and the date line.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        ((TextView)findViewById(R.id.constellation_date)).setText(date_title + String.format("%d" +
                getString(R.string.year) + "%d" + getString(R.string.month) + "%d" + getString(R.string.date),
                calendar.get(Calendar.YEAR), month, day));

        Constellaction constellaction = findConstellaction(month, day);
        if (constellaction != null) {
            ((ImageView)findViewById(R.id.constellation_image)).setImageDrawable(constellaction.getBitmapDrawable(this));
            ((TextView)findViewById(R.id.constellation_title)).setText(constellaction.getShowTitle());
            ((TextView)findViewById(R.id.constellation_info)).setText(getString(R.string.constellation_property) +
                    constellaction.getProperty() + "\n" + getString(R.string.constellation_govern) +
                    constellaction.getGovern() + "\n" + constellaction.getDescription());
        }
    }

    /**
     * 显示标题
     */
    private void initTitle() {
        TextView top_title;
        ImageView top_left;

        top_title = (TextView)findViewById(R.id.top_title);
        top_title.setText(getString(R.string.tool_constellation));

        top_left = (ImageView)findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

}
