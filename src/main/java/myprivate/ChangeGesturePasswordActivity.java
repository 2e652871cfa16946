/*
 * Changes the gesture password in two stages, on top of GuideGesturePasswordActivity's screen and
 * two-draw flow. Until mOldChecked is set, each drawn pattern is checked against the stored one.
 * After that, onPattern hands every pattern to the parent, which saves a new one once it is drawn
 * twice alike. The off button turns the password off and unlocks instead of saving a new one.
 */
package myprivate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.List;

/**
 * Changes the gesture password: the old pattern first, then the new one twice as in the guide.
 * Once the old one is confirmed the password can also be turned off.
 */
public class ChangeGesturePasswordActivity extends GuideGesturePasswordActivity {
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.GESTURE.CHANGE";

    public static Intent createIntent() {
        return new Intent(LAUNCH_ACTION);
    }

    private boolean mOldChecked = false;
    /**
     * Made visible only after the old pattern has matched.
     */
    private View mOffButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.gesture_change_title);
        // Replaces the prompt the parent has just set, so it must come after super.onCreate.
        mTip.setText(R.string.gesture_draw_old);
        mOffButton = findViewById(R.id.gesture_off_btn);
        mOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PregnantApp.getAppInstance().notUsePassword();
                PregnantApp.getAppInstance().setLocked(false);
                Toast.makeText(mContext, R.string.gesture_off_done, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onPattern(List<Integer> pattern) {
        if (mOldChecked) {
            super.onPattern(pattern);
        } else if (PregnantApp.getAppInstance().getLockPatternUtils().checkPattern(pattern)) {
            // Nothing in this class sets the flag back, so every later draw goes to the parent's
            // flow.
            mOldChecked = true;
            mOffButton.setVisibility(View.VISIBLE);
            mTip.setText(R.string.gesture_draw_new);
            // Clears the old pattern's path so the first new draw starts on an empty grid.
            mPatternView.clearPattern();
        } else {
            // The flag stays false, so the next draw is again taken as the old pattern.
            mTip.setText(R.string.gesture_wrong);
            mPatternView.showWrong();
        }
    }
}
