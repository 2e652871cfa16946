/*
 * Hot-topic version of the ask list that fetches the "HOT" timeline through RequestApi and pages
 * it with a start_index cursor taken from the cache or from each response. loadTop and loadMore
 * each keep at most one request in flight. Each is tracked by a callback field that is cleared
 * when the request succeeds, fails or is cancelled in stopRequest. Responses are parsed into
 * AskTimeLineRsp objects bound to the hot cache, and both callbacks put response notices at the
 * head of the list.
 */
package com.zenvomex.pregnant.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.Iterator;
import java.util.List;

public class AskNativeHotFragment extends AskNativeBaseFragment {
    private static final String TAG=AskNativeHotFragment.class.getSimpleName();
    /**
     * Paging cursor sent with both top and more requests; it is restored from the cache, advanced
     * by each successful response and reset to 0 by stopRequest.
     */
    private long start_index = 0;
    private static long last_top_req_time = System.currentTimeMillis();
    private OnTopResponseCallback mAskTopReqCallback = null;
    private OnMoreResponseCallback mAskMoreReqCallback = null;

    AskCache.AskCacheInfo cacheinfo = null;

    public static MyFragment instance =null;

    public AskNativeHotFragment(){
        super(CacheMgr.getInstance().mCachedHotAsk, "HOT");
    }
    /**
     * This and the lifecycle overrides below only log, then delegate to the superclass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.LogE(TAG,"onCreateView:");
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        LogHelper.LogE(TAG,"onDestroyView:");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.LogE(TAG,"onAttach:");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogHelper.LogE(TAG,"onDetach:");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogHelper.LogE(TAG,"onPause:");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogHelper.LogE(TAG,"onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogHelper.LogE(TAG,"onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogHelper.LogE(TAG,"onStop");
        super.onStop();
    }
    /**
     * Returns the shared instance when one is set, otherwise a new fragment built on the hot
     * cache.
     */
    public static MyFragment getInstance(){
        return instance ==null?new AskNativeHotFragment(): instance;
    }

    @Override
    void stopRequest() {
        LogHelper.LogE(TAG,"stopRequest:");
        super.stopRequest();

        // Cancelling and nulling both callbacks lets the next loadTop or loadMore start a new
        // request instead of finding one still pending.
        if(mAskTopReqCallback!=null){
            RequestApi.cancel(mAskTopReqCallback);
            mAskTopReqCallback = null;
        }
        if(mAskMoreReqCallback!=null){
            RequestApi.cancel(mAskMoreReqCallback);
            mAskMoreReqCallback = null;
        }
        start_index =0;
    }

    @Override
    boolean loadTop() {
        // A non-null callback means a top request is already pending, so repeated pulls send
        // nothing new; the method returns true either way.
        if(mAskTopReqCallback == null){
            mAskTopReqCallback = new OnTopResponseCallback();
            RequestApi.getAskHotLine(mAskTopReqCallback,"HOT",start_index);
        }
        LogHelper.LogE(TAG,"loadTop:");
        return true;
    }

    @Override
    boolean loadMore() {
        if(mAskMoreReqCallback == null){
            mAskMoreReqCallback = new OnMoreResponseCallback();
            RequestApi.getAskHotLine(mAskMoreReqCallback,"HOT",start_index);
        }
        return true;
    }

    @Override
    void loadCache() {
        // Called on a pool thread; it only fetches the cache info, which showCache applies later
        // on the main thread.
        cacheinfo = mCached.getCacheInfo(false);
    }

    @Override
    void showCache() {
        // With nothing cached, a network fetch fills the list and its callback hides the progress.
        // Otherwise the cursor is restored, notices are added before asks, and the cached info
        // reference is dropped.
        if(cacheinfo==null){
            loadTop();
        }else {
            start_index = cacheinfo.getStartIndex();
            mAdapter.addAll(cacheinfo.getNotices());
            mAdapter.addAll(cacheinfo.getAskModels());
            cacheinfo = null;
            super.hideProgressBar();
        }
    }

    @Override
    void createAsk(){
    }

    private class OnTopResponseCallback extends OnResponseCallback<AskTimeLineRsp>{

        public OnTopResponseCallback() {
            super(new AskTimeLineRsp(mCached));
        }

        @Override
        public void OnSuccess(AskTimeLineRsp rsp) {
            // A ret of 0 marks success; any other value changes no data but still clears the
            // pending callback and hides the progress below.
            if(rsp.getRet()==0) {
                // Notice entries are removed from getData(), then addAll(0, models) and addAll(0,
                // notices) put notices first. A remaining [A1, A2] with response models [A0] and
                // notices [N2] becomes [N2, A0, A1, A2], so newer asks sit above older ones.
                List<AskModel> mdata = mAdapter.getData();
                Iterator<AskModel> mitr = mdata.iterator();
                while (mitr.hasNext()) {
                    AskModel model = mitr.next();
                    if (model.getData() instanceof Notice) {
                        mitr.remove();
                    }
                }
                mAdapter.addAll(0, rsp.getAskModels());
                List<AskModel> mNotice = rsp.getNotices();
                if (mNotice.size() > 0) {
                    mAdapter.addAll(0, mNotice);
                }
                start_index = rsp.getStartIndex();
            }
            mAskTopReqCallback = null;
            hideProgressBar();
        }

        @Override
        public void OnError(BaseError e) {
            mAskTopReqCallback = null;
            hideProgressBar();
        }
    }
    private class OnMoreResponseCallback extends OnResponseCallback<AskTimeLineRsp>{

        public OnMoreResponseCallback() {
            super(new AskTimeLineRsp(mCached));
        }

        @Override
        public void OnSuccess(AskTimeLineRsp rsp) {
            // Same notice handling as the top callback, but here the models are appended: a
            // remaining [A1, A2] with notices [N2] and models [A3] ends as [N2, A1, A2, A3].
            if(rsp.getRet()==0) {
                List<AskModel> mdata = mAdapter.getData();
                Iterator<AskModel> mitr = mdata.iterator();
                while (mitr.hasNext()) {
                    AskModel model = mitr.next();
                    if (model.getData() instanceof Notice) {
                        mitr.remove();
                    }
                }
                mAdapter.addAll(rsp.getAskModels());
                List<AskModel> mNotice = rsp.getNotices();
                if (mNotice.size() > 0) {
                    mAdapter.addAll(0, mNotice);
                }
                start_index = rsp.getStartIndex();
                mAdapter.notifyDataSetChanged();
            }
            mAskMoreReqCallback = null;
            hideProgressBar();
        }

        /**
         * Clearing the callback on error lets the next scroll to the end retry.
         */
        @Override
        public void OnError(BaseError e) {
            mAskMoreReqCallback = null;
            hideProgressBar();
        }
    }
}
