/*
 * Handles the reply to an upload of one fetal-movement record, which the constructor receives.
 * parser reads ret, reason, fetal_id and sync_time. Only when ret is 0 does it mark the record as
 * synced and write it to the local database through the DAO that PregnantApp.getDataHelper
 * returns.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.FetalMovement;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.SQLException;

public class FetalMovementUpdateRsp extends BaseResponse implements Serializable {
	FetalMovement fetal;
	long fetal_id;
	/**
	 * Seconds as sent by the server; scaled to milliseconds before it is stored.
	 */
	long sync_time;

	public FetalMovementUpdateRsp(FetalMovement noteFetalMovement) {
		this.fetal = noteFetalMovement;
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
				} else if (name.equals("fetal_id")) {
					fetal_id = Long.parseLong(jr.nextString());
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
			// A read error ends here, so the record is neither changed nor written.
			return 0;
		}
		if (ret == 0) {
			// Seconds to milliseconds: a sync_time of 1500 becomes 1500000.
			fetal.setSyncTime(sync_time*1000);
			fetal.setRemoteId(fetal_id);
			// Clearing the need-sync flag before the write stores the record as synced along with
			// its new remote id.
			fetal.setNeedSync(0);
			DaoHelper dataHelper = PregnantApp.getDataHelper();
			// Without a data helper the in-memory record is still changed but nothing is written.
			if (null != dataHelper) {
				try {
					// A record flagged as deleted has its row removed once the server accepts it;
					// any other record has its row updated.
					if (fetal.getDeleted() == 1) {
						dataHelper.getFetalMovementDao().delete(fetal);
					} else {
						dataHelper.getFetalMovementDao().update(fetal);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
}
