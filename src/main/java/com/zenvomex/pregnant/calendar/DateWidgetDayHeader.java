package com.zenvomex.pregnant.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A manually drawn cell of the calendar's header row: the weekday name on the header background.
 */
public class DateWidgetDayHeader extends View {
	private Paint mPaint = new Paint();
	private RectF rect = new RectF();
	private String sWeekDayName = "";

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setFakeBoldText(true);
		mPaint.setTextSize((float) (height * 0.6));
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	/**
	 * weekDay is a Calendar weekday, SUNDAY (1) to SATURDAY (7).
	 */
	public void setData(int weekDay) {
		sWeekDayName = DayStyle.getWeekDayName(getContext(), weekDay);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(CalendarActivity.Calendar_WeekBgColor);
		canvas.drawRect(rect, mPaint);

		mPaint.setColor(CalendarActivity.Calendar_WeekFontColor);
		// Centred both ways.
		float x = rect.centerX() - mPaint.measureText(sWeekDayName) / 2;
		float y = rect.centerY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(sWeekDayName, x, y, mPaint);
	}
}
