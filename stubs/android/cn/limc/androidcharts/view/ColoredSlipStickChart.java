// Stand-in for the Android-Charts library's ColoredSlipStickChart, which no registry serves:
// draws a border, the axes, latitude (value) and longitude (date) lines with their titles, and
// one stick per entity in the entity's colour, scaled between the min and max value. It shows
// displayNumber sticks from displayFrom; a horizontal drag slips that window and a pinch zooms
// it, down to minDisplayNumber sticks. Sizes are given in dp.
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.ListChartData;

public class ColoredSlipStickChart extends View {

    private static final int LATITUDE_NUM = 4;
    private static final int LONGITUDE_NUM = 4;
    private static final int DEFAULT_STICK_COLOR = 0xFFFF0000;

    private int axisXColor = 0xFFC0C0C0;
    private int axisYColor = 0xFFC0C0C0;
    private int latitudeColor = 0xFF808080;
    private int longitudeColor = 0xFF808080;
    private int borderColor = 0xFFC0C0C0;
    private int longitudeFontColor = 0xFF808080;
    private int latitudeFontColor = 0xFF808080;
    private int latitudeFontSize = 10;
    private int longitudeFontSize = 10;
    private double maxValue;
    private double minValue;
    private int displayFrom;
    private int displayNumber = 20;
    private int minDisplayNumber = 1;
    private int zoomBaseLine; // 0 centre, 1 left, 2 right
    private boolean displayLongitudeTitle = true;
    private boolean displayLatitudeTitle = true;
    private boolean displayLatitude = true;
    private boolean displayLongitude = true;
    private int dataQuadrantPaddingTop;
    private int dataQuadrantPaddingBottom;
    private int dataQuadrantPaddingLeft;
    private int dataQuadrantPaddingRight;
    private int axisYTitleQuadrantWidth = 50;
    private int axisXTitleQuadrantHeight = 20;
    private int axisXPosition = 1; // 1 bottom, 2 top
    private int axisYPosition = 4; // 4 left, 8 right
    private ListChartData<IStickEntity> stickData;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final ScaleGestureDetector scaleDetector;
    private float lastTouchX;
    private float slipDistance;

    public ColoredSlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                int number = Math.round(displayNumber / detector.getScaleFactor());
                if (number == displayNumber) {
                    return false;
                }
                zoomTo(number);
                return true;
            }
        });
    }

    public void setAxisXColor(int color) { axisXColor = color; invalidate(); }
    public void setAxisYColor(int color) { axisYColor = color; invalidate(); }
    public void setLatitudeColor(int color) { latitudeColor = color; invalidate(); }
    public void setLongitudeColor(int color) { longitudeColor = color; invalidate(); }
    public void setBorderColor(int color) { borderColor = color; invalidate(); }
    public void setLongitudeFontColor(int color) { longitudeFontColor = color; invalidate(); }
    public void setLatitudeFontColor(int color) { latitudeFontColor = color; invalidate(); }
    public void setLatitudeFontSize(int size) { latitudeFontSize = size; invalidate(); }
    public void setLongitudeFontSize(int size) { longitudeFontSize = size; invalidate(); }
    public void setMaxValue(double value) { maxValue = value; invalidate(); }
    public void setMinValue(double value) { minValue = value; invalidate(); }
    public void setDisplayFrom(int from) { displayFrom = from; invalidate(); }
    public void setDisplayNumber(int number) { displayNumber = number; invalidate(); }
    public void setMinDisplayNumber(int number) { minDisplayNumber = number; }
    public void setZoomBaseLine(int baseLine) { zoomBaseLine = baseLine; }
    public void setDisplayLongitudeTitle(boolean display) { displayLongitudeTitle = display; invalidate(); }
    public void setDisplayLatitudeTitle(boolean display) { displayLatitudeTitle = display; invalidate(); }
    public void setDisplayLatitude(boolean display) { displayLatitude = display; invalidate(); }
    public void setDisplayLongitude(boolean display) { displayLongitude = display; invalidate(); }
    public void setDataQuadrantPaddingTop(int padding) { dataQuadrantPaddingTop = padding; invalidate(); }
    public void setDataQuadrantPaddingBottom(int padding) { dataQuadrantPaddingBottom = padding; invalidate(); }
    public void setDataQuadrantPaddingLeft(int padding) { dataQuadrantPaddingLeft = padding; invalidate(); }
    public void setDataQuadrantPaddingRight(int padding) { dataQuadrantPaddingRight = padding; invalidate(); }
    public void setAxisYTitleQuadrantWidth(int width) { axisYTitleQuadrantWidth = width; invalidate(); }
    public void setAxisXTitleQuadrantHeight(int height) { axisXTitleQuadrantHeight = height; invalidate(); }
    public void setAxisXPosition(int position) { axisXPosition = position; invalidate(); }
    public void setAxisYPosition(int position) { axisYPosition = position; invalidate(); }
    public void setStickData(ListChartData<IStickEntity> data) { stickData = data; invalidate(); }

    private int dataSize() {
        return stickData == null ? 0 : stickData.size();
    }

    /** Keeps the window inside the data: displayFrom from 0 to size - displayNumber. */
    private void clampWindow() {
        displayFrom = Math.max(0, Math.min(displayFrom, dataSize() - displayNumber));
    }

    private void zoomTo(int number) {
        number = Math.max(minDisplayNumber, Math.min(number, Math.max(dataSize(), minDisplayNumber)));
        if (zoomBaseLine == 2) {
            displayFrom += displayNumber - number;
        } else if (zoomBaseLine == 0) {
            displayFrom += (displayNumber - number) / 2;
        }
        displayNumber = number;
        clampWindow();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            slipDistance = 0;
            lastTouchX = event.getX();
            return true;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            slipDistance = 0;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float stickWidth = dataWidth() / Math.max(1, displayNumber);
            slipDistance += event.getX() - lastTouchX;
            lastTouchX = event.getX();
            int sticks = (int) (slipDistance / stickWidth);
            if (sticks != 0) {
                // dragging right brings earlier sticks into view
                slipDistance -= sticks * stickWidth;
                displayFrom -= sticks;
                clampWindow();
                invalidate();
            }
            break;
        }
        return true;
    }

    private float dp(int value) {
        return value * density;
    }

    private float dataLeft() {
        return (axisYPosition == 8 ? 0 : dp(axisYTitleQuadrantWidth)) + dp(dataQuadrantPaddingLeft);
    }

    private float dataRight() {
        return getWidth() - (axisYPosition == 8 ? dp(axisYTitleQuadrantWidth) : 0)
                - dp(dataQuadrantPaddingRight);
    }

    private float dataWidth() {
        return Math.max(1, dataRight() - dataLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean xAtTop = axisXPosition == 2;
        boolean yAtRight = axisYPosition == 8;
        float quadrantTop = xAtTop ? dp(axisXTitleQuadrantHeight) : 0;
        float quadrantBottom = getHeight() - (xAtTop ? 0 : dp(axisXTitleQuadrantHeight));
        float quadrantLeft = yAtRight ? 0 : dp(axisYTitleQuadrantWidth);
        float quadrantRight = getWidth() - (yAtRight ? dp(axisYTitleQuadrantWidth) : 0);
        float top = quadrantTop + dp(dataQuadrantPaddingTop);
        float bottom = quadrantBottom - dp(dataQuadrantPaddingBottom);
        float left = dataLeft();
        float width = dataWidth();
        double range = maxValue - minValue;

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, paint);

        // latitude lines and their value titles
        paint.setTextSize(dp(latitudeFontSize));
        for (int i = 0; i <= LATITUDE_NUM; i++) {
            float y = bottom - (bottom - top) * i / LATITUDE_NUM;
            if (displayLatitude && i > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(latitudeColor);
                canvas.drawLine(quadrantLeft, y, quadrantRight, y, paint);
            }
            if (displayLatitudeTitle) {
                String title = String.valueOf(Math.round(minValue + range * i / LATITUDE_NUM));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(latitudeFontColor);
                paint.setTextAlign(yAtRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = yAtRight ? quadrantRight + dp(2) : quadrantLeft - dp(2);
                canvas.drawText(title, x, Math.max(y + dp(latitudeFontSize) / 2, dp(latitudeFontSize)), paint);
            }
        }

        int number = Math.max(1, displayNumber);
        float stickWidth = width / number;
        clampWindow();
        int shown = Math.min(number, dataSize() - displayFrom);

        // longitude lines and the dates of the sticks under them
        paint.setTextSize(dp(longitudeFontSize));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LONGITUDE_NUM; i++) {
            int stick = (number - 1) * i / (LONGITUDE_NUM - 1);
            float x = left + stickWidth * (stick + 0.5f);
            if (displayLongitude) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(longitudeColor);
                canvas.drawLine(x, quadrantTop, x, quadrantBottom, paint);
            }
            if (displayLongitudeTitle && stick < shown) {
                String title = String.valueOf(stickData.get(displayFrom + stick).getDate());
                float half = paint.measureText(title) / 2;
                float textX = Math.max(half, Math.min(x, getWidth() - half));
                float textY = xAtTop ? quadrantTop - dp(4) : quadrantBottom + dp(longitudeFontSize) + dp(2);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(longitudeFontColor);
                canvas.drawText(title, textX, textY, paint);
            }
        }

        // sticks
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < shown && range > 0; i++) {
            IStickEntity entity = stickData.get(displayFrom + i);
            paint.setColor(entity instanceof ColoredStickEntity ? ((ColoredStickEntity) entity).getColor() : DEFAULT_STICK_COLOR);
            double high = Math.max(minValue, Math.min(maxValue, entity.getHigh()));
            double low = Math.max(minValue, Math.min(maxValue, entity.getLow()));
            float highY = (float) (bottom - (bottom - top) * (high - minValue) / range);
            float lowY = (float) (bottom - (bottom - top) * (low - minValue) / range);
            float gap = stickWidth > 3 ? stickWidth * 0.15f : 0;
            canvas.drawRect(left + stickWidth * i + gap, highY, left + stickWidth * (i + 1) - gap, lowY, paint);
        }

        // axes
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axisXColor);
        float axisY = xAtTop ? quadrantTop : quadrantBottom;
        canvas.drawLine(quadrantLeft, axisY, quadrantRight, axisY, paint);
        paint.setColor(axisYColor);
        float axisX = yAtRight ? quadrantRight : quadrantLeft;
        canvas.drawLine(axisX, quadrantTop, axisX, quadrantBottom, paint);
    }
}
