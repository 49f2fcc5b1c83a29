/*
 * Renders ECG reports to PDF with Robolectric's legacy graphics and reads them back with iText. A
 * 65 s synthetic trace must give three numbered pages, and an empty trace must give no file.
 */
package com.torvolio.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.torvolio.ecg.SyntheticEcg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EcgPDFCreatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ecg.size() / 250 turns the sample count into whole seconds, used both as the duration field
     * and as the span SyntheticEcg.peaks covers. The mask holds 1 at each returned peak index and
     * 0 everywhere else, so it matches the trace in length.
     */
    private PDFData report(List<Float> ecg) {
        List<Integer> mask = new ArrayList<>(Collections.nCopies(ecg.size(), 0));
        for (int p : SyntheticEcg.peaks(75, 250, ecg.size() / 250)) {
            mask.set(p, 1);
        }
        return new PDFData("ECG report", "Test", "F", 40, ecg.size() / 250, 75, ecg, mask,
                "2024-05-01 10:00:00", 250, 10, 25f);
    }

    @Test
    public void writesOnePagePer30sOfEcg() throws Exception {
        File pdf = new File(folder.getRoot(), "report.pdf");
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), report(SyntheticEcg.make(75, 250, 65)), pdf.getPath()).createPdf();
        PdfReader reader = new PdfReader(pdf.getPath());
        // At one page per started 30 s, 65 s of trace needs ceil(65 / 30) = 3 pages.
        assertEquals(3, reader.getNumberOfPages());
        // The footer numbers each page.
        assertEquals(true, PdfTextExtractor.getTextFromPage(reader, 2).contains("2"));
        reader.close();
    }

    @Test
    public void writesNothingWithoutEcgData() {
        File pdf = new File(folder.getRoot(), "empty.pdf");
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), report(new ArrayList<>()), pdf.getPath()).createPdf();
        // With no samples, createPdf must leave no file at the path, not even an empty document.
        assertFalse(pdf.exists());
    }
}
