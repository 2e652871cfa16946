/*
 * Turns touches into an ordered list of dot indices and draws that list. onTouchEvent starts a
 * fresh pattern on touch-down and adds each dot the finger comes near on down and move. On lift it
 * hands a copy to the listener; on cancel it drops the pattern without reporting it. onDraw reads
 * the same list, mDrawing and the last touch point, and mWrong chooses the colour. centerX and
 * centerY place dot i in column i % 3 and row i / 3.
 */
package myprivate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dratatec.pregnant.fortyweeks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 grid of dots. Dragging across them joins them in order; when the finger lifts, the
 * joined dots (0-8, row by row) go to the OnPatternListener. The drawn path stays until the next
 * touch or clearPattern(); showWrong() paints it in the error colour.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    /**
     * Dots in the order they were joined; the contains check in onTouchEvent keeps each dot at
     * most once.
     */
    private final List<Integer> mPattern = new ArrayList<Integer>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private boolean mWrong = false;
    /**
     * True from touch-down until lift or cancel; only then is the line to the finger drawn.
     */
    private boolean mDrawing = false;
    private float mTouchX, mTouchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void clearPattern() {
        mPattern.clear();
        mWrong = false;
        invalidate();
    }

    public void showWrong() {
        mWrong = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the smaller side, so a 600 by 800 measure becomes 600 by 600 and the grid cells
        // stay square.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float centerX(int dot) {
        // Dot 5 is in column 2, so on a view 300 wide its centre is at 2.5 * 300 / 3 = 250.
        return (dot % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int dot) {
        // Dot 5 is in row 1, so on a view 300 high its centre is at 1.5 * 300 / 3 = 150.
        return (dot / 3 + 0.5f) * getHeight() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch wipes the previous path and the error colour.
            clearPattern();
            mDrawing = true;
            // the touch-down point may already hit a dot
        case MotionEvent.ACTION_MOVE:
            mTouchX = event.getX();
            mTouchY = event.getY();
            // The hit box reaches width/9 each way from a centre. On a view 300 wide that is about
            // 33 pixels inside each 100-pixel cell, so boxes do not overlap and one point hits at
            // most one dot. The width serves for both axes because the view is square.
            float hit = getWidth() / 9f;
            for (int dot = 0; dot < 9; dot++) {
                if (!mPattern.contains(dot) && Math.abs(mTouchX - centerX(dot)) < hit
                        && Math.abs(mTouchY - centerY(dot)) < hit) {
                    mPattern.add(dot);
                }
            }
            invalidate();
            // Returning true keeps the following move and lift events coming to this view.
            return true;
        case MotionEvent.ACTION_UP:
            mDrawing = false;
            invalidate();
            if (!mPattern.isEmpty() && mListener != null) {
                // A touch that joined no dot is not reported. The copy lets the view clear its own
                // list without changing the listener's.
                mListener.onPatternDetected(new ArrayList<Integer>(mPattern));
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mDrawing = false;
            clearPattern();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One colour serves the lines and the joined dots: the error colour after showWrong, the
        // normal one otherwise.
        int on = ContextCompat.getColor(getContext(), mWrong ? R.color.gesture_wrong : R.color.gesture_on);
        // Sizes scale with the view: on a view 480 wide the stroke is 12 and the dot radius below
        // is 20.
        mPaint.setStrokeWidth(getWidth() / 40f);
        mPaint.setColor(on);
        for (int i = 1; i < mPattern.size(); i++) {
            int from = mPattern.get(i - 1), to = mPattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            // The loose line from the last joined dot to the finger.
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
        }
        // Dots are drawn after the lines so they cover the line ends.
        for (int dot = 0; dot < 9; dot++) {
            mPaint.setColor(mPattern.contains(dot) ? on : ContextCompat.getColor(getContext(), R.color.gesture_dot));
            canvas.drawCircle(centerX(dot), centerY(dot), getWidth() / 24f, mPaint);
        }
    }
}
