/*
 * Query and write helpers for favorite records. The class holds no state; each method works on the
 * Dao passed in, normally from DaoHelper.getFavoriteDao. Rows are filtered by their deleted,
 * mapid, need_sync and sync_id columns for display, for lookup by day and for syncing.
 */
package com.zenvomex.pregnant.dao;

import android.database.SQLException;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zenvomex.pregnant.data.Favorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteDao {

	private final static String TAG = FavoriteDao.class.getSimpleName();

	/**
	 * Returns true whenever create returns. A failed insert throws instead.
	 */
	public boolean add(Dao<Favorite, Integer> dao, Favorite entity) throws SQLException, java.sql.SQLException {
		dao.create(entity);
		return true;
	}

	/**
	 * Fills result with rows whose deleted column is 0, replacing its old contents. The query runs
	 * before the clear, so a failing query leaves result untouched.
	 */
	public void loadShowList(Dao<Favorite, Integer> dao, List<Favorite> result) throws SQLException, java.sql.SQLException {
		QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("deleted", 0);
		List<Favorite> list = queryBuilder.query();
		result.clear();
		if (list.size() > 0) result.addAll(list);
	}
	
	/**
	 * Matches rows whose mapid equals the zero-padded day key from genMapId, logs the key with the
	 * number of hits, and replaces the contents of result.
	 */
	public void load(Dao<Favorite, Integer> dao, ArrayList<Favorite> result, int year, int month, int day) throws SQLException, java.sql.SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		String mapid = DaoData.genMapId(year, month, day);
		params.put("mapid", mapid);
		List<Favorite> list = dao.queryForFieldValues(params);
		int N = list.size();
		Log.i(TAG, mapid + ":" + N);
		result.clear();
		for (Favorite favorite : list) {
			result.add(favorite);
		}
	}
	
	/**
	 * Returns at most count rows still flagged need_sync = 1, in no set order.
	 */
	public List<Favorite> loadNeedSync(Dao<Favorite, Integer> dao, int count) throws SQLException, java.sql.SQLException {
		QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("need_sync", 1);
		queryBuilder.limit(count);		
		return queryBuilder.query();
	}

	/**
	 * Reads the single count cell of the first result row as text and parses it to an int.
	 */
	public int loadNeedSyncCount(Dao<Favorite, Integer> dao) throws SQLException, java.sql.SQLException {
		GenericRawResults<String[]> results = dao.queryRaw("select count(*) from note where need_sync=?", "1");
		String[] strings = results.getFirstResult();
		int count = Integer.parseInt(strings[0]);
		return count;
	}
	
	public int count(Dao<Favorite, Integer> dao) throws SQLException, java.sql.SQLException {
		GenericRawResults<String[]> results = dao.queryRaw("select count(*) from note");
		String[] strings = results.getFirstResult();
		int count = Integer.parseInt(strings[0]);
		return count;
	}

	/**
	 * Only sync_id is selected, so the returned objects have just that field filled. The method
	 * collects those ids for rows with need_sync = 0.
	 */
	public List<String> loadNotNeedSyncIds(Dao<Favorite, Integer> dao) throws SQLException, java.sql.SQLException {
		QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("need_sync", 0);
		queryBuilder.selectColumns("sync_id");
		List<Favorite> resultList = queryBuilder.query();
		List<String> syncIds = new ArrayList<String>();
		for (Favorite favorite : resultList)
			syncIds.add(favorite.getSyncId());
		return syncIds;
	}

	/**
	 * ORMLite's queryForId returns null when no row has this id.
	 */
	public Favorite find(Dao<Favorite, Integer> dao, int id) throws java.sql.SQLException {
		return dao.queryForId(id);
	}
	
	/**
	 * Limit 1 stops at the first match. If several rows share a sync id, which one is returned
	 * depends on the database's row order. Returns null when none match.
	 */
	public Favorite findBySyncId(Dao<Favorite, Integer> dao, String syncId) throws java.sql.SQLException {
		QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("sync_id", syncId);
		queryBuilder.limit(1);
		List<Favorite> list = queryBuilder.query();
		if (list.size() > 0)
			return list.get(0);
		return null;
	}

	public void update(Dao<Favorite, Integer> dao, Favorite entity) throws java.sql.SQLException {
		dao.update(entity);
	}

	/**
	 * Returns the number of rows deleted, which is 0 when the entity's id matches no row.
	 */
	public int remove(Dao<Favorite, Integer> dao, Favorite alarm) throws java.sql.SQLException {
		return dao.delete(alarm);
	}

}
