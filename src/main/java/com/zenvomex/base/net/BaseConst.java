package com.zenvomex.base.net;

/**
 * Marker for the classes holding an app's request constants.
 */
public interface BaseConst {
}
