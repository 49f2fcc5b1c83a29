package cn.com.elvodor.omronplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.ixlevia.ble.utils.ScanManager;
import com.torvolio.ecgpatch.standin.EcgPatchStandIn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Puts the stand-in ECG patch (stubs/) in reach of the phone under Robolectric: Bluetooth on and
 * its permissions granted, the patch's advertisement in the air for the next scans, and a
 * BluetoothGatt connecting to its address linked to it (its services discovered, its notify
 * characteristic subscribable, its notifications reaching the GATT callback, a disconnect cutting
 * the link).
 */
public final class EcgPatchAir {

    private EcgPatchAir() {
    }

    /**
     * Options (JSON): mac, name, serial, rssi, battery, firmware, soft, and ecg: the samples in mV
     * at 250 Hz (default: a 1 mV beat a second on a flat line, 4 seconds).
     */
    public static EcgPatchStandIn switchOn(String json) {
        Map<?, ?> o = json == null || json.trim().isEmpty() ? Map.of() : new Gson().fromJson(json, Map.class);
        EcgPatchStandIn patch = new EcgPatchStandIn(
                text(o, "mac", "C0:FF:EE:00:16:01"), text(o, "name", ""), text(o, "serial", "P01M01SN00000001"),
                number(o, "rssi", -58), number(o, "battery", 87),
                text(o, "firmware", "V1.0.0.12"), text(o, "soft", "V2.1.0"), ecg(o.get("ecg")));
        switchOn(patch);
        return patch;
    }

    public static void switchOn(EcgPatchStandIn patch) {
        Application app = RuntimeEnvironment.getApplication();
        forgetEarlierScanManager();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(patch.getAddress());
        shadowOf(device).setName(patch.getName());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(patch.getAdvertisement()), patch.getRssi(), SystemClock.elapsedRealtimeNanos()));
        shadowOf(device).setGattConnectionInterceptor(gatt -> link(patch, gatt));
    }

    /**
     * ScanManager is a process-wide singleton holding the Bluetooth adapter of the application it
     * was made for; in a test run each test has an application of its own, so one made by an
     * earlier test is dropped, as a new app process would start without it.
     */
    private static void forgetEarlierScanManager() {
        try {
            Field instance = ScanManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void link(EcgPatchStandIn patch, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : patch.getServices()) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic notify : patch.getNotifyCharacteristics()) {
            shadow.allowCharacteristicNotification(notify);
        }
        patch.setAir((characteristic, value) -> {
            if (!shadow.isConnected() || shadow.isClosed() || shadow.getGattCallback() == null) {
                return false;
            }
            characteristic.setValue(value);
            shadow.getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            return true;
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(patch.getAddress()));
    }

    private static String text(Map<?, ?> o, String key, String fallback) {
        Object v = o.get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    private static int number(Map<?, ?> o, String key, int fallback) {
        Object v = o.get(key);
        return v instanceof Number ? ((Number) v).intValue() : fallback;
    }

    private static float[] ecg(Object given) {
        if (given instanceof List) {
            List<?> list = (List<?>) given;
            float[] mv = new float[list.size()];
            for (int i = 0; i < mv.length; i++) {
                mv[i] = ((Number) list.get(i)).floatValue();
            }
            return mv;
        }
        float[] mv = new float[4 * EcgPatchStandIn.SAMPLE_RATE];
        for (int i = 0; i < mv.length; i++) {
            int inBeat = i % EcgPatchStandIn.SAMPLE_RATE;
            mv[i] = inBeat < 5 ? 1f - Math.abs(inBeat - 2) * 0.4f : 0f;
        }
        return mv;
    }
}
