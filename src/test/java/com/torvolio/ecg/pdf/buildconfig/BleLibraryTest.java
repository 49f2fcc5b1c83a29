/*
 * Exercises BleManager's scan, BleDevice's connection and GattServerManager's CANS server against
 * devices registered with a StandInRadio under Robolectric. setUp clears the BleManager singleton
 * so getInstance builds a manager bound to this test's radio. scanFor registers a device, starts a
 * scan and keeps advertising until the callback reports it; the connection tests then record every
 * state change the device reports. await advances the main looper 100 ms per pass while sleeping
 * 10 ms of real time.
 */
package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.StandInBleDevice;
import standin.ble.StandInRadio;

/**
 * The BLE library's scan and connection jobs (BleManager, BleDevice and the state machines under
 * them) against the stand-in monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryTest {
    private Context context;
    private StandInRadio radio;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        radio = new StandInRadio(context);
        // Without this reset getInstance could hand back a manager built in an earlier test,
        // before this radio existed.
        BleManager.instance = null;
    }

    /** Lets time pass (the fake clock and the library's threads) until done holds. */
    private static boolean await(final BooleanSupplier done, final int seconds) throws InterruptedException {
        // seconds*10 passes of 100 ms looper time, so 10 s is 100 passes but only about one real
        // second of sleep; done is evaluated before each pass and once more for the result, so it
        // may run many times and must tolerate that.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private BleDevice scanFor(final StandInBleDevice standIn, final List<Object[]> found) throws InterruptedException {
        radio.add(standIn);
        // Each result is stored as device, rssi, advertisement bundle and error code in that
        // order, which is the order the tests index into.
        final ErrorCode started = BleManager.getInstance(context).startScan(new String[0], null, 30,
                (device, rssi, advertisement, result) -> found.add(new Object[]{device, rssi, advertisement, result}));
        assertTrue(started.isZero());
        // The condition advertises at -48 on every poll, so the device is advertised again until
        // the first result arrives; the first entry's device is returned.
        assertTrue(await(() -> {
            radio.advertise(standIn, -48);
            return !found.isEmpty();
        }, 10));
        return (BleDevice) found.get(0)[0];
    }

    @Test
    public void scanFindsTheAdvertisingDevice() throws Exception {
        final List<Object[]> found = new CopyOnWriteArrayList<>();
        final BleDevice device = scanFor(new StandInBleDevice("00:11:22:33:44:01", "BP-STANDIN"), found);
        assertEquals("00:11:22:33:44:01", device.address);
        assertEquals(-48, found.get(0)[1]);
        assertEquals("BP-STANDIN", ((Bundle) found.get(0)[2]).getString("localName"));
        assertTrue(((ErrorCode) found.get(0)[3]).isZero());
    }

    @Test
    public void connectGoesThroughConnectingToConnectedAndReadsDeviceInformation() throws Exception {
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:44:02", "BP-STANDIN");
        final BleDevice device = scanFor(standIn, new CopyOnWriteArrayList<>());
        final List<int[]> states = new CopyOnWriteArrayList<>();
        device.setOnDeviceStateChangeCallback((before, after, direction, result) -> states.add(new int[]{before, after}));

        // connect(1, 20) must be accepted; the first reported change must go from 16 to 32 and the
        // second must end at 48, by which point the device information has been read into
        // statistics.peripheral.
        assertTrue(device.connect(1, 20).isZero());
        assertTrue(await(() -> states.size() >= 2, 30));
        assertEquals(16, states.get(0)[0]);
        assertEquals(32, states.get(0)[1]);
        assertEquals(48, states.get(1)[1]);
        assertEquals("1.0", device.statistics.peripheral.firmwareRevision);
        assertEquals("BP-STANDIN", device.statistics.peripheral.deviceName);
        // A second connect while connected is refused by the state machine.
        assertFalse(device.connect(1, 20).isZero());
    }

    @Test
    public void deviceWithoutSoftwareRevisionStillReadsTheOtherDeviceInformation() throws Exception {
        // Device Information without its Software Revision, an optional characteristic.
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:44:04", "BP-STANDIN");
        // Removes the characteristic from the second service before registering; the connection
        // must still reach 48 with firmware revision and name read.
        standIn.services.get(1).getCharacteristics().removeIf(c -> c.getUuid().equals(StandInBleDevice.SOFTWARE_REVISION));
        final BleDevice device = scanFor(standIn, new CopyOnWriteArrayList<>());
        final List<int[]> states = new CopyOnWriteArrayList<>();
        device.setOnDeviceStateChangeCallback((before, after, direction, result) -> states.add(new int[]{before, after}));

        assertTrue(device.connect(1, 20).isZero());
        assertTrue(await(() -> states.size() >= 2, 30));
        assertEquals(48, states.get(1)[1]);
        assertEquals("1.0", device.statistics.peripheral.firmwareRevision);
        assertEquals("BP-STANDIN", device.statistics.peripheral.deviceName);
    }

    @Test
    public void refusedConnectionEndsDisconnectedWithTheLibraryError() throws Exception {
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:44:03", "BP-STANDIN");
        standIn.refuseConnection = true;
        final BleDevice device = scanFor(standIn, new CopyOnWriteArrayList<>());
        final List<Object[]> states = new CopyOnWriteArrayList<>();
        device.setOnDeviceStateChangeCallback((before, after, direction, result) -> states.add(new Object[]{before, after, result}));

        // With refuseConnection set, connect(1, 5) must still be accepted; the failure comes later
        // through the state callback.
        assertTrue(device.connect(1, 5).isZero());
        // Waits up to 120 s of passes for the last reported state to be 16, then requires a
        // non-zero error with it and that no reported state was ever 48.
        assertTrue(await(() -> !states.isEmpty() && (int) states.get(states.size() - 1)[1] == 16, 120));
        final ErrorCode result = (ErrorCode) states.get(states.size() - 1)[2];
        assertNotNull(result);
        assertFalse(result.isZero());
        for (Object[] s : states) {
            assertTrue((int) s[1] != 48);
        }
    }

    @Test
    public void cansNotificationConfigurationReadGetsTheWrittenValue() {
        // The server callback is driven directly, with no connection: one client writes the CANS
        // notify configuration descriptor and then reads it.
        final GattServerManager server = new GattServerManager(context);
        server.start(2);
        final BluetoothGattDescriptor config = server.cansServer.getService(BleUuids.ServiceUuids.CANS)
                .getCharacteristic(BleUuids.CharacteristicUuids.CANS_NOTIFY)
                .getDescriptor(BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
        final BluetoothDevice client = radio.adapter.getRemoteDevice("00:11:22:33:44:05");
        final byte[] enable = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        // responseNeeded is false on the write, so the single recorded response must be the
        // read's, carrying exactly the written enable bytes.
        server.cansCallback.onDescriptorWriteRequest(client, 1, config, false, false, 0, enable);
        server.cansCallback.onDescriptorReadRequest(client, 2, 0, config);
        assertEquals(1, shadowOf(server.cansServer).getResponses().size());
        assertArrayEquals(enable, shadowOf(server.cansServer).getResponses().get(0));
    }
}
