/*
 * Feeds SyntheticEcg signals, whose R-spike positions are known in advance, to the ECG algorithms
 * and checks what they report. EcgHrAlgorithmProcessor is checked for its rates and R-peaks,
 * DeepLearnAlgorithm for its 30 s classification, and EcgCardAlgorithm and EcgPatchAlgorithm for
 * slice sizes and quality codes. Slices gathers the EcgAlgorithmListener callbacks in arrival
 * order, so whole lists can be compared. The card test decrypts with DecryptHelper what was
 * produced through EncryptHelper, to check that an encrypted slice holds the same source and
 * filtered samples the listener got.
 */
package com.torvolio.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.algorithm.bean.AlgorithmResult;
import com.torvolio.ecg.algorithm.callback.EcgAlgorithmListener;
import com.torvolio.ecg.algorithm.interfaces.impl.EcgCardAlgorithm;
import com.torvolio.ecg.algorithm.interfaces.impl.EcgPatchAlgorithm;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.bean.ClassifyErrorType;
import com.torvolio.ecgcard.deep.callback.AlgorithmHrResultListener;
import com.torvolio.ecgcard.deep.interfaces.impl.DeepLearnAlgorithm;
import com.torvolio.ecgcard.deep.interfaces.impl.EcgHrAlgorithmProcessor;
import com.torvolio.encrypt.EncryptHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgAlgorithmTest {

    /** Collects what an EcgAlgorithm reports per slice. */
    static class Slices extends EcgAlgorithmListener {
        final List<List<Float>> filtered = new ArrayList<>();
        final List<byte[]> encrypted = new ArrayList<>();
        final List<Integer> quality = new ArrayList<>();

        @Override
        public void receiveEcgFilterData(List<Float> signList) {
            filtered.add(signList);
        }

        @Override
        public void receiveEcgFilterData(byte[] signList) {
            encrypted.add(signList);
        }

        @Override
        public void signalInterference(int result) {
            quality.add(result);
        }
    }

    @Test
    public void hrProcessorGivesTheRateAndRPeaksOfASyntheticEcg() {
        // 250 samples per second; the loop hands it 1 s chunks, 12 of them for the 3000-sample
        // signal.
        EcgHrAlgorithmProcessor processor = new EcgHrAlgorithmProcessor(250);
        List<Integer> rates = new ArrayList<>();
        List<Integer> streamedPeaks = new ArrayList<>();
        AlgorithmHrResultListener listener = new AlgorithmHrResultListener() {
            @Override
            public void receiveHrResult(int avrHr) {
                rates.add(avrHr);
            }

            @Override
            public void receiveRPResult(List<Integer> rpList) {
                streamedPeaks.addAll(rpList);
            }
        };
        List<Float> ecg = SyntheticEcg.make(75, 250, 12);
        for (int i = 0; i < ecg.size(); i += 250) {
            processor.fullProcessEcgValues(new ArrayList<>(ecg.subList(i, i + 250)), listener);
        }
        // Windows of 10 s every 2 s: 0-10 s and 2-12 s.
        assertEquals(Arrays.asList(75, 75), rates);
        // At 75 bpm and 250/s a beat is 60*250/75 = 200 samples, so peaks fall at 100, 300, …,
        // 2900, 15 in all.
        List<Integer> expected = SyntheticEcg.peaks(75, 250, 12);
        // Peaks in a window's last 0.5 s wait for a later window or the final flush.
        assertEquals(expected.subList(0, expected.size() - 1), streamedPeaks);
        // Peak 2900 lies in the last 0.5 s (samples 2750 to 3000) of the final window, so only
        // getRealTimeRP holds all 15.
        assertEquals(expected, processor.getRealTimeRP());
    }

    @Test
    public void deepLearnClassifiesEach30sWindowAndRejectsTooShortASignal() {
        DeepLearnAlgorithm algorithm = new DeepLearnAlgorithm(250);
        List<AlgorithmOutput> outputs = new ArrayList<>();
        List<Float> ecg = SyntheticEcg.make(50, 250, 35);
        // 35 s gives 8750 samples in 7 chunks of 1250: one 30 s window of 7500 and 1250 left over,
        // hence one output.
        for (int i = 0; i < ecg.size(); i += 1250) {
            algorithm.getRealSegArrhyClassResult(new ArrayList<>(ecg.subList(i, i + 1250)), 250, outputs::add);
        }
        assertEquals(1, outputs.size());
        AlgorithmOutput output = outputs.get(0);
        assertEquals(ClassifyErrorType.NORMAL, output.getErrorType());
        assertEquals(50, output.getAveHR());
        assertFalse(output.isAf());
        assertFalse(output.isSinusB());

        List<AlgorithmOutput> shortOutputs = new ArrayList<>();
        // 5 s given in one call to the non-streaming method is too short for a window, and comes
        // back as an output marked DATA_IS_EMPTY rather than as no output.
        algorithm.getSegArrhyClassResult(SyntheticEcg.make(75, 250, 5), 250, shortOutputs::add);
        assertEquals(ClassifyErrorType.DATA_IS_EMPTY, shortOutputs.get(0).getErrorType());
    }

    @Test
    public void deepLearnClassifiesAWindowAsSoonAsItIsFull() {
        List<AlgorithmOutput> outputs = new ArrayList<>();
        // Exactly 30 s, 7500 samples, in one call yields one output, so the window is classified
        // when it fills and not on a later sample.
        new DeepLearnAlgorithm(250).getRealSegArrhyClassResult(SyntheticEcg.make(50, 250, 30), 250, outputs::add);
        assertEquals(1, outputs.size());
    }

    @Test
    public void cardAlgorithmReportsEachSliceFilteredAndEncrypted() {
        Slices slices = new Slices();
        EcgCardAlgorithm algorithm = new EcgCardAlgorithm(slices);
        List<Float> ecg = SyntheticEcg.make(75, 500, 11);
        // 11 s at 500/s is 5500 samples, but only the first 5120 are sent, as 20 encrypted frames
        // of 256.
        for (int i = 0; i + 256 <= 5120; i += 256) {
            algorithm.processEcgData(EncryptHelper.encryptData(ecg.subList(i, i + 256), 500));
        }
        // A first slice of 1536 samples (3 s), then one of 1024 per frame.
        List<Integer> sizes = new ArrayList<>();
        for (List<Float> f : slices.filtered) {
            sizes.add(f.size());
        }
        // Of 5120 samples, 1536 + 3 × 1024 = 4608 come out as slices and the other 512 do not.
        assertEquals(Arrays.asList(1536, 1024, 1024, 1024), sizes);
        assertEquals(Arrays.asList(0, 0, 0, 0), slices.quality);
        // The second slice covers samples 1536 to 2560, straight after the first slice's 1536.
        AlgorithmResult second = DecryptHelper.decryptFilterData(slices.encrypted.get(1));
        assertEquals(ecg.subList(1536, 2560), second.getSourceDatas());
        assertEquals(slices.filtered.get(1), second.getFilterDatas());
        // The whole stream is kept for upload.
        assertEquals(ecg.subList(0, 5120), DecryptHelper.decryptFilterData(algorithm.fetchSourceEcgData(500)).getSourceDatas());
    }

    @Test
    public void patchAlgorithmTakesEveryFullFrameOfOneBatch() {
        Slices slices = new Slices();
        EcgPatchAlgorithm algorithm = new EcgPatchAlgorithm(slices);
        // One batch of 2000 samples at 250/s gives 768 + 512 + 512 = 1792, and the last 208 are
        // short of another 512.
        algorithm.processChoiceEcgData(SyntheticEcg.make(75, 250, 8).subList(0, 2000));
        List<Integer> sizes = new ArrayList<>();
        for (List<Float> f : slices.filtered) {
            sizes.add(f.size());
        }
        assertEquals(Arrays.asList(768, 512, 512), sizes);
    }

    @Test
    public void signalQualityTellsFlatAndNoisySignals() {
        Slices flat = new Slices();
        // 768 samples of a constant 0.2 make one slice, graded 1.
        new EcgCardAlgorithm(flat).processChoiceEcgData(new ArrayList<>(Collections.nCopies(768, 0.2f)));
        assertEquals(Arrays.asList(1), flat.quality);

        Slices noisy = new Slices();
        // Seed 1 gives the same Gaussian noise on every run, so grade 2 repeats; its standard
        // deviation of 1 matches the R spike's height of about 1.
        Random random = new Random(1);
        List<Float> ecg = SyntheticEcg.make(75, 250, 4);
        List<Float> noise = new ArrayList<>();
        for (Float v : ecg) {
            noise.add(v + (float) random.nextGaussian());
        }
        new EcgCardAlgorithm(noisy).processChoiceEcgData(noise);
        assertEquals(Arrays.asList(2), noisy.quality);
    }
}
