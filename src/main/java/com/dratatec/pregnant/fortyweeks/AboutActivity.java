/*
 * Shows the about screen: it applies the app theme, fills the version label with a localized
 * prefix followed by the app's version name, sets the header title, and closes when the action bar
 * home button is pressed.
 */
package com.dratatec.pregnant.fortyweeks;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import pregnant.PregnantApp;

import ui.base.BaseSherlockActivity;

public class AboutActivity extends BaseSherlockActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false; // 事件没处理
        int id;

        id = item.getItemId();
        // Item id 0 is left unhandled, so false is returned and the event passes on; only the home
        // id finishes the screen and reports the event consumed.
        if (item.getItemId() == 0) {
            // ignore
        } else if (id == android.R.id.home) {
            finish();
            ret = true; // 事件已消化
        }

        return ret;
    }

    @Override
    protected final boolean initSettings(Bundle savedInstanceState) {
        setTheme(app.getThemeResId());

        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        setContentView(R.layout.about);

        TextView appVersionText = (TextView)findViewById(R.id.version);
        StringBuilder sb = new StringBuilder(getString(R.string.version_prefix));
        sb.append(PregnantApp.getVersionName());
        appVersionText.setText(sb.toString());

        setHeaderTitle(context.getString(R.string.omenu_about));

        return true;
    }

}
