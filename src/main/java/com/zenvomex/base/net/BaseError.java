package com.zenvomex.base.net;

import com.android.volley.VolleyError;
import com.zenvomex.base.config.GlobalConfig;

/**
 * The error a request reports: a network failure, a reply its response could not take, or a
 * cancel.
 */
public class BaseError extends VolleyError {
    public BaseError(String message) {
        super(message);
    }

    /**
     * A network failure, with the app's common network error as its message.
     */
    public BaseError(VolleyError cause) {
        super(GlobalConfig.getAppCommonNetError(), cause);
    }
}
