/*
 * Posts one fetal-movement record to the note-update endpoint as JSON. The constructor copies the
 * record's values into a builder and stamps it with the current time as the sync time. The base
 * request later reads the body through getContentParams, so changes made to the record after
 * construction are not sent.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.rsp.FetalMovementUpdateRsp;

import java.util.List;

//胎动信息更新

public class FetalMovementUpdateReq extends BaseRequest<FetalMovementUpdateRsp> {

    private static String TAG = FetalMovementUpdateReq.class.getSimpleName();
    OnResponseCallback<FetalMovementUpdateRsp> rsp;

    public FetalMovementUpdateReq(OnResponseCallback<FetalMovementUpdateRsp> rsp, FetalMovement fetalMovement) {
        super(Request.Method.POST, RequestConst.API_NOTE_UPDATE, rsp, true);
        this.rsp = rsp;
        // The sync time is taken when the request object is built, not when it is sent.
        builder = new ContentBuilder(fetalMovement, System.currentTimeMillis());
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {

        /**
         * The constructor leaves this null, so no images are filled in by this class.
         */
        List<String> images;
        long start_time;
        String sync_time;
        long last_modified;
        String sync_id;
        int deleted;
        long fetal_id;
        long peroid;
        long count;//胎动数据

        public ContentBuilder(FetalMovement fetalMovement, long syncTime) {
            fetal_id = fetalMovement.getRemoteid();
            // Times go out in whole seconds, and only sync_time is sent as a string; for example,
            // a sync time of 5000 ms becomes "5".
            start_time = fetalMovement.getStartTime() / 1000;
            sync_time = "" + (syncTime / 1000);
            last_modified = fetalMovement.getLastModified() / 1000;
            sync_id = fetalMovement.getSyncId();
            deleted = fetalMovement.getDeleted();
            count = fetalMovement.getCount();
            peroid = fetalMovement.getPeroid();
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
