package com.torvolio.ecg.pdf.buildconfig;

public class BaseBleHandler {
    public MessageSink stateHolder = new MessageSink();
    /**
     * Final and set once; subclasses cast it to GattConnection.
     */
    public final BleConnection connection;
    
    public BaseBleHandler (final BleConnection connection) {

        this.connection = connection;
    }
}
