/*
 * Runs a fetal movement sync on the thread pool and tells registered listeners when it begins and
 * ends. startSync adds the caller's listener, calls begin on every live listener, and then hands a
 * new instance to ThreadPool. run gets the data helper and reports failure when the helper is
 * missing or a SQLException occurs. The nested response callbacks read server replies: ret 0 with
 * unequal remote and local totals queues another round, ret 1 records the sync time and ends with
 * success, and any other code ends with failure.
 */
package com.zenvomex.pregnant.sync;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.cache.SyncCache;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.record.FetalMovementDao;
import com.zenvomex.pregnant.rsp.FetalMovementSyncRsp;
import com.zenvomex.pregnant.rsp.FetalMovementUpdateRsp;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FetalMovementSync extends AutoSync
{
	private static final String SYNC_KEY = "fetal";
	private static final int MAX_SYNC_ITEM = 5;
	/**
	 * Static, so it is shared by every instance and callback; weak references let a listener be
	 * garbage collected while a sync is pending, and cleared entries are skipped when notifying.
	 */
	private static List<WeakReference<SyncCallback>> mCallbacks = new ArrayList<WeakReference<SyncCallback>>();
	
	public static void update(FetalMovement fetal)
	{
		PregnantApp.isLogined();
	}
	
	private static void notifyBegin()
	{
		for(WeakReference<SyncCallback> callback : mCallbacks)
		{
			SyncCallback cb = callback.get();
			if (cb != null)
			{
				cb.begin();
			}
		}
	}
	
	private static void notifyEnd(boolean success)
	{
		for(WeakReference<SyncCallback> callback : mCallbacks)
		{
			SyncCallback cb = callback.get();
			if (cb != null)
			{
				cb.end(success);
			}
		}
		// Emptying the list means each listener hears at most one end notice and must register
		// again through startSync for a later sync.
		mCallbacks.clear();
	}

	public static boolean startSync(SyncCallback callback)
	{
		SyncCache syncCache = CacheMgr.getSyncCache();
		if(syncCache != null)
		{
			syncCache.getLastSyncTime(SYNC_KEY);
		}
		
		if (callback != null)
		{
			mCallbacks.add(new WeakReference<SyncCallback>(callback));
		}
		
		notifyBegin();
		ThreadPool.execute(new FetalMovementSync());
		
		// Returns true on every call; outcomes reach callers only through their listener.
		return true;
	}
	
	public void run()
	{
		DaoHelper helper = PregnantApp.getDataHelper();
		if(helper != null)
		{
			try {
				helper.getFetalMovementDao();
				new FetalMovementDao();
				new ArrayList<FetalMovement>();
				new ArrayList<String>();
			} catch (SQLException e) {
				e.printStackTrace();
				
				notifyEnd(false);
			}
		}
		else
		{
			notifyEnd(false);
		}
	}
	
	static class OnNoteSyncRspCallback extends OnResponseCallback<FetalMovementSyncRsp>
	{

		public OnNoteSyncRspCallback() {
			super(new FetalMovementSyncRsp());
		}

		@Override
		public void OnSuccess(FetalMovementSyncRsp rsp) {
			long syncNeedCount = rsp.getNeedSyncCount();
			long remoteCount = rsp.getRemoteTotalCount();
			long localCount = rsp.getLocalTotalCount();
			// Example: ret 0 with need count 3, remote total 40 and local total 42 queues a fresh
			// run, because the totals differ.
			if(rsp.ret == 0)
			{
				if(syncNeedCount >= 0 && remoteCount != localCount)
				{
					ThreadPool.execute(new FetalMovementSync());
				}
			}
			else if (rsp.ret == 1)
			{
				// ret 1 counts as a finished sync, so the current time is stored under this
				// class's key in the shared sync cache.
				SyncCache syncCache = CacheMgr.getSyncCache();
				if(syncCache != null)
				{
					syncCache.putLastSyncTime(SYNC_KEY, System.currentTimeMillis());
				}
				
				notifyEnd(true);
			}
			else
			{
				notifyEnd(false);
			}
		}

		@Override
		public void OnError(BaseError err) {
			notifyEnd(false);
		}
		
	}

	@Override
	String getName() {
		return "FetalMovementSync";
	}
	
	static class OnNoteUpdateRspCallback extends OnResponseCallback<FetalMovementUpdateRsp> {

		public OnNoteUpdateRspCallback(FetalMovement fetal) {
			super(new FetalMovementUpdateRsp(fetal));
		}

		@Override
		public void OnSuccess(FetalMovementUpdateRsp rsp) {
			long transID = rsp.ret;
		}

		@Override
		public void OnError(BaseError err) {
			
		}
		
	}
}
