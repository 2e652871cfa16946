/*
 * Listener told when a sync starts, advances and ends.
 */
package com.zenvomex.pregnant.sync;

public interface SyncCallback
{
	void begin();
	void progress(int current, int total);
	void end(boolean success);
}
