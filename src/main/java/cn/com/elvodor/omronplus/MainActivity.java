package cn.com.elvodor.omronplus;

import android.os.Handler;
import android.os.Looper;

import com.torvolio.ecg.pdf.buildconfig.BpChannelManager;
import com.torvolio.ecg.pdf.buildconfig.EcgMeasureBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/** Hands every native channel the engine's messenger and a main-looper handler. */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        BpChannelManager.getInstance().init(this, messenger, handler);
        EcgMeasureBridge.getInstance().setupChannel(this, messenger, handler);
    }
}
