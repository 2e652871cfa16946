/*
 * Shows the "PREGNANT" question timeline, loading newer entries with getAskTimeLineTop and older
 * ones with getAskTimeLineBottom, and tracking the loaded range in top_time and bottom_time from
 * the response ids. Only one request runs at a time, guarded by the two callback fields.
 * last_top_req_time is static and also written to SysCache, so it outlives the fragment; it
 * decides whether the memory cache is used and whether onResume forces a reload. reload sets
 * need_clear_old_data so the next successful top response replaces the list instead of adding to
 * it.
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
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.SysCache;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.Iterator;
import java.util.List;

/**
 * 问
 * 
 */
public class AskNativePregnantFragment extends AskNativeBaseFragment {
	private static final String TAG = AskNativePregnantFragment.class.getSimpleName();
    private static long last_top_req_time = 0;
    public static MyFragment instance = null;

    private long top_time = 0;
    private long bottom_time = 0;
    /**
     * Set by reload and cleared by every top response, success or error, and by stopRequest.
     */
    private boolean need_clear_old_data = false;
    private OnAskTopResponseCallback mAskTopReqCallback = null;
    private OnAskMoreResponseCallback mAskMoreReqCallback = null;
    
    AskCache.AskMemInfo cacheinfo = null;
	
	public AskNativePregnantFragment() {
		super(CacheMgr.getInstance().mCachedPregnantAsk, "PREGNANT");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.LogE(TAG, "onCreateView:");
        
        // Restores the last top request time from SysCache only while the static value is still 0,
        // so a value already held in this process wins.
        if(last_top_req_time == 0) {
        	SysCache sc = CacheMgr.getSysCache();
        	if(null != sc)
        		last_top_req_time = sc.get("ASK_NATIVE_PREGNANT_LAST_TOP_REQ");
        }
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		LogHelper.LogE(TAG, "onDestroyView:");
		
		mCached.putMemCache(new AskCache.AskMemInfo(top_time, bottom_time, this.mAdapter.getData()));
		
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
		
		// Reloads when the last top request is more than 30 minutes old. Example: 31 minutes ago
		// gives 1860 seconds, above 1800, so reload runs; a stored time of 0 skips the check.
		if(last_top_req_time > 0
				&& ((System.currentTimeMillis() - last_top_req_time) / 1000) > 30*60)
			reload();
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
			return new AskNativePregnantFragment();
		}
		return instance;
	}
	
	@Override
	void stopRequest() {
		LogHelper.LogE(TAG, "stopRequest:");
		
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
		this.need_clear_old_data = false;
	}
	
	/**
	 * Unlike loadTop, returns false when a top request is already in flight, and shows the
	 * progress bar itself; the flag set here makes the response callback clear the list before
	 * inserting.
	 */
	protected boolean reload() {
		if(null != mAskMoreReqCallback) {
			return false;
		}
		if(null == mAskTopReqCallback) {
			showProgressBar();
			need_clear_old_data = true;
			RequestApi.getAskTimeLineTop(mAskTopReqCallback = new OnAskTopResponseCallback(), mSource, 0L);
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean loadTop() {
		if(null != mAskMoreReqCallback) {
			return false;
		}
		if(null == mAskTopReqCallback) {
			RequestApi.getAskTimeLineTop(mAskTopReqCallback = new OnAskTopResponseCallback(), "PREGNANT", top_time);
		}
		return true;
	}
	
	@Override
	protected boolean loadMore() {
		if(null != mAskTopReqCallback) {
			return false;
		}
		if(null == mAskMoreReqCallback) {
			RequestApi.getAskTimeLineBottom(mAskMoreReqCallback = new OnAskMoreResponseCallback(), "PREGNANT", bottom_time);
		}
		return true;
	}
	
	private void checkValid() {
		if (mAdapter.getCount() == 0) {
			top_time = 0;
			bottom_time = 0;
		}
	}

	@Override
	void loadCache() {
		// The memory cache is used only if the last top request was under 90 seconds ago, and is
		// cleared otherwise. With last_top_req_time at 0 the difference is the whole clock value,
		// so the cache is always dropped.
		if(System.currentTimeMillis() - last_top_req_time < 1000 * 90)
			cacheinfo = mCached.getMemCache();
		else
			mCached.clear();
	}

	@Override
	void showCache() {
		long interval = 0;
		// A cached list of 50 items or fewer is discarded and a top load starts; a longer one is
		// shown.
		if (null == cacheinfo || cacheinfo.getAskModels().size() <= 50) {
			cacheinfo = null;
			last_top_req_time = 0;
			loadTop();
		} else {
			top_time = cacheinfo.getTopTime();
			bottom_time = cacheinfo.getBottomTime();
			
			// If the difference exceeds 180, the cached list is shown first and reload then
			// fetches data that replaces it on success; otherwise the list is shown as it is and
			// the progress bar hidden.
			interval = (last_top_req_time / 1000) - top_time; 
			if(interval > 60 * 3) {
				mAdapter.addAll(cacheinfo.getAskModels());
				cacheinfo = null;

				reload();
			} else {
				mAdapter.addAll(cacheinfo.getAskModels());
				cacheinfo = null;
				
				super.hideProgressBar();
			}
		}
	}
	
	@Override
	void createAsk() {
		launchActivity(AskEditActivity
				.createAskIntent(mSource));
	}
	
    /**
     * Handles both loadTop and reload responses; every path nulls the callback field, clears
     * need_clear_old_data and hides the progress bar.
     */
    private class OnAskTopResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
        public OnAskTopResponseCallback() {
            super(new AskTimeLineRsp(AskNativePregnantFragment.this.mCached));
        }

        @Override
        public void OnSuccess(AskTimeLineRsp response) {
            if(response.getRet() == 0L) {
            	// The first success after a reload clears the list and bounds before new items are
            	// added.
            	if(need_clear_old_data) {
            		last_top_req_time = 0;
            		top_time = 0;
            		bottom_time = 0;
            		mAdapter.clear();
            	}
            	need_clear_old_data = false;
            	
            	// Removes Notice entries so the notices in this response replace them.
            	Iterator<AskModel> it = mAdapter.getData().iterator();
                while (it.hasNext()) {
                    AskModel model = it.next();
                    if (model.getData() instanceof Notice){
                        it.remove();
                    }
                }
            	
            	// 将最新数据加入列表顶部
            	mAdapter.addAll(0, response.getAskModels());
                List<AskModel> notices = response.getNotices();
                if(notices.size() > 0) {
                	mAdapter.addAll(0, notices);
                }
                
            	// bottom_time takes the response value while still 0; after that it only falls,
            	// and only to a positive id. Example: bottom_time 300 with a response id of 0
            	// stays 300, and with 250 becomes 250.
            	if(top_time < response.getTopId())
            		top_time = response.getTopId();
                if(bottom_time == 0)
                	bottom_time = response.getBottomId();
                else if(response.getBottomId() > 0 && bottom_time > response.getBottomId())
                	bottom_time = response.getBottomId();
                
				mAdapter.notifyDataSetChanged();
            
                // The time is also saved to SysCache so onCreateView can restore it in a later
                // fragment.
                last_top_req_time = System.currentTimeMillis();
                SysCache sc = CacheMgr.getSysCache();
	      	    if(null != sc)
	      		    sc.put("ASK_NATIVE_PREGNANT_LAST_TOP_REQ", last_top_req_time);
            }
            // Covers a non-zero ret, where the branch above did not run.
            need_clear_old_data = false;
            
            checkValid();
            mAskTopReqCallback = null;
            hideProgressBar();
        }

        @Override
        public void OnError(BaseError error) {
        	// Clearing the flag on error keeps a later loadTop from wiping the list.
        	need_clear_old_data = false;
            checkValid();
            mAskTopReqCallback = null;
            hideProgressBar();
        }
    }
    
    /**
     * Handles loadMore responses; it never hides the progress bar and never sets bottom_time while
     * it is 0.
     */
    private class OnAskMoreResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
        public OnAskMoreResponseCallback() {
            super(new AskTimeLineRsp(AskNativePregnantFragment.this.mCached));
        }

        @Override
        public void OnSuccess(AskTimeLineRsp response) {
            if(response.getRet() == 0L) {
                Iterator<AskModel> it = mAdapter.getData().iterator();
                while (it.hasNext()) {
                    AskModel model = it.next();
                    if (model.getData() instanceof Notice){
                        it.remove();
                    }
                }
                
            	// 末尾添加
                mAdapter.addAll(response.getAskModels());
                // Notices go to the front even though the items are appended at the end.
                List<AskModel> notices = response.getNotices();
                if(notices.size() > 0) {
                	mAdapter.addAll(0, notices);
                }
                
                if(top_time < response.getTopId())
                	top_time = response.getTopId();
                if(response.getBottomId() > 0 && bottom_time > response.getBottomId())
                	bottom_time = response.getBottomId();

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
