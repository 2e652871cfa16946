package com.zenvomex.base.mvc;

/**
 * Marker for the models list adapters show.
 */
public interface BaseModel {
}
