package com.zenvomex.base.task;

import java.lang.ref.WeakReference;

/**
 * A task that holds its object weakly, so a queued task does not keep a fragment alive.
 */
public abstract class BaseWeakTask<T> implements Runnable {
    private final WeakReference<T> object;

    public BaseWeakTask(T object) {
        this.object = new WeakReference<T>(object);
    }

    /**
     * Null once the object has been collected.
     */
    public T getObject() {
        return object.get();
    }
}
