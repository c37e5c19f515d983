/*
 * Reads a string value from the app's manifest meta-data through the PackageManager.
 */
package org.galdalin.ringtonesen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The application's meta-data value for key; null without a context or such a value.
     */
    public static String getMetadata(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            // The GET_META_DATA flag is needed; without it the returned ApplicationInfo has a null
            // metaData.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getString gives null when the key is missing or its value isn't a string.
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
