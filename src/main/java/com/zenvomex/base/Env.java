package com.zenvomex.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage root of the app, in the form of android.os.Environment. Once ctx is set it is the
 * app's own external files dir (no storage permission needed), else the shared external storage.
 */
public class Env {
    public static final String MEDIA_MOUNTED = Environment.MEDIA_MOUNTED;

    public static Context ctx;

    public static File getExternalStorageDirectory() {
        if (ctx != null) {
            File dir = ctx.getExternalFilesDir(null);
            return dir != null ? dir : ctx.getFilesDir();
        }
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static String getAbsolutePath() {
        return getExternalStorageDirectory().getAbsolutePath();
    }
}
