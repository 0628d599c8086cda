/*
 * Declares the push-message permission name as a compile-time string constant.
 */
package com.ry.tlogistics;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ry.tlogistics.permission.JPUSH_MESSAGE";
    }
}
