/*
 * Holds one page's settings, set through the setters before draw, and paints onto the caller's
 * canvas. draw first lays the grid over 150 x 200 mm, then splits the page's samples into rows of
 * equal length, five 40 mm rows per page. Each row is drawn as one path around its own baseline
 * and labelled with its elapsed time, counted from the start of page 1.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one page of the ECG report: the millimetre grid (30 x 40 squares of 5 mm) and the page's
 * samples in rows of 150 mm, at waveSpeed mm/s and waveScale mm/mV, with a mark over each R peak
 * (peaks: one value per sample, non-zero at a peak) and each row's start time.
 */
public class EcgPageRenderer {

    /** Pixels per millimetre of the page bitmap (5 mm = 37.4 px, so a page is 1130 px wide). */
    private static final float PX_PER_MM = 7.48f;
    private static final float MARGIN = 4f;
    /**
     * Row height in 5 mm squares; 40 / 8 gives the 5 rows per page that the page start time relies
     * on.
     */
    private static final int ROW_SQUARES = 8;

    private final Context context;
    /**
     * Indexed like ecgData: peaks.get(i) belongs to sample i of this page, and a shorter list
     * marks fewer peaks.
     */
    private List<Integer> peaks = new ArrayList<>();
    private List<Float> ecgData = new ArrayList<>();
    private int pageNumber = 1;
    private int sampleRate = 500;
    private int waveScale = 10;
    private float waveSpeed = 25f;
    private boolean newVersion;

    public EcgPageRenderer(Context context) {
        this.context = context;
    }

    public static float unitWidth(float mm) {
        return mm * PX_PER_MM;
    }

    public static float unitHeight(float mm) {
        return mm * PX_PER_MM;
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }

    public void setEcgData(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setWaveScale(int waveScale) {
        this.waveScale = waveScale;
    }

    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void draw(Canvas canvas) {
        Paint minor = new Paint();
        minor.setColor(Color.rgb(250, 200, 200));
        Paint major = new Paint();
        major.setColor(Color.rgb(230, 120, 120));
        major.setStrokeWidth(2f);
        float width = unitWidth(5f) * 30, height = unitHeight(5f) * 40;
        // One line per millimetre, every fifth one darker and thicker: 151 vertical lines across
        // 150 mm.
        for (int i = 0; i <= 150; i++) {
            float x = MARGIN + unitWidth(i);
            canvas.drawLine(x, MARGIN, x, MARGIN + height, i % 5 == 0 ? major : minor);
        }
        for (int i = 0; i <= 200; i++) {
            float y = MARGIN + unitHeight(i);
            canvas.drawLine(MARGIN, y, MARGIN + width, y, i % 5 == 0 ? major : minor);
        }

        Paint wave = new Paint();
        wave.setColor(Color.BLACK);
        wave.setStrokeWidth(2f);
        wave.setStyle(Paint.Style.STROKE);
        wave.setAntiAlias(true);
        Paint text = new Paint();
        text.setColor(Color.rgb(48, 111, 149));
        text.setTextSize(22f);
        text.setAntiAlias(true);
        // At 25 mm/s and 500 Hz this is 25 * 7.48 / 500 = 0.374 px per sample, so a 1122 px row
        // holds about 3000 samples, or 6 s.
        float pxPerSample = waveSpeed * PX_PER_MM / sampleRate;
        // At least 1, since 0 would make the row loop below never end.
        int samplesPerRow = Math.max(1, (int) (width / pxPerSample));
        float rowHeight = unitHeight(5f) * ROW_SQUARES;
        // At 10 mm/mV, 1 mV is 74.8 px; with half of a 299.2 px row above the baseline and half
        // below, about ±2 mV stays inside the row.
        float pxPerMv = waveScale * PX_PER_MM;
        // Each earlier page held 5 full rows; with 3000 samples per row at 500 Hz, page 3 starts
        // at 2 * 5 * 3000 * 1000 / 500 = 60000 ms.
        long pageStartMillis = (long) (pageNumber - 1) * (40 / ROW_SQUARES) * samplesPerRow * 1000L / sampleRate;
        // Empty data draws no rows and no time labels; the last row may be partial.
        for (int row = 0; row * samplesPerRow < ecgData.size(); row++) {
            float base = MARGIN + rowHeight * row + rowHeight / 2;
            Path path = new Path();
            int end = Math.min(ecgData.size(), (row + 1) * samplesPerRow);
            for (int i = row * samplesPerRow; i < end; i++) {
                float x = MARGIN + (i - row * samplesPerRow) * pxPerSample;
                float y = base - ecgData.get(i) * pxPerMv;
                if (i == row * samplesPerRow) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                // Peak marks are drawn only when newVersion is set, as dots near the top of the
                // row, using the text paint.
                if (newVersion && i < peaks.size() && peaks.get(i) != 0) {
                    canvas.drawCircle(x, base - rowHeight * 0.4f, 4f, text);
                }
            }
            canvas.drawPath(path, wave);
            long rowMillis = pageStartMillis + (long) row * samplesPerRow * 1000L / sampleRate;
            // Drawn at the row's top-left corner; 60000 ms shows as 01:00.
            canvas.drawText(DurationFormatter.format(rowMillis, false), MARGIN + 6, MARGIN + rowHeight * row + 24, text);
        }
    }
}
