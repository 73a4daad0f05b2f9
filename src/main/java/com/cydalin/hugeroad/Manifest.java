/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.cydalin.hugeroad;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cydalin.hugeroad.permission.JPUSH_MESSAGE";
    }
}
