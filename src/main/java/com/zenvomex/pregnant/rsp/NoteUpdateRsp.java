/*
 * Handles the reply to an upload of one note given to the constructor. parser reads ret, reason,
 * note_id and sync_time, and on ret 0 marks the note as synced and then deletes or updates its
 * local row. A read error does not return early, so the ret check alone decides whether the note
 * is written.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.Note;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.SQLException;

public class NoteUpdateRsp extends BaseResponse implements Serializable {
	Note note;
	long note_id;
	/**
	 * Seconds from the server; multiplied by 1000 before it is stored.
	 */
	long sync_time;

	public NoteUpdateRsp(Note note) {
		this.note = note;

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
				} else if (name.equals("note_id")) {
					note_id = Long.parseLong(jr.nextString());
				} else if (name.equals("sync_time")) {
					sync_time = Long.parseLong(jr.nextString());
				} else {
					jr.nextString();
				}
			}
			jr.endObject();
			jr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached even after an IOException, because the catch above does not return.
		if (ret == 0) {
			// 1500 seconds becomes 1500000 milliseconds.
			note.setSyncTime(sync_time*1000);
			note.setRemoteId(note_id);
			note.setNeedSync(0);
			DaoHelper dataHelper = PregnantApp.getDataHelper();
			if (null != dataHelper) {
				try {
					// A note flagged as deleted loses its row once the server has it; any other
					// note is updated in place.
					if (note.getDeleted() == 1) {
						dataHelper.getNoteDao().delete(note);
					} else {
						dataHelper.getNoteDao().update(note);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
}
