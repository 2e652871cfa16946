/*
 * Saves, checks and clears the gesture password under one key of the app's default
 * SharedPreferences. saveLockPattern and checkPattern both go through patternToHash, so a draw
 * matches only when it yields the same text as the one saved. clearLock removes the key.
 */
package myprivate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the gesture password in the app's default SharedPreferences as the SHA-1 hex of its dot
 * sequence (dots 0-8, row by row); the pattern itself is never stored.
 */
public class LockPatternUtils {
    public static final int MIN_PATTERN_SIZE = 4;
    private static final String KEY_PATTERN = "lock_pattern";

    private final SharedPreferences mPref;

    public LockPatternUtils(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean savedPatternExists() {
        // A missing key reads as the empty default and counts as no pattern.
        return mPref.getString(KEY_PATTERN, "").length() > 0;
    }

    public void clearLock() {
        // commit writes the change before returning.
        mPref.edit().remove(KEY_PATTERN).commit();
    }

    public void saveLockPattern(List<Integer> pattern) {
        mPref.edit().putString(KEY_PATTERN, patternToHash(pattern)).commit();
    }

    public boolean checkPattern(List<Integer> pattern) {
        // When nothing is saved, the answer is false for any draw.
        return savedPatternExists() && patternToHash(pattern).equals(mPref.getString(KEY_PATTERN, ""));
    }

    private static String patternToHash(List<Integer> pattern) {
        byte[] dots = new byte[pattern.size()];
        for (int i = 0; i < dots.length; i++) {
            // Each dot index fits in one byte, so the digest input is one byte per dot, in the
            // order drawn.
            dots[i] = pattern.get(i).byteValue();
        }
        try {
            StringBuilder buf = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(dots)) {
                // Masking with 0xff turns negative bytes into 0-255 so each prints as two hex
                // digits; -1 becomes ff. The 20-byte digest gives 40 characters.
                buf.append(String.format("%02x", b & 0xff));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
