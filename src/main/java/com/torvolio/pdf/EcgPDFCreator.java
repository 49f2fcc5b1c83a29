/*
 * Turns a PDFData record into an A4 PDF report on Android. The first page carries a header with
 * title, time, patient fields, average heart rate and duration; the ECG trace follows as one JPEG
 * image per page. createPdf works out a page size in samples from sample rate and paper speed,
 * hands each slice and its peaks to an EcgPageRenderer that draws onto a bitmap, then compresses
 * the bitmap and adds it to the document. The PageFooter page event reads back the font and page
 * count that createPdf stores, and both are set before the document opens.
 */
package com.torvolio.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.torvolio.ecg.pdf.buildconfig.DurationFormatter;
import com.torvolio.ecg.pdf.buildconfig.EcgPageRenderer;
import com.torvolio.ecg.pdf.buildconfig.ValueFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PDF ECG report creator.
 */
@SuppressLint("SimpleDateFormat")
public class EcgPDFCreator {

    public static final String TAG = "EcgPDFCreator";

    private final Context context;
    private final PDFData data;
    private final String pdfPath;

    private BaseFont baseFont;
    /**
     * Number of samples that fit on one page, set in createPdf. The per-page extractors also use
     * it as the slice width.
     */
    private int samplesPerPage;
    /**
     * Total number of pages. The footer prints it as the page total.
     */
    private int pageCount;


    public EcgPDFCreator(Context context, PDFData data, String file) {
        this.context = context;
        this.data = data;
        this.pdfPath = file;
    }


    /**
     * Returns this so calls can be chained. Null data or an empty ECG list returns at once without
     * writing a file, leaving pageCount at zero. An iText or I/O failure surfaces as
     * IllegalStateException.
     */
    public EcgPDFCreator createPdf() {
        PDFData data = this.data;
        if (data == null || data.getEcgData().size() <= 0) {
            return this;
        }

        List<Float> ecgData = data.getEcgData();

        // Samples per page at 25 mm/s
        if (data.getSample() == 250) {
            // Each count equals 30 seconds of signal: 250 Hz × 30 = 7500 and 256 Hz × 30 = 7680.
            // Any other rate gets 15000, which is 30 seconds only at 500 Hz.
            this.samplesPerPage = 7500;
        } else if (data.getSample() == 256) {
            this.samplesPerPage = 7680;
        } else {
            this.samplesPerPage = 15000;
        }
        // A faster paper speed fits fewer samples per page. At 50 mm/s the factor is 2, so 7500
        // becomes 3750; at 12.5 mm/s it is 0.5, so 7500 becomes 15000. The int cast drops any
        // fraction.
        float waveSpeedFactor = data.getWaveSpeed() / 25f;
        samplesPerPage = (int) (samplesPerPage / waveSpeedFactor);
        // Ceiling division. For example, 20000 samples at 15000 per page give 1 full page plus a
        // remainder, so 2 pages.
        this.pageCount = ecgData.size() / samplesPerPage;
        if (ecgData.size() % samplesPerPage > 0) {
            this.pageCount++;
        }
        Log.d(TAG, "totalPage: " + this.pageCount);

        Document m_pdfDocument;
        // Margins are left, right, top, bottom. A single-page report gets no top margin; longer
        // reports get 30 points on every side.
        if (this.pageCount <= 1) {
            m_pdfDocument = new Document(
                    PageSize.A4,
                    30,
                    30,
                    0,
                    30
            );
        } else {
            m_pdfDocument = new Document(
                    PageSize.A4,
                    30,
                    30,
                    30,
                    30
            );
        }


        try {
            // Set Chinese font
            this.baseFont = BaseFont.createFont(
                    "assets/fonts/SourceHanSansCN-Normal.ttf",
                    "Identity-H",
                    false
            );
            // Both fonts share the base font that the footer also uses, and style 0 is normal.
            Font textFont = new Font(baseFont, 10, 0);
            Font headFont = new Font(baseFont, 12, 0);

            // Creates an empty file if none exists. The FileOutputStream below then opens it and
            // replaces any earlier content.
            File f = new File(pdfPath);
            if (!f.exists()) {
                f.createNewFile();
            }

            PdfWriter m_pdfWriter = PdfWriter.getInstance(
                    m_pdfDocument,
                    new FileOutputStream(pdfPath)
            );

            m_pdfDocument.open();

            // Set title / name / gender / age / heart rate / duration
            Paragraph reportTitle = new Paragraph(data.getTitle(), headFont);
            reportTitle.setIndentationLeft(40f);

            // The time chunk is built while the shared font is gray. The color is set back to
            // black before the patient chunks that follow.
            textFont.setColor(169, 169, 169);
            reportTitle.add(new Chunk("   \t" + data.getTime() + "\t", textFont));

            textFont.setColor(0, 0, 0);
            // An empty name or sex prints "--". Age prints "--" only when negative, so zero shows
            // as 0.
            final Chunk pdfName = new Chunk("姓名：" + (TextUtils.isEmpty(data.getName()) ? "--" : data.getName()) + "\t ", textFont);
            final Chunk pdfSex = new Chunk("  性别：" + (TextUtils.isEmpty(data.getSex()) ? "--" : data.getSex()) + "\t", textFont);
            final Chunk pdfAge = new Chunk("  年龄：" + (data.getAge() >= 0 ? data.getAge() : "--") + "岁\t", textFont);

            Phrase personInfo = new Phrase();
            personInfo.add(pdfName);
            personInfo.add(pdfSex);
            personInfo.add(pdfAge);

            Paragraph personText = new Paragraph();
            personText.setIndentationLeft(40f);
            personText.add(personInfo);

            Chunk pdfHeartRate = new Chunk("平均心率:" + ValueFormatter.formatHeartRate(data.getHeartRate()) + "bpm\t", textFont);
            // Duration is multiplied by 1000 before formatting. The chunk is always built but
            // added only when duration is not negative.
            Chunk pdfDuration = new Chunk("  时长：" + DurationFormatter.format(data.getDuration() * 1000, true) + "\t", textFont);

            Phrase hrSd = new Phrase();
            hrSd.add(pdfHeartRate);
            if (data.getDuration() >= 0) {
                hrSd.add(pdfDuration);
            }
            Paragraph hrSdTxt = new Paragraph();
            hrSdTxt.setIndentationLeft(40f);
            hrSdTxt.add(hrSd);

            // A blue rule under the title spanning half the line width; alignment 0 places it on
            // the left.
            Paragraph backGroundLine = new Paragraph();
            LineSeparator directline = new LineSeparator();
            directline.setLineColor(new BaseColor(48, 111, 149));
            directline.setPercentage(50f);
            directline.setAlignment(0);
            Chunk pdfBackGroundLine = new Chunk(directline);
            backGroundLine.setIndentationLeft(40);
            backGroundLine.add(pdfBackGroundLine);

            Paragraph waveSpeedAndScale = new Paragraph(
                    "单位:" + data.getWaveScale() + "mm/mV,"
                            + ValueFormatter.formatWaveSpeed(data.getWaveSpeed()) + "mm/s",
                    textFont
            );
            // Alignment 2 right-aligns this line. It is not added here but once above each ECG
            // image in the page loop.
            waveSpeedAndScale.setAlignment(2);


            // Registered before any page has ended, so the footer is drawn on every page,
            // including the first.
            m_pdfWriter.setPageEvent(new PageFooter());

            personText.setSpacingBefore(5f);
            hrSdTxt.setSpacingBefore(5f);
            backGroundLine.setSpacingBefore(5f);
            waveSpeedAndScale.setSpacingBefore(5f);
            waveSpeedAndScale.setIndentationRight(40f);

            // These header blocks are added once before the page loop, so they appear only at the
            // top of the first page.
            m_pdfDocument.add(reportTitle);
            m_pdfDocument.add(backGroundLine);
            m_pdfDocument.add(personText);
            m_pdfDocument.add(hrSdTxt);


            // Check report version by time
            boolean isNewVersion = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date reportDate = sdf.parse(data.getTime());
                Date newVersionDate = sdf.parse("2019-11-14 17:00:00");
                long reportMillis = reportDate.getTime();
                long newVersionMillis = newVersionDate.getTime();
                // Only a report time strictly later than the fixed cutoff sets the flag. An equal
                // time, or a time that fails to parse, leaves isNewVersion false.
                if (reportMillis - newVersionMillis > 0) {
                    isNewVersion = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Add ECG pages
            for (int page = 1; page <= pageCount; page++) {
                // Each page gets a new renderer holding that page's slice of samples and peaks,
                // plus the shared rate, gain, speed and version flag.
                EcgPageRenderer renderer = new EcgPageRenderer(context);
                renderer.setPeaks(getPeaksForPage(data.getPeaks(), page));
                renderer.setEcgData(getEcgDataForPage(ecgData, page));
                renderer.setPageNumber(page);
                renderer.setSampleRate(data.getSample());
                renderer.setWaveScale(data.getWaveScale());
                renderer.setWaveSpeed(data.getWaveSpeed());
                renderer.setNewVersion(isNewVersion);
                Bitmap bitmap = renderPage(renderer);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // The bitmap is turned into JPEG bytes before iText sees it, which is why it can
                // be recycled at the end of the iteration.
                Image img = Image.getInstance(compressToJpeg(bitmap));
                // The value is a percentage. For a bitmap 1130 pixels wide it is 565 / 1130 × 80 =
                // 40, so the image is drawn at 40 percent of its natural size.
                float scale = ((float) 565) / w * 80f;// Ratio between PDF page width and image width
                img.scalePercent(scale, scale);
                img.setAlignment(1);
                // The scale line is repeated above every image. newPage then ends the page, so
                // each image gets a page of its own.
                m_pdfDocument.add(waveSpeedAndScale);
                m_pdfDocument.add(img);
                m_pdfDocument.newPage();
                bitmap.recycle();
            }

            m_pdfWriter.flush();
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            m_pdfDocument.close();
            throw new IllegalStateException("PDF report could not be created", e);
        }

        // Reached only after a successful creation. A caught DocumentException or IOException
        // closes the document in the catch block and is rethrown, as the file may be incomplete.
        m_pdfDocument.close();
        return this;
    }


    private Bitmap renderPage(EcgPageRenderer renderer) {
        // Width is 30 × unitWidth(5f) + 8 and height is 40 × unitHeight(5f) + 8, each truncated to
        // int. RGB_565 has no alpha, and the white fill gives the renderer a blank background. The
        // caller recycles the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                (int) (EcgPageRenderer.unitWidth(5f) * 30f + 8f),
                (int) (EcgPageRenderer.unitHeight(5f) * 40f + 8f),
                Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        renderer.draw(canvas);
        return bitmap;
    }


    private byte[] compressToJpeg(Bitmap img) {
        final ByteArrayOutputStream jpegBAOS = new ByteArrayOutputStream();
        // Quality 30 on JPEG's 0–100 scale; lower values give fewer bytes and more artifacts. The
        // returned array is separate from the bitmap.
        img.compress(Bitmap.CompressFormat.JPEG, 30, jpegBAOS);
        return jpegBAOS.toByteArray();
    }


    /**
     * These static accessors are how the inner PageFooter reads the creator's font, data and page
     * count, through the instance it passes in.
     */
    public static BaseFont getBaseFont(EcgPDFCreator creator) {
        return creator.baseFont;
    }

    public static PDFData getData(EcgPDFCreator creator) {
        return creator.data;
    }


    public static int getPageCount(EcgPDFCreator creator) {
        return creator.pageCount;
    }

    //获取当前页peaks数据
    private List<Integer> getPeaksForPage(List<Integer> peaks, int page) {
        // Null or empty input gives a new empty list. Otherwise the list is cut at the same
        // positions as getEcgDataForPage, the last page runs to the end of the list, and the
        // result is a subList view.
        if (peaks==null||peaks.size() == 0) {
            return new ArrayList<>();
        }

        if (peaks.size() > page * samplesPerPage) {
            return peaks.subList((page - 1) * samplesPerPage, page * samplesPerPage);
        }
        return peaks.subList((page - 1) * samplesPerPage, peaks.size());
    }

    private List<Float> downsampleEcg(List<Float> ecgData) {
        // Keeps every fourth sample, so a 10-sample list yields indices 0, 4 and 8, which is 3
        // values. The index i / 4 always equals the current size, so each value is appended.
        List<Float> downEcg = new ArrayList<>();
        int total = ecgData.size();
        for (int i = 0; i < total; i += 4) {
            downEcg.add((int)Math.floor(i / 4), ecgData.get(i));
        }
        return downEcg;
    }

    //获取当前页ecg数据
    private List<Float> getEcgDataForPage(List<Float> ecgData, int page) {
        // Page n covers [(n−1)·samplesPerPage, n·samplesPerPage). With 7500 per page and 20000
        // samples, page 3 is the tail from 15000 to 20000. The result is a subList view backed by
        // the caller's list.
        if (ecgData.size() > page * samplesPerPage) {
            return ecgData.subList((page - 1) * samplesPerPage, page * samplesPerPage);
        }
        return ecgData.subList((page - 1) * samplesPerPage, ecgData.size());
    }

    public String getPDFPath() {
        return pdfPath;
    }

    /**
     * iText calls this at the end of each page. It draws a fixed note at bottom left, the
     * description 15 points above the note when it has non-blank text, and "page n of total" at
     * bottom right.
     */
    public class PageFooter extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);
            PdfContentByte cb = writer.getDirectContent();

            // saveState and restoreState keep the footer's font and text settings from carrying
            // over to the page's other content.
            cb.saveState();
            cb.beginText();
            cb.setFontAndSize(getBaseFont(EcgPDFCreator.this), 10);

            // bottom(10) is 10 points above the bottom margin line; left(40) and right(40) are 40
            // points inside the side margins.
            float footY = document.bottom(10);
            float leftOfPage = document.left(40);
            float rightOfPage = document.right(40);

            cb.showTextAligned(0, "本心电记录可为医护人员的诊断提供参考", leftOfPage, footY, 0);
            // Together the two checks skip a null, empty or whitespace-only description.
            if (!TextUtils.isEmpty(getData(EcgPDFCreator.this).getDescription()) && !TextUtils.isEmpty(getData(EcgPDFCreator.this).getDescription().trim()))
                cb.showTextAligned(0, getData(EcgPDFCreator.this).getDescription(), leftOfPage, footY + 15, 0);
            // The page number is the writer's current page at the moment it ends, and the total is
            // the pageCount set before the document opened. Alignment 2 anchors the text's right
            // edge at rightOfPage.
            cb.showTextAligned(2, "第" + writer.getPageNumber() + "页，共"
                    + getPageCount(EcgPDFCreator.this) + "页", rightOfPage, footY, 0);

            cb.endText();
            cb.restoreState();
        }
    }

}
