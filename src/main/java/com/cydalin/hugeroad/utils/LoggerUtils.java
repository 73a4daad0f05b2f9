/*
 * Logging entry points that take a tag and a message; every body is empty, so calls produce no
 * output.
 */
package com.cydalin.hugeroad.utils;

public class LoggerUtils {
    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

}
