/*
 * Wraps the platform LE scanner. A ScanSession owns one platform callback and forwards both single
 * and batched results to the app's ScanCallback. The same session must stop the scan, because
 * stopScan identifies it by that callback object. parseScanRecord works apart from any session and
 * turns raw advertisement bytes into a Bundle.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * LE scanning for BleManager: a ScanSession runs the platform scanner and hands each result to
 * its ScanCallback; parseScanRecord reads the advertisement's AD structures.
 */
public final class BleScanner {
    private BleScanner() {
    }

    public interface ScanCallback {
        void onScanResult(int callbackType, ScanResult result);
    }

    public static final class ScanSession {
        public final ScanCallback callback;
        public final android.bluetooth.le.ScanCallback platformCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanResult(callbackType, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // The batch carries no per-result type, so each result is forwarded with
                // CALLBACK_TYPE_ALL_MATCHES.
                for (ScanResult result : results) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        };

        public ScanSession(final ScanCallback callback) {
            this.callback = callback;
        }

        /**
         * @throws IllegalStateException when Bluetooth is off or has no LE scanner
         */
        public void startScan(final BluetoothAdapter adapter, final List<ScanFilter> filters, final int scanMode) {
            final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            // Throws rather than returning quietly, so callers must check that Bluetooth is on or
            // catch the exception.
            if (scanner == null) {
                throw new IllegalStateException("BT Adapter is not turned ON");
            }
            final ScanSettings settings = new ScanSettings.Builder().setScanMode(scanMode).build();
            scanner.startScan(filters, settings, platformCallback);
        }

        public void stopScan(final BluetoothAdapter adapter) {
            final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                throw new IllegalStateException("BT Adapter is not turned ON");
            }
            // Stops only the scan started with this session's platformCallback.
            scanner.stopScan(platformCallback);
        }
    }

    /**
     * The advertisement's local name ("localName"), 16-bit and 128-bit service UUIDs
     * ("serviceUUIDs") and manufacturer data ("MSD": company id then data), under the names the
     * scan's readers (OhqDeviceManager, the app's scan manager, BleScanResultHandler) look them up.
     */
    public static Bundle parseScanRecord(final byte[] scanRecord) {
        final Bundle out = new Bundle();
        if (scanRecord == null) {
            return out;
        }
        final ArrayList<String> uuids = new ArrayList<>();
        int pos = 0;
        // Each AD structure is a length byte, a type byte and len - 1 data bytes; the loop stops
        // at a zero length or a length that runs past the end. For example, 02 01 06 03 03 0A 18
        // reads a type 1 structure (ignored), then a 16-bit list giving 0x180A.
        while (pos < scanRecord.length) {
            final int len = scanRecord[pos] & 0xFF;
            if (len == 0 || pos + len >= scanRecord.length) {
                break;
            }
            final int type = scanRecord[pos + 1] & 0xFF;
            final int start = pos + 2;
            final int dataLen = len - 1;
            switch (type) {
                // Shortened and complete names both land in "localName", and a later one
                // overwrites an earlier one.
                case 0x08:
                case 0x09:
                    out.putString("localName", new String(scanRecord, start, dataLen, StandardCharsets.UTF_8));
                    break;
                case 0x02:
                case 0x03:
                    // Reads little-endian pairs, so bytes 0A 18 give 0x180A before BleUuids.sig; a
                    // trailing odd byte is ignored.
                    for (int i = 0; i + 1 < dataLen; i += 2) {
                        final int u = (scanRecord[start + i] & 0xFF) | ((scanRecord[start + i + 1] & 0xFF) << 8);
                        uuids.add(BleUuids.sig(u).toString());
                    }
                    break;
                case 0x06:
                case 0x07:
                    // Bytes come least significant first: reading bytes 7 down to 0 builds the low
                    // half and bytes 15 down to 8 the high half, so the UUID prints in its usual
                    // order. A partial 16-byte group is skipped.
                    for (int i = 0; i + 15 < dataLen; i += 16) {
                        long lsb = 0;
                        long msb = 0;
                        for (int b = 7; b >= 0; b--) {
                            lsb = (lsb << 8) | (scanRecord[start + i + b] & 0xFF);
                            msb = (msb << 8) | (scanRecord[start + i + 8 + b] & 0xFF);
                        }
                        uuids.add(new UUID(msb, lsb).toString());
                    }
                    break;
                // Only the last manufacturer-data structure is kept; its company id bytes are
                // copied along with the data.
                case 0xFF:
                    final byte[] data = new byte[dataLen];
                    System.arraycopy(scanRecord, start, data, 0, dataLen);
                    out.putByteArray("MSD", data);
                    break;
                default:
                    break;
            }
            // Skips the length byte plus the len bytes it counts.
            pos += len + 1;
        }
        // Set whenever scanRecord is non-null, and empty when no UUIDs are listed.
        out.putStringArray("serviceUUIDs", uuids.toArray(new String[0]));
        return out;
    }
}
