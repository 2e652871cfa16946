/*
 * Thin helpers over an ORMLite Dao that the caller passes in on every call, so the class holds no
 * connection or state of its own. Schedule.commit uses add and update, CallAlarm uses find, and
 * the two load overloads refill a caller's list with every row or with one day's rows.
 */
package com.zenvomex.schedule;

import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zenvomex.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDao {
	private static final String TAG = ScheduleDao.class.getSimpleName();
	
  	public List<Schedule> findUser(Dao<Schedule, Integer> dao, String user, String psw) throws SQLException, java.sql.SQLException {
  		Map<String, Object> conditions = new HashMap<String, Object>();
  		conditions.put("username", user);
  		conditions.put("password", psw);
  		List<Schedule> accounts = dao.queryForFieldValues(conditions);
  		return accounts == null ? null : accounts;
  	}
  	
  	public List<Schedule> findUser(Dao<Schedule, Integer> dao, String user) throws SQLException, java.sql.SQLException {
  		Map<String, Object> conditions = new HashMap<String, Object>();
  		conditions.put("username", user);
  		return null;
  	}
  	
  	/**
  	 * Returns true whenever it returns at all; a failed insert shows up as a thrown exception
  	 * instead.
  	 */
  	public boolean add(Dao<Schedule, Integer> dao, Schedule schedule) throws SQLException, java.sql.SQLException {
  		boolean bret = true;
  		dao.create( schedule );
  		return bret;
  	}
  	
  	/**
  	 * The query runs before clear, so if it throws, the caller's list keeps its old contents.
  	 * alginMapid is called on each row because mapid is not stored.
  	 */
  	public void load(Dao<Schedule, Integer> dao, ArrayList<Schedule> schedules) throws SQLException, java.sql.SQLException {
  		List<Schedule> array = dao.queryForAll();
  		int count = array.size();
  		schedules.clear();
  		for ( int i = 0; i < count; ++i ) {
  			Schedule item = array.get( i );
  			item.alginMapid();
	  		schedules.add( item );
  		}
  	}
  	
  	/**
  	 * The schedules starting on that day. between is inclusive at both ends, so a row starting
  	 * exactly at the next midnight also matches. mapid is not re-derived here.
  	 */
  	public void load(Dao<Schedule, Integer> dao, ArrayList<Schedule> schedules, int year, int month, int day) throws SQLException, java.sql.SQLException {
  		// now is the instant DateTimeHelper gives for that date, and the window reaches 86,400,000
  		// ms past it.
  		DateTimeHelper time = new DateTimeHelper( year, month, day );
  		long now = time.getTime();
  		QueryBuilder<Schedule, Integer> qBuilder = dao.queryBuilder();
  		qBuilder.where()
  			.between( "start_time", now, now + 24 * 60 * 60 * 1000L );
  		List<Schedule> array = qBuilder.query();
  		schedules.clear();
  		schedules.addAll( array );
  	}

  	/**
  	 * ORMLite's queryForId returns null when no row has that id.
  	 */
  	public Schedule find(Dao<Schedule, Integer> dao, int id) throws java.sql.SQLException {
  		return dao.queryForId( id );
  	}
  	
  	public void adduuer(Dao<Schedule, Integer> dao, String username, String password) throws SQLException, java.sql.SQLException {
    }

  	public void update(Dao<Schedule, Integer> dao, Schedule account) throws java.sql.SQLException {
  		dao.update(account);
  	}

  	/**
  	 * Returns the number of rows deleted, 0 when no row matched.
  	 */
  	public int remove(Dao<Schedule, Integer> dao, Schedule account) throws java.sql.SQLException {
  		return dao.delete(account);
  	}
}
