/*
 * Static checks for the account forms: a dp-to-pixel conversion handed to MyPrgArc, a test of
 * e-mail format and a test of password length.
 */
package com.zenvomex.helper;

import android.content.Context;
import android.util.Patterns;

import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.ui.MyPrgArc;

public class UtilHelper {

    public static int dip2px(Context context, int dpValue) {
        return MyPrgArc.dip2px(context, dpValue);
    }

    public static boolean isValidEmail(String email) {
        // Null is rejected first, so the platform matcher never sees it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Between User.MIN_PASSWORD_LEN and User.MAX_PASSWORD_LEN characters, both included.
     */
    public static boolean isValidPasswordLen(String password) {
        return password != null && password.length() >= User.MIN_PASSWORD_LEN
                && password.length() <= User.MAX_PASSWORD_LEN;
    }
}
