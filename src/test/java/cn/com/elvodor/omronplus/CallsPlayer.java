package cn.com.elvodor.omronplus;

import android.content.Intent;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches MainActivity and plays the Dart side from the calls file given as
 * -Dcalls=FILE. Lines: "CHANNEL METHOD [JSON]" calls a channel; "wait MS" lets time pass;
 * "screenshot FILE.png" saves the screen; "broadcast ACTION [JSON extras]" sends an app broadcast;
 * "standin ecgPatch [JSON]" puts the stand-in ECG patch in reach (EcgPatchAir); "standin KIND ADDRESS
 * NAME [JSON]" puts another stand-in device in range; "ecgcard SAMPLES_FILE" puts an ECG card stand-in
 * that streams those samples in reach ("ecgcard off" takes it away); '#' starts a comment. Every reply and every call that the
 * native side makes to Dart is printed, in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class CallsPlayer {

    @Test
    public void play() throws Exception {
        String path = System.getProperty("calls", "");
        if (path.isEmpty()) {
            throw new IllegalArgumentException("give the calls file: -Dcalls=examples/global.calls");
        }
        DartSide dart = new DartSide();
        dart.onCall(c -> System.out.println("  " + c));
        dart.onLateReply = r -> System.out.println("  late reply to " + r);
        System.out.println("started " + dart.activity.getClass().getSimpleName());
        // Every Android device has an ANDROID_ID, a random 64-bit hex number; Robolectric's has none.
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
        int shown = 0;
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        for (String raw : Files.readAllLines(new File(path).toPath())) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] part = line.split("\\s+", 3);
            if (part[0].equals("wait")) {
                System.out.println("wait " + part[1] + " ms");
                // The stand-ins in range advertise every 100 ms while time passes; they answer on
                // their own threads, which get real time too.
                for (long t = 0, ms = Long.parseLong(part[1]); t < ms; t += 100) {
                    standIns.advertise();
                    dart.waitFor(Duration.ofMillis(Math.min(100, ms - t)));
                    Thread.sleep(standIns.inRange.isEmpty() ? 0 : 40);
                }
            } else if (part[0].equals("standin") && part[1].equals("ecgPatch")) {
                System.out.println("standin ecgPatch " + EcgPatchAir.switchOn(part.length > 2 ? part[2] : null).getAddress());
            } else if (part[0].equals("standin")) {
                // KIND ADDRESS NAME [JSON contents]: a stand-in device comes into range (standin.ble.StandIns).
                System.out.println(line);
                standIns.add(dart.activity, line.substring("standin".length()));
            } else if (part[0].equals("broadcast")) {
                // ACTION [JSON extras]: an app broadcast, as a service inside the app (the push SDK's) sends it.
                Intent intent = new Intent(part[1]).setPackage(dart.activity.getPackageName());
                if (part.length > 2) {
                    ((Map<?, ?>) dartValue(new Gson().fromJson(part[2], Object.class))).forEach((k, v) -> {
                        if (v instanceof Integer) {
                            intent.putExtra((String) k, (int) (Integer) v);
                        } else {
                            intent.putExtra((String) k, String.valueOf(v));
                        }
                    });
                }
                System.out.println("broadcast " + part[1] + " " + (part.length > 2 ? part[2] : ""));
                dart.activity.sendBroadcast(intent);
            } else if (part[0].equals("ecgcard")) {
                System.out.println("ecg card " + part[1]);
                com.torvolio.ecg.measure.CardLink.command(dart, part[1]);
            } else if (part[0].equals("screenshot")) {
                System.out.println("screenshot " + dart.screenshot(new File(part[1])));
            } else {
                Object args = part.length > 2 ? dartValue(new Gson().fromJson(part[2], Object.class)) : null;
                System.out.println("dart -> " + part[0] + " " + part[1] + " " + (part.length > 2 ? part[2] : ""));
                DartSide.Reply reply = dart.call(part[0], part[1], args);
                System.out.println("  reply " + (reply == null ? "(none yet)" : reply));
            }
            while (shown < dart.started.size()) {
                System.out.println("  started " + describe(dart.started.get(shown++)));
            }
        }
    }

    /** An intent as a URI; for a chooser, the intent it offers and the file it shares. */
    static String describe(Intent intent) {
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (offered == null) {
            return intent.toUri(0);
        }
        return "chooser for " + offered.toUri(0) + " stream=" + offered.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** JSON numbers arrive as doubles: whole ones become ints or longs, as Dart's ints do. */
    static Object dartValue(Object v) {
        if (v instanceof Double) {
            double d = (Double) v;
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d;
            }
            return d;
        }
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(k, dartValue(x)));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<?>) v).forEach(x -> l.add(dartValue(x)));
            return l;
        }
        return v;
    }
}
