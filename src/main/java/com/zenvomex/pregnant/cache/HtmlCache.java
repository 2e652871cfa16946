/*
 * Holds rendered HTML strings in memory in an LRUCache, keyed by prefix plus an id, such as the
 * ids AskCache builds.
 */
package com.zenvomex.pregnant.cache;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.LRUCache;

public class HtmlCache extends BaseCache<String> {
	public HtmlCache(String prefix, String name, int size) {
		super(prefix, name);
		caches = new LRUCache<String, String>(size, 60 * 1000);
	}

	/**
	 * This one-entry initializer runs before the constructor body, which then replaces it with a
	 * cache of the requested size.
	 */
	LRUCache<String, String> caches = new LRUCache<String, String>(1, 60 * 1000);
	public void put(String id, String html) {
		caches.put(prefix + id, html);
	}
	public String get(String id) {
		return caches.get(prefix + id);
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
