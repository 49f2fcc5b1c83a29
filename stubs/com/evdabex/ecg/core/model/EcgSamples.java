// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves; its ECG devices can't be had): the
// sample handling behind the stand-in's recording, result view and PDF. A recording's input is a
// text file of samples in millivolts at 300 Hz (numbers separated by white space or commas, '#'
// starts a comment); a stored recording (.atc) holds the samples as 16-bit microvolts.
package com.evdabex.ecg.core.model;

import com.evdabex.api.EvdaBexDetermination;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.FilterType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EcgSamples {
    public static final int SAMPLE_RATE = 300;
    /** A recording shorter than this gets no rhythm analysis. */
    public static final int MIN_ANALYSIS_SECONDS = 30;

    private EcgSamples() {
    }

    /** Reads a recording's input file (millivolts as text). */
    public static float[] readInput(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<Float> values = new ArrayList<>();
        for (String line : text.split("\n")) {
            int hash = line.indexOf('#');
            String data = hash >= 0 ? line.substring(0, hash) : line;
            for (String token : data.trim().split("[\\s,;]+")) {
                if (!token.isEmpty()) {
                    values.add(Float.parseFloat(token));
                }
            }
        }
        float[] samples = new float[values.size()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = values.get(i);
        }
        return samples;
    }

    public static void write(File file, float[] samples) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            for (float v : samples) {
                out.writeShort(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v * 1000))));
            }
        }
    }

    public static float[] read(File file) throws IOException {
        float[] samples = new float[(int) (file.length() / 2)];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = in.readShort() / 1000f;
            }
        } catch (EOFException e) {
            throw new IOException("truncated recording " + file, e);
        }
        return samples;
    }

    /** The samples an ECG shows: the enhanced file when the recording kept the enhanced trace. */
    public static float[] readDisplayed(EvdaBexEcg ecg) throws IOException {
        boolean enhanced = ecg.getRecordingConfiguration() == null
                || ecg.getRecordingConfiguration().getFilterType() == FilterType.ENHANCED;
        String path = enhanced && ecg.getEnhancedAtcPath() != null ? ecg.getEnhancedAtcPath() : ecg.getRawAtcPath();
        if (path == null) {
            throw new IOException("the ECG names no samples file");
        }
        return read(new File(path));
    }

    /**
     * The enhanced trace: the baseline (a 0.6 s moving average) is taken away and the mains hum is
     * removed by averaging over one mains period.
     */
    public static float[] enhance(float[] x, int mainsFrequency) {
        int n = x.length;
        float[] out = new float[n];
        int base = (int) (0.6 * SAMPLE_RATE);
        int period = Math.max(1, Math.round(SAMPLE_RATE / (float) (mainsFrequency == 60 ? 60 : 50)));
        double[] prefix = new double[n + 1];
        for (int i = 0; i < n; i++) {
            prefix[i + 1] = prefix[i] + x[i];
        }
        for (int i = 0; i < n; i++) {
            int a = Math.max(0, i - base / 2), b = Math.min(n, i + base / 2 + 1);
            int c = Math.max(0, i - period / 2), d = Math.min(n, c + period);
            double baseline = (prefix[b] - prefix[a]) / (b - a);
            double local = (prefix[d] - prefix[c]) / (d - c);
            out[i] = (float) (local - baseline);
        }
        return out;
    }

    /** Indexes of the R peaks: maxima above half the largest deflection, at least 250 ms apart. */
    public static int[] findBeats(float[] x) {
        if (x.length == 0) {
            return new int[0];
        }
        float[] sorted = x.clone();
        Arrays.sort(sorted);
        float median = sorted[sorted.length / 2];
        float max = 0;
        for (float v : x) {
            max = Math.max(max, v - median);
        }
        if (max < 0.1f) {
            return new int[0];
        }
        float threshold = median + max / 2;
        int refractory = SAMPLE_RATE / 4;
        List<Integer> beats = new ArrayList<>();
        for (int i = 1; i < x.length - 1; i++) {
            if (x[i] > threshold && x[i] >= x[i - 1] && x[i] > x[i + 1]) {
                int last = beats.isEmpty() ? -refractory : beats.get(beats.size() - 1);
                if (i - last >= refractory) {
                    beats.add(i);
                } else if (x[i] > x[last]) {
                    beats.set(beats.size() - 1, i);
                }
            }
        }
        int[] out = new int[beats.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = beats.get(i);
        }
        return out;
    }

    /** Average heart rate in beats per minute, or null with fewer than two beats. */
    public static Float heartRate(int[] beats) {
        if (beats.length < 2) {
            return null;
        }
        double meanRr = (beats[beats.length - 1] - beats[0]) / (double) (beats.length - 1);
        return (float) Math.round(60.0 * SAMPLE_RATE / meanRr);
    }

    public static EvdaBexDetermination determine(float[] x) {
        int[] beats = findBeats(x);
        Float hr = heartRate(beats);
        if (hr == null || beats.length < 4) {
            return EvdaBexDetermination.UNREADABLE;
        }
        if (x.length < MIN_ANALYSIS_SECONDS * SAMPLE_RATE) {
            return EvdaBexDetermination.SHORT;
        }
        double mean = 0;
        for (int i = 1; i < beats.length; i++) {
            mean += beats[i] - beats[i - 1];
        }
        mean /= beats.length - 1;
        double var = 0;
        for (int i = 1; i < beats.length; i++) {
            double d = beats[i] - beats[i - 1] - mean;
            var += d * d;
        }
        double variation = Math.sqrt(var / (beats.length - 1)) / mean;
        if (variation > 0.15) {
            return EvdaBexDetermination.AFIB;
        }
        if (hr < 50) {
            return EvdaBexDetermination.BRADYCARDIA;
        }
        if (hr > 100) {
            return EvdaBexDetermination.TACHYCARDIA;
        }
        return EvdaBexDetermination.NORMAL;
    }
}
