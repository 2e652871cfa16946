/*
 * Shows the current user's own question timeline, fetching newer entries with a top request and
 * older ones with a more request, both through RequestApi.getAskUTimeLine. top_time and
 * bottom_time record the range already loaded and are sent as request bounds, while total_count
 * keeps the server's last reported total. Only one of the two requests runs at a time, because
 * each load method refuses while the other's callback field is set and each callback nulls its own
 * field when done. onDestroyView stores list, bounds and total in the memory cache for showCache
 * to bring back while still fresh.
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
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.rsp.AskUTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.Iterator;
import java.util.List;

/**
 * 问
 *
 */
public class AskNativeMineFragment extends AskNativeBaseFragment {
	private static final String TAG = AskNativeMineFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this class; holds the wall-clock milliseconds
     * of the last successful top response, or 0 after a reset.
     */
    private static long last_top_req_time = 0;
    public static MyFragment instance = null;

    private long top_time = 0;
    private long bottom_time = 0;
    private long total_count = 0;
    private OnAskTopResponseCallback mAskTopReqCallback = null;
    private OnAskMoreResponseCallback mAskMoreReqCallback = null;
    
    /**
     * Snapshot fetched by loadCache and consumed by showCache, which sets it back to null once
     * used or discarded.
     */
    AskCache.AskMemInfo cacheinfo = null;
	
	public AskNativeMineFragment() {
		super(CacheMgr.getInstance().mCachedMineAsk, "MINE");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.LogE(TAG, "onCreateView:");

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		LogHelper.LogE(TAG, "onDestroyView:");
		
		mCached.putMemCache(new AskCache.AskMemInfo(top_time, bottom_time, this.mAdapter.getData(), total_count));
		
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogHelper.LogE(TAG, "onAttach:");

		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		LogHelper.LogE(TAG, "onDetach:");

		super.onDetach();
	}

	@Override
	public void onPause() {
		LogHelper.LogE(TAG, "onPause:");

		super.onPause();
	}

	@Override
	public void onResume() {
		LogHelper.LogE(TAG, "onResume");

		super.onResume();
	}

	@Override
	public void onStart() {
		LogHelper.LogE(TAG, "onStart");
		
		super.onStart();
	}

	@Override
	public void onStop() {
		LogHelper.LogE(TAG, "onStop");

		super.onStop();
	} 
	
	public static MyFragment getInstance() {
		if(null == instance) {
			return new AskNativeMineFragment();
		}
		return instance;
	}
	
	/**
	 * Cancels both pending requests and nulls their fields so loadTop and loadMore can start
	 * again, then zeroes the bounds so later requests are sent with 0 rather than stale values.
	 */
	@Override
	void stopRequest() {
		super.stopRequest();
		if(null != mAskTopReqCallback) {
            RequestApi.cancel(mAskTopReqCallback);
            mAskTopReqCallback = null;
        }
        if(null != mAskMoreReqCallback) {
            RequestApi.cancel(mAskMoreReqCallback);
            mAskMoreReqCallback = null;
        }
        
		this.top_time = 0;
		this.bottom_time = 0;
	}
	
	/**
	 * Returns false while a more request is pending; otherwise returns true, starting a request
	 * only when none is in flight, so a repeated call sends no duplicate. top_time is sent as the
	 * lower bound with -1 in the other slot.
	 */
	@Override
	protected boolean loadTop() {
		if(null != mAskMoreReqCallback) {
			return false;
		}
		if(null == mAskTopReqCallback) {
			RequestApi.getAskUTimeLine(mAskTopReqCallback = new OnAskTopResponseCallback(), top_time, -1L);
		}
		return true;
	}
	
	@Override
	protected boolean loadMore() {
		if(null != mAskTopReqCallback) {
			return false;
		}
		if(null == mAskMoreReqCallback) {
			RequestApi.getAskUTimeLine(mAskMoreReqCallback = new OnAskMoreResponseCallback(), -1L, bottom_time);
		}
		return true;
	}
	
	/**
	 * Called after every response; an empty list zeroes both bounds so the next request does not
	 * reuse bounds from items that are gone.
	 */
	private void checkValid() {
		if (mAdapter.getCount() == 0) {
			top_time = 0;
			bottom_time = 0;
		}
	}

	@Override
	void loadCache() {
		cacheinfo = mCached.getMemCache();
	}

	@Override
	void showCache() {
		long interval = 0;
		if (null == cacheinfo || cacheinfo.getAskModels().size() <= 0) {
			cacheinfo = null;
			last_top_req_time = 0;
			loadTop();
		} else {
			top_time = cacheinfo.getTopTime();
			bottom_time = cacheinfo.getBottomTime();
			
			// Milliseconds are cut to seconds before subtracting top_time, and the cache is kept
			// only for 0 to 60. Example: 1,000,000,000 ms gives 1,000,000; top_time 999,970 gives
			// 30 and the list is shown, while 999,900 gives 100 and a top load runs. A zero time
			// with a positive top_time gives a negative value, which also reloads.
			interval = last_top_req_time / 1000 - top_time;
			if(interval < 0 || interval > 60) {
				last_top_req_time = 0;
				this.top_time = 0;
				this.bottom_time = 0;
				cacheinfo = null;
				loadTop();
			} else {
				total_count = cacheinfo.getTotalCount();
				mAdapter.addAll(cacheinfo.getAskModels());
				cacheinfo = null;
				
				super.hideProgressBar();
			}
		}
	}
	
	@Override
	void createAsk() {
		if (PregnantApp.getUser_2().getStatus() == 2)
			launchActivity(AskEditActivity.createAskIntent("BABY"));
		else
			launchActivity(AskEditActivity
					.createAskIntent("PREGNANT"));
	}
	
    /**
     * Handles the loadTop response; every path, success or error, nulls mAskTopReqCallback and
     * hides the progress bar so another load can start.
     */
    private class OnAskTopResponseCallback extends OnResponseCallback<AskUTimeLineRsp> {
        public OnAskTopResponseCallback() {
            super(new AskUTimeLineRsp(AskNativeMineFragment.this.mCached));
        }

        @Override
        public void OnSuccess(AskUTimeLineRsp response) {
            if(response.getRet() == 0L) {
            	// An unchanged total is taken to mean nothing new, so only the request time is
            	// recorded and the list and bounds stay as they are.
            	if(total_count == response.getTotalCount()) {
            		last_top_req_time = System.currentTimeMillis();
            		mAskTopReqCallback = null;
            		hideProgressBar();
            		return;
            	}
            	// Removes Notice entries from the adapter's own list so the notices in this
            	// response replace them instead of piling up.
            	Iterator<AskModel> it = mAdapter.getData().iterator();
        		while (it.hasNext()) {
        			AskModel model = it.next();
        			if (model.getData() instanceof Notice){
        				it.remove();    				
        			}
        		}
            	total_count = response.getTotalCount();
            	// New items go to the front and the response's notices are then put in front of
            	// them, keeping notices at the very top.
            	mAdapter.addAll(0, response.getAskModels());
                List<AskModel> notices = response.getNotices();
                if(notices.size() > 0) {
                	mAdapter.addAll(0, notices);
                }
            	// Bounds only widen: top_time rises, and bottom_time falls or is set while still
            	// 0. Example: bottom_time 500 with a response bottom of 480 gives 480, while 520
            	// leaves 500.
            	if(top_time < response.getTopTime())
            		top_time = response.getTopTime();
                if(bottom_time > response.getBottomTime() || bottom_time == 0)
                	bottom_time = response.getBottomTime();
                
                last_top_req_time = System.currentTimeMillis();
				mAdapter.notifyDataSetChanged();
            }
            checkValid();
            mAskTopReqCallback = null;
            hideProgressBar();
        }

        @Override
        public void OnError(BaseError error) {
            checkValid();
            mAskTopReqCallback = null;
            hideProgressBar();
        }
    }
    
    /**
     * Handles the loadMore response; unlike the top callback it never hides the progress bar, and
     * it lowers bottom_time only to a smaller value, with no case for 0.
     */
    private class OnAskMoreResponseCallback extends OnResponseCallback<AskUTimeLineRsp> {
        public OnAskMoreResponseCallback() {
            super(new AskUTimeLineRsp(AskNativeMineFragment.this.mCached));
        }

        @Override
        public void OnSuccess(AskUTimeLineRsp response) {
            if(response.getRet() == 0L) {
            	Iterator<AskModel> it = mAdapter.getData().iterator();
        		while (it.hasNext()) {
        			AskModel model = it.next();
        			if (model.getData() instanceof Notice){
        				it.remove();    				
        			}
        		}
            	
            	total_count = response.getTotalCount();
                mAdapter.addAll(response.getAskModels()); // 末尾添加
                List<AskModel> notices = response.getNotices();
                if(notices.size() > 0) {
                	mAdapter.addAll(0, notices);
                }
                if(top_time < response.getTopTime())
                	top_time = response.getTopTime();
                if(bottom_time > response.getBottomTime())
                	bottom_time = response.getBottomTime();

				mAdapter.notifyDataSetChanged();
            }
            checkValid();
            mAskMoreReqCallback = null;
        }

        @Override
        public void OnError(BaseError error) {
            checkValid();
            mAskMoreReqCallback = null;
        }
    }
}
