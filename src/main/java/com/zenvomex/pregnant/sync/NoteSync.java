/*
 * Uploads notes that still need syncing in batches and keeps starting rounds until the server
 * reports matching totals. startSync applies a once-a-day limit unless forced, registers the
 * listener, notifies begin and queues a NoteSync on ThreadPool. run loads pending notes through
 * NoteDao and sends them with RequestApi.syncNote. OnNoteSyncRspCallback reads the reply to choose
 * between another round and an end notice, and the static weak-reference listener list is guarded
 * by the class lock and cleared after each end notice. update pushes a single note straight away
 * when a user is logged in.
 */
package com.zenvomex.pregnant.sync;

import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.cache.SyncCache;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.record.NoteDao;
import com.zenvomex.pregnant.req.NoteSyncReq;
import com.zenvomex.pregnant.rsp.NoteSyncRsp;
import com.zenvomex.pregnant.rsp.NoteUpdateRsp;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NoteSync extends AutoSync
{
	private static final String SYNC_KEY = "note";
	private static final int MAX_SYNC_ITEM = 50;
	private static List<WeakReference<SyncCallback>> mCallbacks = new ArrayList<WeakReference<SyncCallback>>();
	
	/**
	 * Sends one note on its own, outside the batch rounds; when no user is logged in nothing is
	 * sent.
	 */
	public static void update(Note note)
	{
		if (PregnantApp.isLogined())
		{
			RequestApi.updateNote(new OnNoteUpdateRspCallback(note), note);
		}
	}
	
	/**
	 * Static synchronized methods lock NoteSync.class, the same lock startSync takes when adding,
	 * so no listener can be added while the list is being walked.
	 */
	private static synchronized void notifyBegin()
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
	
	private static synchronized void notifyEnd(boolean success)
	{
		for(WeakReference<SyncCallback> callback : mCallbacks)
		{
			SyncCallback cb = callback.get();
			if (cb != null)
			{
				cb.end(success);
			}
		}
		mCallbacks.clear();
	}

	public static boolean startSync(SyncCallback callback, boolean ignoreTime)
	{
		SyncCache syncCache = CacheMgr.getSyncCache();
		// With no sync cache the daily limit is skipped and the sync always starts.
		if(syncCache != null)
		{
			// A stored time of 0 or less counts as never synced and also skips the limit.
			long lastSyncTime = syncCache.getLastSyncTime(SYNC_KEY);
			
			// unless forced, sync at most once a day
			if (!ignoreTime && lastSyncTime > 0 && (System.currentTimeMillis() - lastSyncTime) < 86400000L)
			{
				// Example: a sync 10 hours ago gives 36,000,000 ms, under 86,400,000, so the user
				// sees a toast and the method returns false without queuing a task.
				MainThreadPostUtils.toast(R.string.sync_note_today);
				return false;
			}
		}
		
		if (callback != null)
		{
			synchronized (NoteSync.class)
			{
				mCallbacks.add(new WeakReference<SyncCallback>(callback));
			}
		}
		
		// Begin is sent on the calling thread before the task is queued, so listeners hear begin
		// before any end notice.
		notifyBegin();
		ThreadPool.execute(new NoteSync());
		
		return true;
	}
	
	public void run()
	{
		DaoHelper helper = PregnantApp.getDataHelper();
		if(helper != null)
		{
			try {
				Dao<Note, Integer> noteDao = helper.getNoteDao();
		    	NoteDao noteDao2 = new NoteDao();
		    	List<Note> notes = new ArrayList<Note>();
		    	List<String> notSyncNoteIds = new ArrayList<String>();
		    	
		    	// Above 66 pending notes only MAX_SYNC_ITEM (50) are sent and no not-synced id
		    	// list goes with them; otherwise every pending note is sent together with the ids
		    	// of notes that need no sync. Example: 120 pending sends 50 now, and the reply
		    	// callback queues further rounds for the rest.
		    	int syncNeedCount = noteDao2.loadNeedSyncCount(noteDao);
		    	if(syncNeedCount > 66)
		    	{
		    		notes = noteDao2.loadNeedSync(noteDao, MAX_SYNC_ITEM);
		    	}
		    	else
		    	{
		    		notes = noteDao2.loadNeedSync(noteDao, syncNeedCount);
		    		notSyncNoteIds = noteDao2.loadNotNeedSyncIds(noteDao);
		    	}
		    	// The local total is sent so the server can return remote and local totals, which
		    	// OnNoteSyncRspCallback compares.
		    	int localCount = noteDao2.count(noteDao);
		    	long timeS = System.currentTimeMillis(); // toHolders turns it into UTC seconds
		    	// A false return is treated as a send failure and ends the sync at once.
		    	if (!RequestApi.syncNote(new OnNoteSyncRspCallback(), NoteSyncReq.NoteSyncHolder.toHolders(notes, timeS), syncNeedCount, notSyncNoteIds, localCount))
		    	{
		    		notifyEnd(false);
		    	}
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
	
	static class OnNoteSyncRspCallback extends OnResponseCallback<NoteSyncRsp>
	{

		public OnNoteSyncRspCallback() {
			super(new NoteSyncRsp());
		}

		@Override
		public void OnSuccess(NoteSyncRsp rsp) {
			long syncNeedCount = rsp.getNeedSyncCount();
			long remoteCount = rsp.getRemoteTotalCount();
			long localCount = rsp.getLocalTotalCount();
			// ret 0: a non-negative need count with unequal totals queues another round; otherwise
			// the sync ends, with success only if the totals match. Example: need 0, remote 80,
			// local 80 ends with true; need -1, remote 80, local 79 ends with false.
			if(rsp.ret == 0)
			{
				if(syncNeedCount >= 0 && remoteCount != localCount)
				{
					ThreadPool.execute(new NoteSync());
				}
				else
				{
					notifyEnd(remoteCount == localCount);
				}
			}
			else if (rsp.ret == 1)
			{
				SyncCache syncCache = CacheMgr.getSyncCache();
				if(syncCache != null)
				{
					// This time is what startSync reads back for its once-a-day check.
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
		return "NoteSync";
	}
	
	static class OnNoteUpdateRspCallback extends OnResponseCallback<NoteUpdateRsp> {

		public OnNoteUpdateRspCallback(Note note) {
			super(new NoteUpdateRsp(note));
		}

		@Override
		public void OnSuccess(NoteUpdateRsp rsp) {
			long transID = rsp.ret;
		}

		@Override
		public void OnError(BaseError err) {
			
		}
		
	}
}
