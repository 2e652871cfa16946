package com.zenvomex.base.net;

/**
 * The reply of a request. parser fills it from the reply text and returns 0 when it took it; ret
 * is the server's result code (0 = ok), -1 until a reply sets it.
 */
public abstract class BaseResponse {
    public long ret = -1;
    protected String reason;
    protected String rsp_id;
    volatile boolean canceled;

    public BaseResponse() {
    }

    public BaseResponse(String rspId) {
        this.rsp_id = rspId;
    }

    public long getRet() {
        return ret;
    }

    public String getReason() {
        return reason;
    }

    public String getRspId() {
        return rsp_id;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract int parser(String response);
}
