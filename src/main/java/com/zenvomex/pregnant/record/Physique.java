/*
 * ORMLite entity for a body-measurement record (weight, bust, waistline, foot). datatype splits
 * records into a single pre-pregnancy base and daily pregnancy entries. Every constructor starts
 * id at -1; commit uses this to choose between insert and update through PhysiqueDao. create_time
 * is floored to a whole multiple of 86400000 ms, one day. mapid is built from the local calendar
 * date and held only in memory. loadBase keeps the base record in a static cache, and
 * loadOldDBData reads rows from an older physique table into new objects.
 */
package com.zenvomex.pregnant.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.dao.DaoData;

import java.util.Date;
import java.util.List;

public class Physique extends DaoData {

	public static final int TYPE_PROGESTACTION = 0; // 孕前
	public static final int TYPE_PREGNANT = 1; // 孕中
	
	/**
	 * Shared by every caller of loadBase; once set, later calls return this object without
	 * querying.
	 */
	private static Physique mPhysiqueBase = null;
	
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long last_modified;
	@DatabaseField
	private long sync_time;
	@DatabaseField
	private long remoteid;
	@DatabaseField
	private long create_time;
	@DatabaseField
	private String sync_id;
	@DatabaseField
	private long user_id;
	@DatabaseField
	private int datatype; // 0=孕前 1=孕中
	@DatabaseField
	private float weight;
	@DatabaseField
	private float bust;
	@DatabaseField
	private float waistline;
	@DatabaseField
	private float foot;
	@DatabaseField
	private int need_sync;
	@DatabaseField
	private int deleted;
	/**
	 * Not a database column, so it is never read back from a row and holds whatever the
	 * constructor built.
	 */
	private String mapid;
	
	/**
	 * The later assignment makes datatype TYPE_PROGESTACTION, overriding the earlier
	 * TYPE_PREGNANT. create_time is floored to a day: 90000000 ms / 86400000 = 1, times 86400000
	 * gives 86400000.
	 */
	public Physique(){
		super(3);
		id = -1; // 未提交数据库，后续应设为>0
		remoteid = -1;
		create_time = 0;
		sync_id = "";
		datatype = TYPE_PREGNANT; 
		weight = 0;
		bust = 0;
		waistline = 0;
		foot = 0;
		need_sync = 0;
		deleted = 0;
		create_time = (System.currentTimeMillis()/86400000) * 86400000;
		Date d = new Date(create_time);
		datatype = Physique.TYPE_PROGESTACTION;
		sync_id = DaoData.generateSyncID();
		mapid = DaoData.genMapId(d.getYear()+1900,d.getMonth()+1,d.getDate());
	}
	
	/**
	 * Same defaults as the no-argument constructor, except that datatype comes from the argument.
	 */
	public Physique(int type){
		super(3);
		id = -1; // 未提交数据库，后续应设为>0
		remoteid = -1;
		create_time = 0;
		sync_id = "";
		datatype = TYPE_PREGNANT; 
		weight = 0;
		bust = 0;
		waistline = 0;
		foot = 0;
		need_sync = 0;
		deleted = 0;
		datatype = type;
		create_time = (System.currentTimeMillis()/86400000) * 86400000;
		sync_id = DaoData.generateSyncID();
		Date d = new Date(create_time);
		mapid = DaoData.genMapId(d.getYear()+1900,d.getMonth()+1,d.getDate());
	}
	
	/**
	 * The measurements are first zeroed and then overwritten by the arguments, so only the final
	 * assignments count.
	 */
	public Physique(int type, float weight, float bust, float waistline, float foot){
		super(3);
		id = -1; // 未提交数据库，后续应设为>0
		remoteid = -1;
		create_time = 0;
		sync_id = "";
		datatype = TYPE_PREGNANT; 
		this.weight = 0;
		this.bust = 0;
		this.waistline = 0;
		this.foot = 0;
		need_sync = 0;
		deleted = 0;
		
		create_time = (System.currentTimeMillis()/86400000) * 86400000;
		sync_id = DaoData.generateSyncID();
		
		datatype = type;
		this.weight = weight;
		this.bust = bust;
		this.waistline = waistline;
		this.foot = foot;
		
		Date d = new Date(create_time);
		mapid = DaoData.genMapId(d.getYear()+1900,d.getMonth()+1,d.getDate());
	}
	
	/**
	 * Changes the in-memory measurements only; commit has to be called to store them.
	 */
	public void attachtData(float weight, float bust, float waistline, float foot){
		this.weight = weight;
		this.bust = bust;
		this.waistline = waistline;
		this.foot = foot;
	}
	
	/**
	 * Copies the four measurements and last_modified only; id, create_time, datatype and the sync
	 * fields stay unchanged.
	 */
	public void copyData(Physique data){
		this.weight = data.weight;
		this.bust = data.bust;
		this.waistline = data.waistline;
		this.foot = data.foot;
		this.last_modified = data.last_modified;
	}
	
	/**
	 * last_modified is truncated to whole seconds: 1234567 ms becomes 1234000. With a generatedId
	 * field, ORMLite's create writes the new id back into id, so a later commit takes the update
	 * path. Either SQL exception is printed and gives false.
	 */
	public boolean commit(Dao<Physique, Integer> dao){
		PhysiqueDao physiqueDao = new PhysiqueDao();
		last_modified = (System.currentTimeMillis()/1000) * 1000;
		try {
			if (id == -1) {
				physiqueDao.add(dao, this);
				return true;
			} else {
				physiqueDao.update(dao, this);
				return true;
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * last_modified is refreshed only for TYPE_PREGNANT records, so a base record keeps its
	 * earlier value.
	 */
	public boolean commit(Dao<Physique, Integer> dao, float weight, float bust, float waistline, float foot){
		this.weight = weight;
		this.bust = bust;
		this.waistline = waistline;
		this.foot = foot;
		
		if(datatype == Physique.TYPE_PREGNANT)
			last_modified = (System.currentTimeMillis()/1000) * 1000;
		PhysiqueDao physiqueDao = new PhysiqueDao();
		try {
			if (id == -1) {
				physiqueDao.add(dao, this);
				return true;
			} else {
				physiqueDao.update(dao, this);
				return true;
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Floors create_time to the start of its 86400000 ms bucket; PhysiqueDao.load calls this for
	 * stored rows that are not on that boundary.
	 */
	public void alginCreateTime(){
		create_time = create_time/86400000 * 86400000;
	}
	
	public long getCreateTime(){
		return create_time;
	}
	
	public long getLastModified(){
		return last_modified;
	}

	/**
	 * Clears the local hour, minute and second. The milliseconds are already zero because
	 * create_time is a whole number of days, so the result is local midnight of that date.
	 */
	public long getDateTimeShow(){
		Date d = new Date(this.create_time);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		return d.getTime();
	}
	
	public String getDateString(){
		return DateTimeHelper.formatDateMM_dd(this.create_time);
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getBust() {
		return bust;
	}

	public void setBust(float bust) {
		this.bust = bust;
	}

	public float getWaistline() {
		return waistline;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	public float getFoot() {
		return foot;
	}

	public void setFoot(int foot) {
		this.foot = foot;
	}

	public String getFootString(){
		// Formats with two decimals and the default locale's grouping separator, so 1234.5 becomes
		// "1,234.50" in an English locale.
		return String.format("%1$,.2f", foot);
	}
	
	public String getBustString(){
		return String.format("%1$,.2f", bust);
	}
	
	public String getWaistlineString(){
		return String.format("%1$,.2f", waistline);
	}
	
	public String getWeightString(){
		return String.format("%1$,.2f", weight);
	}
	
	/**
	 * Two records count as equal when mapid matches ignoring case, create_time falls in the same
	 * day bucket and datatype is the same; id and the measurements are ignored.
	 */
	@Override
	public boolean equals(Object src) {
		
		Physique r1 = (Physique)src;
		
		if (r1.mapid.equalsIgnoreCase(this.mapid) &&
				r1.create_time/86400000 * 86400000 == this.create_time/86400000 * 86400000 &&
				r1.datatype == this.datatype){
			return true;
		}
		return false;
	}
	
	public String getMapId(){
		return this.mapid;
	}
	
	/**
	 * Takes the first row whose datatype is TYPE_PROGESTACTION. If select returns null, current
	 * stays null and that null is cached. A SQL exception also leaves the cache empty. In both
	 * cases the fallback below caches a new unsaved base record with id -1.
	 */
	public static Physique loadBase(Dao<Physique, Integer> dao){
		if (mPhysiqueBase == null){
			PhysiqueDao physiqueDao = new PhysiqueDao();
			Physique current = null;
			try {
				List<Physique> list = physiqueDao.select(dao, "datatype", Physique.TYPE_PROGESTACTION);
				if (list != null) 
					current = list.get(0);
					mPhysiqueBase = current;
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		if (mPhysiqueBase == null) {
			mPhysiqueBase = new Physique();
			mPhysiqueBase.datatype = TYPE_PROGESTACTION;
		}
		return mPhysiqueBase;
	}
	
	public int getDataType(){
		return this.datatype;
	}
	
	
	/**
	 * Rows keep their old id, get a new sync id and are marked need_sync = 1. The time column is
	 * floored to the day bucket. Objects are only added to dbList; nothing is written here, and
	 * the cursor is closed once all rows are read.
	 */
	public static void loadOldDBData(SQLiteDatabase db,List<Physique> 
			dbList){
		String sql = "select * from physique order by id asc";
        Cursor result = db.rawQuery(sql, null);
        while (result.moveToNext()) {
        	Physique d = new Physique();
        	
        	d.id = result.getInt(result.getColumnIndex("id"));
        	d.create_time = result.getLong(result.getColumnIndex("time"))/86400000 * 86400000;
        	d.sync_id = DaoData.generateSyncID();
        	d.datatype = result.getInt(result.getColumnIndex("datatype"));
        	
        	d.weight = result.getFloat(result.getColumnIndex("weight"));
        	d.bust = result.getFloat(result.getColumnIndex("bust"));
        	d.waistline = result.getFloat(result.getColumnIndex("waistline"));
        	d.foot = result.getFloat(result.getColumnIndex("foot"));
        	d.need_sync = 1;
        	
        	dbList.add(d);
        }
        result.close();
	}
}
