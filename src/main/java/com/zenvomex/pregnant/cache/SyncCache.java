/*
 * Stores last-sync times as decimal strings in a FileCache named by the MD5 of a fixed string,
 * under keys prefixed with "sync_"; save, load and tidy do nothing.
 */
package com.zenvomex.pregnant.cache;

import android.content.Context;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FileCache;
import com.zenvomex.base.utils.DigestUtils;

public class SyncCache extends BaseCache<String>{
	private static final String cache_name = DigestUtils.getStringMD5("sync_cache_pregnant");
	
	FileCache caches;

	public SyncCache(Context context) {
		super("sync_", cache_name);
		
		caches = FileCache.get(context, cache_name);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public void clear() {
		caches.clear();
	}

	@Override
	public void tidy() {
		
	}

	@Override
	public void save() {
		
	}

	@Override
	public void load() {
		
	}
	
	public void putLastSyncTime(String key, long value){
		caches.put(prefix + key, "" + value, 3600);
	}
	
	public long getLastSyncTime(String key){
		String ret = caches.getAsString(prefix + key);
		
		// A missing key reads as 0; a stored value that is not a number makes Long.parseLong
		// throw.
		if(ret != null){
			return Long.parseLong(ret);
		}
		
		return 0;
	}
	
}
