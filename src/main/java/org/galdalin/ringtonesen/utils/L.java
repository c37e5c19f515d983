/*
 * Wraps android.util.Log so that every call is dropped unless the public static isDebug flag is
 * true. The one-argument overloads log under the fixed tag "way", and the two-argument ones log
 * under the caller's tag. The flag is read on each call, so changing it takes effect at once for
 * all callers.
 */
package org.galdalin.ringtonesen.utils;

import android.util.Log;

/**
 * log info, like:In Debug log with debug level,otherwise no debuglog
 * 
 */
public class L {
    /**
     * Throws, so the class stays a static-only holder even if the constructor is reached through
     * reflection.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /** isDebug will be used to log debug info */
    public static boolean isDebug = true;
    private static final String TAG = "way";

    // 下面四个是默认tag的函数
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }
}
