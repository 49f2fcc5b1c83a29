/*
 * Drives a BLE glucose meter through a command protocol. After service discovery it finds the
 * response, command and date-time characteristics, enables response notifications and writes the
 * current time, and a successful time write marks the device connected. startReading then steps a
 * state machine held in totalCount, latestSequence and readOffset: request the record count, then
 * the newest sequence number, then the records, with every reply arriving in D. Each command is
 * written 500 ms after it is queued and arms a 3 s timer that, unless a reply cancels it, restarts
 * the read 5 s later. Parsed records are delivered once the newest sequence arrives, and the
 * session then disconnects.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.SparseArray;

import cn.com.elvodor.omronplus.ble.connect.bg.OMRONBLEDevice;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectType;
import cn.com.elvodor.omronplus.enums.business.Meal;
import cn.com.elvodor.omronplus.model.business.BGData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("MissingPermission")
public class IxdadexGlucoseDevice extends OMRONBLEDevice {


    public  final static UUID SERVICE_UUID             = UUID.fromString("00005045-0000-1000-8000-00805f9b34fb");
    private final static UUID RESPONSE_UUID            = UUID.fromString("0000504A-0000-1000-8000-00805f9b34fb");
    private final static UUID COMMAND_UUID             = UUID.fromString("0000504B-0000-1000-8000-00805f9b34fb");
    private final static UUID DATE_TIME_UUID           = UUID.fromString("00002A08-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2A08 is the standard Date Time characteristic and 0x2902 the Client Characteristic
     * Configuration descriptor that enableResponseNotification writes to turn on notifications.
     */
    private final static UUID CLIENT_CONFIG_UUID       = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /*总的指令*/
    private static final int TOTAL_COUNT_COMMAND = 16;
    /*指令序号初始值*/
    private static final int INITIAL_SEQUENCE = 1;
    /*bond状态值*/
    private static final int BOND_STATE_NONE = 10;
    /**
     * Multipliers picked by flag bit 0x04 in parseRecord: 1000 when the bit is set, 100000 when it
     * is clear.
     */
    private final static  int LOW_UNIT_SCALE = 100000;
    private final static  int HIGH_UNIT_SCALE = 1000;

    /**
     * Keyed by record sequence number, so a repeated sequence overwrites the earlier record and
     * valueAt iteration yields records in ascending sequence order.
     */
    private final SparseArray<BGData> glucoseRecords = new SparseArray<>();

    private BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic timeCharacteristic;

    /**
     * Sequence number passed to startReading: 0 or below asks for every record, and a value equal
     * to latestSequence ends the read with an empty list.
     */
    private int readOffset;

    OgscConnectType connectType ;

    /**
     * -1 until the count reply is parsed; D tests this sentinel first to know which reply it is
     * handling, and a value below 1 marks the clear-command path.
     */
    private int totalCount = -1;

    /**
     * -1 until the newest-record reply is parsed; after that every reply is treated as a record.
     */
    private int latestSequence = -1;

    private boolean totalCountRequested = false;

    /**
     * Per-command sequence byte; it starts at 1, is not reset between reads and stops growing at
     * 255.
     */
    private int sequenceCounter = INITIAL_SEQUENCE;

    /**
     * Replaced on each startReading and set to null by finishSession; the completion branches in D
     * and parseRecord call it directly.
     */
    private OMRONBLEDevice.ReadCallback resultCallback;


    @Override
    protected void C() {
    }

    @Override
    protected boolean y() {
        return false;
    }

    /**
     * Blocks the calling thread for 1.5 s before asking e_3 to discover services, whose outcome is
     * handled in H; nothing happens if e_3 is null.
     */
    @Override
    protected void B() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(this.e_3 != null){
            this.e_3.discoverServices();
        }
    }

    /**
     * Runs the read state machine for values from the response characteristic; values from any
     * other characteristic are only logged.
     */
    @Override
    protected void D(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final String TAG = "onMyCharacteristicChanged";
        UUID uuid = characteristic.getUuid();
        AppLogger.i(s,TAG,"onCharacteristicChanged GM_CHARACTERISTIC uuid is " + uuid);
        if (RESPONSE_UUID.equals(uuid)){
            // Any reply cancels both the 3 s timer and a pending 5 s restart, so a retry happens
            // only when the device stays silent.
            cancelResponseTimer();
            String value = bytesToHex(characteristic.getValue());
            // The order of tests matters: an unset count means this is the count reply, a count
            // below 1 means the clear command has answered, an unset latestSequence means the
            // newest-record reply, and only then is a reply a record.
            if(totalCount == -1){
                parseTotalCount(value);
            } else if(totalCount < 1){
                AppLogger.i(s, TAG , "清除数据指令执行完成，断开连接");

                resultCallback.onDataReadComplete(new ArrayList<BGData>());
                finishSession();
            }else if(latestSequence == -1){
                parseLatestSequence(value);
            }else if(readOffset == latestSequence){
                AppLogger.i(s,TAG,"设备内没有新数据，断开连接");
                resultCallback.onDataReadComplete(new ArrayList<BGData>());
                finishSession();
            } else {
                parseRecord(value,characteristic);
            }
        }
    }

    /**
     * Only a failed read is acted on, by reporting a read-characteristic error; successful reads
     * are ignored.
     */
    @Override
    protected void E(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            final String TAG = "onMyServicesDiscovered";
            AppLogger.i(s, TAG , "onCharacteristicRead error " + status);
            d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_READ_ChARACTERISTIC);
        }
    }

    /**
     * Only a successful write to the time characteristic completes the connection; command writes
     * are just logged, because their answers come back as notifications in D.
     */
    @Override
    protected void F(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final String TAG = "onMyCharacteristicWrite";
        AppLogger.i(s,TAG,"自定义 onMyCharacteristicWrite " + status);
        AppLogger.i(s,TAG,"自定义 onMyCharacteristicWrite " + bytesToHex(characteristic.getValue()));
        if (status == BluetoothGatt.GATT_SUCCESS && characteristic == this.timeCharacteristic){
            AppLogger.i(s,TAG,"时间写入成功");
            this.f = OMRONBLEDeviceState.STATE_CONNECTED;
            d.onConnectionStateChange(f);
        }
    }

    @Override
    protected void G(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        final String TAG = "onMyDescriptorWrite";
        AppLogger.i(s,TAG,"onGlucoseMeasurementNotificationEnabled status is " +status);
        // A successful descriptor write on the response characteristic triggers the time write,
        // the next link in the chain H, G, requestTimeSync, F.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (RESPONSE_UUID.equals(characteristic.getUuid())) {
                AppLogger.i(s,TAG,"enableGlucoseResponseNotification() end");
                requestTimeSync();
            }
        } else if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            AppLogger.i(s,TAG , "onDescriptorWrite error " + status);
            d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_WRITE_DESCRIPTOR);
        } else {
            BluetoothDevice device = gatt.getDevice();
            if (device.getBondState() != BOND_STATE_NONE) {
                AppLogger.i(s,TAG,"GATT_INSUFFICIENT_AUTHENTICATION");
                d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_BOND_FAILED);
            }
        }
    }

    /**
     * Scans the discovered services for SERVICE_UUID; if any of the three characteristics is
     * missing, including when the service itself is absent, the connection is torn down through
     * disconnect(d), otherwise notification setup begins.
     */
    @Override
    protected void H(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final String TAG = "onMyServicesDiscovered";
            AppLogger.i(s,TAG,"onServicesDiscovered  ");
            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService service : services) {

                AppLogger.i(s,TAG,"onServicesDiscovered  uuid ： " + service.getUuid());

                if (IxdadexGlucoseDevice.SERVICE_UUID.equals(service.getUuid())){
                    responseCharacteristic = service.getCharacteristic(RESPONSE_UUID);
                    commandCharacteristic = service.getCharacteristic(COMMAND_UUID);
                    timeCharacteristic = service.getCharacteristic(DATE_TIME_UUID);

                }
            }
            if (responseCharacteristic == null || commandCharacteristic == null || timeCharacteristic == null) {
                disconnect(d);

            } else {

                AppLogger.i(s,TAG,"getBondState " + gatt.getDevice().getBondState());

                enableResponseNotification(gatt);
            }
        } else {
            final String TAG = "onMyServicesDiscovered";
            AppLogger.i(s,TAG , "onServicesDiscovered error " + status);
            d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_DISCOVER_SERVICE);
        }
    }


    public IxdadexGlucoseDevice(BluetoothDevice device, Context context) {
        super(device, context);
    }

    /**
     * Resets the per-read state before the connection check, so even a rejected call clears
     * totalCount and latestSequence and replaces resultCallback; the timeout restart calls this
     * again with the same offset and callback.
     */
    public void startReading(int offset, OMRONBLEDevice.ReadCallback callback) {
        final String TAG = "readData";
        AppLogger.i(s,TAG,"readData offset  : " + offset);
        this.h = false;
        this.totalCountRequested = false;
        this.totalCount = -1;
        this.latestSequence = -1;
          this.resultCallback = callback;
        this.readOffset = offset;
        if (this.f != OMRONBLEDeviceState.STATE_CONNECTED) {
            if(callback != null){
                callback.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_NOT_CONNECT);
            }
            return;
        }
        // Records from an earlier read are dropped only once the read actually starts.
        glucoseRecords.clear();
            requestTotalCount();
    }

    /**
     * Every command frame is seven bytes: 0x01, the sequence byte, 0x01, 0x00, an opcode and two
     * parameter bytes; here the opcode is TOTAL_COUNT_COMMAND, 16 (0x10).
     */
    private void requestTotalCount() {

        final String TAG = "readDataTotalNum";
        AppLogger.i(s,TAG,"开始读取设备内数据总数量");
        this.totalCountRequested = true;
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long data) throws Throwable {
                        // The write runs 500 ms later on the Android main thread; if the
                        // connection was torn down meanwhile it is dropped and no timeout is
                        // armed.
                        if(commandCharacteristic == null || e_3 == null){
                            return;
                        }
                        byte[] command = new byte[]{0x01, nextSequenceByte(), 0x01, 0x00, TOTAL_COUNT_COMMAND, 0x00, 0x00};
                        incrementSequence();
                        commandCharacteristic.setValue(command);
                        e_3.writeCharacteristic(commandCharacteristic);
                        startResponseTimeout();
                    }
                });
    }

    /**
     * Sends opcode 0x01 with no parameters; its reply is read by parseLatestSequence.
     */
    private void requestLatestRecord() {

        final String TAG = "readDataTotalNum";
        AppLogger.i(s,TAG,"开始读取最新的一条数据");
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long data) throws Throwable {
                if(commandCharacteristic == null || e_3 == null){
                   return;
                }
                byte[] command = new byte[]{0x01, nextSequenceByte(), 0x01, 0x00, 0x01, 0x00, 0x00};
                incrementSequence();
                commandCharacteristic.setValue(command);
                e_3.writeCharacteristic(commandCharacteristic);
                startResponseTimeout();
            }
        });
    }

    /**
     * Writes the current local time; F then marks the device connected on success. Returns whether
     * the write was started, or false when writeCharacteristic throws.
     */
    public boolean requestTimeSync() {
        final String TAG = "requestCustomTimeSync";
        AppLogger.i(s,TAG,"requestCustomTimeSync 请求时间同步 ");
        Calendar now = new GregorianCalendar();
        setCustomTime(timeCharacteristic,now);
        AppLogger.i(s,TAG,"setCustomTimeSync 设置自定义时间同步 " + bytesToHex(timeCharacteristic.getValue()) + "");
        try {
            return e_3.writeCharacteristic(timeCharacteristic);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Packs seven bytes: the year low byte first, then month, day, hour, minute and second.
     * Calendar months start at 0, so March (2) is sent as 3.
     */
    private void setCustomTime(BluetoothGattCharacteristic characteristic, Calendar now) {
        final String TAG = "setCustomTimeSync";
        AppLogger.i(s, TAG, "setCustomTimeSync 设置自定义时间同步 ");
        if (characteristic == null) {
            return;
        }
        AppLogger.i(s,TAG,"setCustomTimeSync  is not null");
        byte[] timeValue = new byte[7];
        timeValue[0] = (byte) (now.get(Calendar.YEAR) & 0xFF);
        timeValue[1] = (byte) (now.get(Calendar.YEAR) >> 8 & 0xFF);
        timeValue[2] = (byte) ((now.get(Calendar.MONTH) + 1) & 0xFF);
        timeValue[3] = (byte) (now.get(Calendar.DATE) & 0xFF);
        timeValue[4] = (byte) (now.get(Calendar.HOUR_OF_DAY) & 0xFF);
        timeValue[5] = (byte) (now.get(Calendar.MINUTE) & 0xFF);
        timeValue[6] = (byte) (now.get(Calendar.SECOND) & 0xFF);
        // WRITE_TYPE_DEFAULT requests a write with response, so the device acknowledges it before
        // F runs.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(timeValue);

    }


    /**
     * Tears down without changing f or reporting to any callback; M() runs between GATT disconnect
     * and close.
     */
    @Override
    public void disconnect() {
        if ((this.e_3) != null) {
            this.e_3.disconnect();
        }
        M();
        if (this.e_3 != null) {
            this.e_3.close();
            this.glucoseRecords.clear();
            this.timeCharacteristic = null;
            this.responseCharacteristic = null;
            this.commandCharacteristic = null;
            this.e_3 = null;
        }
    }

    /**
     * Unlike disconnect(), this first reports STATE_DISCONNECTED to the callback. In both, fields are cleared
     * only when e_3 was non-null.
     */
    @Override
    public void disconnect(OMRONBLEDevice.ConnectionCallback callback) {
        // super.disconnect runs first and STATE_DISCONNECTED is reported before the GATT handle is
        // closed.
        super.disconnect(callback);
        this.f = OMRONBLEDeviceState.STATE_DISCONNECTED;
        callback.onConnectionStateChange(this.f);
        if ((this.e_3) != null) {
            this.e_3.disconnect();
        }
        M();
        if (this.e_3 != null) {
            this.e_3.close();
            this.glucoseRecords.clear();
            this.timeCharacteristic = null;
            this.responseCharacteristic = null;
            this.commandCharacteristic = null;
            this.e_3 = null;
        }
    }

    /**
     * Narrows to a byte, so 255 is sent as 0xFF (byte value -1).
     */
    private byte nextSequenceByte() {
        return Integer.valueOf(sequenceCounter).byteValue();
    }

    /**
     * Saturates instead of wrapping: after 254 increments from 1 every later command carries 0xFF.
     */
    private void incrementSequence() {
        if (sequenceCounter < 255) sequenceCounter++;
    }

    /**
     * Notifications are enabled locally first, and the descriptor write then asks the device to
     * send them; its status returns through G.
     */
    private void enableResponseNotification(BluetoothGatt gatt) {
        final String TAG = "enableTimeSyncNotification";
        AppLogger.i(s,TAG,"enableGlucoseResponseNotification() begin");
        gatt.setCharacteristicNotification(responseCharacteristic, true);
        BluetoothGattDescriptor descriptor = responseCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private void parseTotalCount(String value) {
        final String TAG = "onMyCharacteristicChanged";
        // Hex characters 6 to 9 are bytes 3 and 4 with byte 3 as the high byte, so bytes 00 05
        // give "0005", a count of 5.
        this.totalCount = Integer.parseInt(value.substring(6, 10), 16);
        AppLogger.i(s,TAG,"总数据数量原始字节: " + value + " 数量: " + this.totalCount);
        // With no records a clear command is sent, since its reply is needed to reach the
        // empty-result branch in D; otherwise the newest record is requested.
        if (this.totalCount < 1) {
            AppLogger.i(s, TAG , "设备内没有数据，执行清空数据指令，用于停止设备持续发送信号");
            sendClearCommand();
        } else {
            AppLogger.i(s, TAG , "设备内有数据，进行读取最后一条数据判断sq号");
            requestLatestRecord();
        }
    }

    /**
     * Opcode 0x09; its reply reaches D with totalCount still below 1, which delivers an empty list
     * and ends the session.
     */
    private void sendClearCommand() {
        final String TAG = "readDataTotalNum";
        AppLogger.i(s,TAG,"开始清除数据");
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long data) throws Throwable {
                if(commandCharacteristic == null || e_3 == null){
                   return;
                }
                byte[] command = new byte[]{0x01, nextSequenceByte(), 0x01, 0x00, 0x09, 0x00, 0x00};
                incrementSequence();
                commandCharacteristic.setValue(command);
                e_3.writeCharacteristic(commandCharacteristic);
                startResponseTimeout();
            }
        });

    }

    /*
     * parse sq number
     * */
    private void parseLatestSequence(String value) {
        final String TAG = "onMyCharacteristicChanged";
        String latestSequenceStr = value.substring(6, 8);
        // Bytes 3 and 4 are read low byte first here: bytes 2C 01 become "012C", sequence 300.
        this.latestSequence = Integer.parseInt(value.substring(8, 10) + latestSequenceStr, 16);
        AppLogger.i(s,TAG,"最新数据原始字节: " + value + " lastedSqNo: " + this.latestSequence);
        requestRecord();
    }

    /**
     * Replaces any earlier timer; 3 s without a reply schedules a restart 5 s later that reruns
     * startReading from the count request.
     */
    private void startResponseTimeout() {
        cancelResponseTimer();
        responseTimer = new Timer();
        responseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final String TAG = "mResponseTimeOutTask";
                AppLogger.i(s,TAG,"gatt响应超时，5秒后主动重新发送命令");

                pendingRestart = Observable.timer(5, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long data) throws Throwable {
                                startReading(readOffset,resultCallback);
                            }
                        });
            }
        }, 3 * 1000);
    }

    private Timer responseTimer = null;

    /**
     * volatile because it is written from the Timer thread and read and cleared from the thread
     * that handles replies.
     */
    private volatile Disposable pendingRestart = null;

    private void cancelResponseTimer() {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
        // Read once into a local so the null check and dispose act on the same Disposable even if
        // the timer thread writes the field in between.
        Disposable restart = pendingRestart;
        if (restart != null) {
            restart.dispose();
            pendingRestart = null;
        }
    }

    /**
     * An offset of 0 or below means all records are requested with opcode 0x02.
     */
    private boolean hasReadOffset() {
        return readOffset > 0;
    }

    /**
     * Bytes of a record: flags at 2, sequence as little-endian UINT16 at 3, year UINT16 at 5,
     * month to second at 7 to 11, and concentration at 14 and 15.
     */
    private void parseRecord(String originalValue, BluetoothGattCharacteristic characteristic) {
        final String TAG = "onMyCharacteristicChanged";
        BGData glucoseRecord = new BGData();
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        // Example: flags 0x44 set bit 0x04 and bit 0x40, giving scale 1000 and a before-meal
        // record.
        final int unitScale = (flags&0x04)>0?HIGH_UNIT_SCALE:LOW_UNIT_SCALE;
        final boolean isBeforeMeal = (flags & 0x40) > 0;
        final boolean isAfterMeal = (flags & 0x80) > 0;
        // When both meal bits are set the before-meal value wins.
        if(isBeforeMeal || isAfterMeal) {
            glucoseRecord.setMeal(isBeforeMeal ? Meal.BEFORE_MEAL: Meal.AFTER_MEAL);
        } else {
            glucoseRecord.setMeal(Meal.NOT_PRESENT);
        }
        final int sqNo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        AppLogger.i(s,TAG,"返回数据的值: " + originalValue + " 当前sq: " + sqNo + " 最新的sq: " + this.latestSequence);
        glucoseRecord.setSequenceNumber(sqNo);

        final int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
        final int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
        final int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
        final int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
        final int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
        final int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hour, minute, second);
        glucoseRecord.setTime(cal);
        // Hex characters 28 to 31 are bytes 14 and 15: byte 14 holds the low eight mantissa bits,
        // and byte 15 holds the exponent in its high nibble and the top mantissa bits in its low
        // nibble.
        final String concentration = originalValue.substring(28, 32);
        String cons = concentration.substring(0, 2);
        String exponent = concentration.substring(2, 4);
        // The exponent nibble is always reduced by 16, giving -16 to -1; nibble B gives -5.
        final int parseInt = Integer.parseInt(String.valueOf(exponent.charAt(0)), 16) - 16;

        int cons_pre = Integer.parseInt(String.valueOf(exponent.charAt(1)) + cons, 16);

        // Example: bytes 5A B0 give exponent -5 and mantissa 0x05A = 90, so 90 × 10^-5 × 100000 =
        // 90 with the low scale, or 0.9 with the high scale.
        double floatValue = Math.pow(10, parseInt) * cons_pre * unitScale;
        glucoseRecord.setGlucoseConcentration( (float) floatValue);
        this.glucoseRecords.put(glucoseRecord.getSequenceNumber(), glucoseRecord);
        // Only the record whose sequence equals latestSequence ends the read, delivering every
        // collected record in ascending sequence order.
        if (sqNo == this.latestSequence){
            List<BGData> results = new ArrayList<>();
            for (int i = 0; i < glucoseRecords.size(); i++) {
                results.add(glucoseRecords.valueAt(i));
            }
            resultCallback.onDataReadComplete(results);
            AppLogger.i(s,TAG,"数据读取完毕，断开连接");
            finishSession();
        }
    }


    /**
     * Drops the callback before disconnecting through the reporting overload, which also clears
     * the records and characteristics.
     */
    private void finishSession() {
        resultCallback = null;
        disconnect(IxdadexGlucoseDevice.this.d);
    }

    private void requestRecord() {
        byte[] command;
        // An offset inside the device's range sends opcode 0x03 with its low 16 bits high byte
        // first: 300 = 0x0000012C gives parameter bytes 01 2C. Other offsets send opcode 0x02.
        if(hasReadOffset() && readOffset <= latestSequence) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.putInt(readOffset);
            byte[] sqNumber = byteBuffer.array();
            command = new byte[]{0x01, nextSequenceByte(), 0x01, 0x00, 0x03, sqNumber[2], sqNumber[3]};
        } else {
            command = new byte[]{0x01, nextSequenceByte(), 0x01, 0x00, 0x02, 0x00, 0x00};
        }
        // Unlike the other commands, the sequence byte is taken when the command is built, not
        // when the delayed write runs.
        incrementSequence();
        final String TAG = "readData";
        AppLogger.i(s,TAG,"开始读取数据, 命令: " + bytesToHex(command));
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long data) throws Throwable {
                        if(commandCharacteristic == null || e_3 == null){
                            return;
                        }
                        commandCharacteristic.setValue(command);
                        e_3.writeCharacteristic(commandCharacteristic);
                        startResponseTimeout();
                    }
                });
    }

    /**
     * Two uppercase hex digits per byte with no separator, so byte n starts at character 2n, which
     * the substring offsets in the parsers rely on; {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            String value = Integer.toHexString(b);
            if (value.length() == 1){
                value = "0" + value;
            }
            sb.append(value.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Formats each byte as two lowercase hex digits followed by a space, so 0A FF gives "0a ff ".
     */
    private String dumpCharacteristicHex(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        String result = "";
        for (int i = 0; i < value.length; i++) {
            if (Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i)).length() == 1) {
                result += "0" + Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i)) + " ";
            } else {
                result += Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i)) + " ";
            }
        }
        return result;
    }

}
