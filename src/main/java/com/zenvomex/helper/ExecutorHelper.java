/*
 * Runs tasks on a shared pool of three threads and queues any beyond that. Each task's
 * RuntimeException is caught and printed, so a failing task doesn't kill its worker thread.
 */
package com.zenvomex.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {
    private static final int POOL_SIZE = 3;
    
    private static ExecutorService sThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
    
    public static void execute(final Runnable r) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
