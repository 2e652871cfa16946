package com.zenvomex.base.utils;

import com.zenvomex.base.config.GlobalConfig;

public class FileUtil {
    /**
     * Deletes a private file of the app, one written through openFileOutput(name).
     */
    public static boolean deleteFile(String name) {
        return GlobalConfig.getAppContext().deleteFile(name);
    }
}
