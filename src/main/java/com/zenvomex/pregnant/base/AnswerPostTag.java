/*
 * Holds one answer submission: the response callback, the ask and reply ids it targets, and its
 * source, text and image list, on top of the uploaded-file results it inherits from BasePostTag.
 */
package com.zenvomex.pregnant.base;

import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;

import java.util.List;

public class AnswerPostTag extends BasePostTag {
    public OnResponseCallback<RetRsp> rsp;
    public long ask_id;
    public long reply_id;
    public String source;
    public String content;
    public List<String> images;

    /**
     * Arguments come in a different order from the fields, with source before ask_id and reply_id;
     * images is stored as the caller's list reference, not copied.
     */
    public AnswerPostTag(OnResponseCallback<RetRsp> rsp, String source, long ask_id, long reply_id, String content, List<String> images) {
        this.rsp = rsp;
        this.source = source;
        this.content = content;
        this.ask_id = ask_id;
        this.reply_id = reply_id;
        this.images = images;
    }
}
