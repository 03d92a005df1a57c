/*
 * Declares, as a string constant, the app's custom permission name for JPush messages.
 */
package com.milatec.wenfeng;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送权限
         */
        public static final String JPUSH_MESSAGE="com.milatec.wenfeng.permission.JPUSH_MESSAGE";
    }
}
