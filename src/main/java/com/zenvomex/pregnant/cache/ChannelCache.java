/*
 * Stores string content in a FileCache opened under a fixed digested name. Each key is "channel"
 * plus the caller's key, and each entry gets a lifetime at write time.
 */
package com.zenvomex.pregnant.cache;

import android.content.Context;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FileCache;
import com.zenvomex.base.utils.DigestUtils;

public class ChannelCache extends BaseCache<String> {
	private static final String cache_name = DigestUtils.getStringMD5("doc_cache_pregnant");
	FileCache caches;
	public ChannelCache(Context cxt) {
		super("channel", cache_name);
		caches = FileCache.get(cxt, cache_name);
	}
	public void put(String key, String content) {
		// The lifetime is 60 * 60 * 24 = 86400, one day counted in seconds; putThreeDay passes
		// three times that, 259200.
		caches.put(prefix + key, content, 60 * 60 * 24);
	}
	public void putThreeDay(String key, String content) {
		caches.put(prefix + key, content, 60 * 60 * 24*3);
	}
	public String get(String key) {
		return caches.getAsString(prefix + key);
	}
	
	@Override
	public void clear() {
		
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
	public void load() {
		
	}

	@Override
	public void save() {
	}

	@Override
	public void tidy() {
		
	}

}
