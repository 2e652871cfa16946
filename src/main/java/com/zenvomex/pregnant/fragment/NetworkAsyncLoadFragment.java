/*
 * Base for async-load fragments whose load decision also needs a live network connection;
 * subclasses supply the first data through loadInitData.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;

import com.zenvomex.base.utils.NetworkUtil;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class NetworkAsyncLoadFragment<T> extends AsyncLoadFragment {

    private boolean isLoaded;
    private List<T> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected boolean needToLoadData() {
        // Before inflation it never loads, whatever the network state.
        if (!isInflated) {
            return false;
        }

        boolean networkConnected = NetworkUtil.isNetworkConnected(PregnantApp.mContext);

        // isLoaded stays true once it has been set, while the return value reflects only the
        // current connection.
        isLoaded = networkConnected || isLoaded;

        return networkConnected;
    }


    protected abstract List<T> loadInitData() throws ExecutionException;
}
