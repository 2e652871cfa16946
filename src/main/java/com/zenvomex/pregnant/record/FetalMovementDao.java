/*
 * Thin wrapper over an ORMLite Dao for FetalMovement rows. add, remove and find pass straight to
 * create, delete and queryForId. The two load methods replace the contents of a caller's list,
 * either with every row or with the rows whose mapid matches a given date.
 */
package com.zenvomex.pregnant.record;

import android.database.SQLException;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.dao.DaoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetalMovementDao {
	private final static String TAG = FetalMovementDao.class.getSimpleName();
	
	public FetalMovementDao() {
	}
	
	public boolean add(Dao<FetalMovement, Integer> dao, FetalMovement e) 
			throws SQLException, java.sql.SQLException {
		dao.create(e);
		return true;
	}
	
	public void update(Dao<FetalMovement, Integer> dao, FetalMovement d) {
	}
	
	public long loadNeedSyncCount(Dao<FetalMovement, Integer> dao) {
		return 0;
	}
	
	public FetalMovement findBySyncId(Dao<FetalMovement, Integer> dao, String id) {
		return null;
	}
	
	public long count(Dao<FetalMovement, Integer> dao) {
		return 0;
	}
	
	public int remove(Dao<FetalMovement, Integer> dao, FetalMovement d) 
			throws java.sql.SQLException {
		return dao.delete(d);
	}
	
	public FetalMovement find(Dao<FetalMovement, Integer> dao, int id) 
			throws java.sql.SQLException {
		return dao.queryForId(id);
	}
	
	public void load(Dao<FetalMovement, Integer> dao, 
			ArrayList<FetalMovement> data, int year, int month, int day) throws SQLException, java.sql.SQLException {
		// The date is turned into a mapid with DaoData.genMapId, then rows are matched on that
		// single field value.
		Map<String, Object> query = new HashMap<String, Object>();
		String mapid = DaoData.genMapId(year, month, day);
		query.put("mapid", mapid);
		List<FetalMovement> result = dao.queryForFieldValues(query);
		int size = result.size();
		Log.i(TAG, mapid + ":" + size);
		// The list is cleared only after the query returns, so a query that throws leaves the
		// caller's list unchanged.
		data.clear();
		for (FetalMovement e : result) {
			data.add(e);
		}
	}
	
	/**
	 * Used by FetalMovement.load to fill its static cache; as above, clearing happens after the
	 * query succeeds.
	 */
	public static void load(Dao<FetalMovement, Integer> dao, ArrayList<FetalMovement> data) 
			throws SQLException, java.sql.SQLException {
		List<FetalMovement> result = dao.queryForAll();
		result.size();
		data.clear();
		for (FetalMovement e : result) {
			data.add(e);
		}
	}
}
