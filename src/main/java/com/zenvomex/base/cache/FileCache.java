/*
 * Names each file by the MD5 of its key and writes an 8-byte expiry time ahead of the payload, so
 * read can decide before loading the value. Strings go as UTF-8, JSON as its text and Serializable
 * values through Java serialization; the getAs methods decode the bytes the same way. Disk access
 * runs under the FileCache class lock, which every instance shares.
 */
package com.zenvomex.base.cache;

import android.content.Context;

import com.zenvomex.base.utils.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disk key/value store: one file per entry in the app's cache dir, under a folder per name. Each
 * file holds the time (ms) the entry expires, then the value. Expired or missing entries read as
 * null. A put without a time never expires.
 */
public class FileCache {
    private final File dir;

    private FileCache(File dir) {
        this.dir = dir;
    }

    public static FileCache get(Context context, String name) {
        return new FileCache(new File(context.getCacheDir(), name));
    }

    public void put(String key, String value) {
        // Long.MAX_VALUE stays ahead of the clock; the JSONObject put comes through here too.
        write(file(key), value.getBytes(StandardCharsets.UTF_8), Long.MAX_VALUE);
    }

    /**
     * saveTime is the entry's lifetime in seconds.
     */
    public void put(String key, String value, int saveTime) {
        // The 1000L keeps the product in long, since an int product would overflow past 2147483
        // seconds. A saveTime of 0 or less stores an entry that is already expired.
        write(file(key), value.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() + saveTime * 1000L);
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // The stream is closed first so its buffered bytes reach the array.
            write(file(key), bytes.toByteArray(), System.currentTimeMillis() + saveTime * 1000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(file(key));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(file(key));
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        // Same lock as the static synchronized write and read, so deletion does not interleave
        // with them; the folder itself is kept.
        synchronized (FileCache.class) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    private File file(String key) {
        // Gives a 32-character hex name whatever characters the key holds; caches built with the
        // same name share files.
        return new File(dir, DigestUtils.getStringMD5(key));
    }

    private static synchronized void write(File f, byte[] data, long expireAt) {
        // Creates the named folder on the first write.
        f.getParentFile().mkdirs();
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
            try {
                out.writeLong(expireAt);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static synchronized byte[] read(File f) {
        if (!f.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                if (in.readLong() > System.currentTimeMillis()) {
                    // The file length less the 8-byte header, so a 108-byte file yields 100 bytes.
                    // The time must lie strictly ahead, so an expiry equal to now already counts
                    // as expired.
                    byte[] data = new byte[(int) f.length() - 8];
                    in.readFully(data);
                    return data;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the entry has expired or reading failed; either way the file is removed.
        f.delete();
        return null;
    }
}
