package com.zenvomex.pregnant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.pregnant.app.PregnantApp;

/**
 * Test helper for the job tests: sets who the user is today and taps what a screen shows.
 */
final class HomeSteps {
    static final long DAY = 24 * 3600 * 1000L;

    /** A pregnant user `days` into the pregnancy who has agreed to the privacy terms. */
    static void pregnant(int days) {
        user(1, "emmenia_date", days);
    }

    /** A mother whose baby is `days` old. */
    static void baby(int days) {
        user(2, "baby_birthday", days);
    }

    private static void user(int status, String date, int days) {
        Screens.setClockToNow();
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("uminit", "1")
                .putInt("status", status).putLong(date, System.currentTimeMillis() - days * DAY).commit();
        PregnantApp.getAppInstance().initWeekHolder();
    }

    /**
     * A phone of its own: the server keeps the profile that a phone sends logged out by its device
     * id, and gives it back to that device's later starts.
     */
    static void ownPhone() {
        String phone = "phone" + System.nanoTime();
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("profile_device_uuid", phone).commit();
        PregnantApp.getAppInstance().initWeekHolder();
        BaseRequest.setDeviceUUId(phone);
    }

    /** Taps what shows `text`: its row in a list or grid, else the nearest clickable view. */
    static void tap(View root, String text) throws Exception {
        shadowOf(Screens.app()).clearNextStartedActivities();
        View v = shown(root, text);
        for (ViewParent p = v.getParent(); p instanceof View; v = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                Screens.run(100);
                return;
            }
        }
        for (v = shown(root, text); !v.isClickable(); v = (View) v.getParent()) {
        }
        v.performClick();
        Screens.run(100);
    }

    static void tap(View v) throws Exception {
        shadowOf(Screens.app()).clearNextStartedActivities();
        v.performClick();
        Screens.run(100);
    }

    /** The shown TextView reading `text`. */
    static TextView shown(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("\"" + text + "\" is not shown", found);
        return found;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page the screen's web view was given. */
    static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
