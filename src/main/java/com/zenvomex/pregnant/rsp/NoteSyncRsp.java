/*
 * Applies the reply of a note sync round to the local note table. parser first reads the per-note
 * results ("changed_rets") into NoteRet objects, the server's notes ("notes") and the remote
 * total. Then, if a data helper exists and ret is 0 or 1, it reconciles each result with the local
 * notes that share its sync id and merges the incoming notes. Sync-id collisions are resolved by
 * giving every match but the first a new sync id and flagging all matches for sync. Finally it
 * records the local note count and the need-sync count for the getters.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.record.NoteDao;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoteSyncRsp extends BaseResponse implements Serializable {
	List<NoteRet> noteRets = new ArrayList<NoteRet>();
	List<Note> notes = new ArrayList<Note>();
	public final static List<String> REQ_LITE = new ArrayList<String>();
	/**
	 * Stays -1 when the database step is skipped or throws before its end, which lets callers tell
	 * it apart from a real count.
	 */
	long need_sync_count = -1;
	/**
	 * Taken from "total_counts"; 0 when the key is missing.
	 */
	long remote_total_count;
	long local_total_count;
	static {
		REQ_LITE.add("note_id");
		REQ_LITE.add("tag_id");
		REQ_LITE.add("sync_id");
		REQ_LITE.add("content");
		REQ_LITE.add("create_time");
		REQ_LITE.add("last_modified");
		REQ_LITE.add("sync_time");
	}

	@Override
	protected int parser(String response) {
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
		JsonReader jr = new JsonReader(new StringReader(response));
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String name = jr.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(jr.nextString());
				} else if (name.equals("reason")) {
					reason = jr.nextString();
				} else if (name.equals("changed_rets")) {
					NoteRet.parser(jr, noteRets);
				} else if (name.equals("notes")) {
					Note.parser(jr, notes);
				} else if (name.equals("total_counts")) {
					remote_total_count = Long.parseLong(jr.nextString());
				} else {
					jr.skipValue();
				}
			}
			jr.endObject();
			jr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DaoHelper dataHelper = PregnantApp.getDataHelper();
		// Database work runs only for ret 0 or 1; any other ret leaves the local counts at their
		// defaults.
		if (null != dataHelper && (ret == 0 || ret == 1)) {
			try {
				Dao<Note, Integer> dao = dataHelper.getNoteDao();
				NoteDao noteDao = new NoteDao();
				for (NoteRet noteRet : noteRets) {
					// Each result is matched by sync id; the three cases below are no match,
					// several matches and exactly one match.
					List<Note> notesRet = noteDao.findBySyncId(dao, noteRet.sync_id);
					// A null or empty lookup result is ignored.
					if (null == notesRet || notesRet.isEmpty()) {
						
					} else if (notesRet.size() > 1) {
						// duplicated sync ids: keep the first, give the others a new one
						int i = 0;
						// Every match is flagged for sync, and all but the first get
						// generateSyncID()+i with i counting 1, 2, …, so the renamed copies differ
						// from one another.
						for (Note note : notesRet) {
							if (i >= 1) {
								note.setSyncId(Note.generateSyncID()+i);
								note.setNeedSync(1);
								dao.update(note);
							} else {
								note.setNeedSync(1);
								dao.update(note);
							}
							i++;
						}
					} else {
						Note note = notesRet.get(0);
						// A result ret of 0 means the server accepted the note: a locally deleted
						// note is removed, and any other note is marked synced and takes the
						// remote id. Any other ret updates only the sync time and leaves the
						// need-sync flag as it was.
						if (noteRet.ret == 0) {
							if (note.getDeleted() == 1) {
								noteDao.remove(dao, note);
							} else {
								note.setNeedSync(0);
								// Already in milliseconds, since NoteRet.parser scaled it.
								note.setSyncTime(noteRet.sync_time);
								note.setRemoteId(noteRet.note_id);
								noteDao.update(dao, note);
							}
						} else {
							note.setSyncTime(noteRet.sync_time);
							noteDao.update(dao, note);
						}
					}
				}
				noteDao.loadNeedSync(dao, 5);
				
				for (Iterator<Note> iterator = notes.iterator(); iterator.hasNext();) {
					Note note = iterator.next();
					List<Note> notesRet = noteDao.findBySyncId(dao, note.getSyncId());
					// An incoming note is added only when no local note has its sync id. Otherwise
					// the incoming note is not stored, and the local matches are flagged for sync,
					// with all but the first getting new sync ids.
					if (null == notesRet) {
						noteDao.add(dao, note);
					} else if (notesRet.size() > 0) {
						int i = 0;
						for (Iterator<Note> iterator2 = notesRet.iterator(); iterator2.hasNext();) {
							Note noteRet = iterator2.next();
							if (i >= 1) {
								noteRet.setSyncId(Note.generateSyncID()+i);
								noteRet.setNeedSync(1);
								dao.update(noteRet);
							} else {
								noteRet.setNeedSync(1);
								dao.update(noteRet);
							}
							i++;
						}
						
					} else {
						noteDao.add(dao, note);
					}
				}
				// Counted after all writes, so both numbers reflect the reconciled table.
				local_total_count = noteDao.count(dao);
				need_sync_count = noteDao.loadNeedSyncCount(dao);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public long getNeedSyncCount() {
		return need_sync_count;
	}
	
	public long getRemoteTotalCount() {
		return remote_total_count;
	}
	
	public long getLocalTotalCount() {
		return local_total_count;
	}
	
	/**
	 * One entry of "changed_rets"; missing keys leave ret, sync_time and note_id at 0 and sync_id
	 * null.
	 */
	private static class NoteRet {
		static void parser(JsonReader jr, List<NoteRet> noteRets) {
			try {
				jr.beginArray();
				while (jr.hasNext()) {
					NoteRet t = parser(jr);
					// An entry whose object failed to read comes back null and is not added.
					if (null != t) {
						noteRets.add(t);
					}
				}
				jr.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		static NoteRet parser(JsonReader jr) {
			NoteRet t = new NoteRet();
			try {
				jr.beginObject();
				while (jr.hasNext()) {
					String name = jr.nextName();
					if (name.equals("ret")) {
						t.ret = Long.parseLong(jr.nextString());
					} else if (name.equals("sync_id")) {
						t.sync_id = jr.nextString();
					} else if (name.equals("sync_time")) {
						// Seconds to milliseconds: 1500 becomes 1500000.
						t.sync_time = Long.parseLong(jr.nextString())*1000;
					} else if (name.equals("note_id")) {
						t.note_id = Long.parseLong(jr.nextString());
					} else {
						jr.skipValue();
					}
				}
				jr.endObject();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return t;
		}

		long ret;
		String sync_id;
		long sync_time;
		long note_id;
		
	}
}
