/*
 * Base for stored records: it tags each record with one of the type codes below and provides
 * helpers that build day keys and sync ids.
 */
package com.zenvomex.pregnant.dao;

public abstract class DaoData {
	
	public final static int SCHEDULE = 0;
	public final static int NOTE = 1;
	public final static int FETAL_MOVEMENT = 2;
	public final static int PHYSIQUE = 3;	
	public final static int DOC = 4;
	public final static int SOURCE_CACHE = 5;
	public final static int FAVORITES = 6;
	public final static int SHARED = 7;
	
	protected int type;
	protected DaoData(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Zero-pads each part: for example (12, 3, 5) gives 00120305. Wider values are not cut, so a
	 * month of 123 adds a digit to the key.
	 */
	public static String genMapId(int year, int month, int day) {
		return String.format("%04d%02d%02d", year, month, day);
	}

	/**
	 * Returns the current epoch time in milliseconds as decimal text.
	 */
	public static String generateSyncID() {
    	return System.currentTimeMillis() + "";
    }
}
