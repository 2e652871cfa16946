package com.zenvomex.base.mvc;

/**
 * Binds a model to the view that shows it.
 */
public interface BaseController<V, M> {
    void bind(V view, M model);
}
