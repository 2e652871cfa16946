/*
 * Base fragment whose hooks for key presses, received intents and refresh do nothing until a
 * subclass overrides them; onKeyDown returns false, leaving keys unhandled.
 */
package com.zenvomex.pregnant.ui;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void onReceive(Intent intent) {
    }

    public void onRefresh() {
    }
}
