/*
 * Draws one cell of a month calendar grid as a custom View. It paints a background or a selection
 * gradient, the solar day number, the lunar day or month name below it, and, when DayData has
 * entries, a top-left marker with the record count. setData supplies the date and flags and
 * computes the lunar text through CalendarUtilHelper, setDayData supplies the records, and onDraw
 * paints from those fields in that order. Touch and key events give a pressed look and report a
 * click through the OnItemClick callback. The text sizes are static, so every cell uses the sizes
 * of the last cell constructed.
 */
package com.zenvomex.pregnant.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.zenvomex.helper.CalendarUtilHelper;

import java.util.Calendar;

public class DateWidgetDayCell extends View{
	/**
	 * Callback that receives the cell on touch release or on a confirm key.
	 */
	public interface OnItemClick
	{
		public void OnClick(DateWidgetDayCell item);
	}
	private OnItemClick itemClick = null;
	
    private static float fSolarDayTextSize = 28.0f;
    private static float fLunarDayTextSize = 28.0f;
    private static float fReminderTextSize = 28.0f;
	
    private Paint mSolarDayPaint = new Paint();
    private Paint mLunarDayPaint = new Paint();
    private Paint mReminderPaint = new Paint();
	private RectF rect = new RectF();
	
    private String sSolarDate = "";
    private String sLunarDate = "元宵节";
    private String sLunarMonth = "";
    
    private int iDateYear = 0;
    private int iDateMonth = 0;
    private int iDateDay = 0;
    
    /**
     * bSelected is the lasting selection set through setSelected; bTouchedDown only lasts from
     * touch down to up or cancel.
     */
    private boolean bSelected = false;
    private boolean bIsActiveMonth = false;
    private boolean bToday = false;
    private boolean bTouchedDown = false;
    private boolean bHoliday = false;
    private int iRecordCount = 0;
    private boolean bIsChineseFirstDayOfMonth = false;
    
    private CalendarUtilHelper mCalendarUtil = CalendarUtilHelper.GetInstance();
    private DayData mDayData = null;
    
	
	/**
	 * For example, height 100 gives sizes of 40 for the solar day, 25 for the lunar day and 20 for
	 * the reminder. height/2 and height/5 are integer divisions, so height 101 gives the same
	 * sizes.
	 */
	public DateWidgetDayCell(Context context,int width,int height) {
		super(context);
		fSolarDayTextSize = (float) (height/2*0.8);
		fLunarDayTextSize = (float) (height/2*0.5);
		fReminderTextSize = height/5;
		
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width,height));
	}
	
	/**
	 * Returns midnight of the cell's date: clear() resets every field, then only the year, the
	 * 0-based month and the day are set.
	 */
	public Calendar getDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(Calendar.YEAR, iDateYear);
        date.set(Calendar.MONTH, iDateMonth);
        date.set(Calendar.DAY_OF_MONTH, iDateDay);
        return date;
    }
    
    public String getLunarDate(){
    	return sLunarDate;
    }

    public String getLunarMonth(){
    	return sLunarMonth;
    }
    /**
     * iMonth and i are both 0-based, and the cell counts as in the active month only when they
     * match. For example, a 31 March cell shown in an April grid has iMonth 2 and i 3. The lunar
     * lookups take a 1-based month.
     */
    public void setData(int iYear,int iMonth,int iDay,Boolean bIsToday,Boolean bIsHoliday,int i){//with active month
        iDateYear = iYear;
        iDateMonth = iMonth;//系统返回月是从0开始的
        iDateDay = iDay;
        sSolarDate = Integer.toString(iDay);
        bIsActiveMonth = iDateMonth == i;
        bToday = bIsToday;
        bHoliday = bIsHoliday;
        iRecordCount = iRecordCount;
        
        sLunarDate = mCalendarUtil.getChineseDay(iYear, (iMonth+1) , iDay);
        sLunarMonth = mCalendarUtil.getChineseMonth(iYear, (iMonth+1) , iDay);
        // Queried after the two lookups for this date; it takes no date of its own.
        bIsChineseFirstDayOfMonth = mCalendarUtil.isFirstDayofMonth();
    }
    

    public static int ANIM_ALPHA_DURATION = 100;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is recomputed on each draw and inset half a pixel on each side, so for an
        // 80-pixel-wide cell it spans 0.5 to 79.5.
        rect.set(0, 0, getWidth(), getHeight());
        rect.inset(0.5f, 0.5f);
       
        // The order matters: the background goes first, and each later layer paints over it.
        drawFrameView(canvas, IsViewFocused());
        drawSolarDay(canvas);
        drawLunarDay(canvas);
        drawReminder(canvas);
    }
    public boolean IsViewFocused()
    {
        // A cell counts as focused while it has focus or while a finger is down on it.
        return isFocused() || this.bTouchedDown;
    }
    private void drawFrameView(Canvas canvas,boolean isSelected)
    {
        // With neither flag set, the plain background is filled. Otherwise a horizontal gradient
        // is used, and when both flags are set the bSelected gradient, assigned second, is the one
        // drawn.
        if((bSelected || isSelected) == false){
            mSolarDayPaint.setColor(getColorBkg(bHoliday, bToday));
            canvas.drawRect(rect, mSolarDayPaint);
        }else{
        	Shader mshader = null;
        	if(isSelected) {
        		mshader =  new LinearGradient(this.rect.left, 0, this.rect.right,
                        0, -5614336,
                        -8773,
                        Shader.TileMode.CLAMP);
        	}
        	if(bSelected) {
        		mshader =  new LinearGradient(this.rect.left, 0, this.rect.right,
                        0, -50,
                        -6545,
                        Shader.TileMode.CLAMP);
        	}

            if(mshader != null){
                mSolarDayPaint.setShader(mshader);
                canvas.drawRect(this.rect, mSolarDayPaint);
            }
            // The shader is cleared because the same paint draws the day number next.
            mSolarDayPaint.setShader(null);
        }

    }
    
    public void drawSolarDay(Canvas canvas){
        mSolarDayPaint.setTypeface(null);
        mSolarDayPaint.setAntiAlias(true);
        mSolarDayPaint.setShader(null);
        mSolarDayPaint.setFakeBoldText(true);
        mSolarDayPaint.setTextSize(fSolarDayTextSize);
        
        // The active-month colour is set first and replaced by the other-month colour for days
        // outside the shown month; today is underlined.
        int textColor = CalendarActivity.isPresentMonth_FontColor;
        mSolarDayPaint.setColor(textColor);
    	mSolarDayPaint.setUnderlineText(false);
        if(!bIsActiveMonth)//区分当月非当月
            mSolarDayPaint.setColor(CalendarActivity.unPresentMonth_FontColor);
        if(bToday)
		    mSolarDayPaint.setUnderlineText(true);
        
        // Centres the text: left edge plus half the width minus half the text width. For example,
        // width 79 and text width 20 give 0 + 39 - 10 = 29.
        int x = (int) rect.left
				+ ((int) rect.width() >> 1)
				- ((int) mSolarDayPaint.measureText(sSolarDate) >> 1);
		
        // The baseline sits above the vertical middle by a third of the text height, lowered by
        // the font's bottom metric. With height 100 and text height 48 it is 50 - 16 + bottom.
        int y = (int) (getHeight()/2
				- getSolarTextHeight()/3 + mSolarDayPaint.getFontMetrics().bottom);
		
		canvas.drawText(sSolarDate, x, y, mSolarDayPaint);		
		mSolarDayPaint.setUnderlineText(false);
    }
    
    private int getSolarTextHeight() {
		return (int)(-mSolarDayPaint.ascent() + mSolarDayPaint.descent());
	}
    
    public void drawLunarDay(Canvas canvas){
        mLunarDayPaint.setTypeface(null);
        mLunarDayPaint.setAntiAlias(true);
        mLunarDayPaint.setShader(null);
        mLunarDayPaint.setTextSize(fLunarDayTextSize);//农历字体大小
        mLunarDayPaint.setColor(CalendarActivity.isPresentMonth_LunarFontColor);
        mLunarDayPaint.setUnderlineText(false);
        if(!bIsActiveMonth)
        	mLunarDayPaint.setColor(CalendarActivity.unPresentMonth_FontColor);
        
        String displayString = null;
        // On the first day of a lunar month, the month name replaces the day name.
        if(bIsChineseFirstDayOfMonth)
        	displayString = sLunarMonth;
        else
        	displayString = sLunarDate;
        
        int x = (int) rect.left
				+ ((int) rect.width() >> 1)
				- ((int) mLunarDayPaint.measureText(displayString) >> 1);
		
		// getLunarTextHeight()/4*4 rounds the height down to a multiple of four (30 becomes 28).
		// The baseline goes that far below the middle, plus the bottom metric.
		int y = (int) (getHeight()/2
				+ getLunarTextHeight()/4*4 + mLunarDayPaint.getFontMetrics().bottom);
        canvas.drawText(displayString, x, y, mLunarDayPaint);
    }
    
    private int getLunarTextHeight() {
		return (int)(-mLunarDayPaint.ascent() + mLunarDayPaint.descent());
	}
    private int getReminderTextHeight() { 
		return (int)(-mReminderPaint.ascent() + mReminderPaint.descent());
	}
    
    public void drawReminder(Canvas canvas){
    	// Nothing is drawn for a cell with no DayData or with no entries.
    	if (mDayData != null && mDayData.getDataCount() > 0) {
	    	String count = ""+mDayData.getDataCount();
		
	        // The corner marker is drawn before the count so the digits sit on top. It also leaves
	        // the paint in FILL_AND_STROKE style for the text.
	        CreateReminder(canvas,CalendarActivity.common_Reminder)	;
	        
	        mReminderPaint.setTypeface(null);
	        mReminderPaint.setAntiAlias(true);
	        mReminderPaint.setShader(null);
	        mReminderPaint.setTextSize(fReminderTextSize);
	        mReminderPaint.setColor(CalendarActivity.commonReminder_FontColor);
	        mReminderPaint.setUnderlineText(false);
	        if(!bIsActiveMonth)
	        	mReminderPaint.setColor(CalendarActivity.unPresentMonth_FontColor);
	        
	        // The count ends at a sixth of the width: with width 79 and text width 10, the text
	        // starts at 0 + 13 - 10 = 3.
	        int x = (int) rect.left
					+ (int) rect.width()/6
					- (int) (mReminderPaint.measureText(count));
			
	        // The baseline is one text height below the top edge, so the digits sit near the top,
	        // over the marker.
	        int y = (int) (getReminderTextHeight());
			canvas.drawText(count, x , y, mReminderPaint);
    	}
    }
    
    /*
	 * 创建左上角标记图片
	 * */
    public void CreateReminder(Canvas c,int mTriangle_Reminder){
    	
    	mReminderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	mReminderPaint.setColor(mTriangle_Reminder);
    	mReminderPaint.setAntiAlias(true);
        // The path runs from the rect's top-left corner along the top to 3/8 of the width, slants
        // down to 1/5 of the width at 1/4 of the height, then goes back to the left edge. For an
        // 80 by 100 rect that is (0,0), (30,0), (16,25), (0,25).
        Path p = new Path();
        p.moveTo(rect.left, rect.top);//以左上角为原点
        p.lineTo(rect.left+rect.width()/8f*3f, rect.top);
        p.lineTo(rect.left+rect.width()/5f, rect.top+rect.height()/4f);
        p.lineTo(rect.left, rect.top+rect.height()/4f);
        p.lineTo(rect.left, rect.top);
        p.close();
        c.drawPath(p, mReminderPaint);
    }
    
    
    /**
     * The result depends only on isToday.
     */
    public static int getColorBkg(boolean isHoliday,boolean isToday){
    	if(isToday)
    		return CalendarActivity.isToday_BgColor;
    	else
    		return CalendarActivity.Calendar_DayBgColor;
    }
    
    @Override
    public void setSelected(boolean selected){
    	// Redraws only when the value actually changes.
    	if(bSelected != selected){
    		bSelected = selected;
    		invalidate();
    	}
    }
    
    public void setItemClick(OnItemClick onItemClick) {
    	this.itemClick = onItemClick;
    }
    /**
     * 執行點擊操作
     */
    public void doItemClick()
    {
    	if(itemClick != null)
    		itemClick.OnClick(this);
    }
    /**
     * 手觸操作
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Returning true on ACTION_DOWN keeps the later UP or CANCEL events coming to this view.
		// Down shows the pressed look and fades in from half opacity, up clears it and fires the
		// click, and cancel clears it without a click; other actions return false.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			bTouchedDown = true;
			invalidate();
			handled = true;
			startAlphaAnimIn(this);
		}
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			bTouchedDown = false;
			invalidate();
			handled = true;
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			bTouchedDown= false;
			invalidate();
			doItemClick();
			handled = true;
		}
		return handled;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The return value comes from the superclass, so firing the click does not mark the key as
		// handled.
		boolean handled = super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 66){
			doItemClick();
		}
		return handled;
	}
	
	public static void startAlphaAnimIn(View view)
    {
        // Fades from half to full opacity over ANIM_ALPHA_DURATION milliseconds.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(DateWidgetDayCell.ANIM_ALPHA_DURATION);
        anim.startNow();
        view.startAnimation(anim);
    }

	public DayData getDayData() {
		return mDayData;
	}

	/**
	 * Stores the records without invalidating, so the marker reflects them on the next draw.
	 */
	public void setDayData(DayData mDayData) {
		this.mDayData = mDayData;
	}

}
