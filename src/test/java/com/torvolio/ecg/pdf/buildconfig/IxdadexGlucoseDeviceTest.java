/*
 * Runs IxdadexGlucoseDevice's GH83 session against StandInGlucoseMeter instances registered with a
 * StandInRadio. Every state change and failure from the shared connection callback lands in one
 * states list in arrival order, and the read callback adds its failures there too, so tests can
 * check both what was reached and what came last. await idles the looper 100 ms and sleeps 50 ms
 * per pass. One test reads an empty meter and checks the last two commands written and the final
 * disconnect; the other removes the vendor service and expects a disconnect without any connect.
 */
package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.elvodor.omronplus.ble.connect.bg.OMRONBLEDevice;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.model.business.BGData;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.StandInGlucoseMeter;
import standin.ble.StandInRadio;

/** The GH83 session of IxdadexGlucoseDevice against a stand-in meter: its setup and its read's ends. */
@RunWith(RobolectricTestRunner.class)
public class IxdadexGlucoseDeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInRadio radio = new StandInRadio(context);
    private final List<Object> states = new CopyOnWriteArrayList<>();
    private final OMRONBLEDevice.ConnectionCallback connection = new OMRONBLEDevice.ConnectionCallback() {
        @Override
        public void onConnectionStateChange(OMRONBLEDeviceState status) {
            states.add(status);
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            states.add(error);
        }
    };

    private static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void emptyMeterIsClearedAndReadsAsNoRecords() throws Exception {
        StandInGlucoseMeter meter = new StandInGlucoseMeter("00:11:22:33:44:84", "GH83-02");
        IxdadexGlucoseDevice device = new IxdadexGlucoseDevice(radio.add(meter), context);
        // The read is only started once STATE_CONNECTED has been recorded.
        device.connect(connection, false);
        assertTrue(states.toString(), await(() -> states.contains(OMRONBLEDeviceState.STATE_CONNECTED), 5));
        List<List<BGData>> read = new CopyOnWriteArrayList<>();
        // onDataReadComplete must arrive once, with an empty list for a meter holding no records.
        device.startReading(-1, new OMRONBLEDevice.ReadCallback() {
            @Override
            public void onProgress(int dataCount, int currentCount) {
            }

            @Override
            public void onDataReadComplete(List<BGData> list) {
                read.add(list);
            }

            @Override
            public void onFailure(OMRONBLEErrMsg error) {
                states.add(error);
            }
        });
        assertTrue(await(() -> !read.isEmpty(), 5));
        assertEquals(0, read.get(0).size());
        // The count, then the delete command that stops the meter's signal.
        assertEquals(0x10, ((byte[]) meter.writes.get(meter.writes.size() - 2)[1])[4]);
        assertEquals(0x09, ((byte[]) meter.writes.get(meter.writes.size() - 1)[1])[4]);
        // The session disconnects by itself after the read, so the last recorded state must be
        // STATE_DISCONNECTED.
        assertEquals(OMRONBLEDeviceState.STATE_DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void meterWithoutTheVendorServiceIsDisconnected() throws Exception {
        StandInGlucoseMeter meter = new StandInGlucoseMeter("00:11:22:33:44:85", "GH83-03");
        // Dropping SERVICE before the meter is registered means the session never finds it;
        // STATE_DISCONNECTED must come without STATE_CONNECTED ever being reported.
        meter.services.removeIf(s -> s.getUuid().equals(StandInGlucoseMeter.SERVICE));
        IxdadexGlucoseDevice device = new IxdadexGlucoseDevice(radio.add(meter), context);
        device.connect(connection, false);
        assertTrue(states.toString(), await(() -> states.contains(OMRONBLEDeviceState.STATE_DISCONNECTED), 5));
        assertTrue(states.toString(), !states.contains(OMRONBLEDeviceState.STATE_CONNECTED));
    }
}
