/*
 * Stand-in for the JPush push service SDK, which no registry serves: the service is not rebuilt
 * here, so starting it does nothing and no push arrives through it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
