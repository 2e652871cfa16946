package com.zenvomex.pregnant.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.sync.NoteSync;
import com.zenvomex.pregnant.sync.SyncCallback;

import java.util.List;

/**
 * This class is Service class.
 */
public class PregnantService extends Service {

    /**
     * createIntent resolves this action. It yields null unless exactly one installed service
     * answers to it.
     */
    private static final String ACTION = "com.zenvomex.pregnant.app.PregnantService";
    private MyReceiver mListener = null;
    /**
     * The filter starts with only "cached.save". onCreate adds the connectivity action, so the
     * filter is complete only after onCreate.
     */
    IntentFilter mFilter = new IntentFilter("cached.save");
    /**
     * IntentFilter mFilter                 : Filter for cache save and connectivity change broadcasts
     * IBinder binder                       : A constant standing for onBind()
     * boolean isSaveCache                  : A flag to judge whether the cache is being saved or not
     * boolean isNoteSync = false           : A flag to judge whether notes sync is running or not
     * DaoHelper mDataHelper                : A constant standing for data helper class object
     * SyncCallback mSyncCallback = ...     : Notify sync note success or not
     */
    private final IBinder binder = new MyBinder();
    /**
     * Lets only one CacheMgr.save run at a time. It is cleared in a finally block, so a failing
     * save does not block later ones.
     */
    private boolean isSaveCache = false;
	
	private boolean isNoteSync = false;
	DaoHelper mDataHelper;
	SyncCallback mSyncCallback = new SyncCallback(){

		@Override
		public void begin() {
			isNoteSync = true;
			
		}

		@Override
		public void end(boolean isSuccess) {
			// Cleared before the broadcast below, so receivers already see checkNoteSync() return
			// false.
			isNoteSync = false;
			if(isSuccess)
				MainThreadPostUtils.toast(R.string.sync_note_success);
			else
				MainThreadPostUtils.toast(R.string.sync_note_erro);
				
			// Sent after every sync, whether it succeeded or failed.
			notifyNoteUpdated();
			
		}
		
		
		
		@Override
		public void progress(int index, int size) {
						
		}
	};

    /**
     * Create a intent that will work with explicit starts.
     *
     * @param context       : Interface to global information about an application environment.
     *
     * @return A intent with component.
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(ACTION);
        return createExplicitFromImplicitIntent(context, intent);
    }

    /**
     * Creates an intent with an explicit component from implicit intent.
     *
     * @param context       : Interface to global information about an application environment.
     * @param implicitIntent: The implicitIntent from which to create an explicit intent from.
     *
     * @return A reformatted intent with explicit component (such package name) set.
     */
    public static Intent createExplicitFromImplicitIntent(final Context context, final Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resInfo == null || resInfo.size() != 1) {
            // Zero matches or several matches both give null, and callers must check for it.
            return null;
        }

        // Get component info and create ComponentName
        final ResolveInfo serviceInfo = resInfo.get(0);
        final String packageName = serviceInfo.serviceInfo.packageName;
        final String className = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        final Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mListener == null) {
            mListener = new MyReceiver();
        }
        this.registerReceiver(mListener, mFilter);
    }

    public void onDestroy() {
    	if (mDataHelper != null) {
    		OpenHelperManager.releaseHelper();
    	}
    	mDataHelper = null;
    	mSyncCallback = null;
		this.unregisterReceiver(mListener);
		super.onDestroy();
	}

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Gets a helper when none is held, and again when the held one has been closed. The result
        // is then published through PregnantApp.
        if(mDataHelper == null){
        	mDataHelper = OpenHelperManager.getHelper(this, DaoHelper.class);
        }
        if(!mDataHelper.isOpen()){
        	OpenHelperManager.releaseHelper();
        	mDataHelper = OpenHelperManager.getHelper(this, DaoHelper.class);
        }
        PregnantApp.setDataHelper(mDataHelper);
        unregisterReceiver(mListener);
        registerReceiver(mListener, mFilter);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            if (action.equalsIgnoreCase("cached.save")) {
                saveCache();
            }else if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
            }
        }
    }

    public class MyBinder extends Binder {
        public PregnantService getService() {
            return PregnantService.this;
        }
    }

    private void saveCache() {
        // A request arriving during a save is dropped, not queued.
        if (isSaveCache)  return;

        isSaveCache = true;
        ThreadPool.execute(new Runnable() {
            public void run() {
                try {
                    CacheMgr.save();
                } finally {
                    isSaveCache = false;
                }
            }
        });
    }

    public boolean checkNoteSync(){
    	return isNoteSync;
    }
    /**
     * Clearing the flag does not stop a running sync, so the next syncNote may start another one.
     */
    public void setNeedSync(){
    	isNoteSync = false;
    }
	public void syncNote(boolean isCreate) {
        if(isNoteSync)
            return;
        // The flag stays set only if startSync reports a start. Otherwise a later call can try
        // again.
        isNoteSync = NoteSync.startSync(mSyncCallback, isCreate);
        
    }
	
	private void notifyNoteUpdated(){
		sendBroadcast(new Intent("com.dratatec.pregnant.record.note.synced"));
	}
}
