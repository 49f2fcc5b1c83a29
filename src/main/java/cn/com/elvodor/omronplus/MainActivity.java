/*
 * Runs the Flutter UI and, when the engine is configured, connects the native side to it. Ten
 * channel singletons, from BpChannelManager to BleBindPlugin, are each set up with this activity,
 * the engine's Dart executor as messenger and one shared main-looper handler. A platform view
 * factory for the ECG calibration view is then registered. Intents delivered later to the running
 * activity are passed to AppInfoManager.
 */
package cn.com.elvodor.omronplus;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torvolio.ecg.pdf.buildconfig.AppInfoManager;
import com.torvolio.ecg.pdf.buildconfig.BleBindPlugin;
import com.torvolio.ecg.pdf.buildconfig.BpChannelManager;
import com.torvolio.ecg.pdf.buildconfig.DeviceChannelPlugin;
import com.torvolio.ecg.pdf.buildconfig.NoticePlugin;
import com.torvolio.ecg.pdf.buildconfig.SpeechToTextPlugin;
import com.torvolio.ecg.pdf.buildconfig.ThirdAppPlugin;
import com.torvolio.ecg.pdf.buildconfig.EcgPatchChannel;
import com.torvolio.ecg.pdf.buildconfig.EcgPlatformViewFactory;
import com.torvolio.ecg.pdf.buildconfig.EcgMeasureBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/** Hands every native channel the engine's messenger and a main-looper handler. */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // super registers the generated Flutter plugins with the engine; the native channels below
        // are added alongside them.
        super.configureFlutterEngine(flutterEngine);
        // All channels share this one messenger, so each must listen on its own channel name, or a
        // later registration replaces an earlier handler.
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // One handler for all channels lets results from Bluetooth or worker threads be posted
        // back to the main thread, where Flutter channel calls have to run.
        Handler handler = new Handler(Looper.getMainLooper());
        BpChannelManager.getInstance().init(this, messenger, handler);
        NoticePlugin.getInstance().setupChannel(this, messenger, handler);
        DeviceChannelPlugin.getInstance().setupChannel(this, messenger, handler);
        ThirdAppPlugin.getInstance().setup(this, messenger, handler);
        SpeechToTextPlugin.getInstance().attachChannel(this, messenger, handler);
        EcgPatchChannel.getInstance().init(this, messenger, handler);
        EcgMeasureBridge.getInstance().setupChannel(this, messenger, handler);
        com.torvolio.ecg.pdf.buildconfig.BleSyncChannel.getInstance().register(this, messenger, handler);
        com.torvolio.ecg.pdf.buildconfig.OgscSingleAccessChannel.getInstance().initChannel(this, messenger, handler);
        BleBindPlugin.getInstance().initialize(this, messenger, handler);
        // Dart must use this exact view type string to embed the view; the factory receives the
        // same messenger as the channels.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("com.elvodor.omronplus/ecgCalibrationView", new EcgPlatformViewFactory(messenger));
    }

    /** Another app opening this one with its grant-auth extras: they go to Flutter as thirdAppGrantAuth. */
    @Override
    protected void onNewIntent(Intent intent) {
        // super lets the Flutter engine see the new intent before AppInfoManager reads its extras.
        super.onNewIntent(intent);
        AppInfoManager.getInstance().handleNewIntent(intent, false);
    }
}
