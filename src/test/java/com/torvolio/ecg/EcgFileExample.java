/*
 * Reads the samples into one list and makes four passes over it, printing each.
 * FilterAlgorithmHelper runs on 2 s slices and EcgHrAlgorithmProcessor on 1 s chunks, then the
 * whole signal is classified once, and EcgPDFCreator renders the report. The order matters: the
 * PDF's R-peak mask is built from the processor's peaks, and its heart rate comes from the
 * classification's getAveHR.
 */
package com.torvolio.ecg;

import com.itextpdf.text.pdf.PdfReader;
import com.torvolio.ecg.algorithm.bean.RealECGData;
import com.torvolio.ecg.algorithm.utils.FilterAlgorithmHelper;
import com.torvolio.ecg.algorithm.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.callback.AlgorithmHrResultListener;
import com.torvolio.ecgcard.deep.interfaces.impl.EcgHrAlgorithmProcessor;
import com.torvolio.pdf.EcgPDFCreator;
import com.torvolio.pdf.PDFData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the ECG processing jobs on a given ECG file (one sample in mV a line, '#' lines skipped):
 * -Decg=FILE -Drate=SAMPLES_PER_SECOND. Prints the filtered slices with their signal quality, the
 * heart rate of each 10 s window with the R-peaks, the classification, and the PDF report's pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EcgFileExample {

    @Test
    public void run() throws Exception {
        // The ecg property is required: when it is absent, new File(null) throws
        // NullPointerException.
        int rate = Integer.parseInt(System.getProperty("rate", "250"));
        List<Float> ecg = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("ecg")).toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                ecg.add(Float.parseFloat(line.trim()));
            }
        }
        System.out.println(ecg.size() + " samples at " + rate + "/s");
        // Only whole 2 s slices are processed; for example, 2700 samples at 250/s give slices 0 to
        // 4 (2500 samples), and the last 200 go unused.
        for (int i = 0, section = 0; i + 2 * rate <= ecg.size(); i += 2 * rate, section++) {
            RealECGData slice = FilterAlgorithmHelper.processEcgData(new ArrayList<>(ecg.subList(i, i + 2 * rate)), section, rate);
            System.out.println("slice " + section + ": " + slice.getEcgData().size() + " filtered samples, signal quality " + slice.getSignalQuality());
        }
        EcgHrAlgorithmProcessor processor = new EcgHrAlgorithmProcessor(rate);
        AlgorithmHrResultListener listener = new AlgorithmHrResultListener() {
            @Override
            public void receiveHrResult(int avrHr) {
                System.out.println("heart rate (10 s window): " + avrHr);
            }

            @Override
            public void receiveRPResult(List<Integer> rpList) {
            }
        };
        // Fed one second (rate samples) per call; a tail shorter than rate is not passed.
        for (int i = 0; i + rate <= ecg.size(); i += rate) {
            processor.fullProcessEcgValues(new ArrayList<>(ecg.subList(i, i + rate)), listener);
        }
        List<Integer> peaks = processor.getRealTimeRP();
        System.out.println("R-peaks: " + peaks.size() + " " + peaks);
        AlgorithmOutput output = FilterAlgorithmHelper.getAlgorithmOutputResult(ecg, rate, 50, 1);
        System.out.println("classification: " + output);
        List<Integer> mask = new ArrayList<>(Collections.nCopies(ecg.size(), 0));
        for (int p : peaks) {
            // Marks 1 at each R-peak sample and 0 elsewhere; a peak index at or past ecg.size()
            // would make set throw.
            mask.set(p, 1);
        }
        File pdf = new File("target/ecg-example.pdf").getAbsoluteFile();
        // The duration is in whole seconds by integer division, so a part second is dropped.
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), new PDFData("ECG report", "Example", "F", 40,
                ecg.size() / rate, output.getAveHR(), ecg, mask, "2024-05-01 10:00:00", rate, 10, 25f), pdf.getPath()).createPdf();
        System.out.println("PDF " + pdf + ": " + new PdfReader(pdf.getPath()).getNumberOfPages() + " pages");
    }
}
