/*
 * Forwards GATT callbacks from the BLE layer into the owning OhqBleDevice's state machine as named
 * events. Callbacks other than characteristic changes are dropped unless SETTING_WL or WLP_MODE is
 * active. Characteristic changes are always passed on: first decrypted when a custom pairing
 * exists, and in the WL states with ohqUseCheckFlag on, first offered as
 * EVT_CHECK_OTHER_APP_CONNECTING.
 */
package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQCustomPairing;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public final class OhqGattListener implements GattCallback {
    public final OhqBleDevice device;

    public OhqGattListener(OhqBleDevice device) {
        this.device = device;
    }

    @Override
    public final void onNotificationSet(BleQuery query, ErrorCode result) {
        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            device.postEvent("EVT_ON_SET_NOTIFICATION", query, result);
        }
    }

    @Override
    public final void onMtuChanged(final int mtu, ErrorCode result) {
        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            device.postEvent("EVT_ON_MTU_CHANGED", mtu, result);
        }
    }

    @Override
    public final void onCharacteristicChanged(BleQuery query, byte[] param, ErrorCode result) {
        // When decryption returns null, or there is no pairing, the payload is kept as received.
        OHQCustomPairing pairing = device.deviceManager.customPairing;
        byte[] decrypted;
        if (pairing != null) {
            decrypted = pairing.decryptPayload(query, param);
        } else {
            decrypted = null;
        }
        if (decrypted != null) {
            param = decrypted;
        }
        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            OhqBleWlpDevice manager = device.deviceManager;
            OhqBleDevice owner = manager.bleContext;
            boolean useCheck;
            synchronized (owner.paramLock) {
                useCheck = owner.parameters.getBoolean("ohqUseCheckFlag", true);
            }
            if (useCheck) {
                // The check event is sent synchronously, and only when it does not report SUCCESS
                // is the payload posted as an ordinary characteristic change. Each notification is
                // delivered as one event or the other, never both.
                if (!manager.bleContext.sendEvent("EVT_CHECK_OTHER_APP_CONNECTING", query, param, result)) {
                    manager.bleContext.postEvent("EVT_ON_CHARACTERISTIC_CHANGED", query, param, result);
                }
            } else {
                manager.bleContext.postEvent("EVT_ON_CHARACTERISTIC_CHANGED", query, param, result);
            }
        } else {
            // Outside the WL states the change is still posted; this is how READING_DEVICE_NAME
            // receives the name read.
            device.postEvent("EVT_ON_CHARACTERISTIC_CHANGED", query, param, result);
        }
    }


    @Override
    public final void onDescriptorChanged(BleCommand command, byte[] param, ErrorCode result) {
        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            device.postEvent("EVT_ON_DESCRIPTOR_CHANGED", command, param, result);
        }
    }

    @Override
    public final void onCharacteristicWrite(BleQuery query, ErrorCode result) {

        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            device.postEvent("EVT_ON_WRITE_CHARACTERISTIC", query, result);
        }
    }

    @Override
    public final void onDescriptorWrite(BleCommand command, ErrorCode result) {
        if (device.settingWlState.isActive() || device.wlpModeState.isActive()) {
            device.postEvent("EVT_ON_WRITE_DESCRIPTOR", command, result);
        }
    }
}
