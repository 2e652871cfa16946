/*
 * Holds one calendar entry stored through ORMLite, where each @DatabaseField field becomes a
 * column, together with the integer codes for reminder offsets and repeat rules. The constructors
 * fill in defaults for a new entry that starts one hour ahead and stamp a fresh sync_id. mapid is
 * a day key built by DaoData.genMapId from the start date; it is not a column, so the
 * constructors, setStartTime and alginMapid rebuild it, and ScheduleDao.load calls alginMapid
 * after reading rows. commit writes through ScheduleDao and picks insert or update by whether id
 * is still -1. getRemindTime and checkRemindTime turn a reminder code into the moment the reminder
 * is due.
 */
package com.zenvomex.schedule;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.dao.DaoData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Schedule extends DaoData {
	/**
	 * Has the same value as the notification id CallAlarm posts under, so schedule reminders share
	 * one notification slot.
	 */
	public static final int SCHEDULE_NOTIFICATION_ID = 1;
	/**
	 * Intent extra keys; CallAlarm reads SCHEDULE_ID as an int and SCHEDULE_STARTTIME as a long,
	 * each defaulting to -1 when absent.
	 */
	public static final String SCHEDULE_ID = "schedule_id";
	public static final String SCHEDULE_STARTTIME = "schedule_starttime";
	public static final String SCHEDULE_CONTENT = "schedule_content";
	
	/**
	 * Reminder codes kept in remind; getRemindTime and checkRemindTime map each one to an offset
	 * before start_time, and both treat REMIND_CUSTOMIZE as five minutes.
	 */
	public static final int REMIND_NONE 			= 0;
	public static final int REMIND_FIVE_MINUTE 		= 1; // 5 * 60 * 1000L
	public static final int REMIND_TEN_MINUTE 		= 2; // 10 * 60 * 1000L
	public static final int REMIND_HALF_HOUR 		= 3; // 30 * 60 * 1000L
	public static final int REMIND_ONE_HOUR 		= 4; // 60 * 60 * 1000L
	public static final int REMIND_TWO_HOUR 		= 5; // 2 * 60 * 60 * 1000L
	public static final int REMIND_THREE_HOUR 		= 6; // 3 * 60 * 60 * 1000L
	public static final int REMIND_ONE_DAY 			= 7; // 1 * 24 * 60 * 60 * 1000L
	public static final int REMIND_TWO_DAY 			= 8; // 2 * 24 * 60 * 60 * 1000L
	public static final int REMIND_THREE_DAY 		= 9; // 3 * 24 * 60 * 60 * 1000L
	public static final int REMIND_ONTIME 			= 10;
	public static final int REMIND_CUSTOMIZE 		= 11;
	
	/**
	 * Repeat codes kept in repeat; within this class only getRepeat(Context, int) reads them, to
	 * pick a display string.
	 */
	public static final int REPEAT_NONE 			= 0;
	public static final int REPEAT_DAY 				= 1;
	public static final int REPEAT_WEEK				= 2;
	public static final int REPEAT_MONTH			= 3;
	public static final int REPEAT_WORK_DAY			= 4;
	public static final int REPEAT_REST_DAY			= 5;
	public static final int REPEAT_SINGLE_DAY		= 6;
	public static final int REPEAT_DOUBLE_DAY		= 7;
	
	/**
	 * -1 marks an entry that has not been inserted yet, and commit tests for it. Because the key
	 * is generatedId, ORMLite writes the new key into this field on create, so later commits on
	 * the same object take the update branch.
	 */
	@DatabaseField(generatedId = true)
	private long id = -1;	// 本地数据库的自增长ID
	
	/**
	 * Default slot is one hour starting an hour from now. Example: created at 23:30, start_time is
	 * 00:30 and stop_time 01:30 the next day, and mapid names that next day because it is built
	 * from start_time.
	 */
	public Schedule() {
		super(0);
		create_time = System.currentTimeMillis();
		// 默认都是从当前时间后一个小时开始
		start_time = System.currentTimeMillis() + 3600000L;	// 1 * 60 * 60 * 1000L
		DateTimeHelper time = new DateTimeHelper( start_time );
		mapid = DaoData.genMapId( time.getYear(), time.getMonth() + 1, time.getDay() );
		stop_time = start_time + 3600000L;	// 1 * 60 * 60 * 1000L
		this.sync_id = DaoData.generateSyncID();	// 这个构造函数是新建Schedule时调用
	}
	
	// 某天的日程
	public Schedule(Calendar day) {
		// Takes the date from day and the time of day from the clock, then adds an hour. Example:
		// day on the 5th with the clock at 14:20:10 gives start_time 15:20:10 and stop_time
		// 16:20:10 on the 5th. mapid comes from day before the hour is added, so it keeps that day
		// even if start_time passes midnight.
		super(0);
		DateTimeHelper calendar = new DateTimeHelper( day.getTimeInMillis() );
		DateTimeHelper time = new DateTimeHelper();
		// 为了创建时可以按天分类
		mapid = DaoData.genMapId( calendar.getYear(), calendar.getMonth() + 1, calendar.getDay() );
		// 默认当前创建时间
		create_time = System.currentTimeMillis();
		this.sync_id = DaoData.generateSyncID();	// 这个构造函数是新建Schedule时调用
		// 以当天的当前时刻后一个小时作为开始时间
		calendar.setHour( time.getHour() );
		calendar.setMinute( time.getMinute() );
		calendar.setSecond( time.getSecond() );
		start_time = calendar.getTime() + 3600000L;	// 1 * 60 * 60 * 1000L
		// 结束时间为开始时间后一个小时
		stop_time = start_time + 3600000L;	// 1 * 60 * 60 * 1000L
	}
	
	/**
	 * Shake and ring are stored as int flags, 0 by default, not as booleans.
	 */
	public int isShake() {
  	  return is_shake;
  	}

  	public void setShake( int shake ) {
  	  this.is_shake = shake;
  	}
  	
  	public int isRing() {
    	  return is_ring;
    	}

  	public void setRing( int ring ) {
    	  this.is_ring = ring;
    	}
  	
  	public int getRepeat() {
  	  return repeat;
  	}

  	public void setRepeat( int repeat ) {
  	  this.repeat = repeat;
  	}
  	
  	public int getDataType() {
  		return datatype;
  	}

  	public void setDataType( int datatype ) {
  		this.datatype = datatype;
  	}
  	
  	public int getRemind() {
  		return remind;
  	}

  	public void setRemind( int remind ) {
  		this.remind = remind;
  	}
  	
  	public long getCreateTime() {
  		return create_time;
  	}

  	public void setCreateTime( long create_time ) {
  		this.create_time = create_time;
  	}
  	
  	public long getLastModifiedTime() {
  		return last_modified;
  	}

  	public void setLastModifiedTime( long last_modified_time ) {
  		this.last_modified = last_modified_time;
  	}
  	
  	public long getStartTime() {
  		return start_time;
  	}

  	/**
  	 * Keeps mapid matched to the new start using java.util.Date in the default time zone; getYear
  	 * counts from 1900 and getMonth from 0, hence the two corrections. setStopTime leaves mapid
  	 * alone.
  	 */
  	public void setStartTime( long start ) {
  		Date date = new Date( start );
  		this.mapid = DaoData.genMapId( date.getYear() + 1900, date.getMonth() + 1, date.getDate() );
  		this.start_time = start;
  	}
  	
  	/**
  	 * Rebuilds mapid from start_time the same way setStartTime does; it is needed after reading
  	 * from the database because mapid is not a column.
  	 */
  	public void alginMapid() {
  		Date date = new Date( start_time );
  		this.mapid = DaoData.genMapId( date.getYear() + 1900, date.getMonth() + 1, date.getDate() );
  	}
  	
  	public long getStopTime() {
  		return stop_time;
  	}

  	public void setStopTime( long stop ) {
  		this.stop_time = stop;
  	}
  	
  	public int getImportant() {
  		return important;
  	}

  	public void setImportant( int important ) {
  		this.important = important;
  	}
  	
  	public String getAddress() {
  		return address;
  	}

  	public void setAddress( String address ) {
  		this.address = address;
  	}
  	
  	public String getContact() {
  		return contact;
  	}

  	public void setContact( String contact ) {
  		this.contact = contact;
  	}
  	
  	public String getContent() {
  		return content;
  	}

  	public void setContent( String content ) {
  		this.content = content;
  	}
  	
  	/**
  	 * Maps a reminder code to its display string; a code outside the listed cases yields the empty
  	 * string.
  	 */
  	public static String getRemind( Context context, int remind ) {
  		String name = "";
		switch( remind ) {
	        case Schedule.REMIND_NONE : {
	        	name = context.getString( R.string.REMIND_NONE );
	        } break;
	        case Schedule.REMIND_FIVE_MINUTE : {
	        	name = context.getString( R.string.REMIND_FIVE_MINUTE );
	        } break;
	        case Schedule.REMIND_TEN_MINUTE : {
	        	name = context.getString( R.string.REMIND_TEN_MINUTE );
	        } break;
	        case Schedule.REMIND_HALF_HOUR : {
	        	name = context.getString( R.string.REMIND_HALF_HOUR );
	        } break;
	        case Schedule.REMIND_ONE_HOUR : {
	        	name = context.getString( R.string.REMIND_ONE_HOUR );
	        } break;
	        case Schedule.REMIND_TWO_HOUR : {
	        	name = context.getString( R.string.REMIND_TWO_HOUR );
	        } break;
	        case Schedule.REMIND_THREE_HOUR : {
	        	name = context.getString( R.string.REMIND_THREE_HOUR );
	        } break;
	        case Schedule.REMIND_ONE_DAY : {
	        	name = context.getString( R.string.REMIND_ONE_DAY );
	        } break;
	        case Schedule.REMIND_TWO_DAY : {
	        	name = context.getString( R.string.REMIND_TWO_DAY );
	        } break;
	        case Schedule.REMIND_THREE_DAY : {
	        	name = context.getString( R.string.REMIND_THREE_DAY );
	        } break;
	        case Schedule.REMIND_ONTIME : {
	        	name = context.getString( R.string.REMIND_ONTIME );
	        } break;
	        case Schedule.REMIND_CUSTOMIZE : {
	        	name = context.getString( R.string.REMIND_CUSTOMIZE );
	        } break;
    	}
		return name;
  	}
  	
  	/**
  	 * Maps a repeat code to its display string; a code outside the listed cases yields the empty
  	 * string.
  	 */
  	public static String getRepeat( Context context, int repeat ) {
  		String name = "";
		switch( repeat ) {
	    	case Schedule.REPEAT_NONE : {
	    		name = context.getString( R.string.REPEAT_NONE );
	    	} break;
	    	case Schedule.REPEAT_DAY : {
	    		name = context.getString( R.string.REPEAT_DAY );
	    	} break;
	    	case Schedule.REPEAT_WEEK : {
	    		name = context.getString( R.string.REPEAT_WEEK );
	    	} break;
	    	case Schedule.REPEAT_MONTH : {
	    		name = context.getString( R.string.REPEAT_MONTH );
	    	} break;
	    	case Schedule.REPEAT_WORK_DAY : {
	    		name = context.getString( R.string.REPEAT_WORK_DAY );
	    	} break;
	    	case Schedule.REPEAT_REST_DAY : {
	    		name = context.getString( R.string.REPEAT_REST_DAY );
	    	} break;
	    	case Schedule.REPEAT_SINGLE_DAY : {
	    		name = context.getString( R.string.REPEAT_SINGLE_DAY );
	    	} break;
	    	case Schedule.REPEAT_DOUBLE_DAY : {
	    		name = context.getString( R.string.REPEAT_DOUBLE_DAY );
	    	} break;
	    }
		return name;
  	}
  	
  	/**
  	 * 获取提醒时间
  	 */
  	public long getRemindTime() {
  		// Stays 0 for REMIND_NONE and for any unknown code, so those return 0, not a time. Every
  		// other code gives start_time minus its offset: REMIND_HALF_HOUR with a 12:00 start gives
  		// 11:30, that is start minus 1,800,000 ms.
  		long remind_time = 0;
  		switch ( remind) {
	    	case Schedule.REMIND_FIVE_MINUTE : {
	    		remind_time = start_time - 5 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_TEN_MINUTE : {
	    		remind_time = start_time - 10 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_HALF_HOUR : {
	    		remind_time = start_time - 30 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_ONE_HOUR : {
	    		remind_time = start_time - 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_TWO_HOUR : {
	    		remind_time = start_time - 2 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_THREE_HOUR : {
	    		remind_time = start_time - 3 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_ONE_DAY : {
	    		remind_time = start_time - 1 * 24 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_TWO_DAY : {
	    		remind_time = start_time - 2 * 24 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_THREE_DAY : {
	    		remind_time = start_time - 3 * 24 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_ONTIME : {
	    		remind_time = start_time;
	    	} break;
	    	// Custom reminders use the same five-minute offset as REMIND_FIVE_MINUTE.
	    	case Schedule.REMIND_CUSTOMIZE : {
	    		remind_time = start_time - 5 * 60 * 1000L;
	    	} break;
    	}
  		return remind_time;
  	}
  	
  	/**
  	 * Formats the start's month, day, hour and minute through the MM_DD_HH_MM string resource,
  	 * with the month shifted by one as elsewhere in the class.
  	 */
  	public String getStartTime( Context context ) {
  		DateTimeHelper time = new DateTimeHelper( start_time );
  		return context.getString( R.string.MM_DD_HH_MM, time.getMonth() + 1, time.getDay(), time.getHour(), time.getMinute() );
  	}
  	
  	/**
  	 * Zero-pads hour and minute to two digits, so 9:05 becomes "09:05".
  	 */
  	public String getStartTimeFormatHHmm() {
  		DateTimeHelper time = new DateTimeHelper( start_time );
  		return String.format( "%02d:%02d", time.getHour(), time.getMinute() );
  	}
  	
  	/**
  	 * Stamps last_modified before writing, so the stored row carries the time of this commit.
  	 * Returns false if either SQLException type is thrown and true otherwise; the error itself is
  	 * only printed.
  	 */
  	public boolean commit( Dao<Schedule, Integer> dao ) {
  		boolean ret = true;
  		this.last_modified = System.currentTimeMillis();
  		ScheduleDao dao_schedule = new ScheduleDao();
  		try {
  			// 未入库的新建，否则更新
  			if( this.id == -1 ) {
	  			dao_schedule.add( dao, this );
	  		} else {
	  			dao_schedule.update( dao, this );
	  		}
  		} catch (SQLException e) {
  			ret = false;
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			ret = false;
		   e.printStackTrace();
		}
  		return ret;
  	}
  	
  	public long getId() {
  		return id;
  	}
  	
  	public String getMapId() {
  		return mapid;
  	}
  	
  	/**
  	 * Copies the rows of a schedule table read with raw SQL, lowest id first, onto the end of list
  	 * without clearing it. Each row starts from the default constructor, then has its id, times,
  	 * datatype, repeat and remind overwritten; content, address and contact keep their empty
  	 * defaults. Every item gets a fresh sync_id and need_sync 1, and the cursor is closed once the
  	 * loop ends.
  	 */
  	public static void loadOldDBData( SQLiteDatabase db, List<Schedule> list ) {
  		Cursor mCursor = db.rawQuery("select * from schedule order by id asc", null ); 
	  	while( mCursor.moveToNext() ) {
	  		Schedule item = new Schedule();
	  		item.id = mCursor.getInt( mCursor.getColumnIndex("id") );
	  		item.create_time = mCursor.getLong( mCursor.getColumnIndex("create_time") );
	  		item.sync_id = DaoData.generateSyncID();
	  		item.last_modified = mCursor.getLong( mCursor.getColumnIndex("last_modified_time") );
	  		item.start_time = mCursor.getLong( mCursor.getColumnIndex("start_time") );
	  		item.stop_time = mCursor.getLong( mCursor.getColumnIndex("stop_time") );
	  		item.datatype = mCursor.getInt( mCursor.getColumnIndex("datatype") );
	  		item.repeat = mCursor.getInt( mCursor.getColumnIndex("repeat") );
	  		item.remind = mCursor.getInt( mCursor.getColumnIndex("remind") );
	  		item.need_sync = 1;	// 旧数据都需要同步一次
	  		list.add( item );
	  	}
	  	mCursor.close();
  	}
  	
  	/**
  	 * Works like getRemindTime but on the given arguments instead of the fields, and falls back to
  	 * start_time itself, not 0, for REMIND_NONE, REMIND_ONTIME and unknown codes. Example: a start
  	 * of 18:00 with REMIND_ONE_DAY gives 18:00 on the previous day.
  	 */
  	public long checkRemindTime( long start_time, int remind ) {
  		long remind_time = start_time;
  		switch ( remind ) {
  			case Schedule.REMIND_FIVE_MINUTE :
  			case Schedule.REMIND_CUSTOMIZE : {
  				remind_time = start_time - 5 * 60 * 1000L;
  			} break;
	    	case Schedule.REMIND_TEN_MINUTE : {
	    		remind_time = start_time - 10 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_HALF_HOUR : {
	    		remind_time = start_time - 30 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_ONE_HOUR : {
	    		remind_time = start_time - 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_TWO_HOUR : {
	    		remind_time = start_time - 2 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_THREE_HOUR : {
	    		remind_time = start_time - 3 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_ONE_DAY : {
	    		remind_time = start_time - 1 * 24 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_TWO_DAY : {
	    		remind_time = start_time - 2 * 24 * 60 * 60 * 1000L;
	    	} break;
	    	case Schedule.REMIND_THREE_DAY : {
	    		remind_time = start_time - 3 * 24 * 60 * 60 * 1000L;
	    	} break;
  		}
  		return remind_time;
  	}
  	
  	@DatabaseField
  	private int is_shake = 0;
  	@DatabaseField
  	private int is_ring = 0;
  	@DatabaseField
  	private int datatype = 0;
  	@DatabaseField
  	private int repeat = Schedule.REMIND_ONTIME;
  	@DatabaseField
  	private int remind = Schedule.REMIND_ONTIME;
  	
  	@DatabaseField
  	private long create_time = System.currentTimeMillis();
  	@DatabaseField
  	private long sync_time = 0;
  	@DatabaseField
  	private long last_modified = 0;
  	@DatabaseField
  	private long start_time = 0;
  	@DatabaseField
  	private long stop_time = 0;
  	@DatabaseField
  	private int important = 0;
  	
  	@DatabaseField
  	private long user_id;	// 所属用户的id
  	@DatabaseField
  	private String address = "";
  	@DatabaseField
  	private String contact = "";
  	@DatabaseField
  	private String content = "";
  	private String mapid = "";
  	
  	@DatabaseField
  	private int state = 0;
  	/**
  	 * Set to 1 for each row imported by loadOldDBData.
  	 */
  	@DatabaseField
  	private int need_sync = 0;
  	
  	@DatabaseField
  	private long remoteid = -1;	// 远程保存日程数据的ID
  	
  	@DatabaseField
  	private int deleted = 0;	// 该条日程是否被删除
  	
  	@DatabaseField
  	private String sync_id; // 同步的依据 ，初始化时候就应该赋值
}
