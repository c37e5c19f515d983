/*
 * Sorts the active network into the codes -1, 1 or 2 using ConnectivityManager, and isConnected
 * turns that code into a yes or no.
 */
package org.galdalin.ringtonesen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * -1: no network, 1: Wi-Fi, 2: mobile or another network.
     */
    public static int getNetype(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means there is no default network. A network that exists but is still
        // connecting also counts as no network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Mobile, Ethernet and every other type that isn't Wi-Fi all give 2.
        return 2;
    }

    public static boolean isConnected(Context context) {
        return getNetype(context) != -1;
    }
}
