/*
 * Holds one ask submission: the response callback, source, text and image list, plus the
 * uploaded-file results it inherits from BasePostTag.
 */
package com.zenvomex.pregnant.base;

import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;

import java.util.List;

public class AskPostTag extends BasePostTag {
    public OnResponseCallback<RetRsp> rsp;
    public String source;
    public String content;
    public List<String> images;

    /**
     * images is kept as the caller's list reference, so later changes to that list show up here.
     */
    public AskPostTag(OnResponseCallback<RetRsp> rsp, String source, String content, List<String> images) {
        this.source = source;
        this.content = content;
        this.images = images;
        this.rsp = rsp;
    }
}
