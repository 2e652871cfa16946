/*
 * Keeps entries in a LinkedHashMap whose removeEldestEntry hook enforces the size bound, and
 * stamps each entry with its put time so reads can drop it once it is too old. Expiry is lazy: get
 * removes a stale entry it meets, and isEmpty, isFull and visit sweep all stale ones first. Every
 * public method locks the instance.
 */
package com.zenvomex.base.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of at most capacity entries; putting one more drops the oldest put. An entry
 * expires expired ms after its put (0 = never) and is then no longer returned.
 */
public class FIFOCache<K, V> {
    private final int capacity;
    private final long expired;
    private final LinkedHashMap<K, Item<V>> map;

    public FIFOCache(int capacity, long expired) {
        this(capacity, expired, false);
    }

    /**
     * Package-private so LRUCache can ask for access order, where a get moves the entry to the
     * young end.
     */
    FIFOCache(final int capacity, long expired, boolean accessOrder) {
        this.capacity = capacity;
        this.expired = expired;
        map = new LinkedHashMap<K, Item<V>>(16, 0.75f, accessOrder) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Item<V>> eldest) {
                // Checked after each put; with capacity 2, putting a, b and c leaves size 3, so a
                // is dropped.
                return size() > capacity;
            }
        };
    }

    public synchronized void put(K key, V value) {
        // Removing first makes a re-put key the newest in insertion order and restarts its time.
        map.remove(key);
        map.put(key, new Item<V>(value, System.currentTimeMillis()));
    }

    public synchronized V get(K key) {
        Item<V> item = map.get(key);
        if (item == null) {
            return null;
        }
        if (isExpired(item)) {
            map.remove(key);
            return null;
        }
        return item.value;
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    /**
     * Drops the expired entries.
     */
    public synchronized void eliminate() {
        Iterator<Item<V>> it = map.values().iterator();
        while (it.hasNext()) {
            if (isExpired(it.next())) {
                it.remove();
            }
        }
    }

    public synchronized boolean isEmpty() {
        eliminate();
        return map.isEmpty();
    }

    public synchronized boolean isFull() {
        eliminate();
        return map.size() >= capacity;
    }

    /**
     * Adds the live values to out, oldest first.
     */
    public synchronized void visit(List<V> out) {
        eliminate();
        for (Item<V> item : map.values()) {
            out.add(item.value);
        }
    }

    private boolean isExpired(Item<V> item) {
        // With expired 1000 and a put at time 5000, a read at 6000 finds 1000 >= 1000, so the
        // entry is gone.
        return expired > 0 && System.currentTimeMillis() - item.time >= expired;
    }

    private static class Item<V> {
        final V value;
        final long time;

        Item(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }
}
