// Stand-in for the android-wheel picker library, which no registry serves: a vertical wheel
// that shows its adapter's items with the current one centred, scrolls by drag, fling or
// setCurrentItem, and tells its OnWheelChangedListeners when the current item changes.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    /** Items shown: the current one and two above and below it. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int HALF = VISIBLE_ITEMS / 2 + 1;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /** Pixels the items are moved down from their resting place, less than one item. */
    private int mOffset;
    private int mItemHeight;
    private final View[] mItemViews = new View[HALF * 2 + 1];
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final Scroller mScroller;
    private int mLastScrollY;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private final int mMinFlingVelocity;
    private final Paint mCenterPaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mCenterPaint.setColor(0x22000000);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i] = null;
        }
        mScroller.forceFinished(true);
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Indexes outside the adapter's items are ignored. */
    public void setCurrentItem(int index, boolean animated) {
        // This stub has no cyclic mode, so it drops an out-of-range index here. The library's
        // WheelView, once setCyclic(true) has been called, instead wraps such an index into range.
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        if (animated) {
            mScroller.forceFinished(true);
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, (mCurrentItem - index) * mItemHeight - mOffset);
            postInvalidateOnAnimation();
        } else {
            mScroller.forceFinished(true);
            mOffset = 0;
            changeCurrentItem(index);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /** Moves the items down by dy pixels, passing from item to item, but not past either end. */
    private void scrollItems(int dy) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        mOffset += dy;
        int item = mCurrentItem - mOffset / mItemHeight;
        if (item <= 0) {
            item = 0;
        } else if (item >= count - 1) {
            item = count - 1;
        }
        mOffset -= (mCurrentItem - item) * mItemHeight;
        if ((item == 0 && mOffset > 0) || (item == count - 1 && mOffset < 0)) {
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        if (item != mCurrentItem) {
            changeCurrentItem(item);
        }
        invalidate();
    }

    /** Settles on the nearest item. */
    private void justify() {
        int dy = -mOffset;
        if (mOffset > mItemHeight / 2) {
            dy = mItemHeight - mOffset;
        } else if (mOffset < -mItemHeight / 2) {
            dy = -mItemHeight - mOffset;
        }
        if (dy != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, dy);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollItems(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mScroller.forceFinished(true);
            mLastTouchY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int dy = (int) (event.getY() - mLastTouchY);
            if (dy != 0) {
                mLastTouchY += dy;
                scrollItems(dy);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) mVelocityTracker.getYVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            if (Math.abs(velocity) > mMinFlingVelocity) {
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
            } else {
                justify();
            }
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        if (mAdapter != null && mAdapter.getItemsCount() > 0) {
            View sample = mAdapter.getItem(0, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sample.measure(unspecified, unspecified);
            mItemHeight = sample.getMeasuredHeight() + (int) (16 * getResources().getDisplayMetrics().density);
            width += sample.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight) / 2;
        canvas.drawRect(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop + mItemHeight, mCenterPaint);
        if (mAdapter == null || width <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        for (int slot = 0; slot < mItemViews.length; slot++) {
            int index = mCurrentItem - HALF + slot;
            View item = mAdapter.getItem(index, mItemViews[slot], null);
            if (item == null) {
                continue;
            }
            mItemViews[slot] = item;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, mItemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (slot - HALF) * mItemHeight + mOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }
}
