/*
 * Holds the app's permission name as a string constant, grouped under a nested permission class.
 */
package com.dratatec.pregnant.fortyweeks;

public final class Manifest {
    public static final class permission {
        public static final String fortyweeks = "getui.permission.GetuiService.com.ldm.pregnant.fortyweeks";
    }
}
