package com.zenvomex.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {
    private static final int POOL_SIZE = 3;
    
    private static ExecutorService sThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
    
    public static void execute(Runnable r) {
        sThreadPool.submit(r);
    }

}
