/*
 * Stores a user's favourite item as an ORMLite row and moves favourites over from an older
 * database table. loadOldDBData reads every doc row with is_favorite set to 1. It turns each one
 * into a document-type Favorite flagged for sync and appends it to the caller's list without
 * saving it. The JSON entry points read input without building objects: parser(JsonReader) skips
 * one value and returns null, so the list variant ends with an empty list.
 */
package com.zenvomex.pregnant.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.zenvomex.pregnant.dao.DaoData;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Favorite extends DaoData implements Serializable 
{
	private final static String TAG = Favorite.class.getSimpleName();
	
	/**
	 * Values for datatype; loadOldDBData only ever assigns TYPE_DOC.
	 */
	public static final int TYPE_DOC = 0;
	public static final int TYPE_PREGNANT_ASK = 1;
	public static final int TYPE_PREGNANT_ANSWER = 2;
	public static final int TYPE_BASY_ANSWER = 3;
	public static final int TYPE_BABY_ASK = 4;
	public static final int TYPE_URL = 5;
	
	/**
	 * Generated by the database on insert; -1 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id = -1;
	
	@DatabaseField()
	private long remoteid = -1;
	@DatabaseField()
	private String sync_id = "";
	
	
	@DatabaseField()
	private String title = "";
	@DatabaseField()
	private String summary = "";
	@DatabaseField()
	private String thumbnail = "";
	@DatabaseField()
	private String url = "";
	@DatabaseField()
	private long content_id = 0;
	@DatabaseField()
	private int datatype = TYPE_DOC;
	@DatabaseField()
	private int readed = 1;
	@DatabaseField()
	private int need_sync = 0;
	@DatabaseField()
	private int delete = 0;	
	@DatabaseField()
	private long create_time = System.currentTimeMillis();
	@DatabaseField()
	private long sync_time;
	@DatabaseField()
	private long user_id;
	@DatabaseField()
	private long last_moidified;	
	

	public Favorite() {
		super(4);
		create_time = System.currentTimeMillis();
		@SuppressWarnings("unused")
		Date date = new Date(create_time);
	}
	
	/**
	 * Returns remoteid, not the generated row id.
	 */
	public long getId() {
		return remoteid;
	}
	
	
	public Date getDate(){
		return new Date(create_time);
	}
	
	public static void parser(JsonReader jr,List<Favorite> favs){
		try {
			favs.clear();
			jr.beginArray();  		  				
			while (jr.hasNext()) {               								
				Favorite fav = parser(jr);
				if( fav != null ){
					favs.add(fav);
				}
			}
			jr.endArray();   
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Consumes exactly one value, whatever its type, and always returns null.
	 */
	public static Favorite parser(JsonReader jr){
		try {
			jr.skipValue();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public long getTime(){
		return create_time;
	}
	
	public long getLastModifiedTime(){
		return last_moidified;
	}
	
	public String getSummary(){
		return summary;
	}
	
	public String getThumbnail(){
		return thumbnail;
	}
	
	public long getRemotedId(){
		return remoteid;
	}
	
	public String getTitle(){
		return title;
	}
	
	private void copy(Favorite fav){
	}
	
	public boolean commit(Dao<Favorite, Integer> dao)
	{		
		return false;
	}
	
	public void copyData(Favorite fav){
	}
	
	public boolean favcommit(Dao<Favorite, Integer> dao)
	{		
		return false;
	}
	
	/**
	 * The caller owns output. Rows are appended after any existing entries, and the cursor is
	 * closed after the last row.
	 */
	static public void loadOldDBData(SQLiteDatabase db,List<Favorite> output){
		Cursor c = db.rawQuery("select * from doc where is_favorite=?", 
				new String[] {"1"});
		while(c.moveToNext()){
			Favorite fav = new Favorite();
			fav.create_time = c.getLong(c.getColumnIndex("create_time"));
			// The creation time as a decimal string becomes the sync key; for example, 12345 gives
			// "12345".
			fav.sync_id = "" + fav.create_time;			
			fav.title = c.getString(c.getColumnIndex("title"));
			fav.summary = c.getString(c.getColumnIndex("summary"));
			fav.datatype = TYPE_DOC;
			// The old table's remoteid goes into content_id, while the remoteid field keeps -1.
			fav.content_id = c.getLong(c.getColumnIndex("remoteid"));
			// need_sync is 1 here, against the field default of 0.
			fav.need_sync = 1;
			fav.readed = 1;			
			output.add(fav);				
		}
		c.close();	
	}

	public String getSyncId() {
		return null;
	}
}
