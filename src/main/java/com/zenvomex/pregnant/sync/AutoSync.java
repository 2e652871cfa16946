/*
 * Runnable base for sync jobs, each of which reports a name.
 */
package com.zenvomex.pregnant.sync;

public abstract class AutoSync <T> implements Runnable
{
	abstract String getName();
}
