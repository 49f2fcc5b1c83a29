/*
 * Three callbacks, each of which receives a single int status for a factory-mode operation.
 */
package com.torvolio.ecgpatch.connector.callback;

public interface FactoryControlListener
{
    void onFactoryStartRealtimeModeStatus(int startMode);
    void onExitFactoryStatus(int exit);
    void onFactoryFactoryStandbyStatus(int mode);
}
