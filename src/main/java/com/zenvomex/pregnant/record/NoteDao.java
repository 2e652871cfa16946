/*
 * Groups the note queries used by the screens and by sync. Each method takes the ORMLite Dao as an
 * argument, so the class holds no state of its own. Visible notes are those with deleted 0, and
 * sync state is kept in need_sync, where 1 means pending and 0 means done. Database failures are
 * not caught here; they propagate to the caller.
 */
package com.zenvomex.pregnant.record;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zenvomex.pregnant.dao.DaoData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDao {

	private static final String TAG = NoteDao.class.getSimpleName();
	
	/**
	 * Returns true whenever create does not throw; failures arrive as exceptions, never as false.
	 */
	public boolean add(Dao<Note, Integer> dao, Note note) throws android.database.SQLException, SQLException {
		dao.create(note);
		return true;
	}
	
	/**
	 * Replaces the contents of items with all notes whose deleted column is 0, in the order the
	 * query returns. An empty result leaves items empty.
	 */
	public void loadShowList(Dao<Note, Integer> dao, List<Note> items) throws android.database.SQLException, SQLException {
		QueryBuilder<Note, Integer> builder = dao.queryBuilder();
		builder.where().eq("deleted", 0);
		List<Note> temp = builder.query();
		items.clear();
		if ( temp != null && temp.size() > 0 ) {
			items.addAll(temp);
		}
	}

	public void delAll(Dao<Note, Integer> dao) throws android.database.SQLException, SQLException {
		List<Note> infos = dao.queryForAll();
		dao.delete(infos);
	}
	
	/**
	 * Loads the notes whose mapid equals the key DaoData.genMapId builds from the given year,
	 * month and day, and logs that key with the count.
	 */
	public void load(Dao<Note, Integer> dao, ArrayList<Note> items, int year, int month, int day) throws android.database.SQLException, SQLException {
		Map<String, Object> fieldValues = new HashMap<String, Object>();		
		String mapid = DaoData.genMapId(year, month, day);
		fieldValues.put("mapid", mapid);
		List<Note> temp = dao.queryForFieldValues(fieldValues);
		int count = temp.size();
		Log.i(TAG, mapid + ":" + count);
		items.clear();
		for (Note item : temp) {
			items.add(item);
		}
	}

	/**
	 * Returns at most limit notes that are still marked need_sync 1.
	 */
	public List<Note> loadNeedSync(Dao<Note, Integer> dao,  int limit) throws android.database.SQLException, SQLException {
		QueryBuilder<Note, Integer> builder = dao.queryBuilder();
		builder.where().eq("need_sync", 1);
		builder.limit(limit);
		return builder.query();
	}
	
	/**
	 * count(*) yields exactly one row, so the first column of the first result holds the count as
	 * text, which is parsed here.
	 */
	public int loadNeedSyncCount(Dao<Note, Integer> dao) throws android.database.SQLException, SQLException {
		final String sql = "select count(*) from note where need_sync=?";
		GenericRawResults<String[]> results= dao.queryRaw(sql, "1");
		String[] sa = results.getFirstResult();
		return Integer.parseInt(sa[0]);
	}

	public int count(Dao<Note, Integer> dao) throws android.database.SQLException, SQLException {
		final String sql = "select count(*) from note";
		GenericRawResults<String[]> results= dao.queryRaw(sql);
		String[] sa = results.getFirstResult();
		return Integer.parseInt(sa[0]);
	}

	/**
	 * Only sync_id is selected, so each returned Note is read just for getSyncId.
	 */
	public List<String> loadNotNeedSyncIds(Dao<Note, Integer> dao) throws android.database.SQLException, SQLException {
		QueryBuilder<Note, Integer> builder = dao.queryBuilder();
		builder.where().eq("need_sync", 0);
		builder.selectColumns( "sync_id");
		List<Note> results =	builder.query();
		List<String> syncids = new ArrayList<String>();
		for( Note note: results ) {
			syncids.add(note.getSyncId());
		}
		return syncids;
	}

	/**
	 * Looks up by primary key; ORMLite returns null when no row matches.
	 */
	public Note find(Dao<Note, Integer> dao, int itemid) throws SQLException {
		return dao.queryForId(itemid);
	}

	/**
	 * Returns a list because nothing here stops several rows from sharing one sync id; the list is
	 * empty when none match.
	 */
	public List<Note> findBySyncId(Dao<Note, Integer> dao, String syncId) throws SQLException {
		QueryBuilder<Note, Integer> builder = dao.queryBuilder();
		builder.where().eq("sync_id", syncId);
		return builder.query();
	}
	public void update(Dao<Note, Integer> dao, Note item) throws SQLException {
		dao.update(item);
	}

	/**
	 * Returns the number of rows deleted, which is 0 when the note is not stored.
	 */
	public int remove(Dao<Note, Integer> dao, Note item) throws SQLException {
		return dao.delete(item);
	}

}
