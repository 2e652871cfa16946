/*
 * Posts one note to the note-update endpoint as JSON. The constructor copies the note's values
 * into a builder, and the base request reads that body through getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.rsp.NoteUpdateRsp;

public class NoteUpdateReq extends BaseRequest<NoteUpdateRsp> {

    private static String TAG = NoteUpdateReq.class.getSimpleName();
    OnResponseCallback<NoteUpdateRsp> rsp;

    public NoteUpdateReq(OnResponseCallback<NoteUpdateRsp> rsp, Note note) {
        super(Request.Method.POST, RequestConst.API_NOTE_UPDATE, rsp, true);
        this.rsp = rsp;
        builder = new ContentBuilder(note);
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {

        String title;
        String content;
        long tag_id;
        long create_time;
        String sync_id;
        long sync_time;
        /**
         * The note's remote id is sent under the key remote_id.
         */
        long remote_id;
        long last_modified;
        long deleted;

        /**
         * create_time, last_modified and the ids are copied exactly as the Note returns them, with
         * no unit change; only sync_time is computed here.
         */
        public ContentBuilder(Note note) {
            title = note.getTitle();
            content = note.getContent();
            tag_id = note.getTagId();
            create_time = note.getCreateTime();
            sync_id = note.getSyncId();
            // This is the current time in whole seconds, taken when the request is built, so a
            // request held before sending carries an older value.
            sync_time = System.currentTimeMillis() / 1000;
            remote_id = note.getRemoteid();
            last_modified = note.getLastModified();
            deleted = note.getDeleted();

        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
