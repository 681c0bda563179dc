/*
 * Checks for a live network through the system ConnectivityManager.
 */
package com.dalveto.xiaoquan.utils.view.AbPullListView;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用相关的工具方法
 */
public class AbAppUtil {

    /**
     * True when the device has a network connection that is up.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, the device counts as offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }
}
