/*
 * A diary note persisted with ORMLite, holding title, content, media references, a tag and sync
 * bookkeeping. commit stamps last_modified and need_sync, inserts or updates through NoteDao, then
 * passes the note to NoteSync.update; delete marks the row deleted instead of removing it. The
 * JSON parsers build notes from a server array, converting second timestamps to milliseconds.
 * loadOldDBData imports rows from a raw "note" table, and compareTo orders notes newest first by
 * create_time.
 */
package com.zenvomex.pregnant.record;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.zenvomex.pregnant.dao.DaoData;
import com.zenvomex.pregnant.sync.NoteSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Note extends DaoData implements Comparable<Note> {

	@DatabaseField(generatedId = true)
	private long id = -1;

	@DatabaseField
	private long remoteid = -1;	
	@DatabaseField
	private int tag_id = 1;

	@DatabaseField
	private String sync_id = "";
	
	@DatabaseField
	private String title = "";
	
	@DatabaseField
	private String content = "";
	
	@DatabaseField
	private String images = "";
	
	@DatabaseField
	private String audio = "";
	
	@DatabaseField
	private String video = "";
	
	@DatabaseField
	private int emotion = 0;
	
	@DatabaseField
	private String address = "";
	
	@DatabaseField
	private int weather = 0;
	
	@DatabaseField
	private long last_modified;
	@DatabaseField
	private long create_time = System.currentTimeMillis();
	@DatabaseField
	private long sync_time = 0;
	
	@DatabaseField
	private long user_id;
	@DatabaseField
	private int ispublic = 0;
	@DatabaseField
	private int need_sync = 0;
	
	@DatabaseField
	private int deleted = 0;

	/**
	 * Not a database column; it is derived from create_time's local date in the constructor.
	 */
	private String mapid = "";
	// for parse json
	private long datatype;
	private List<String> image_urls = new ArrayList<String>();
	
	public int getDeleted() {
		return deleted;
	}
	public long getSyncTime() {
		return sync_time;
	}
	
	public void setContent(String c) {
		this.content = c;
	}
	
	public boolean commit(Dao<Note, Integer> dao) {
		// These are set before the write so the stored row carries them.
		this.last_modified = System.currentTimeMillis();
		this.need_sync = 1;
		NoteDao n = new NoteDao();
		try {
			if (id == -1) {
				n.add(dao, this);
			} else {
				n.update(dao, this);
			}
			// Reached only if the write did not throw; on either exception type commit returns
			// false and NoteSync is not called.
			NoteSync.update(this);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String getContent() {
		return this.content;
	}

	/**
	 * Package-private, so notes are built inside this package, for example by the parser and the
	 * legacy import.
	 */
	Note() {
		super(1);
		Date date = new Date(create_time);
		this.sync_id = DaoData.generateSyncID();
		this.mapid = DaoData.genMapId(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
	}
	
	public Date getDate() {
		Date date = new Date(create_time);
		return date;
	}

	public void setTag(int tag_id) {
		this.tag_id = tag_id;
	}
	
	public int getTagId() {
		return this.tag_id;
	}

	public String getTitle() {
		return this.title;
	}

	public long getId() {
		return this.id;
	}

	// newest first
	@Override
	public int compareTo(Note another) {
		// Arguments are swapped to sort descending: with this at 2000 and another at 1000,
		// Long.compare(1000, 2000) returns -1, so this note comes first.
		return Long.compare(another.getDate().getTime(), this.getDate().getTime());
	}

	public static void loadOldDBData(SQLiteDatabase db, List<Note> data) {
		// Each imported row gets a new sync id and need_sync 1, and the old category column
		// becomes tag_id.
		Cursor cursor = db.rawQuery("select * from note order by id asc", null);
		while(cursor.moveToNext()) {
			Note r = new Note();
			r.id = cursor.getInt(cursor.getColumnIndex("id"));
			
			r.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
			
			r.sync_id = DaoData.generateSyncID();
			
			r.last_modified = cursor.getLong(cursor.getColumnIndex("last_moidified"));
			r.content = cursor.getString(cursor.getColumnIndex("content"));
			r.tag_id = cursor.getInt(cursor.getColumnIndex("category"));
			
			r.need_sync = 1;
			
			data.add(r);
		}
		cursor.close();
	}

	public void setSyncId(String id) {
		this.sync_id = id;
	}
	
	public String getSyncId() {
		return this.sync_id;
	}

	public long getCreateTime() {
		return this.create_time;
	}

	public void setSyncTime(long time) {
		this.sync_time = time;
	}

	public void setRemoteId(long id) {
		this.remoteid = id;
	}

	public long getRemoteid() {
		
		return this.remoteid;
	}

	public long getLastModified() {
		
		return this.last_modified;
	}

	public void setNeedSync(int ns) {
		this.need_sync = ns;
	}
	
	/**
	 * commit already calls NoteSync.update on success. Its result is returned.
	 */
	public static boolean update(Dao<Note, Integer> dao, Note note) {
		new NoteDao();
		return note.commit(dao);
	}
	
	/**
	 * Soft delete: the row is kept with deleted and need_sync set to 1 so the removal can be
	 * synced, and last_modified is left unchanged.
	 */
	public static boolean delete(Dao<Note, Integer> dao, Note note) {
		
		note.need_sync = 1;
		note.deleted = 1;
		NoteDao n = new NoteDao();
		try {
			n.update(dao, note);
			NoteSync.update(note);
			return true;
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Expects a JSON array of note objects and skips notes whose parsing returned null; an
	 * IOException stops parsing, keeping the notes already added.
	 */
	public static void parser(JsonReader r, List<Note> notes) {
		try {
			r.beginArray();
			while (r.hasNext()) {
				Note u = Note.parser(r);
				if (u != null) {
					notes.add(u);
				}
			}
			r.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Values are read with nextString, which takes both JSON strings and numbers, and a
	 * non-numeric id or time throws NumberFormatException, which is not caught here.
	 */
	static Note parser(JsonReader r) {
		String name = null;
		Note data = new Note();
		try {
			r.beginObject();
			while (r.hasNext()) {
				name = r.nextName();
				if (name.equals("note_id")) {
					String idString = r.nextString();
					data.remoteid = Long.parseLong(idString);
				} else if (name.equals("sync_id")) {
					data.sync_id = r.nextString();
				} else if (name.equals("tag_id")) {
					data.tag_id = Integer.parseInt(r.nextString());
				} else if (name.equals("title")) {
					data.title = r.nextString();
				} else if (name.equals("content")) {
					data.content = r.nextString();
				} else if (name.equals("create_time")) {
					String time = r.nextString();
					// Server times are in seconds, for example 1500 becomes 1,500,000 ms.
					data.create_time = Long.parseLong(time) * 1000;
				} else if (name.equals("last_modified")) {
					String time = r.nextString();
					data.last_modified = Long.parseLong(time) * 1000;
				} else if (name.equals("sync_time")) {
					String time = r.nextString();
					data.sync_time = Long.parseLong(time) * 1000;
				} else if (name.equals("images")) {
					// The URLs are collected, then the whole list is stored as one JSON array
					// string in images.
					r.beginArray();
					while(r.hasNext()) {
						data.image_urls.add(r.nextString());
					}
					r.endArray();
					data.images = new Gson().toJson(data.image_urls);
				} else {
					// Unknown fields are skipped whatever their value type.
					r.skipValue();
				}
			}
			// Fields missing from the object keep their constructor defaults, including the
			// freshly generated sync_id.
			r.endObject();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
