/*
 * Filters BLE scan results and turns the supported ones into device reports for one
 * OgscScanListener. onScanResult drops a device that is already in progress, records it in
 * pendingDevices and posts the work to OgscManager.handler. processScanResult then handles
 * failures and decides support from manufacturer data or the name under scanHelper.nameFilterMode.
 * It derives a device type and product id from the name or the manufacturer data, and picks a
 * device kind from the advertised service UUIDs. Only results that carry service UUIDs reach
 * onDeviceFound, and each path that completes removes the device from pendingDevices again.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public final class BleScanResultHandler implements ScanListener2 {
    public final OgscScanListener acceptor;
    public final ScanSetting scanHelper;
    /**
     * Holds devices from onScanResult until processScanResult finishes with them; it is the set
     * used to drop duplicates in that window.
     */
    public final ArrayList<ScanDevice> pendingDevices;

    public BleScanResultHandler(OgscScanListener acceptor, ScanSetting scanHelper) {
        this.acceptor = acceptor;
        this.scanHelper = scanHelper;
        this.pendingDevices = new ArrayList<ScanDevice>();
    }

    @Override
    public final void onScanResult(ScanDevice device, int rssi, Bundle scanData, ErrorCode errorCode) {
        // pendingDevices is shared with the handler thread, so every access locks on it. A device
        // that is already pending is dropped here. It leaves the list on a failed result, when the
        // supported check rejects it or when the service check finishes.
        synchronized (this.pendingDevices) {
            if (device != null) {
                if (this.pendingDevices.contains(device)) {
                    device.getAddress();
                    return;
                }
                this.pendingDevices.add(device);
            }
        }
        // A null device is posted as well; on the handler thread it takes the failure path.
        OgscManager.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        BleScanResultHandler.this.processScanResult(errorCode, device, acceptor, scanHelper, scanData, rssi);
                    }
                });
    }

    private void processScanResult(ErrorCode errorCode, ScanDevice device, OgscScanListener acceptor,
                                   ScanSetting scanHelper, Bundle scanData, int rssi) {
        String localName;
        int supported;
        // On any error or a null device, the acceptor is taken out of OgscManager.scanCallbacks
        // before onScanFailed is called.
        if (!errorCode.isZero() || device == null) {
            synchronized (this.pendingDevices) {
                this.pendingDevices.remove(device);
            }
            OgscManager.scanCallbacks.remove(acceptor);
            acceptor.onScanFailed(errorCode);
        } else {
            supported = 0;
            // A result with manufacturer data is supported. Otherwise the name must exist and
            // either start with BLEsmart_ in mode 0 or be anything in mode 1. Any other mode
            // accepts only results that carry manufacturer data.
            if (scanData.containsKey("parseDatas") && scanData.getBundle("parseDatas").containsKey("MSD")) {
                supported = 1;
            } else {
                localName = scanData.getString("localName", null);
                if (localName != null && ((scanHelper.nameFilterMode == 0 && localName.startsWith("BLEsmart_")) || scanHelper.nameFilterMode == 1)) {
                    supported = 1;
                }
            }
            if (supported == 0) {
                synchronized (this.pendingDevices) {
                    this.pendingDevices.remove(device);
                }
                return;
            }
            // Read again with an empty default, so a result accepted only for its manufacturer
            // data gets "" here and matches no name pattern.
            localName = scanData.getString("localName", "");
            // [0]: device type, [1]: product id
            Integer[] deviceIds = new Integer[]{-1, -1};
            Context context = OgscManager.context;
            deviceIds[0] = -1;
            deviceIds[1] = -1;
            if (localName != null) {
                // Two 4-digit hex groups after the prefix give the type and the product id:
                // BLEsmart_00110203 yields 0x0011 = 17 and 0x0203 = 515. The hex digits and the S
                // of Smart may be either case.
                Matcher matcher = Pattern.compile("^BLE[sS]mart_([a-fA-F0-9]{4})([a-fA-F0-9]{4})[a-fA-F0-9]*")
                        .matcher(localName);
                if (matcher.find() && matcher.groupCount() == 2) {
                    deviceIds[0] = Integer.parseInt(matcher.group(1), 16);
                    deviceIds[1] = Integer.parseInt(matcher.group(2), 16);
                }
            }

            // The manufacturer data is tried only when the name gave neither id.
            if (deviceIds[0] == -1 && deviceIds[1] == -1) {
                Bundle parseDatas = scanData.getBundle("parseDatas");
                deviceIds[0] = -1;
                deviceIds[1] = -1;
                if (parseDatas != null) {
                    byte[] manufacturerSpecificData = parseDatas.getByteArray("MSD");
                    if (manufacturerSpecificData != null && manufacturerSpecificData.length > 3) {
                        // Manufacturer data with id 0x20e and type 8: device type at 5, product id at 6..7
                        byte[] vendorIdBytes = Arrays.copyOfRange(manufacturerSpecificData, 0, 2);
                        if (DataConvert.bytesToUnsignedInt16(vendorIdBytes, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x20e
                                && manufacturerSpecificData[2] == 8
                                && (manufacturerSpecificData.length == 12 || manufacturerSpecificData.length == 15)) {
                            // The type byte is widened with its sign, so 0x90 becomes -112. The
                            // product id uses the unsigned little-endian reader, so bytes 0x03
                            // 0x02 give 0x0203 = 515.
                            byte rawDeviceType = manufacturerSpecificData[5];
                            byte[] productIdBytes = Arrays.copyOfRange(manufacturerSpecificData, 6, 8);
                            int rawProductId = DataConvert.bytesToUnsignedInt16(productIdBytes, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                            deviceIds[0] = (int) rawDeviceType;
                            deviceIds[1] = rawProductId;
                        }
                    }
                }
            }

            ArrayList serviceUuids = new ArrayList();
            OgscDevice ogscDevice = null;
            // A result without a serviceUUIDs entry is never reported; it falls through to the
            // removal at the end.
            if (scanData.containsKey("parseDatas")
                    && scanData.getBundle("parseDatas").containsKey("serviceUUIDs")) {
                String[] serviceUuidsArray = scanData.getBundle("parseDatas").getStringArray("serviceUUIDs");
                for (String uuidString : serviceUuidsArray) {
                    // UUID.fromString throws IllegalArgumentException for a malformed string,
                    // which ends this run at that point.
                    serviceUuids.add(UUID.fromString(uuidString));
                }
                // The checks run in order and the first match wins, so a device listing both CTS
                // and HEALTH_THERMOMETER gets kind 0. With none of these services, ogscDevice
                // stays null but the device is still reported.
                if (serviceUuids.contains(BleUuids.ServiceUuids.BLS)
                        || serviceUuids.contains(BleUuids.ServiceUuids.WEIGHT_SCALE)
                        || serviceUuids.contains(BleUuids.ServiceUuids.BODY_COMPOSITION)
                        || serviceUuids.contains(BleUuids.ServiceUuids.USER_DATA)
                        || serviceUuids.contains(BleUuids.ServiceUuids.CTS)) {
                    int type = 0;
                    ogscDevice = OgscDeviceCreator.createDevice(type, device);

                } else if (serviceUuids.contains(BleUuids.ServiceUuids.HEALTH_THERMOMETER)) {
                    int type = 1;
                    ogscDevice = OgscDeviceCreator.createDevice(type, device);

                } else if (serviceUuids.contains(BleUuids.ServiceUuids.PLXS_SPOT)
                        || serviceUuids.contains(BleUuids.ServiceUuids.GLS)) {
                    ogscDevice = OgscDeviceCreator.createDevice(5, device);
                }
                // The callback receives the address, name and rssi, plus the whole scanData under
                // "data"; a deviceIds entry stays -1 when neither source yielded it.
                String bdAddress = scanData.getString("bdAddress");
                Bundle args = new Bundle();
                args.putString("bdAddress", bdAddress);
                args.putString("localName", localName);
                args.putInt("rssi", rssi);
                args.putBundle("data", scanData);
                acceptor.onDeviceFound(ogscDevice, deviceIds[0], deviceIds[1], args);
                synchronized (this.pendingDevices) {
                    this.pendingDevices.remove(device);
                    return;
                }
            }
            synchronized (this.pendingDevices) {
                this.pendingDevices.remove(device);
            }
        }
    }
}
