/*
 * Declares the app-scoped message permission name as a compile-time string constant.
 */
package com.valterel;

public final class Manifest {
    public static final class permission {
        //JPush begin
        public static final String JPUSH_MESSAGE = "com.valterel.permission.JPUSH_MESSAGE";
        //JPush end
    }
}
