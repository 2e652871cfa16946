/*
 * ORMLite-mapped record for a shared item. It holds a title, summary, thumbnail, URL, a type code
 * from the TYPE_ constants, and sync bookkeeping fields. getId returns the remote id, not the
 * local generated key. getDocUri builds a document URL from that remote id. The JSON parsers
 * consume array elements from a Gson JsonReader.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.dao.DaoData;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Shared extends DaoData implements Serializable {
	private static final String TAG = Shared.class.getSimpleName();

	public static final int TYPE_DOC = 0;
	public static final int TYPE_PREGNANT_ASK = 1;
	public static final int TYPE_PREGNANT_ANSWER = 2;
	public static final int TYPE_BASY_ANSWER = 3;
	public static final int TYPE_BABY_ASK = 4;
	public static final int TYPE_URL = 5;
	
	/**
	 * The database assigns this key on insert; -1 remains until then.
	 */
	@DatabaseField(generatedId = true)
	private int id = -1;

	@DatabaseField
	private long remoteid = -1;
	
	@DatabaseField
	private String sync_id = "";
	
	@DatabaseField
	private String title = "";
	
	@DatabaseField
	private String summary = "";
	
	@DatabaseField
	private String thumbnail = "";
	
	@DatabaseField
	private String url = "";
	
	@DatabaseField
	private long user_id;

	@DatabaseField
	private long content_id = 0;
	
	@DatabaseField
	private int datatype = TYPE_DOC;
	
	/**
	 * Defaults to the construction time in milliseconds; getDate and getTime read it.
	 */
	@DatabaseField
	private long create_time = System.currentTimeMillis();
	
	@DatabaseField
	private int need_sync = 0;
	
	@DatabaseField
	private long last_moidified;
	
	@DatabaseField
	private long sync_time;
	
	@DatabaseField
	private int delete = 0;
	
	public Shared() {
		super(4);
		
		new Date(create_time);
	}

	public long getId() {
		return remoteid;
	}

	public String getSyncId() {
		return null;
	}
	
	public Date getDate() {
		return new Date(create_time);
	}

	/**
	 * Clears result first, then adds each non-null item the single-element parser returns for each
	 * array element.
	 */
	public static void parser(JsonReader reader, List<Shared> result) {
		try {
			result.clear();
			reader.beginArray();
			while (reader.hasNext()) {
				Shared doc = Shared.parser(reader);
				if (doc != null)
					result.add(doc);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public long getTime() {
		return create_time;
	}
	
	public long getLastModifiedTime() {
		return last_moidified;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getDocUri() {
		// With remoteid 42, the path ends in "/v2/doc/42.html", after the configured scheme and
		// base API path.
		return Configuration.getScheme()+ Constant.BaseApiPath + "/v2/doc/" + remoteid + ".html";
	}
	
	public String getThumbnail() {
		return this.thumbnail;
	}

	private void copy(Shared d) {
	}

	public void copyData(Shared doc) {
	}	
	
	/**
	 * Skips the whole element value, leaving the reader at the next element, and returns null.
	 */
	public static Shared parser(JsonReader reader) {
		try {
			reader.skipValue();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	

	public boolean commit(Dao<Shared, Integer> daoOpe) {
		return false;
	}
	
	public boolean favcommit(Dao<Shared, Integer> daoOpe) {
		return false;
	}		
}
