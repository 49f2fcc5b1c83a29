// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves; its ECG devices can't be had): the
// recording screen. The device is replaced by a samples file given to the run as the system
// property "evdabex.samples" (text, millivolts at 300 Hz; see EcgSamples). Once resumed it plays
// the samples in real time, one second per tick, up to the configured duration, reporting the pulse
// as it goes; then it stores the raw and enhanced traces, analyses them and reports the ECG.
package com.evdabex.ecg.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.alivecorkitlite.R;
import com.evdabex.api.EcgEvaluation;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.RecordingConfiguration;
import com.evdabex.api.RecordingDeviceInfo;
import com.evdabex.ecg.core.model.EcgSamples;
import com.torvolio.ecg.pdf.buildconfig.RecordingOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class RecordEkgFragment extends Fragment {
    public static final String SAMPLES_PROPERTY = "evdabex.samples";
    private static final String ARG_CONFIG = "config";

    private final List<RecordEkgListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordingConfiguration config;
    private final RecordingViewModel viewModel = new RecordingViewModel(this);
    private TextView statusText;
    private TextView bpmText;
    private EcgTraceView traceView;
    private float[] input;
    private int seconds;
    private long startedAt;
    private boolean running;
    private boolean done;

    public static RecordEkgFragment newInstance(RecordingConfiguration config, RecordingOptions options,
                                                boolean showChangeDevice, Object extras) throws InvalidArgumentException {
        if (config == null || config.getDevice() == null) {
            throw new InvalidArgumentException("a recording needs a configuration with a device");
        }
        RecordEkgFragment fragment = new RecordEkgFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    public void addListener(RecordEkgListener listener) {
        listeners.add(listener);
    }

    RecordingViewModel getViewModel() {
        return viewModel;
    }

    RecordingConfiguration getConfiguration() {
        if (config == null) {
            config = (RecordingConfiguration) requireArguments().getSerializable(ARG_CONFIG);
        }
        return config;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.evdabex_fragment_record, container, false);
        RecordingConfiguration c = getConfiguration();
        String name = c.getOverrideDeviceName() != null ? c.getOverrideDeviceName() : c.getDevice().getName();
        ((TextView) root.findViewById(R.id.evdabex_record_device)).setText(name);
        statusText = root.findViewById(R.id.evdabex_record_status);
        bpmText = root.findViewById(R.id.evdabex_record_bpm);
        traceView = root.findViewById(R.id.evdabex_record_trace);
        root.findViewById(R.id.evdabex_record_cancel).setOnClickListener(v -> {
            stop();
            for (RecordEkgListener l : new ArrayList<>(listeners)) {
                l.onUserCancel();
            }
        });
        root.findViewById(R.id.evdabex_record_settings).setOnClickListener(v -> {
            stop();
            for (RecordEkgListener l : new ArrayList<>(listeners)) {
                l.onRecordSettings();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!running && !done) {
            start();
        }
    }

    @Override
    public void onDestroyView() {
        stop();
        super.onDestroyView();
    }

    void start() {
        done = false;
        seconds = 0;
        String path = System.getProperty(SAMPLES_PROPERTY, "");
        if (path.isEmpty() || !new File(path).isFile()) {
            fail(RecordingError.DEVICE_NOT_FOUND);
            return;
        }
        try {
            input = EcgSamples.readInput(new File(path));
        } catch (IOException | NumberFormatException e) {
            input = null;
        }
        if (input == null || input.length == 0) {
            fail(RecordingError.SIGNAL_ERROR);
            return;
        }
        running = true;
        startedAt = System.currentTimeMillis();
        statusText.setText(getString(R.string.evdabex_recording_progress, 0, getConfiguration().getMaxDurationSeconds()));
        handler.postDelayed(this::tick, 1000);
    }

    private void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private int targetSamples() {
        return Math.min(input.length, getConfiguration().getMaxDurationSeconds() * EcgSamples.SAMPLE_RATE);
    }

    private void tick() {
        if (!running) {
            return;
        }
        seconds++;
        int shown = Math.min(seconds * EcgSamples.SAMPLE_RATE, targetSamples());
        traceView.setSamples(input, shown);
        statusText.setText(getString(R.string.evdabex_recording_progress, seconds, getConfiguration().getMaxDurationSeconds()));
        Float hr = EcgSamples.heartRate(EcgSamples.findBeats(Arrays.copyOf(input, shown)));
        String bpm = hr == null ? "--" : String.valueOf(hr.intValue());
        bpmText.setText(bpm);
        for (RecordEkgListener l : new ArrayList<>(listeners)) {
            l.onBPMUpdated(bpm);
        }
        if (shown >= targetSamples()) {
            running = false;
            complete(Arrays.copyOf(input, shown));
        } else {
            handler.postDelayed(this::tick, 1000);
        }
    }

    private void complete(float[] raw) {
        RecordingConfiguration c = getConfiguration();
        float[] enhanced = EcgSamples.enhance(raw, c.getMainsFrequency());
        String uuid = UUID.randomUUID().toString();
        File dir = new File(requireContext().getCacheDir(), "evdabex");
        File rawFile = new File(dir, "ecg-" + uuid + ".atc");
        File enhancedFile = new File(dir, "ecg-enhanced-" + uuid + ".atc");
        try {
            EcgSamples.write(rawFile, raw);
            EcgSamples.write(enhancedFile, enhanced);
        } catch (IOException e) {
            fail(RecordingError.SIGNAL_ERROR);
            return;
        }
        EvdaBexEcg ecg = new EvdaBexEcg();
        ecg.setUuid(uuid);
        ecg.setFilesDirectory(dir);
        ecg.setRawAtcPath(rawFile.getAbsolutePath());
        ecg.setEnhancedAtcPath(enhancedFile.getAbsolutePath());
        ecg.setRecordedAtMs(startedAt);
        ecg.setDurationMs(raw.length * 1000L / EcgSamples.SAMPLE_RATE);
        RecordingDeviceInfo info = new RecordingDeviceInfo();
        info.setDevice(c.getDevice());
        info.setLeadConfiguration(c.getLeads());
        ecg.setDeviceInfo(info);
        ecg.setRecordingConfiguration(c);
        EcgEvaluation evaluation = new EcgEvaluation();
        evaluation.setAverageHeartRate(EcgSamples.heartRate(EcgSamples.findBeats(enhanced)));
        evaluation.setDetermination(EcgSamples.determine(enhanced));
        evaluation.setKardiaAiVersion(com.evdabex.api.EvdaBexKitLite.getVersion());
        ecg.setEcgEvaluation(evaluation);
        done = true;
        for (RecordEkgListener l : new ArrayList<>(listeners)) {
            l.onRecordCompleted(ecg);
        }
    }

    private void fail(RecordingError error) {
        stop();
        done = true;
        int message = error == RecordingError.DEVICE_NOT_FOUND ? R.string.evdabex_error_device_not_found
                : R.string.evdabex_error_signal;
        statusText.setText(message);
        for (RecordEkgListener l : new ArrayList<>(listeners)) {
            l.onRecordError(error);
        }
    }
}
