package myprivate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.List;

/**
 * Shown over a locked screen: the right pattern unlocks the app, a wrong one keeps it locked.
 * "Forgot" starts PregnantApp's auto-unlock wait; once it is over the password is turned off.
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
        mPatternView = (LockPatternView) findViewById(R.id.gesture_pattern);
        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<Integer> pattern) {
                PregnantApp app = PregnantApp.getAppInstance();
                if (app.getLockPatternUtils().checkPattern(pattern)) {
                    app.setNeedNotAutoUnlock();
                    app.setLocked(false);
                    finish();
                } else {
                    mTip.setText(R.string.gesture_wrong);
                    mPatternView.showWrong();
                }
            }
        });
        findViewById(R.id.gesture_forget_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PregnantApp.getAppInstance().setNeedAutoUnlock();
                mTip.setText(R.string.gesture_forget_waiting);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PregnantApp app = PregnantApp.getAppInstance();
        int state = app.checkWaitingUnlock();
        if (state == 3) {
            app.notUsePassword();
            app.setLocked(false);
            finish();
        } else if (!app.isLocked()) {
            finish();
        } else {
            mTip.setText(state == 2 ? R.string.gesture_forget_waiting : R.string.gesture_draw_unlock);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving must not uncover the locked screen below.
        moveTaskToBack(true);
    }
}
