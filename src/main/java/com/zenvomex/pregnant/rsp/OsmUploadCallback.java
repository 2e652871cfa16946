/*
 * Handles the reply to an upload described by OsmUploadRsp and, when the base callback's mode.ret
 * is 0, runs the step that follows the upload. The constructor used decides that step through
 * type. The File constructor leads to an avatar change: the shared user in PregnantApp is updated,
 * then RequestApi.ChangeUserAvatar is sent with the caller's callback. The BasePostTag constructor
 * leads to OnNext, which queues an ask or answer update carrying the tag's uploaded images.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.base.AnswerPostTag;
import com.zenvomex.pregnant.base.AskPostTag;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.req.AnswerUpdateNoLoginReq;
import com.zenvomex.pregnant.req.AnswerUpdateReq;
import com.zenvomex.pregnant.req.AskUpdateNoLoginReq;
import com.zenvomex.pregnant.req.AskUpdateReq;

import java.io.File;
import java.util.List;

public class OsmUploadCallback extends OnResponseCallback<OsmUploadRsp> {
    File file;
    BasePostTag tag;
    User user;
    /**
     * Fixed by the constructor and compared case-insensitively in OnSuccess; file is set only on
     * the "1000" path and tag only on the "1001" path, so each branch reads only the field its
     * constructor filled.
     */
    String type;
    /**
     * Not called here; it is passed on to ChangeUserAvatar on the avatar path and goes unused on
     * the post path.
     */
    OnResponseCallback<RetRsp> callback;
    String objetName;

    public OsmUploadCallback(OnResponseCallback<RetRsp> c, File f, User user, String objectname) {
        super(new OsmUploadRsp(f));
        this.file = f;
        this.user = user;
        // "1000": user avatar upload
        this.type = "1000";
        this.callback = c;
        this.objetName = objectname;
    }

    public OsmUploadCallback(OnResponseCallback<RetRsp> c, BasePostTag tag, User user, String objectname) {
        super(new OsmUploadRsp(tag));
        this.tag = tag;
        this.user = user;
        // "1001": post image upload
        this.type = "1001";
        this.callback = c;
        this.objetName = objectname;
    }

    @Override
    public void OnSuccess(OsmUploadRsp rsp) {
        // type holds a single value, so at most one of these two separate checks runs. user_head
        // becomes domain and path joined with no separator, so a domain of "a/" and a path of
        // "b.png" give "a/b.png".
        if ((mode.ret == 0) && type.equalsIgnoreCase("1000")) {
            String domain = rsp.getDomain();
            String path = rsp.getPath();
            user.user_head = domain + path;
            PregnantApp.mUser.copy(user);
            PregnantApp.mInstance.syncUser();
            RequestApi.ChangeUserAvatar(callback, path, domain, rsp.getMime());
        }
        if ((mode.ret == 0) && type.equalsIgnoreCase("1001")) {
            OnNext();
        }
    }

    @Override
    public void OnError(BaseError e) {
    }

    /**
     * Only AskPostTag and AnswerPostTag are handled, and any other tag does nothing. Login state
     * is read at send time to choose between the logged-in and no-login request class.
     */
    private void OnNext() {
        if (tag instanceof AskPostTag) {
            AskPostTag tagReal = (AskPostTag) tag;
            List<BasePostTag.ImagePostReq> reqs = BasePostTag.toImagePostReq(tagReal.getFilesRsp());
            if (PregnantApp.isLogined()) {
                RequestApi.add(new AskUpdateReq(tagReal.rsp, tagReal.source, tagReal.content, reqs));
            } else {
                RequestApi.add(new AskUpdateNoLoginReq(tagReal.rsp, tagReal.source, tagReal.content, reqs));
            }
        } else if (tag instanceof AnswerPostTag) {
            AnswerPostTag tagReal = (AnswerPostTag) tag;
            List<BasePostTag.ImagePostReq> reqs = BasePostTag.toImagePostReq(tagReal.getFilesRsp());
            if (PregnantApp.isLogined()) {
                RequestApi.add(new AnswerUpdateReq(tagReal.rsp, tagReal.source, tagReal.ask_id, tagReal.reply_id, tagReal.content, reqs));
            } else {
                RequestApi.add(new AnswerUpdateNoLoginReq(tagReal.rsp, tagReal.source, tagReal.ask_id, tagReal.reply_id, tagReal.content, reqs));
            }
        }
    }
}
