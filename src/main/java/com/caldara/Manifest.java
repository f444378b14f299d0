package com.caldara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * The first is the app's own push permission; the second is a platform permission.
     */
    public static final class permission {
        /**
         * 应用相关权限Action
         */
        public static final String JPUSH_MESSAGE = "com.caldara.permission.JPUSH_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
