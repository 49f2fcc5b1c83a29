/*
 * Renders a sample list as a waveform over a millimetre grid on a Canvas. setData copies the
 * samples and buildPath turns them into a Path, stepping x by pixelsPerSample and mapping each
 * value to y around a zero line. draw paints a white background and the grid, then shifts to
 * mid-height and strokes the path. The paints are created, and pixelsPerSample derived from the
 * sample rate, only by initPaints, which runs from setSampleRate. That call must therefore come
 * before setLineColor and draw, and before setData if the spacing is to follow the sample rate.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import com.ixlevia.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class EcgWaveformView {
    private Path path;
    private Context context;
    private Paint waveformPaint;
    private Paint backgroundPaint;
    private float width;
    private float height;
    private int dataCount;
    /**
     * Horizontal pixels between consecutive samples; starts at 1 and becomes mmToPixels(speed) /
     * sampleRate, e.g. 25 mm/s on a 254 xdpi screen is 250 px, so 500 samples per second gives 0.5
     * px.
     */
    private float pixelsPerSample;
    /**
     * Used by buildPath as the running x coordinate of the next sample, reset to 0 at each
     * rebuild.
     */
    private float pixelsPerMmVertical;
    private int sampleRate = 500;
    private int lineColor;
    private float speedMmPerSecond = 25f;
    private float scale = 10f;
    private ArrayList<Float> samples;
    private Paint gridMinorPaint;
    private Paint gridMajorPaint;
    private Paint gridMinorVerticalPaint;
    private Paint gridMajorVerticalPaint;

    public EcgWaveformView(Context context, float width, float height) {
        this.path = new Path();
        this.pixelsPerSample = 1;
        this.samples = new ArrayList<>();
        this.backgroundPaint = new Paint();
        this.context = context;
        this.width = width;
        this.height = height;
    }

    private void buildPath() {
        try {
            path.reset();
            path = new Path();
            pixelsPerMmVertical = 0;
            if (samples == null || samples.size() <= 0) {
                return;
            }
            for (int i = 0; i < samples.size(); i++) {
                // Null samples are drawn at 0, which is the centre line.
                Float data = samples.get(i) == null ? 0f : samples.get(i);
                float pixelY = toPixelY(data);
                if (i == 0) {
                    path.moveTo(pixelsPerMmVertical, pixelY);
                } else {
                    path.lineTo(pixelsPerMmVertical, pixelY);
                }

                pixelsPerMmVertical += pixelsPerSample;
            }
        } catch (Exception e) {
            Logger.Q(e.toString());
        }
    }

    private void initPaints() {
        lineColor = Color.parseColor("#484848");
        // Clears the current path, so the waveform stays empty until setData, setSpeed or setScale
        // rebuilds it.
        path.reset();
        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(true);
        waveformPaint.setDither(true);
        waveformPaint.setColor(lineColor);
        waveformPaint.setStrokeWidth(2);
        waveformPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setDither(true);

        gridMinorPaint = new Paint();
        gridMajorPaint = new Paint();
        gridMinorVerticalPaint = new Paint();
        gridMajorVerticalPaint = new Paint();

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8f);

        gridMinorPaint.setColor(Color.parseColor("#20000000"));
        gridMinorPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMinorPaint.setStrokeWidth(1f);

        gridMajorPaint.setColor(Color.parseColor("#20000000"));
        gridMajorPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMajorPaint.setStrokeWidth(2f);

        gridMinorVerticalPaint.setColor(Color.parseColor("#20000000"));
        gridMinorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMinorVerticalPaint.setStrokeWidth(1f);

        gridMajorVerticalPaint.setColor(Color.parseColor("#20000000"));
        gridMajorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMajorVerticalPaint.setStrokeWidth(2f);

        // Only recomputes the spacing; the stored path is not rebuilt here.
        pixelsPerSample = mmToPixels(speedMmPerSecond) / sampleRate;
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        drawGrid(canvas);
        // Moves the origin to mid-height so value 0 of the path lies on the grid's centre line;
        // the translation is still in place on the canvas when draw returns.
        canvas.translate(0, height / 2f);
        if (!path.isEmpty()) {
            try {
                canvas.drawPath(path, waveformPaint);
            } catch (Throwable e) {
                Logger.Q(e.toString());
            }
        }
    }

    public void setData(List<Float> datas) {
        // Null or empty input is ignored and the previous samples and path stay.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        dataCount = datas.size();

        samples.clear();
        samples.addAll(datas);

        buildPath();
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        initPaints();
    }

    public void setLineColor(int color) {
        lineColor = color;
        waveformPaint.setColor(color);
    }

    public void setSpeed(float speedMmPerSecond) {
        this.speedMmPerSecond = speedMmPerSecond;
        pixelsPerSample = mmToPixels(speedMmPerSecond) / sampleRate;
        buildPath();
    }

    public void setScale(float scale) {
        this.scale = scale;
        buildPath();
    }

    private float toPixelY(Float data) {
        // Negated because canvas y grows downward; with ydpi 254 one millimetre is 10 px, so value
        // 1.0 at scale 10 lands 100 px above the centre line.
        return (-data) * mmToPixelsVertical(1) * scale;
    }

    public float mmToPixels(float mm) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    public float mmToPixelsVertical(float mm) {
        float result = mm * context.getResources().getDisplayMetrics().ydpi;
        // Multiplying by 0.03937008, which is 1/25.4, turns millimetres times dots per inch into
        // pixels using the vertical density; mmToPixels goes through TypedValue and the horizontal
        // density instead.
        return result * 0.03937008f;
    }

    private void drawGrid(Canvas canvas) {
        float oneLattice = mmToPixelsVertical(1f);
        float oneLatticeX = mmToPixels(1f);
        float centerY = height / 2f;

        // Lines run upward from the centre line, which as i 0 is drawn as a major line; every
        // fifth 1 mm step is major, giving 5 mm blocks.
        for (float y = centerY, i = 0; y >= 0; y -= oneLattice, i++) {
            if (i % 5 == 0) {
                canvas.drawLine(0, y, width, y, gridMajorPaint);
            } else {
                canvas.drawLine(0, y, width, y, gridMinorPaint);
            }
        }

        for (float y = centerY, i = 0; y <= height; y += oneLattice, i++) {
            // Skips i 0 so the centre line drawn by the upward loop is not drawn twice.
            if (i != 0) {
                if (i % 5 == 0) {
                    canvas.drawLine(0, y, width, y, gridMajorPaint);
                } else {
                    canvas.drawLine(0, y, width, y, gridMinorPaint);
                }
            }
        }

        // The x position advances by the exact fractional lattice width after each step.
        for (float x = 0, i = 0; x <= width; x += oneLatticeX, i++) {
            if (i % 5 == 0) {
                canvas.drawLine(x, 0, x, height, gridMajorVerticalPaint);
            } else {
                canvas.drawLine(x, 0, x, height, gridMinorVerticalPaint);
            }
        }
    }
}
