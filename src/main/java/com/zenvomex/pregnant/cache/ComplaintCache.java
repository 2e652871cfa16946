/*
 * Records which (source, id) pairs have been flagged, storing true values in an in-memory
 * FIFOCache. The FIFOCache is built in the constructor from 100 and the expired argument, and
 * nothing is written to disk.
 */
package com.zenvomex.pregnant.cache;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FIFOCache;

public class ComplaintCache extends BaseCache<Boolean> {
	public ComplaintCache(String prefix, String name, long expired) {
		super(prefix, name);
		caches = new FIFOCache<String, Boolean>(100, expired);
		load();
	}

	FIFOCache<String, Boolean> caches;
	public void put(String source, long id) {
		caches.put(prefix + source + "_" + id, true);
	}
	public boolean get(String source, long id) {
		Boolean ret = caches.get(prefix + source + "_" + id);
		// An absent key reads as false instead of unboxing null, which would throw
		// NullPointerException.
		if(ret == null) return false;
		return ret;
	}
	public void remove(String source, long id) {
		caches.remove(prefix + source + "_" + id);
	}
	@Override
	public void clear() {
		caches.clear();
		caches.eliminate();
	}

	@Override
	public boolean isEmpty() {
		return caches.isEmpty();
	}

	@Override
	public boolean isFull() {
		return caches.isFull();
	}

	@Override
	public synchronized void save() {
	}

	@Override
	public synchronized void load() {
	}

	@Override
	public void tidy() {
		
	}
	
}
