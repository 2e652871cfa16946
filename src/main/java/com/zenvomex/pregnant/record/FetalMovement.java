/*
 * Represents one fetal-movement counting session, a start time, a duration in milliseconds and a
 * count, stored through ORMLite. It also keeps static caches shared by every instance: a list of
 * all sessions sorted newest first, and the same sessions grouped into one QuickeningDayData per
 * calendar day. load(dao) must run first to fill both caches; loadAll, load(list) and
 * getMineFetalMovementSize only read what it left there. commit inserts or updates through
 * FetalMovementDao, and loadOldDBData imports rows from a raw SQLite table.
 */
package com.zenvomex.pregnant.record;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.dao.DaoData;
import com.zenvomex.pregnant.data.QuickeningDayData;
import com.zenvomex.pregnant.data.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FetalMovement extends DaoData {
	
	/**
	 * Stays -1 until ORMLite assigns the generated id on insert; commit uses -1 to choose insert
	 * over update.
	 */
	@DatabaseField(generatedId = true)
	private long id = -1;
	@DatabaseField
	private long remoteid = -1;	
	@DatabaseField
	private long start_time = System.currentTimeMillis();
	/**
	 * Session length in milliseconds, as both getOneHourValue and getPeroidString read it.
	 */
	@DatabaseField
	private long period = 0;
	@DatabaseField
	private int count = 0;
	
	@DatabaseField
	private long last_modified;
	
	@DatabaseField
	private long sync_time = 0;
	@DatabaseField
	private long user_id;
	@DatabaseField
	private String sync_id = "";
	@DatabaseField
	private int need_sync = 0;
	@DatabaseField
	private int deleted = 0;
	
	public User user = null;
	

	/**
	 * Not a database column; it is derived from the local date when the object is constructed.
	 */
	private String mapid = "";
	

	public boolean isSynced() {
		return remoteid > 0;
	}
	
	public int getDeleted() {
		return deleted;
	}
	
	/**
	 * Both lists are static and shared, so they are changed only under the class lock held by the
	 * synchronized load methods.
	 */
	private static ArrayList<FetalMovement> mMineFetalMovementData = new ArrayList<FetalMovement>();
	private static ArrayList<QuickeningDayData> mMineQuickeningDayDataData = new ArrayList<QuickeningDayData>();

	public static int getMineFetalMovementSize() {
		return mMineFetalMovementData.size();
	}

	public static synchronized void load(ArrayList<QuickeningDayData> data) {
		data.addAll(mMineQuickeningDayDataData);
	}

	public static synchronized void loadAll(ArrayList<FetalMovement> data) {
		data.addAll(mMineFetalMovementData);
	}

	public static synchronized void load(Dao<FetalMovement, Integer> dao) {
		try {
			// Both caches are cleared before the query, so a failing query leaves them empty or
			// partly filled.
			mMineFetalMovementData.clear();
			mMineQuickeningDayDataData.clear();
			FetalMovementDao.load(dao, mMineFetalMovementData);
			
			if (mMineFetalMovementData.size() > 0) {
				Collections.sort(mMineFetalMovementData, new ComparatorFetalMovement());
			}
			String day = "";
			QuickeningDayData day_data = null;
			for (FetalMovement data : mMineFetalMovementData) {
				String t = DateTimeHelper.formatDateYYYY_MM_dd(data.start_time);
				// The group's date is the local midnight that starts the record's day.
				Date date = new Date(data.start_time);
				long dayStart = new Date(date.getYear(), date.getMonth(), date.getDate()).getTime();
				// The list is sorted newest first, so each day's records are adjacent; a new group
				// starts whenever the formatted date changes. For records at 5 May 21:00, 5 May
				// 09:00 and 4 May 22:00, the first pass opens the 5 May group and adds to it, the
				// second joins it, and the third opens a 4 May group.
				if (day.length() <=0) {
					day_data = new QuickeningDayData();
					day_data.setNumDate(dayStart);
					mMineQuickeningDayDataData.add(day_data);
					
					day = t;
				}
				if (t.equalsIgnoreCase(day)) {
					day_data.addRecord(data);
				} else {
					day_data = new QuickeningDayData();
					day_data.setNumDate(dayStart);
					day_data.addRecord(data);
					mMineQuickeningDayDataData.add(day_data);
					day = t;
				}
			}
		} catch (SQLException e) {
			// Errors are only printed, and the caches keep whatever was added before the failure.
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public FetalMovement() {
		super(2);
		Date date = new Date(start_time);
		this.sync_id = DaoData.generateSyncID();
		// Date's year counts from 1900 and its month from 0, hence the +1900 and +1.
		this.mapid = DaoData.genMapId(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
	}

	public FetalMovement(long t, long p, int c) {
		super(2);
		
		this.start_time = t;
		this.period = p;
		this.count = c;
		Date date = new Date(start_time);
		this.sync_id = DaoData.generateSyncID();
		this.mapid = DaoData.genMapId(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
	}

	// 记录一小时的胎动频率，即：（记录的胎动次数 / 胎动记录的时长（t2 - t1）） * 60 * 60 
	public int getOneHourValue() {
		// Worked example: 7 movements in 1,000,000 ms gives 7 × 3,600,000 / 1,000,000 = 25.2,
		// which rounds half up to 25; a zero or negative period returns 0.
		if (this.period > 0) {
			double d = this.count * 3.6E06 / this.period;
			BigDecimal b = new BigDecimal(Double.toString(d));
			return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		return 0;
	}
	
	@Override
	public boolean equals(Object object) {
		// Only start_time is compared, and the argument is cast without a type check, so it must
		// be a FetalMovement.
		FetalMovement day = (FetalMovement) object;
		return day.start_time == start_time;
	}

	public boolean commit(Dao<FetalMovement, Integer> dao) {
		FetalMovementDao f = new FetalMovementDao();
		try {
			if (id == -1) {
				f.add(dao, this);
			} else {
				f.update(dao, this);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getDateString() {
		return DateTimeHelper.formatDateMM_dd(start_time);
	}
	
	public String getChineseDateString(Context ctx) {
		Date date = new Date(start_time);
		return ctx.getString(R.string.MM_DD, Integer.valueOf(date.getMonth() + 1), Integer.valueOf(date.getDate()));
	}
	
	public String getTimeString() {
		return DateTimeHelper.formatTimeHHmmss(start_time);
	}

	public String getPeroidString() {
		int m, s;
		// Minutes are not wrapped at 60: 125,000 ms gives "02:05" and 3,900,000 ms gives "65:00".
		m = (int) (this.period / 1000 / 60);
		s = (int) (this.period / 1000) % 60;
		return String.format("%1$02d:%2$02d", Integer.valueOf(m), Integer.valueOf(s));
	}
	
	public int getCount() {
		return this.count;
	}
	
	public String getMapId() {
		return mapid;
	}
	
	public long getPeroid() {
		return period;
	}

	public long getStartTime() {
		return start_time;
	}
	
	public Date getDate() {
		Date date = new Date(start_time);
		return date;
	}
	/**
	 * Orders by start_time descending, so a later session sorts before an earlier one.
	 */
	public static class ComparatorFetalMovement implements Comparator<FetalMovement> {
		@Override
		public int compare(FetalMovement lhs, FetalMovement rhs) {
			if (rhs.start_time == lhs.start_time) {
				return 0;
			} else if (rhs.start_time > lhs.start_time) {
				return 1;
			} else {
				return -1;
			}
		}
	}
	
	public static void loadOldDBData(SQLiteDatabase db, List<FetalMovement> data) {
		Cursor cursor = db.rawQuery("select * from fetalmovement order by id asc", 
				null);
		while(cursor.moveToNext()) {
			FetalMovement r = new FetalMovement();
			r.id = cursor.getLong(cursor.getColumnIndex("id"));
			r.start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
			
			r.sync_id = DaoData.generateSyncID();
			
			r.period = cursor.getLong(cursor.getColumnIndex("period"));
			r.count = cursor.getInt(cursor.getColumnIndex("count"));
			
			// Imported rows get fresh sync ids and need_sync set to 1, so they count as not yet
			// uploaded.
			r.need_sync = 1;
			
			data.add(r);
		}
		cursor.close();
	}

	public String getSyncId() {
		return this.sync_id;
	}

	public void setRemoteId(long id) {
		
	}

	public void setNeedSync(int ns) {
		this.need_sync = ns;
	}

	public void setSyncTime(long time) {
		
	}

	public long getRemoteid() {
		return 0;
	}

	public int getLastModified() {
		return 0;
	}
	
	public static void parser(JsonReader reader, List<FetalMovement> data) {
		
	}
}
