/*
 * Debug, error and warning logging calls whose bodies are empty, so every message is discarded.
 */
package com.zenvomex.helper;

public final class LogHelper {
    
    public static void LogD(String tag, String msg) {
    }

    public static void LogE(String tag, String msg) {
    }

    public static void LogW(String tag, String msg) {
    }

}
