package com.zenvomex.base.net;

/**
 * Receives a request's result on the main thread. mode is the response the reply is parsed into.
 */
public abstract class OnResponseCallback<T extends BaseResponse> {
    public T mode;
    volatile boolean canceled;

    public OnResponseCallback(T mode) {
        this.mode = mode;
    }

    public abstract void OnSuccess(T mode);

    public abstract void OnError(BaseError error);

    /**
     * Nothing is delivered after this; mode.isCanceled() turns true.
     */
    public void cancel() {
        canceled = true;
        mode.canceled = true;
    }
}
