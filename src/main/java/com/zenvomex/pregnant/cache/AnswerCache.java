/*
 * Keeps answers in memory only, in a FIFOCache built with 100 and 0, keyed by source and id.
 */
package com.zenvomex.pregnant.cache;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FIFOCache;
import com.zenvomex.pregnant.data.Answer;

public class AnswerCache extends BaseCache<Answer> {
	public AnswerCache(String prefix, String name) {
		super(prefix, name);
	}

	FIFOCache<String, Answer> caches = new FIFOCache<String, Answer>(100, 0);
	public void put(Answer ans) {
		// The key is prefix, source, "_" and id, so prefix "a_", source "BABY" and id 7 give
		// "a_BABY_7"; get builds the same string.
		caches.put(prefix + ans.getSource() + "_" + ans.getId(), ans);
	}
	public Answer get(String source, int id) {
		return caches.get(prefix + source + "_" + id);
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
