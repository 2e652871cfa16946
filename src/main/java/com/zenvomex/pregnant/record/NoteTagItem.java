/*
 * Defines the fixed set of six note tags, ids 1 to 6, whose display titles come from string
 * resources. load builds the list for the tag picker once and caches it in a static field.
 * getTitleById maps a stored tag id to its title for labels and list rows.
 */
package com.zenvomex.pregnant.record;

import android.content.Context;

import com.dratatec.pregnant.fortyweeks.R;

import java.util.ArrayList;

public class NoteTagItem {

	public static final int TAG_NONE = 1;
	public static final int TAG_QIAOQIAOHUA = 2;
	public static final int TAG_RENSHENFANYIN = 3;
	public static final int TAG_CHIHEWANLE = 4;
	public static final int TAG_YUNDONG = 5;
	public static final int TAG_JIANCHA = 6;
	
	int id = 1;
	String title = "";

	public NoteTagItem(int id, String title) {
		this.id = id;
		this.title = title;		
	}

	public String getTitle() {
		return this.title;
	}

	public int getId() {
		return this.id;
	}
	
	/**
	 * Filled on the first call to load and reused afterwards, so its titles come from the Context
	 * passed that first time.
	 */
	static ArrayList<NoteTagItem> mCategories;

	/**
	 * The list follows ids 1 to 6 in order, so position p in the picker holds tag id p + 1;
	 * position 0 is TAG_NONE.
	 */
	public static ArrayList<NoteTagItem> load(Context context) {
		if (mCategories == null) {
			mCategories = new ArrayList<NoteTagItem>();
			NoteTagItem item = new NoteTagItem(TAG_NONE, context.getString(R.string.notetag_none));
			mCategories.add(item);
			item = new NoteTagItem(TAG_QIAOQIAOHUA, context.getString(R.string.notetag_qiaoqiaohua));
			mCategories.add(item);
			item = new NoteTagItem(TAG_RENSHENFANYIN, context.getString(R.string.notetag_renshenfanyin));
			mCategories.add(item);
			item = new NoteTagItem(TAG_CHIHEWANLE, context.getString(R.string.notetag_chihewanle));
			mCategories.add(item);
			item = new NoteTagItem(TAG_YUNDONG, context.getString(R.string.notetag_yundong));
			mCategories.add(item);
			item = new NoteTagItem(TAG_JIANCHA, context.getString(R.string.notetag_jiancha));
			mCategories.add(item);
		}
		return mCategories;
	}
	
	/**
	 * Reads the title from resources on each call. An id outside 1 to 6 yields a single space
	 * rather than null, so labels are never empty.
	 */
	public static String getTitleById(Context ctx, int id) {
		switch( id ) {
		case TAG_NONE:
			return ctx.getString(R.string.notetag_none);
		case TAG_QIAOQIAOHUA:
			return ctx.getString(R.string.notetag_qiaoqiaohua);
		case TAG_RENSHENFANYIN:
			return ctx.getString(R.string.notetag_renshenfanyin);
		case TAG_CHIHEWANLE:
			return ctx.getString(R.string.notetag_chihewanle);
		case TAG_YUNDONG:
			return ctx.getString(R.string.notetag_yundong);
		case TAG_JIANCHA:
			return ctx.getString(R.string.notetag_jiancha);
		default:
			return " ";
		}
	}
}
