/*
 * Holds WeekKnowledge objects in memory in an LRUCache under keys prefixed with "weekknow",
 * reached through a lazily created shared instance; nothing is written to disk.
 */
package com.zenvomex.pregnant.cache;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.LRUCache;
import com.zenvomex.pregnant.data.WeekKnowledge;

public class WeekKnowCache extends BaseCache<String> {

	private static final int MAX_CACHED = 10;

	static WeekKnowCache mCache;
	
	/**
	 * The constructor replaces this with a cache sized to MAX_CACHED, so put and get never use
	 * this initial instance.
	 */
	LRUCache<String, WeekKnowledge> caches = new LRUCache<String, WeekKnowledge>(1, 60000);

	public WeekKnowCache() {
		super("weekknow", "week_know_cache");
		caches = new LRUCache<String, WeekKnowledge>(MAX_CACHED, 1 * 60 * 1000);
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static WeekKnowCache getInstance(){
		if(mCache == null){
			mCache = new WeekKnowCache();
		}
		
		return mCache;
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
	
	public void put(String key, WeekKnowledge knowledge){
		caches.put(prefix + key, knowledge);
	}
	
	public WeekKnowledge get(String key){
		return caches.get(prefix + key);
	}

}
