/*
 * Stand-in for the ShareSDK social sharing SDK, which no registry serves: hands out a platform for
 * any name; the social networks themselves are not reached.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform();
    }
}
