/*
 * Synchronises notes with the server. Callers turn local Note records into NoteSyncHolder entries
 * with toHolders, then post them together with the ids of unchanged notes and both counts as one
 * JSON body. The constructor stores the lists by reference, so the body reflects their contents at
 * the moment the base calls getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.rsp.NoteSyncRsp;

import java.util.ArrayList;
import java.util.List;

public class NoteSyncReq extends BaseRequest<NoteSyncRsp> {

    private static String TAG = NoteSyncReq.class.getSimpleName();
    OnResponseCallback<NoteSyncRsp> rsp;

    public NoteSyncReq(OnResponseCallback<NoteSyncRsp> rsp, List<NoteSyncHolder> changedNotes, long changedTotalCounts,
                       List<String> nochangedIds, int totalCounts) {
        super(Request.Method.POST, RequestConst.API_NOTE_SYNC, rsp, true);
        this.rsp = rsp;
        builder = new ContentBuilder(changedNotes, changedTotalCounts,
                nochangedIds, totalCounts);
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {

        List<NoteSyncHolder> changed_notes;
        long changed_total_counts;
        List<String> nochanged_ids;
        /**
         * This is declared long but filled from an int argument, so the value widens without
         * change.
         */
        long total_counts;
        /**
         * Every request sends the same field filter, taken from NoteSyncRsp.REQ_LITE.
         */
        List<String> note_filter = NoteSyncRsp.REQ_LITE;

        public ContentBuilder(List<NoteSyncHolder> changedNotes, long changedTotalCounts,
                              List<String> nochangedIds, int totalCounts) {
            changed_total_counts = changedTotalCounts;
            changed_notes = changedNotes;
            nochanged_ids = nochangedIds;
            total_counts = totalCounts;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

    public static class NoteSyncHolder {
        long note_id;
        long tag_id;
        /**
         * toHolder does not set this, so holders built there carry no images.
         */
        List<String> images;
        String content;
        long create_time;
        String sync_time;
        long last_modified;
        String sync_id;
        int deleted;

        /**
         * Copies one note, converting times to whole seconds; sync_time becomes a string, so 7000
         * ms gives "7".
         */
        static public NoteSyncHolder toHolder(Note note, long syncTime) {
            NoteSyncHolder holder = new NoteSyncHolder();
            holder.note_id = note.getRemoteid();
            holder.tag_id = note.getTagId();
            holder.content = note.getContent();
            holder.create_time = note.getCreateTime() / 1000;
            holder.sync_time = "" + (syncTime / 1000);
            holder.last_modified = note.getLastModified() / 1000;
            holder.sync_id = note.getSyncId();
            holder.deleted = note.getDeleted();
            return holder;
        }

        /**
         * Produces one holder per note, in input order, all with the same sync time. An empty list
         * gives an empty list, and a null list throws NullPointerException.
         */
        static public List<NoteSyncReq.NoteSyncHolder> toHolders(List<Note> dbdatas, long syncTime) {
            List<NoteSyncHolder> holders = new ArrayList<>();
            for (Note note : dbdatas) {
                holders.add(toHolder(note, syncTime));
            }
            return holders;
        }

    }

}
