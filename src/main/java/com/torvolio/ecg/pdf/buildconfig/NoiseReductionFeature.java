/*
 * Camera feature that keeps one selected noise-reduction mode, starting at fast, and maps it to
 * the Camera2 constant written into a capture request. The mapping is built once in the
 * constructor, while applyTo checks the camera properties on each call and writes only when the
 * camera lists modes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import io.flutter.plugins.camera.features.noisereduction.NoiseReductionMode;

import java.util.HashMap;

public class NoiseReductionFeature extends CameraFeature<NoiseReductionMode> {
    @NonNull
    private NoiseReductionMode currentMode;
    private final HashMap<NoiseReductionMode, Integer> modeValues;

    public NoiseReductionFeature(@NonNull CameraProperties cameraProperties) {
        super(cameraProperties);
        currentMode = NoiseReductionMode.fast;

        // Create the mappings
        modeValues = new HashMap<>();
        modeValues.put(NoiseReductionMode.off, CameraMetadata.NOISE_REDUCTION_MODE_OFF);
        modeValues.put(NoiseReductionMode.fast, CameraMetadata.NOISE_REDUCTION_MODE_FAST);
        modeValues.put(
                NoiseReductionMode.highQuality, CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY);

        // The minimal and zero-shutter-lag constants exist from API 23, so on older SDKs those two
        // modes have no entry in the map.
        if (SdkCapabilityChecker.supportsMarshmallow()) {
            modeValues.put(
                    NoiseReductionMode.minimal, CameraMetadata.NOISE_REDUCTION_MODE_MINIMAL);
            modeValues.put(
                    NoiseReductionMode.zeroShutterLag,
                    CameraMetadata.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG);
        }
    }

    @Override
    public boolean isSupported() {
        int[] modes = cameraProperties.getAvailableNoiseReductionModes();

        // A null mode list and an empty one both count as unsupported.
        return modes != null && modes.length > 0;
    }

    @Override
    public void applyTo(@NonNull CaptureRequest.Builder requestBuilder) {
        // Returning early leaves the request's existing noise-reduction setting untouched.
        if (!isSupported()) {
            return;
        }

        requestBuilder.set(
                CaptureRequest.NOISE_REDUCTION_MODE, modeValues.get(currentMode));
    }

    @NonNull
    @Override
    public String getName() {
        return "NoiseReductionFeature";
    }

    @SuppressLint("KotlinPropertyAccess")
    @NonNull
    @Override
    public NoiseReductionMode getMode() {
        return this.currentMode;
    }

    @Override
    public void setMode(@NonNull NoiseReductionMode mode) {
        this.currentMode = mode;
    }
}
