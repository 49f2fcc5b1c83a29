/*
 * Plain event carrying one connected flag; the no-argument constructor leaves it false until
 * setConnect is called.
 */
package com.ixlevia.baseapp.network;

/**
 * 网络状态发生变化的Event
 */

public class NetChangeEvent {
    private boolean connect;

    public NetChangeEvent() {
    }

    public NetChangeEvent(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
