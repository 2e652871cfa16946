package com.zenvomex.pregnant.app;

import com.zenvomex.helper.ExecutorHelper;

/**
 * Runs background jobs on the app's shared pool, the one ExecutorHelper keeps.
 */
public class ThreadPool {

    public static void execute(Runnable r) {
        ExecutorHelper.execute(r);
    }
}
