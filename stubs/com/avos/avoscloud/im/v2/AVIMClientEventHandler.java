/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): connection events of the clients.
 * The in-process stand-in has no network between client and server, so its connections never
 * pause, resume or go offline; open and close answer through their callbacks.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
