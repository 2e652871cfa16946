/*
 * Fetches an upload token with a GET whose URL carries the mimetype and, for a single file, the
 * file name. The headers carry the auth code plus a timestamp and a signature computed from that
 * same timestamp. Which token endpoint is used depends only on whether a file name is given.
 */
package com.zenvomex.pregnant.req;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.OsmTokenRsp;
import com.zenvomex.pregnant.rsp.OsmTool;

import java.util.HashMap;
import java.util.Map;

public class OsmTokenReq extends BaseRequest<OsmTokenRsp> {

    private static String TAG = OsmTokenReq.class.getSimpleName();
    OnResponseCallback<OsmTokenRsp> rsp;
    String type;
    String fileName;

    // without a file name the token is requested for a multi-file upload
    private static String getApi(String mimetype, String fileName) {
        // Only query parameters are set, so toString gives just the encoded query. For example,
        // mimetype "image/jpeg" and file "a.jpg" yield ?mimetype=image%2Fjpeg&file=a.jpg, appended
        // to the endpoint constant.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("mimetype", mimetype);
        if (fileName == null || fileName.isEmpty()) {
            return RequestConst.OSM_MULTI_TOKEN + builder.build().toString();
        } else {
            builder.appendQueryParameter("file", fileName);
            return RequestConst.OSM_TOKEN + builder.build().toString();
        }
    }

    public OsmTokenReq(OnResponseCallback<OsmTokenRsp> rsp, String type, String fileName, boolean needCookie) {
        super(Request.Method.GET, getApi(type, fileName), rsp, needCookie);
        this.rsp = rsp;
        this.type = type;
        this.fileName = fileName;
        builder = new ContentBuilder(type);
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        int curTime = OsmTool.getTimestamp();
        headers.put("utk", getAuthCode());
        headers.put("time", String.valueOf(curTime));
        headers.put("sign", OsmTool.getSign(curTime));
        return headers;
    }


    private class ContentBuilder implements BaseBuilder {
        /**
         * The field name makes the body key "type", and its value is the mimetype passed to the
         * constructor.
         */
        String type = "";

        public ContentBuilder(String type) {
            this.type = type;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
