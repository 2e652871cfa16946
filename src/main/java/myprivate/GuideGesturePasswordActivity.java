/*
 * Sets a new gesture password by asking for the same pattern twice. The LockPatternView's listener
 * forwards each finished pattern to onPattern. onPattern keeps the first draw in mFirstPattern,
 * compares the second against it, and on a match saves it through the app's LockPatternUtils and
 * unlocks. onPattern and the two protected views let ChangeGesturePasswordActivity put its own
 * step in front of this flow.
 */
package myprivate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.List;

/**
 * Sets the gesture password: the new pattern is drawn twice and saved when both match.
 */
public class GuideGesturePasswordActivity extends MyActivity {
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.GESTURE.GUIDE";

    public static Intent createIntent() {
        return new Intent(LAUNCH_ACTION);
    }

    protected TextView mTip;
    protected LockPatternView mPatternView;
    /**
     * Null while the first draw is awaited; otherwise it holds the pattern the second draw must
     * equal.
     */
    private List<Integer> mFirstPattern = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesture_password);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.gesture_set_title);
        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTip = (TextView) findViewById(R.id.gesture_tip);
        mTip.setText(R.string.gesture_draw_new);
        mPatternView = (LockPatternView) findViewById(R.id.gesture_pattern);
        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<Integer> pattern) {
                onPattern(pattern);
            }
        });
    }

    protected void onPattern(List<Integer> pattern) {
        if (mFirstPattern == null) {
            // With MIN_PATTERN_SIZE at 4, a three-dot pattern is refused and the first draw is
            // still awaited. The second draw needs no length check, since it must equal a first
            // draw that passed this one.
            if (pattern.size() < LockPatternUtils.MIN_PATTERN_SIZE) {
                mTip.setText(R.string.gesture_too_short);
                mPatternView.showWrong();
                return;
            }
            // The view hands over a fresh copy, so later touches do not change the kept list.
            mFirstPattern = pattern;
            mTip.setText(R.string.gesture_draw_again);
            mPatternView.clearPattern();
        } else if (mFirstPattern.equals(pattern)) {
            PregnantApp app = PregnantApp.getAppInstance();
            app.getLockPatternUtils().saveLockPattern(pattern);
            app.setLocked(false);
            Toast.makeText(mContext, R.string.gesture_saved, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A mismatch discards the first draw, so the user starts again with two draws.
            mFirstPattern = null;
            mTip.setText(R.string.gesture_not_match);
            mPatternView.showWrong();
        }
    }
}
