package myprivate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.List;

/**
 * Shown over a locked screen: the right pattern unlocks the app, a wrong one keeps it locked.
 */
public class UnlockGesturePasswordActivity extends MyActivity {
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.GESTURE.UNLOCK";

    public static Intent createIntent() {
        Intent intent = new Intent(LAUNCH_ACTION);
        // Screens check the lock on every resume; one unlock screen is enough.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private TextView mTip;
    private LockPatternView mPatternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesture_unlock);
        mTip = (TextView) findViewById(R.id.gesture_tip);
        mTip.setText(R.string.gesture_draw_unlock);
        mPatternView = (LockPatternView) findViewById(R.id.gesture_pattern);
        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<Integer> pattern) {
                PregnantApp app = PregnantApp.getAppInstance();
                if (app.getLockPatternUtils().checkPattern(pattern)) {
                    app.setLocked(false);
                    finish();
                } else {
                    mTip.setText(R.string.gesture_wrong);
                    mPatternView.showWrong();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving must not uncover the locked screen below.
        moveTaskToBack(true);
    }
}
