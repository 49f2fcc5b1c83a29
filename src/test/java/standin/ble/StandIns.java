package standin.ble;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in devices a calls file puts in range: "standin KIND ADDRESS NAME [JSON]". Kinds:
 * "glucose", a GH83-style meter (StandInGlucoseMeter) holding
 * {"records": [[mmol/L, meal 0|1|2, "yyyy-MM-dd HH:mm:ss"], ...]}; "bp", a BP monitor over the
 * Blood Pressure service (StandInBleDevice) holding
 * {"records": [[systolic, diastolic, mean, pulse, "yyyy-MM-dd HH:mm:ss"], ...]}; "glucose-profile", a
 * meter of the Bluetooth Glucose profile (StandInGlucoseProfileMeter) holding
 * {"records": [[sequence number, mmol/L, "yyyy-MM-dd HH:mm:ss"], ...]}. Each one in range
 * advertises whenever advertise() is called.
 */
public final class StandIns {
    private StandInRadio radio;
    public final List<StandInBleDevice> inRange = new ArrayList<>();

    public StandInBleDevice add(final Context context, final String spec) {
        if (radio == null) {
            radio = new StandInRadio(context);
        }
        final String[] part = spec.trim().split("\\s+", 4);
        final JsonArray records = part.length > 3
                ? new Gson().fromJson(part[3], JsonObject.class).getAsJsonArray("records") : new JsonArray();
        final StandInBleDevice device;
        switch (part[0]) {
            case "glucose": {
                final StandInGlucoseMeter meter = new StandInGlucoseMeter(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(2).getAsString());
                    meter.addGlucose(r.get(0).getAsFloat(), r.get(1).getAsInt(), t[0], t[1], t[2], t[3], t[4], t[5]);
                }
                device = meter;
                break;
            }
            case "bp": {
                device = new StandInBleDevice(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(4).getAsString());
                    device.addBloodPressure(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt(),
                            t[0], t[1], t[2], t[3], t[4], t[5], r.get(3).getAsInt());
                }
                break;
            }
            case "glucose-profile": {
                final StandInGlucoseProfileMeter meter = new StandInGlucoseProfileMeter(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(2).getAsString());
                    meter.addGlucose(r.get(0).getAsInt(), t[0], t[1], t[2], t[3], t[4], t[5], r.get(1).getAsDouble());
                }
                device = meter;
                break;
            }
            default:
                throw new IllegalArgumentException("no stand-in of kind " + part[0]);
        }
        radio.add(device);
        inRange.add(device);
        return device;
    }

    public void advertise() {
        for (StandInBleDevice device : inRange) {
            radio.advertise(device, -50);
        }
    }

    private static int[] time(final String text) {
        final String[] f = text.split("[- :]");
        final int[] t = new int[6];
        for (int i = 0; i < 6; i++) {
            t[i] = Integer.parseInt(f[i]);
        }
        return t;
    }
}
