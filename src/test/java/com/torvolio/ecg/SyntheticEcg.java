package com.torvolio.ecg;

import java.util.ArrayList;
import java.util.List;

/** A made-up ECG in mV: an R spike every beat (first at half a beat), a T wave, slow baseline wander. */
public class SyntheticEcg {

    public static List<Float> make(int bpm, int sampleRate, int seconds) {
        int beat = 60 * sampleRate / bpm;
        List<Float> ecg = new ArrayList<>();
        for (int i = 0; i < sampleRate * seconds; i++) {
            int k = i % beat - beat / 2;
            double sigma = 3.0 * sampleRate / 250;
            double r = Math.exp(-k * k / (2 * sigma * sigma));
            double t = i % beat - beat * 0.8;
            double tw = 0.25 * Math.exp(-t * t / (2.0 * (beat / 16.0) * (beat / 16.0)));
            ecg.add((float) (r + tw + 0.1 * Math.sin(2 * Math.PI * 0.3 * i / sampleRate)));
        }
        return ecg;
    }

    /** The sample indices of the R spikes of make(bpm, sampleRate, seconds). */
    public static List<Integer> peaks(int bpm, int sampleRate, int seconds) {
        int beat = 60 * sampleRate / bpm;
        List<Integer> peaks = new ArrayList<>();
        for (int i = beat / 2; i < sampleRate * seconds; i += beat) {
            peaks.add(i);
        }
        return peaks;
    }
}
