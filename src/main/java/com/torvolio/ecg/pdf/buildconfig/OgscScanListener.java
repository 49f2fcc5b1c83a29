package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of the devices an OgscManager scan finds (with the device's category and model ids and the
 * advertisement: "bdAddress", "localName", "rssi", "data"), and of a scan that fails.
 */
public interface OgscScanListener {
    void onDeviceFound(OgscDevice device, int categoryId, int modelId, Bundle advertisement);

    void onScanFailed(ErrorCode result);
}
