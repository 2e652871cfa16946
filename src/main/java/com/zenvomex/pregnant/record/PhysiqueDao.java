/*
 * Thin wrapper over an ORMLite Dao for Physique. Calls are forwarded or built as queries that
 * filter on the deleted, datatype and create_time columns by name. SQL exceptions go to the
 * caller, and Physique.commit and loadBase catch them.
 */
package com.zenvomex.pregnant.record;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysiqueDao {

	private static final String TAG = Physique.class.getSimpleName();
	
	public PhysiqueDao() {
	}

	public boolean add(Dao<Physique, Integer> dao, Physique physique)
			throws android.database.SQLException, java.sql.SQLException {
		dao.create(physique);
		return true;
	}
	
	public void load(Dao<Physique, Integer> dao, ArrayList<Physique> recs) throws android.database.SQLException, java.sql.SQLException {
		List<Physique> list;

		QueryBuilder<Physique, Integer> builder = dao.queryBuilder();
		// Only non-deleted TYPE_PREGNANT records are returned. A record whose create_time is off
		// the day boundary is floored and written back before it is added. recs is cleared even
		// when no row matches.
		builder.where().eq("deleted", 0).and().eq("datatype", Physique.TYPE_PREGNANT);
		list = builder.query();
		recs.clear();
		if (list.size() > 0){
			for (Physique r : list){
				if(r.getCreateTime()%86400000 != 0){
					r.alginCreateTime();
					dao.update(r);
				}
			}
			recs.addAll(list);
		}
	}		
	
	public Physique findToday(Dao<Physique, Integer> dao)
			throws java.sql.SQLException {
		// Looks up today's day bucket and keeps only the first match. Every further match is
		// deleted from the table, and null is returned when none exist.
		long createTime = (System.currentTimeMillis()/86400000) * 86400000;
		QueryBuilder<Physique, Integer> builder = dao.queryBuilder();
		builder.where().eq("deleted", 0).and().eq("create_time", createTime).and().eq("datatype", Physique.TYPE_PREGNANT);
			List<Physique> list = builder.query();
			if (list.size() > 0){
				int i = 0;
				for (Physique r : list){
					if (i < 1){
					}else{
						dao.delete(r);
					}
					i++;
				}
				Physique current = list.get(0);
			
				return current;
			}
		return null;
	}
	
	public Physique find(Dao<Physique, Integer> dao,
			int id) throws java.sql.SQLException {
		return dao.queryForId(id);
	}

	/**
	 * Gives null instead of an empty list; loadBase depends on this to fall back to a new base
	 * record.
	 */
	public List<Physique> select(Dao<Physique, Integer> dao, String where, int value) throws java.sql.SQLException {
		 Map<String, Object> queryValues = new HashMap<String, Object>();  
		 queryValues.put(where, value);  
		 List<Physique> list = dao.queryForFieldValues(queryValues);
		 if (list.size() == 0){
			 list = null;
		 }
		 return list;
	}
	
	public void update(Dao<Physique, Integer> dao, Physique recordNote)
			throws java.sql.SQLException {
		dao.update(recordNote);
	}

	public int remove(Dao<Physique, Integer> dao, Physique recordNote) throws java.sql.SQLException {
		return dao.delete(recordNote);
	}
}
