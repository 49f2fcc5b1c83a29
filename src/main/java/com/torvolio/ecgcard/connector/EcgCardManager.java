/*
 * Keeps one manager per MAC address and drives the BLE operator from BleOperatorManager for that
 * card. connectEcgCard installs a connect listener and connects. The caller hears of success only
 * after the data notifications are subscribed, and then serial, firmware and model text are read.
 * Each notification is routed by its first byte to whichever DataListener is set at that moment,
 * and commands are written to the write characteristic without a result callback.
 */
package com.torvolio.ecgcard.connector;

import com.ixlevia.ble.BleOperatorManager;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.operator.IBleOperator;
import com.ixlevia.logger.Logger;
import com.torvolio.ecg.pdf.buildconfig.AppConfig;
import com.torvolio.ecg.pdf.buildconfig.EcgDeviceUuids;
import com.torvolio.ecgcard.connector.callback.DataListener;
import com.torvolio.ecgcard.connector.callback.SyncHistoryListener;
import com.torvolio.ecgcard.connector.data.parse.EcgCardDataParser;
import com.torvolio.ecgcard.connector.data.parse.IBleDataParse;
import com.torvolio.ecgcard.connector.data.uuid.IDeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * The connection to one ECG card (by MAC): connects, turns on the card's data notifications (the
 * card then streams), hands the parsed samples, packet numbers, battery and touch state to the
 * data listener and reads the device information. A choice card streams only after
 * startChoiceEcgCommand.
 */
public class EcgCardManager {
    /**
     * Entries are never removed, so later getInstance calls for an address return the same manager
     * with its listeners and flag.
     */
    private static final Map<String, EcgCardManager> INSTANCES = new HashMap<>();

    private final String macAddress;
    private final IDeviceUUID uuids = new EcgDeviceUuids();
    private final IBleDataParse parser = new EcgCardDataParser();
    private final IBleOperator bleOperator;
    private DataListener dataListener;
    private SyncHistoryListener syncHistoryListener;
    private boolean choiceCard;

    private EcgCardManager(String macAddress) {
        this.macAddress = macAddress;
        BleOperatorManager.init(AppConfig.getInstance().getContext());
        bleOperator = BleOperatorManager.getInstance();
    }

    /**
     * Synchronized so concurrent calls for a new address create only one manager.
     */
    public static synchronized EcgCardManager getInstance(String macAddress) {
        EcgCardManager manager = INSTANCES.get(macAddress);
        if (manager == null) {
            manager = new EcgCardManager(macAddress);
            INSTANCES.put(macAddress, manager);
        }
        return manager;
    }

    public void setChoiceCard(boolean choiceCard) {
        this.choiceCard = choiceCard;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setSyncHistoryListener(SyncHistoryListener syncHistoryListener) {
        this.syncHistoryListener = syncHistoryListener;
    }

    public void connectEcgCard(final OnConnectListener listener) {
        // Replaces any connect listener set on the operator before; failure and disconnect pass
        // straight through to the caller.
        bleOperator.setConnectListener(new OnConnectListener() {
            @Override
            public void onConnectFaild() {
                listener.onConnectFaild();
            }

            @Override
            public void onDisconnect(boolean isDisconnectByManual) {
                listener.onDisconnect(isDisconnectByManual);
            }

            @Override
            public void onConnectSuccess(final boolean isNewDevice) {
                // Success is held back until notifications are on, so the caller never sees a
                // connected card whose notifications are off.
                subscribe(listener, isNewDevice);
            }
        });
        bleOperator.connect(macAddress);
    }

    private void subscribe(final OnConnectListener listener, final boolean isNewDevice) {
        bleOperator.subscribeNotification(macAddress, uuids.getEcgServiceUUID(), uuids.getCharacterDataEcgUUID(),
                new OnSubscribeListener() {
                    @Override
                    public void onNotify(String uuid, byte[] value) {
                        dispatch(value);
                    }

                    @Override
                    public void onSuccess() {
                        // Device information is read only after success is reported, so serial and
                        // versions reach the listener after onConnectSuccess.
                        listener.onConnectSuccess(isNewDevice);
                        readDeviceInfo();
                    }

                    @Override
                    public void onFail() {
                        Logger.R("订阅失败:", macAddress);
                        // A failed subscription drops the link and is reported as a connect
                        // failure.
                        bleOperator.disConnect(macAddress);
                        listener.onConnectFaild();
                    }
                });
    }

    private void dispatch(byte[] value) {
        // Read once into a local so the listener cannot change to null between the check and the
        // calls.
        DataListener listener = dataListener;
        if (listener == null) {
            return;
        }
        // type gives -1 for empty data, which falls to the default case.
        switch (EcgCardDataParser.type(value)) {
            case EcgCardDataParser.TYPE_ECG:
                // Each ECG packet is delivered three ways: packet number, raw bytes and samples;
                // bytes 0x03 0xE8 are 1000 microvolts, passed on as 1.0.
                listener.receivePackageNum(EcgCardDataParser.packageNum(value));
                listener.receiveEcgRawData(value);
                // The choice flag is read per packet, so changing it affects the next packet at
                // once.
                listener.receiveChoiceEcgRawData(choiceCard ? parser.parseChoiceEcgData(value) : parser.parseEcgData(value));
                break;
            case EcgCardDataParser.TYPE_BATTERY:
                listener.receiveBattery(parser.parseBattery(value));
                break;
            case EcgCardDataParser.TYPE_TOUCH:
                listener.receiveTouchMode(parser.parseDoubleTouchData(value));
                break;
            default:
                Logger.R("未知数据:", value.length);
                break;
        }
    }

    private void readDeviceInfo() {
        String service = uuids.getDeviceInfoServiceUUID();
        // Each result is dropped if no data listener is set when it arrives.
        bleOperator.read(macAddress, service, uuids.getCharacterSearialUUID(), new InfoReader() {
            @Override
            public void onSuccess(byte[] value) {
                if (dataListener != null) {
                    dataListener.receiveSerial(parser.parseSerial(value));
                }
            }
        });
        bleOperator.read(macAddress, service, uuids.getCharacterFwUUID(), new InfoReader() {
            @Override
            public void onSuccess(byte[] value) {
                if (dataListener != null) {
                    // The firmware text goes through parseHardVersion, as does the model below.
                    dataListener.receiveDeviceFw(parser.parseHardVersion(value));
                }
            }
        });
        bleOperator.read(macAddress, service, uuids.getCharacterVersionUUID(), new InfoReader() {
            @Override
            public void onSuccess(byte[] value) {
                if (dataListener != null) {
                    dataListener.receiveDeviceModel(parser.parseHardVersion(value));
                }
            }
        });
    }

    /** A device information read whose failure only leaves the field empty. */
    private abstract static class InfoReader extends OnReadCharacterListener {
        /**
         * An empty failure handler, so each read only has to supply onSuccess.
         */
        @Override
        public void onFail() {
        }
    }

    private void command(byte... command) {
        // There is no write callback, so a failed command is not reported.
        bleOperator.write(macAddress, uuids.getEcgServiceUUID(), uuids.getWriteCharacterUUID(), command, null);
    }

    public void startChoiceEcgCommand() {
        // The byte after the stream command is 1 to start streaming and 0 to stop.
        command(EcgCardDataParser.CMD_STREAM, (byte) 1);
    }

    public void stopChoiceEcgCommand() {
        command(EcgCardDataParser.CMD_STREAM, (byte) 0);
    }

    public void getFirstHistoryRecordDetail() {
        command(EcgCardDataParser.CMD_HISTORY);
    }

    public void updateStartSyncStatus() {
        command(EcgCardDataParser.CMD_SYNC_STATUS);
    }

    public void disConnect() {
        bleOperator.disConnect(macAddress);
    }
}
