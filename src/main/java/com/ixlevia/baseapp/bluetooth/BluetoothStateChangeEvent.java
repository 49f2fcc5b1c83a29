/*
 * Carries one mutable flag, false unless set through the constructor or setter, and read back
 * through isOpen.
 */
package com.ixlevia.baseapp.bluetooth;

public class BluetoothStateChangeEvent {

    private boolean open;

    public BluetoothStateChangeEvent() {
    }

    public BluetoothStateChangeEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
