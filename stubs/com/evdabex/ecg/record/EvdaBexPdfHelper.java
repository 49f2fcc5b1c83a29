// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): writes an ECG's report as a PDF
// with iText: a header (logo, patient, recording time, pulse, determination, settings) and the
// trace on ECG paper in 10-second strips (25 mm/s, 10 mm/mV). The listener is called on the main
// thread: onShowPdf with the file written, or onError when the ECG's samples can't be read or the
// file can't be written. This stand-in prompts for no password (the two flags are not used).
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.evdabex.api.EcgEvaluation;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.ecg.core.model.EcgSamples;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EvdaBexPdfHelper {
    private static final float PT_PER_MM = 72f / 25.4f;
    private static final int STRIP_SECONDS = 10;

    public enum Size {
        A_4(PageSize.A4),
        LETTER(PageSize.LETTER);

        final Rectangle page;

        Size(Rectangle page) {
            this.page = page;
        }
    }

    public static class PatientInfo {
        final String name;
        final String note;
        final long birthDateMs;
        final String patientId;

        public PatientInfo(String name, String note, long birthDateMs, String patientId) {
            this.name = name;
            this.note = note;
            this.birthDateMs = birthDateMs;
            this.patientId = patientId;
        }
    }

    public interface PdfListener {
        void onShowPdf(@NonNull File location);

        void onEncryptPdf(@NonNull File location, @NonNull String password);

        void onError();
    }

    public void createPdfWithEncryptionPrompt(Context context, EvdaBexEcg ecg, Size size, File output, String logoAsset,
                                              PatientInfo patient, String title, String footer, PdfListener listener,
                                              boolean encryptionPrompt, boolean previewOnly) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            float[] samples = EcgSamples.readDisplayed(ecg);
            write(context, ecg, samples, size, output, logoAsset, patient, title, footer);
            main.post(() -> listener.onShowPdf(output));
        } catch (Exception e) {
            output.delete();
            main.post(listener::onError);
        }
    }

    private void write(Context context, EvdaBexEcg ecg, float[] samples, Size size, File output, String logoAsset,
                       PatientInfo patient, String title, String footer) throws Exception {
        output.getParentFile().mkdirs();
        Document document = new Document(size.page.rotate(), 20 * PT_PER_MM, 20 * PT_PER_MM, 15 * PT_PER_MM, 15 * PT_PER_MM);
        try (OutputStream out = new FileOutputStream(output)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            Image logo = logo(context, logoAsset);
            if (logo != null) {
                logo.scaleToFit(40 * PT_PER_MM, 12 * PT_PER_MM);
                document.add(logo);
            }
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            EcgEvaluation evaluation = ecg.getEcgEvaluation();
            Float hr = evaluation == null ? null : evaluation.getAverageHeartRate();
            if (title != null && !title.isEmpty()) {
                document.add(new Paragraph(title));
            }
            document.add(new Paragraph("Patient: " + nonNull(patient.name)
                    + (patient.birthDateMs != 0 ? "   Born: " + day.format(new Date(patient.birthDateMs)) : "")
                    + "   ID: " + nonNull(patient.patientId)));
            document.add(new Paragraph("Recorded: " + time.format(new Date(ecg.getRecordedAtMs()))
                    + "   Duration: " + ecg.getDurationMs() / 1000 + " s"
                    + "   Heart rate: " + (hr == null ? "--" : hr.intValue() + " bpm")
                    + "   Determination: " + (evaluation == null ? "--" : evaluation.getDetermination())));
            String settings = ecg.getRecordingConfiguration() == null ? "" : "Filter: " + ecg.getRecordingConfiguration().getFilterType()
                    + "   Mains: " + ecg.getRecordingConfiguration().getMainsFrequency() + " Hz   ";
            document.add(new Paragraph(settings + "25 mm/s   10 mm/mV"));
            boolean inverted = evaluation != null && evaluation.isInverted();
            drawStrips(document, writer, samples, inverted, writer.getVerticalPosition(true) - 5 * PT_PER_MM);
            if (footer != null && !footer.isEmpty()) {
                document.add(new Paragraph(footer));
            }
            document.close();
        }
    }

    private void drawStrips(Document document, PdfWriter writer, float[] samples, boolean inverted, float top) {
        float stripHeight = 30 * PT_PER_MM;
        float gap = 5 * PT_PER_MM;
        float left = document.left();
        float width = STRIP_SECONDS * 25 * PT_PER_MM;
        int perStrip = STRIP_SECONDS * EcgSamples.SAMPLE_RATE;
        float y = top;
        for (int start = 0; start < samples.length; start += perStrip) {
            if (y - stripHeight < document.bottom()) {
                document.newPage();
                y = document.top();
            }
            PdfContentByte cb = writer.getDirectContent();
            cb.setColorStroke(new BaseColor(0xF4, 0xB6, 0xB6));
            cb.setLineWidth(0.3f);
            for (float x = 0; x <= width + 0.1f; x += 5 * PT_PER_MM) {
                cb.moveTo(left + x, y);
                cb.lineTo(left + x, y - stripHeight);
            }
            for (float d = 0; d <= stripHeight + 0.1f; d += 5 * PT_PER_MM) {
                cb.moveTo(left, y - d);
                cb.lineTo(left + width, y - d);
            }
            cb.stroke();
            cb.setColorStroke(BaseColor.BLACK);
            cb.setLineWidth(0.6f);
            float mid = y - stripHeight / 2;
            int end = Math.min(samples.length, start + perStrip);
            for (int i = start; i < end; i++) {
                float v = inverted ? -samples[i] : samples[i];
                float px = left + (i - start) * width / perStrip;
                float py = Math.max(y - stripHeight, Math.min(y, mid + v * 10 * PT_PER_MM));
                if (i == start) {
                    cb.moveTo(px, py);
                } else {
                    cb.lineTo(px, py);
                }
            }
            cb.stroke();
            y -= stripHeight + gap;
        }
    }

    private static Image logo(Context context, String asset) {
        if (asset == null || asset.isEmpty()) {
            return null;
        }
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return Image.getInstance(bytes.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
