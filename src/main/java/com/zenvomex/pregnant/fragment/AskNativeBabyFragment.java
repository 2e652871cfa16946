/*
 * Fills a native list timeline for the "BABY" source through mAdapter, loading newer items with
 * loadTop or reload and older items with loadMore. top_time and bottom_time are the cursors sent
 * with each request. A top request and a bottom request are never pending together, because each
 * method returns false while the other's callback field is set. The time of the last successful
 * top load is static and persisted in SysCache, and onResume uses it to reload after 30 minutes.
 * onDestroyView saves the list and cursors to the memory cache, and loadCache and showCache
 * restore them.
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

public class AskNativeBabyFragment extends AskNativeBaseFragment {
	private static final String TAG = AskNativeBabyFragment.class.getSimpleName();
	private static long last_top_req_time = 0;
	public static MyFragment instance = null;
	
	private long top_time = 0;
	private long bottom_time = 0;
	private boolean need_clear_old_data = false;
	private OnAskTopResponseCallback mAskTopReqCallback = null;
	private OnAskMoreResponseCallback mAskMoreReqCallback = null;
	
	public AskNativeBabyFragment() {
		super(CacheMgr.getInstance().mCachedBabyAsk, "BABY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.LogE(TAG, "onCreateView:");
		
		// 0 means the time is not yet known, so it is read from SysCache on the first view
		// creation.
		if (0 == last_top_req_time) {
			SysCache syscache = CacheMgr.getSysCache();
			if (null != syscache) {
				last_top_req_time = syscache.get("ASK_NATIVE_BABY_LAST_TOP_REQ");
			}
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	AskCache.AskMemInfo cacheinfo = null;
	@Override
	public void onDestroyView() {
		LogHelper.LogE(TAG, "onDestroyView:");
		// Saves the cursors and the current list so that showCache can restore them when the view
		// is created again.
		mCached.putMemCache(new AskCache.AskMemInfo(top_time, bottom_time, mAdapter.getData()));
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
		
		long now = System.currentTimeMillis();
		// period is in seconds. Example: 2,000,000 ms since the last load gives 2000 > 1800, so
		// reload runs; a stored 0 never triggers it.
		long period = (now - last_top_req_time) / 1000;
		
		if (last_top_req_time > 0 && period > 60 * 30) {
			reload();
		}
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
		return (null != instance) ? instance : new AskNativeBabyFragment();
	}
	
	@Override
	void stopRequest() {
		LogHelper.LogE(TAG, "stopRequest:");
		super.stopRequest();
		
		if (null != mAskTopReqCallback) {
			RequestApi.cancel(mAskTopReqCallback);
			mAskTopReqCallback = null;
		}
		
		if (null != mAskMoreReqCallback) {
			RequestApi.cancel(mAskMoreReqCallback);
			mAskMoreReqCallback = null;
		}
		
		// The cursors and the clear flag are reset after the cancels, so the next load starts from
		// 0 and does not empty the list.
		top_time = 0;
		bottom_time = 0;
		need_clear_old_data = false;
	}

	@Override
	protected boolean loadTop() {
		// Returns false while a load-more is pending, and true both when a request is sent and
		// when a top request is already in flight.
		if (null != mAskMoreReqCallback)
			return false;
		
		if (null == mAskTopReqCallback) {
			RequestApi.getAskTimeLineTop(mAskTopReqCallback 
					= new OnAskTopResponseCallback(),
						 				 mSource, top_time);
		}
		return true;
	}
	
	/**
	 * Unlike loadTop, sends cursor 0 and sets need_clear_old_data, so the success handler empties
	 * the list first. It returns false if any request is pending.
	 */
	protected boolean reload() {
		// 加载过程中
		if (null != mAskMoreReqCallback)
			return false;
		
		if (null == mAskTopReqCallback) {
			super.showProgressBar();
			
			need_clear_old_data = true;
			
			RequestApi.getAskTimeLineTop(mAskTopReqCallback 
					= new OnAskTopResponseCallback(), 
						 				 mSource, 0);
			return true;
		}
		
		return false;
	}

	@Override
	protected boolean loadMore() {
		if (null != mAskTopReqCallback)
			return false;
		
		if (null == mAskMoreReqCallback) {
			RequestApi.getAskTimeLineBottom(mAskMoreReqCallback 
					= new OnAskMoreResponseCallback(),
					                        mSource, bottom_time);
		}
		
		return true;
	}

	private class OnAskTopResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnAskTopResponseCallback() {
			super(new AskTimeLineRsp(mCached));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				// The list is cleared only on a successful response, so a failed reload keeps the
				// old items.
				if (need_clear_old_data) {
					last_top_req_time = 0;
					top_time = 0;
					bottom_time = 0;
					mAdapter.clear();
				}
				need_clear_old_data = false;
				
				// Old notices are removed before the response's notices are inserted at the head,
				// so notices do not pile up across loads.
				Iterator<AskModel> ite = mAdapter.getData().iterator();
				while (ite.hasNext()) {
					Object data = ite.next().getData();
					if (data instanceof Notice) {
						ite.remove();
					}
				}

				// Asks are inserted at 0 first and notices then go in front of them, giving the
				// order notices, new asks, older items.
				mAdapter.addAll(0, rsp.getAskModels());
				List<AskModel> list = rsp.getNotices();
				if (list.size() > 0)
					mAdapter.addAll(0, list);
				
				if (top_time < rsp.getTopId())
					top_time = rsp.getTopId();
				
				// A bottom_time of 0 takes the response value; after that it only moves down, and
				// a response bottom id of 0 is ignored.
				if (bottom_time == 0)
					bottom_time = rsp.getBottomId();
				else if (rsp.getBottomId() > 0 && bottom_time > rsp.getBottomId())
					bottom_time = rsp.getBottomId();
				
				mAdapter.notifyDataSetChanged();
				
				// Persisted in milliseconds so that a later process can read it back in
				// onCreateView.
				last_top_req_time = System.currentTimeMillis();
				if (0 != last_top_req_time) {
					SysCache sys = CacheMgr.getSysCache();
					if (null != sys) {
						sys.put("ASK_NATIVE_BABY_LAST_TOP_REQ", last_top_req_time);
					}
				}
			}

			// Also runs for a non-zero ret, so a failed reload does not clear the list on a later
			// load.
			need_clear_old_data = false;
			// Resets the cursors when the list is empty, so the next loadTop asks from 0.
			checkValid();
			mAskTopReqCallback = null;
			hideProgressBar();
		}
		
		@Override
		public void OnError(BaseError error) {
			need_clear_old_data = false;
			checkValid();
			mAskTopReqCallback = null;
			hideProgressBar();
		}
	}
	
	private class OnAskMoreResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnAskMoreResponseCallback() {
			super(new AskTimeLineRsp(mCached));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				Iterator<AskModel> ite = mAdapter.getData().iterator();
				while (ite.hasNext()) {
					Object data = ite.next().getData();
					if (data instanceof Notice) {
						ite.remove();
					}
				}
				
				// Older asks are appended at the end, while notices again go to the head.
				mAdapter.addAll(rsp.getAskModels());
				
				List<AskModel> list = rsp.getNotices();
				if (list.size() > 0)
					mAdapter.addAll(0, list);
				
				if (top_time < rsp.getTopId())
					top_time = rsp.getTopId();
				
				if (rsp.getBottomId() > 0 && bottom_time > rsp.getBottomId())
					bottom_time = rsp.getBottomId();
				
				mAdapter.notifyDataSetChanged();
			}
			
			mAskMoreReqCallback = null;
		}

		@Override
		public void OnError(BaseError error) {
			checkValid();
			mAskMoreReqCallback = null;
		}
	}

	/**
	 * An empty list means the cursors no longer describe anything shown, so both are set back to
	 * 0.
	 */
	private void checkValid() {
		if (mAdapter.getCount() == 0) {
			top_time = 0;
			bottom_time = 0;
		}
	}

	@Override
	void loadCache() {
		long now = System.currentTimeMillis();
		// The cache is dropped when 90000 ms have passed since the last top load. A time of 0
		// always exceeds this, so the cache is cleared.
		if (now - last_top_req_time > 90000) {
			mCached.clear();
		} else {
			cacheinfo = mCached.getMemCache();
		}
	}

	@Override
	void showCache() {
		// The cached list is used only when it holds more than 50 items. Otherwise the time is
		// reset to 0, which stops onResume reloading, and a plain top load runs.
		if (null != cacheinfo
				&& cacheinfo.getAskModels().size() > 50) {
			top_time = cacheinfo.getTopTime();
			bottom_time = cacheinfo.getBottomTime();
			
			// Example: 1,000,000 ms gives 1000, and with top_time 700 the gap is 300 > 180. The
			// cached items are shown, then reload replaces them once its response succeeds.
			if ((last_top_req_time / 1000) - top_time > 180) {
				mAdapter.addAll(cacheinfo.getAskModels());
				cacheinfo = null;
				reload();
			} else {
				mAdapter.addAll(cacheinfo.getAskModels());
				cacheinfo = null;
				super.hideProgressBar();
			}
		} else {
			last_top_req_time = 0;
			cacheinfo = null;
			loadTop();
		}
	}

	@Override
	void createAsk() {
		launchActivity(AskEditActivity.createAskIntent(mSource));
	}
}
