/*
 * Wraps a real-time ECG view for embedding in Flutter and drives it from two sources. The creation
 * parameters are applied once in the constructor, and method calls on a per-view channel are
 * handled for the view's lifetime. Both scale paths go through configure, which logs the y scale
 * and wave speed and then applies them. Sample data goes straight to the view, and dispose
 * detaches the handler and stops the wave drawing.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgCalibrationView.NativeEcgCalibrationViewConfigCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgCalibrationView.NativeEcgCalibrationViewEcgDataCallDTO;

import com.torvolio.view.EcgCalibrationRealTimeView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONObject;

/**
 * The live ECG view that Dart embeds: an EcgCalibrationRealTimeView, configured from the creation
 * parameters (yScale in mm/mV, waveSpeed in mm/s) and fed over this view's own channel,
 * com.elvodor.omronplus/ecgCalibrationView_&lt;viewId&gt;: "config" sets the scales, "ecgData" adds
 * samples in mV to the wave.
 */
public class EcgPlatformView implements PlatformView {

    private static final String TAG = "EcgPlatformView";

    private final EcgCalibrationRealTimeView ecgView;
    private final MethodChannel methodChannel;

    public EcgPlatformView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> params) {
        ecgView = new EcgCalibrationRealTimeView(context);
        // Scales are applied at creation only when both keys are present; if either is missing,
        // none is set here and Dart must send a "config" call.
        if (params != null && params.containsKey("yScale") && params.containsKey("waveSpeed")) {
            // The raw parameter map is turned into JSON text and parsed into the same DTO that a
            // "config" call uses, so both paths configure the view alike.
            configure(JsonUtils.parse(new JSONObject(params).toString(), NativeEcgCalibrationViewConfigCallDTO.class));
        }
        // The viewId suffix gives each embedded view its own channel.
        methodChannel = new MethodChannel(messenger, "com.elvodor.omronplus/ecgCalibrationView_" + viewId);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Arguments are expected as a map; they are rendered to JSON once and then parsed
                // into the DTO of whichever method matches.
                String json = new JSONObject((Map) call.arguments).toString();
                switch (call.method) {
                    case "config":
                        configure(JsonUtils.parse(json, NativeEcgCalibrationViewConfigCallDTO.class));
                        result.success(null);
                        break;
                    case "ecgData":
                        ecgView.addEcgData(JsonUtils.parse(json, NativeEcgCalibrationViewEcgDataCallDTO.class).getEcgData());
                        result.success(null);
                        break;
                    // Any other method name is answered as not implemented, so the Dart side gets
                    // an error instead of silence.
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }

    private void configure(NativeEcgCalibrationViewConfigCallDTO config) {
        AppLogger.info(TAG, "configure", "yScale: " + config.getYScale() + ", waveSpeed: " + config.getWaveSpeed());
        ecgView.setYScale(config.getYScale());
        ecgView.setWaveSpeed(config.getWaveSpeed());
    }

    @Override
    public View getView() {
        return ecgView;
    }

    @Override
    public void dispose() {
        // Removing the handler first means that calls still arriving on this channel find no
        // receiver once the view is gone.
        methodChannel.setMethodCallHandler(null);
        ecgView.stopDrawWave();
    }
}
