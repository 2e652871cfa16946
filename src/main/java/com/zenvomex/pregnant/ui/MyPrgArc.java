/*
 * Circular progress view drawn in three layers: a filled outer circle, a filled wedge sweeping
 * arcAngel degrees clockwise from the top, and an inner circle 10 pixels smaller in radius that
 * covers the wedge's center. The result shows progress as a ring 10 pixels thick. Colors and angle
 * come from the constructor or from setAttr, which redraws the view.
 */
package com.zenvomex.pregnant.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyPrgArc extends View{
	private int outColor, inColor, arcColor, arcAngel;
	private Paint paint;

	private Context mContext;


	MyPrgArc(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * This constructor creates paint, which onDraw uses.
	 */
	public MyPrgArc(Context context, AttributeSet attrs ) {
		super(context,attrs);
		mContext = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		setWillNotDraw(false);
	}

	public MyPrgArc(Context context, int outColor, int inColor, int arcColor,
			int arcAngel) {
		super(context);
		mContext = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		this.outColor = outColor;
		this.inColor = inColor;
		this.arcColor = arcColor;
		this.arcAngel = arcAngel;
	}

	public void setAttr(int outColor, int inColor, int arcColor, 
			int arcAngel) {
		this.outColor = outColor;
		this.inColor = inColor;
		this.arcColor = arcColor;
		this.arcAngel = arcAngel;
		postInvalidate();	//post on the UI thread
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the width is read, so the circle's diameter equals the view's width, whatever its
		// height.
		int radius = this.getWidth() / 2;

		//draw outside background
		paint.setColor(outColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawCircle(radius, radius, radius, paint);

		//draw progress arc, starting at the top
		paint.setColor(arcColor);
		paint.setStyle(Paint.Style.FILL);
		RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
		// 270 degrees is 12 o'clock, so a sweep of 90 fills the quarter up to 3 o'clock; passing
		// true joins the arc to the center as a pie slice.
		canvas.drawArc(rectF, 270, arcAngel, true, paint);

		//draw inside background
		paint.setColor(inColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawCircle(radius, radius, radius - 10, paint);

		super.onDraw(canvas);
	}

	/**
	 * 根据手机的分辨率从 dp 的单切换成px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest integer before the cast truncates: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
