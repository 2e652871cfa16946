/*
 * Holds the schedules stored for one calendar day and loads them through ScheduleDao. getDayData
 * builds the object and fills its schedule list, and the count and getData accessors then read
 * that list by index.
 */
package com.zenvomex.pregnant.calendar;

import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.dao.DaoData;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.schedule.Schedule;
import com.zenvomex.schedule.ScheduleDao;

import java.util.ArrayList;

public class DayData {
	int year;
	int month;
	int day;

	/**
	 * ScheduleDao.load fills this list in place. It stays empty when loading throws.
	 */
	ArrayList<Schedule> schedules = new ArrayList<Schedule>();

	public DayData(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getDataCount() {
		return schedules.size();
	}

	public int getScheduleCount() {
		return schedules.size();
	}

	/**
	 * Returns the schedule at position, or null when position is negative or not below the list
	 * size, so a caller may pass any index. With three schedules, position 3 gives null.
	 */
	public DaoData getData(int position) {
		if (position >= 0 && position < schedules.size()) {

		} else {
			return null;
		}
		
		return schedules.get(position);

	}

	/**
	 * Always returns a DayData, even when the DAO lookup throws. Both SQLException kinds are
	 * printed and swallowed, so the caller sees zero schedules instead of an error. Year, month
	 * and day go to ScheduleDao.load unchanged.
	 */
	public static DayData getDayData(DaoHelper helper, int year, int month,
			int day) {
		DayData oRtn = new DayData(year, month, day);

		Dao<Schedule, Integer> daoSchedule;
		try {
			daoSchedule = helper.getScheduleDao();
			ScheduleDao dao = new ScheduleDao();
			dao.load(daoSchedule, oRtn.schedules, year, month, day);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

		return oRtn;

	}

}
