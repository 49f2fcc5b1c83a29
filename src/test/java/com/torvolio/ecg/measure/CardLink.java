/*
 * A CardLink is built per card. The constructor clears the app's process-wide singletons and
 * enables the shadow adapter. advertise puts one scan result into the LE scanner, and attach takes
 * over the newest GATT the app opened to MAC and fills in its services. Each pump then moves at
 * most one write to the card and one notification back. command wires these into DartSide's
 * eachStep, so every player step calls attach and pump and paces itself to 100 ms of real time,
 * and current is the link that "off" later drops.
 */
package com.torvolio.ecg.measure;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torvolio.ecg.pdf.buildconfig.MeasureViewModel;
import com.torvolio.ecgcard.standin.EcgCardStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import cn.com.elvodor.omronplus.DartSide;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Links the ECG card stand-in to the phone's Bluetooth under Robolectric: the card's advertisement
 * becomes a scan result, the app's GATT connection to it gets the card's services, notifications
 * carry the card's packets, and reads and writes reach the card.
 */
public class CardLink {
    /**
     * The one address used for the scan result, the remote device, and the connection and
     * disconnection calls.
     */
    public static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The standard Client Characteristic Configuration descriptor; pump watches its value to learn
     * when the app enabled notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final EcgCardStandIn card;
    private final BluetoothAdapter adapter;
    /**
     * The connection attach last answered; it is compared by identity, so a new BluetoothGatt from
     * a reconnect is answered again.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;
    private BluetoothGattDescriptor dataConfig;
    /**
     * The array last passed to the card, compared by reference, so one write is not delivered
     * twice across pumps.
     */
    private byte[] lastWrite;
    /**
     * Cleared by drop; while false, pump sends no packets but still hands writes to the card.
     */
    public boolean sending = true;

    public CardLink(EcgCardStandIn card) throws ReflectiveOperationException {
        // Runs before the adapter is fetched, so each link starts with the app's singletons
        // cleared.
        resetAppState();
        this.card = card;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * The app keeps its Bluetooth, scan, view model, report store and router singletons for the
     * whole process; each Robolectric test starts a new application, so they start anew here.
     */
    static void resetAppState() throws ReflectiveOperationException {
        set(Class.forName("com.ixlevia.ble.utils.ScanManager"), "mInstance", null);
        set(Class.forName("com.ixlevia.ble.BleOperatorManager"), "instance", null);
        // INSTANCES is a static map; it is emptied in place rather than nulled.
        clear(Class.forName("com.torvolio.ecgcard.connector.EcgCardManager"), "INSTANCES");
        Class<?> cache = Class.forName("com.torvolio.ecg.pdf.buildconfig.MeasureViewModelCache");
        java.lang.reflect.Field views = cache.getDeclaredField("CACHE");
        views.setAccessible(true);
        // The cached view models are reached and stopped before CACHE is cleared, since after
        // clearing they could no longer be found.
        java.lang.reflect.Method cancel = MeasureViewModel.class.getDeclaredMethod("cancelTimeoutWatch");
        cancel.setAccessible(true);
        for (Object viewModel : ((java.util.Map<?, ?>) views.get(null)).values()) {
            cancel.invoke(viewModel); // a watch armed in an earlier test would fire into this one
        }
        clear(cache, "CACHE");
        set(Class.forName("com.torvolio.ecg.pdf.buildconfig.ReportQuery"), "helper", null);
        set(Class.forName("com.alibaba.android.arouter.launcher.ARouter"), "hasInit", false);
        set(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        // Called after both hasInit flags are reset, with the current test's application.
        com.alibaba.android.arouter.launcher.ARouter.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets a static field; the null target in f.set addresses the class, not an instance.
     */
    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Empties a static Map field in place; a field that is not a Map makes the cast throw.
     */
    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /**
     * One float per line, with blank and '#' lines skipped; any other text makes parseFloat throw
     * NumberFormatException.
     */
    public static List<Float> samples(String file) throws IOException {
        List<Float> samples = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                samples.add(Float.parseFloat(line.trim()));
            }
        }
        return samples;
    }

    /** Puts the card's advertisement into the running scan. */
    public void advertise() throws ReflectiveOperationException {
        // ScanRecord.parseFromBytes is hidden from the SDK's public API, so it is called by
        // reflection.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) card.advertisement());
        // The signal strength is -50 and the timestamp is the current nano time.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(MAC), record, -50, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    /** Answers the app's connection to the card once it asked for one; false while it has not. */
    public boolean attach() {
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // With no GATT yet, or with the newest one already answered, it returns at once, so
        // command's step can call attach on every round.
        if (gatts.isEmpty() || gatts.get(gatts.size() - 1) == gatt) {
            return false;
        }
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The ECG service: a notifying data characteristic carrying the CCCD, and a writable
        // command characteristic.
        BluetoothGattService ecg = new BluetoothGattService(UUID.fromString(EcgCardStandIn.SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.fromString(EcgCardStandIn.DATA),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        dataConfig = new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(dataConfig);
        ecg.addCharacteristic(data);
        ecg.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(EcgCardStandIn.WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService info = new BluetoothGattService(UUID.fromString(EcgCardStandIn.INFO_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The serial, firmware and model values are filled from the card before discovery, so
        // reads of them return the card's values.
        for (String uuid : new String[]{EcgCardStandIn.SERIAL, EcgCardStandIn.FIRMWARE, EcgCardStandIn.MODEL}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(card.read(uuid));
            info.addCharacteristic(c);
        }
        shadow.addDiscoverableService(ecg);
        shadow.addDiscoverableService(info);
        shadow.allowCharacteristicNotification(data);
        // The connection is reported last, after both services and notification permission are in
        // place.
        shadow.notifyConnection(MAC);
        return true;
    }

    /** Moves one packet's worth of traffic: the phone's writes to the card, the card's next notification. */
    public void pump() {
        if (gatt == null) {
            return;
        }
        // Streaming starts once the CCCD holds ENABLE_NOTIFICATION_VALUE, and only while
        // isStreaming is false.
        if (!card.isStreaming() && Arrays.equals(dataConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            card.onNotificationsEnabled();
        }
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // Identity, not content, marks a new write: two equal commands written as separate arrays
        // both reach the card.
        if (written != null && written != lastWrite) {
            lastWrite = written;
            card.onWrite(written);
        }
        // At most one packet per pump; a null packet, or sending being false, sends nothing.
        byte[] packet = sending ? card.nextPacket() : null;
        if (packet != null) {
            data.setValue(packet);
            // The packet goes straight into the app's GATT callback as a change of data's value.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        }
    }

    /** The card goes out of reach: the link drops. */
    public void drop() {
        // sending is cleared before the disconnection, so no packet follows it.
        sending = false;
        shadowOf(gatt).notifyDisconnection(MAC);
    }

    private static CardLink current;

    /**
     * The calls player's "ecgcard" line: a samples file puts a card streaming them in reach (linked
     * at every step of the player's waits, which then keep to real time); "off" takes it away.
     */
    public static void command(DartSide dart, String argument) throws IOException, ReflectiveOperationException {
        // "off" needs an earlier command to have set current.
        if (argument.equals("off")) {
            current.drop();
            return;
        }
        // The argument is read as a samples file path.
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD", samples(argument), 90, false));
        link.advertise();
        current = link;
        // clock[0] holds the planned time of the current step, 0 until the first step.
        long[] clock = {0, 0};
        dart.eachStep = () -> {
            link.attach();
            link.pump();
            long now = System.currentTimeMillis();
            // Each step is planned 100 ms after the one before it. When the plan is ahead of now,
            // the step sleeps the gap; for example, a plan of 1100 at now 1040 sleeps 60 ms. When
            // steps have fallen behind, the plan resets to now, so lost time is not made up by
            // running fast.
            clock[0] = clock[0] == 0 ? now : clock[0] + 100;
            if (clock[0] > now) {
                try {
                    Thread.sleep(clock[0] - now);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again, so the player's thread still sees the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
            } else {
                clock[0] = now;
            }
        };
    }
}
