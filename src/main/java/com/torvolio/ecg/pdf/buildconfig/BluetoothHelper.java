/*
 * Holds a handle method that accepts a message string and does nothing with it.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class BluetoothHelper {

    public void handle(String msg){

    }
}
