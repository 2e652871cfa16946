/*
 * Remembers a timestamp for each numeric source in a FileCache opened under a fixed digested name.
 * Each value is stored as a decimal string under "sync_" plus the source.
 */
package com.zenvomex.pregnant.cache;

import android.content.Context;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FileCache;
import com.zenvomex.base.utils.DigestUtils;

public class DocReadCache extends BaseCache<String> {
	private static final String cache_name = DigestUtils.getStringMD5("doc_cache_read");
	FileCache caches;
	public DocReadCache(Context cxt) {
		super("sync_", cache_name);
		caches = FileCache.get(cxt, cache_name);
	}
	public void put(long source, long timestamp) {
		caches.put(prefix + source, timestamp + "");
	}
	public long get(long source) {
		String timestamp = caches.getAsString(prefix + source);
		if(timestamp != null) {
			// put(42, 12345) stores "12345" under "sync_42", which is read back here as 12345. A
			// missing key gives 0, and a non-numeric stored string makes parseLong throw
			// NumberFormatException.
			return Long.parseLong(timestamp);
		} else {
			return 0l;
		}
	}
	
	@Override
	public void clear() {
		caches.clear();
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
