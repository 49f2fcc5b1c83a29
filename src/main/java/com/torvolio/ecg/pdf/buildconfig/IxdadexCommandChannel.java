/*
 * Declares the ways to send BLE commands and queries, each with or without a byte payload, plus a
 * status query; every call also takes an ErrorCode.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface IxdadexCommandChannel {
    void sendCommand(BleCommand bleCommand, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode sendError);
    void sendCommandWithData(BleCommand bleCommand, byte[] commandData, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode sendError);
    void requestData(BleQuery bleQuery, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode sendError);
    void requestWithData(BleQuery bleQuery, byte[] data, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode sendError);
    void requestStatus(BleQuery bleQuery, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode sendError);
}
