package com.torvolio.ecg.pdf.buildconfig;

public class BaseBleHandler {
    public MessageSink stateHolder = new MessageSink();
    /**
     * Final and set once; subclasses cast it to GattClient.
     */
    public final GattClient connection;
    
    public BaseBleHandler (final GattClient connection) {

        this.connection = connection;
    }
}
