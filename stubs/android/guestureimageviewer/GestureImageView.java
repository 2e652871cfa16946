// Stand-in for the gesture image viewer library, which no registry serves: an ImageView that
// fits its image in the view, zooms it with a pinch (up to 4 times the fitted size) and pans
// it with a drag, through its image matrix.
package guestureimageviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private float mFitScale = 1f;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float target = Math.max(mFitScale, Math.min(scale * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Shows the whole image, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // null while ImageView's own constructor sets an image from the layout
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        mFitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        applyMatrix();
    }

    /** Centres the image along a side where it is smaller than the view, else keeps the view covered. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastPointerCount) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            applyMatrix();
        }
        mLastX = x;
        mLastY = y;
        mLastPointerCount = count;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mLastPointerCount = 0;
        }
        return true;
    }
}
