package com.zenvomex.base.net;

/**
 * Builds the JSON content of a request.
 */
public interface BaseBuilder {
    String builder();
}
