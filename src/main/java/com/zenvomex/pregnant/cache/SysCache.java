/*
 * Stores long values as decimal strings in a FileCache named by the MD5 of a fixed string, under
 * keys prefixed with "sys_"; unlike SyncCache, put passes no third argument.
 */
package com.zenvomex.pregnant.cache;

import android.content.Context;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FileCache;
import com.zenvomex.base.utils.DigestUtils;

public class SysCache extends BaseCache<String>{
	private static final String cache_name = DigestUtils.getStringMD5("sys_cache_pregnant");
	
	FileCache caches;

	public SysCache(Context context) {
		super("sys_", cache_name);
		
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
	
	public void put(String key, long value){
		caches.put(prefix + key, "" + value);
	}
	
	public long get(String key){
		String ret = caches.getAsString(prefix + key);
		
		// An absent key gives 0, so a stored 0 and a missing key look alike; non-numeric text
		// makes Long.parseLong throw.
		if(ret != null){
			return Long.parseLong(ret);
		}
		
		return 0;
	}
	
}
