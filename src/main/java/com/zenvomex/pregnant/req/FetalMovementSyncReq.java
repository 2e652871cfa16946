/*
 * Uploads fetal-movement records for sync, with login required. The constructor takes holders such
 * as those toHolders builds from FetalMovement records, plus counts and unchanged ids. The
 * ContentBuilder serializes all of these with gson next to a fixed note filter. The request goes
 * to the note-sync endpoint and uses the note filter list, while its response type is
 * FetalMovementSyncRsp.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.rsp.FetalMovementSyncRsp;
import com.zenvomex.pregnant.rsp.NoteSyncRsp;

import java.util.ArrayList;
import java.util.List;

public class FetalMovementSyncReq extends BaseRequest<FetalMovementSyncRsp> {
	private ContentBuilder builder;
	private static String TAG = FetalMovementSyncReq.class.getSimpleName();
	OnResponseCallback<FetalMovementSyncRsp> rsp;

	public FetalMovementSyncReq(OnResponseCallback<FetalMovementSyncRsp> rsp,
			List<FetalMovementSyncHolder> changed_notes, long changed_total_counts,
			List<String> nochanged_noetids, int total_counts) {
		super(Method.POST, RequestConst.API_NOTE_SYNC, rsp, true);
		this.rsp = rsp;
		// nochanged_noetids is stored as nochanged_ids, which is the JSON key the body uses.
		builder = new ContentBuilder(changed_notes,changed_total_counts, nochanged_noetids, total_counts);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	public class ContentBuilder implements BaseBuilder {
		List<String> note_filter = NoteSyncRsp.REQ_LITE;
		long changed_total_counts;
		List<FetalMovementSyncHolder> changed_notes;
		List<String> nochanged_ids;
		long total_counts;

		public ContentBuilder(List<FetalMovementSyncHolder> changed_notes, long changed_total_counts,
				List<String> nochanged_ids, int total_counts) {
			super();
			this.changed_total_counts = changed_total_counts;
			this.changed_notes = changed_notes;
			this.nochanged_ids = nochanged_ids;
			// The int total_counts is widened to long. changed_total_counts is taken as given and
			// is not checked against the size of changed_notes.
			this.total_counts = total_counts;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}

	public static class FetalMovementSyncHolder {
		long fetal_id;
		long start_time;
		String sync_id;
		String sync_time;
		long last_modified;
		int deleted;
		long count;
		long peroid;
		List<String> images;
		
		/**
		 * Time values are divided by 1000 with integer division, so a start time of 1500 becomes
		 * 1. sync_time is sent as a string of that quotient.
		 */
		public static FetalMovementSyncHolder toHolder(FetalMovement movement, long sync_time) {
			FetalMovementSyncHolder holder = new FetalMovementSyncHolder();
			holder.fetal_id = movement.getRemoteid();
			holder.start_time = movement.getStartTime() / 1000;
			holder.sync_time = "" + sync_time / 1000;
			holder.last_modified = movement.getLastModified() / 1000;
			holder.sync_id = movement.getSyncId();
			holder.deleted = movement.getDeleted();
			holder.count = movement.getCount();
			holder.peroid = movement.getPeroid();
			return holder;
		}

		/**
		 * Produces one holder per record, in the same order, all with the same sync_time. An empty
		 * list yields an empty list, and a null list throws NullPointerException at the loop.
		 */
		public static List<FetalMovementSyncHolder> toHolders(
				List<FetalMovement> notes, long sync_time) {
			List<FetalMovementSyncHolder> holders = new ArrayList<FetalMovementSyncHolder>();
			for (FetalMovement note : notes) {
				holders.add(toHolder(note, sync_time));
			}
			return holders;
		}
	}
}
