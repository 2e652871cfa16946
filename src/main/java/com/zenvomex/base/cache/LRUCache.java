package com.zenvomex.base.cache;

/**
 * Like FIFOCache, but a get counts as use: when full, the least recently used entry is dropped.
 */
public class LRUCache<K, V> extends FIFOCache<K, V> {
    public LRUCache(int capacity, long expired) {
        super(capacity, expired, true);
    }
}
