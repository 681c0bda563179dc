/*
 * Forwards connectivity broadcasts to one listener held in a static field. setXqSpaceListListener
 * installs the listener, or clears it when given null, and each call replaces the previous one.
 * onReceive does nothing while no listener is set; otherwise it asks ConnectivityManager for the
 * active network and calls networkConnect or networkError.
 */
package com.dalveto.xiaoquan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接变化的广播接收器（HubApp 启动时注册，接收 CONNECTIVITY_ACTION）。
 * 每次变化都按当前网络是否连通通知圈子列表页的监听器。
 */
public class NetworkBroadCastRecevier extends BroadcastReceiver {

    public interface NetworkChnageListener {
        /** 网络已连通 */
        void networkConnect();

        /** 网络断开 */
        void networkError();
    }

    /**
     * Static, so the receiver instance the system creates reaches whatever listener the screen
     * set.
     */
    private static NetworkChnageListener xqSpaceListListener;

    public static void setXqSpaceListListener(NetworkChnageListener listener) {
        xqSpaceListListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (xqSpaceListListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (a null info) counts as disconnected.
        if (info != null && info.isConnected()) {
            xqSpaceListListener.networkConnect();
        } else {
            xqSpaceListListener.networkError();
        }
    }
}
