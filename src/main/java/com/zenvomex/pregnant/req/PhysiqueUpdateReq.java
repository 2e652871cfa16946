/*
 * Sends one Note to API_NOTE_UPDATE and hands the NoteUpdateRsp to the callback. The constructor
 * copies the note's values into the inner builder at once, so later edits to the Note are not
 * reflected. getContentParams serialises that snapshot to JSON, and getParams adds a "type" entry
 * to the form parameters.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.rsp.NoteUpdateRsp;

import java.util.Map;

public class PhysiqueUpdateReq extends BaseRequest<NoteUpdateRsp> {

    private static String TAG = PhysiqueUpdateReq.class.getSimpleName();
    OnResponseCallback<NoteUpdateRsp> rsp;
    private ContentBuilder builder;
    private String type = "";

    public PhysiqueUpdateReq(OnResponseCallback<NoteUpdateRsp> rsp, Note obj) {
        super(Method.POST, RequestConst.API_NOTE_UPDATE, rsp, false);
        this.rsp = rsp;
        // type is always empty for this request, so getParams sends "type" with an empty value.
        this.type = "";
        builder = new ContentBuilder(obj);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("type", type);
        return params;
    }

    public class ContentBuilder implements BaseBuilder {

        String title;
        String content;
        long tag_id;
        long create_time;
        String sync_id;
        long sync_time;

        /**
         * obj must not be null, because each getter is called on it here.
         */
        public ContentBuilder(Note obj) {
            title = obj.getTitle();
            content = obj.getContent();
            tag_id = obj.getTagId();
            create_time = obj.getCreateTime();
            sync_id = obj.getSyncId();
            // Integer division truncates to whole seconds: 1999 ms gives 1.
            sync_time = System.currentTimeMillis() / 1000;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
