/*
 * Uploads files to the OSM upload endpoints as one multipart/form-data POST, either a single File
 * or every image path of an ask or answer tag. Each constructor sets its fields and then builds
 * the multipart entity once. Volley later calls getBodyContentType and getBody, and both read that
 * entity. getHeaders sends the same signed headers as OsmTokenReq plus the upload token.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.base.AnswerPostTag;
import com.zenvomex.pregnant.base.AskPostTag;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.rsp.OsmTool;
import com.zenvomex.pregnant.rsp.OsmUploadRsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class OsmUploadReq extends BaseRequest<OsmUploadRsp> {

    private static String TAG = OsmUploadReq.class.getSimpleName();

    private String uploadToken = "";
    private File file = null;
    private String objectName = "";
    BasePostTag tag = null;
    OnResponseCallback<OsmUploadRsp> rsp;
    private String mimetype = "";
    /**
     * The entity is created with the object and filled in the constructor. The content type and
     * the body are both read from it, so they share one boundary.
     */
    private MultipartEntity entity = new MultipartEntity();
    protected final Gson gson = new Gson();

    //single file
    public OsmUploadReq(OnResponseCallback<OsmUploadRsp> rsp, String uploadToken, File file, String objectName, String mimetype, boolean needCookie) {
        super(Method.POST, RequestConst.OSM_UPLOAD, rsp, needCookie);
        this.uploadToken = uploadToken;
        this.rsp = rsp;
        this.file = file;
        this.objectName = objectName;
        this.mimetype = mimetype;
        // This must run after the fields are set, because the entity reads mimetype, file and tag.
        buildMultipartEntity();
    }

    //multi file
    public OsmUploadReq(OnResponseCallback<OsmUploadRsp> rsp, String uploadToken, BasePostTag tag, String objectName, String mimetype, boolean needCookie) {
        super(Method.POST, RequestConst.OSM_MULTI_UPLOAD, rsp, needCookie);
        this.uploadToken = uploadToken;
        this.rsp = rsp;
        this.tag = tag;
        this.objectName = objectName;
        this.mimetype = mimetype;
        // With a non-null tag, buildMultipartEntity takes the multi-file branch.
        buildMultipartEntity();
    }

    @Override
    protected String getContentParams() {
        // The body comes from getBody instead, so no JSON content is produced.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        int curTime = OsmTool.getTimestamp();
        headers.put("utk", getAuthCode());
        headers.put("time", String.valueOf(curTime));
        headers.put("sign", OsmTool.getSign(curTime));
        // Only uploads send this header; the token request's headers lack it.
        headers.put("token", uploadToken);
        return headers;
    }

    // multipart/form-data: a single file goes as "file", several images as "file1", "file2", ...
    private void buildMultipartEntity() {
        try {
            entity.addPart("mimetype", new StringBody(mimetype));
            // A null tag means single-file mode.
            if (tag == null) {
                entity.addPart("file", new FileBody(file));
            } else {
                // This counter names the parts, so three images are sent as file1, file2 and
                // file3. A tag that is neither an AskPostTag nor an AnswerPostTag adds no file
                // parts, leaving only mimetype.
                int i = 0;
                if (tag instanceof AskPostTag) {
                    AskPostTag askTag = (AskPostTag) tag;
                    for (String url : askTag.images) {
                        entity.addPart("file" + (i + 1), new FileBody(new File(url)));
                        i++;
                    }
                } else if (tag instanceof AnswerPostTag) {
                    AnswerPostTag anserTag = (AnswerPostTag) tag;
                    for (String url : anserTag.images) {
                        entity.addPart("file" + (i + 1), new FileBody(new File(url)));
                        i++;
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public String getBodyContentType() { //获取提交内容类型
        // The value includes the boundary the entity generated, which the server needs to split
        // the body into parts.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole entity, files included, is written into memory each time the body is
        // requested.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos); //将entity写入 读输出流
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // An unchecked exception is thrown here because getBody only declares
            // AuthFailureError.
            throw new RuntimeException("Failed to write multipart body", e);
        }
        return bos.toByteArray();  //得到输出流的数据
    }

}
