/*
 * Estimates a device performance score from the core count and each core's maximum clock read from
 * sysfs. detectPerformanceLevel must be called to fill the public fields. It reads the
 * frequencies, then blends a frequency level and a core level into performanceLevel.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuPerformanceDetector {

    public int cpuCount;
    public float maxFreq = 0;
    public float minFreq;
    public float avgFreq = Float.MAX_VALUE;
    public int performanceLevel = -1;

    /**
     * Descending GHz cutoffs, where matching index i gives frequency level 10 - i. This set
     * applies to 8 or more cores and lowThresholds to fewer.
     */
    private float[] highThresholds = {1.9f, 1.8f, 1.7f, 1.5f, 1.4f, 1.2f, 1.0f, 0.9f, 0.8f};
    private float[] lowThresholds = {2.4f, 2.2f, 2.0f, 1.8f, 1.5f, 1.3f, 1.2f, 1.0f, 0.9f};

    private void readCpuFrequencies() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        this.cpuCount = cpuCount;
        if (cpuCount <= 0) return;

        BufferedReader reader = null;
        FileReader fr = null;
        try {
            float[] freqArr = new float[cpuCount];
            float sumFreq = 0.f;
            for (int i = 0; i < this.cpuCount; i++) {
                fr = null;
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File f = new File(path);
                if (!f.exists()) {
                    continue;
                }
                fr = new FileReader(f);
                reader = new BufferedReader(fr);
                String line = reader.readLine();
                if (line != null) {
                    // The file value is in kHz, so dividing by 1,000,000 gives GHz, e.g. 2400000
                    // becomes 2.4. Non-numeric text throws and is caught below, which ends the
                    // loop.
                    float freq = (float) Long.parseLong(line) / 1000000;
                    freqArr[i] = freq;
                    if (maxFreq < freq) {
                        maxFreq = freq;
                    }
                    if (minFreq > freq) {
                        minFreq = freq;
                    }
                    sumFreq += freq;
                }
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Averages over every core, counting skipped ones as 0, and rounds to two decimals,
            // e.g. a sum of 9.6 over 4 cores gives 2.4.
            avgFreq = Math.round(sumFreq * 100 / this.cpuCount) / 100.0f;
        } catch (Throwable e) {
            // Any failure stops reading further CPUs.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Trace for 8 cores at 2.0 GHz: highThresholds matches at index 0 (1.9), so freqLevel is 10
     * and coreLevel is 9. That gives 0.6*10 + 0.4*9 = 9.6, truncated to 9. If no threshold is met,
     * aa ends at 9 and freqLevel is 1.
     */
    public void detectPerformanceLevel() {
        readCpuFrequencies();
        int aa;
        float[] thresholds = (cpuCount >= 8) ? highThresholds : lowThresholds;
        for (aa = 0; aa < thresholds.length; aa++) {
            if (maxFreq >= thresholds[aa]) {
                break;
            }
        }
        int freqLevel = 10 - aa;
        int coreLevel;
        if (this.cpuCount >= 16) {
            coreLevel = 10;
        } else if (this.cpuCount >= 8) {
            coreLevel = 9;
        } else if (this.cpuCount >= 6) {
            coreLevel = 8;
        } else if (this.cpuCount >= 4) {
            coreLevel = 6;
        } else if (this.cpuCount >= 2) {
            coreLevel = 4;
        } else {
            coreLevel = 0;
        }
        performanceLevel = (int) (0.6f * freqLevel + 0.4f * coreLevel);

    }
}
