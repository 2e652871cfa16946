/*
 * Keeps the name and key prefix that concrete caches share; subclasses supply the storage and its
 * emptying, loading, saving and pruning.
 */
package com.zenvomex.base.cache;

/**
 * A named cache of T whose keys start with prefix.
 */
public abstract class BaseCache<T> {
    /**
     * Not final, so subclasses may change it.
     */
    protected String prefix;
    private final String name;

    public BaseCache(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void clear();

    public abstract boolean isEmpty();

    public abstract boolean isFull();

    public abstract void load();

    public abstract void save();

    public abstract void tidy();
}
