package com.zenvomex.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class BaseVolley {
    /**
     * A started queue of threadPoolSize network threads. Requests are not cached (see BaseRequest).
     */
    public static RequestQueue newRequestQueue(Context context, int threadPoolSize) {
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), threadPoolSize);
        queue.start();
        return queue;
    }
}
