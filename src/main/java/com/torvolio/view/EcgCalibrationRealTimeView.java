/*
 * Draws a live ECG trace on a SurfaceView over a millimetre grid, plus a calibration strip in
 * onDraw with a step pulse one millivolt tall at the current scale and a scale caption. Callers
 * push samples through the addEcgData overloads into pendingData, which is guarded by dataLock.
 * Each push calls startDrawWave, which starts a background thread running drawLoop if none is
 * running. That thread redraws about every 16 ms. drawFrame locks only a narrow dirty band around
 * xOffset and repaints the grid there, and drawWavePath takes a backlog-dependent number of
 * samples, extends wavePath and wraps to x = 0 past the right edge. stopDrawWave or loss of the
 * surface ends the loop, which then empties the queue and repaints a blank grid.
 */
package com.torvolio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.ColorInt;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.pdf.buildconfig.EcgViewResources;

import java.util.ArrayList;
import java.util.List;

public class EcgCalibrationRealTimeView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Minimum gap between frames in drawLoop; 16 ms caps drawing at about 62 frames per second.
     */
    private static final long FRAME_INTERVAL_MS = 16L;

    private int sampleStep;

    private int waveColor;
    private int majorGridColor;
    private int minorGridColor;

    private final int defaultWaveColor;
    private final int defaultMajorGridColor;
    private final int defaultMinorGridColor;

    /**
     * Used when the layout omits the matching styled attribute; defaultStrokePx is 1 dp converted
     * to pixels, while the two grid widths are raw pixel values 1 and 2.
     */
    private final float defaultStrokePx;
    private final float defaultMinorGridWidth;
    private final float defaultMajorGridWidth;

    private float waveWidth;
    private float minorWidth;
    private float majorWidth;

    private Paint wavePaint;
    /**
     * Horizontal and vertical lines get separate Paint objects, but initWavePaints configures each
     * pair identically.
     */
    private Paint gridMinorHorizontalPaint, gridMinorVerticalPaint, gridMajorHorizontalPaint, gridMajorVerticalPaint;

    private Path wavePath = new Path();
    /**
     * Valid only between lockCanvas and unlockCanvasAndPost inside one drawFrame call.
     */
    private Canvas frameCanvas;
    private int viewWidth;
    private int viewHeight;
    private Rect dirtyRect;
    /**
     * Written by the surface callbacks and read by the draw thread; false makes drawLoop stop.
     */
    private volatile boolean surfaceReady;

    /**
     * Pixel x of the newest plotted point; it advances by pixelsPerSample per point and returns to
     * 0 on a wrap or in cleanWave.
     */
    private float xOffset = 0;
    /**
     * Last plotted y, relative to the vertical centre after the translate in drawWavePath; a
     * wrapped path restarts from it.
     */
    private float lastY;
    private int pointsPerFrame;
    /**
     * drawThread marks the one thread allowed to keep drawing; running is set by startDrawWave and
     * cleared by stopDrawWave, by interruption or by surface loss.
     */
    private volatile boolean running = false;
    private volatile Thread drawThread;

    /**
     * Defaults of 500 samples per second, 25 mm/s and 10 mm/mV; each setter for these recomputes
     * the pixel scales through updateScale.
     */
    private int sampleRate = 500;
    private float waveSpeedMmPerSec = 25f;
    private float yScaleMmPerMv = 10f;
    private boolean showCalibration = true;

    /**
     * These paints serve only the calibration strip and use fixed colours, not the styled
     * attributes.
     */
    private final Paint calibrationPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    /**
     * 11 dp in pixels, used both as the caption's left margin and as its gap above the bottom
     * edge.
     */
    private float infoTextX;
    private final Paint gridMinorPaint = new Paint();
    private final Paint gridMajorPaint = new Paint();
    private final Paint infoTextPaint = new Paint();
    private float pixelsPerSample;
    private float pixelsPerMv;
    /**
     * Guards pendingData; drawFrame and stopDrawWave also hold it around the path and xOffset, so
     * a reset cannot interleave with drawing.
     */
    private final Object dataLock = new Object();
    /**
     * FIFO of sample values, read as millivolts through pixelsPerMv, appended at the end by
     * addEcgData and removed from the front by drawWavePath.
     */
    private final List<Float> pendingData = new ArrayList<>();

    private final Runnable drawLoop = new Runnable() {
        private long lastFrameTime = 0;
        @Override
        public void run() {
            // Reset on each run so a freshly started thread draws its first frame at once.
            lastFrameTime = 0;
            while (true) {
                // A thread replaced by a newer one from startDrawWave leaves the loop.
                if (running && drawThread == Thread.currentThread()) {
                    if (surfaceReady) {
                        long now = System.currentTimeMillis();
                        // Between frames the thread sleeps in 1 ms steps until 16 ms have passed
                        // since the last frame.
                        if (now - lastFrameTime >= FRAME_INTERVAL_MS) {
                            drawFrame();
                            lastFrameTime = now;
                        } else {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and clears running, so the next pass
                                // falls through to the cleanup below.
                                Thread.currentThread().interrupt();
                                running = false;
                            }
                        }
                        continue;
                    } else {
                        // Losing the surface ends drawing; the cleanup below still runs, and any
                        // failure of its lockCanvas or drawing is caught and printed.
                        running = false;
                    }
                }
                // Synchronizing on the view orders this block with startDrawWave and the
                // addEcgData overloads, which lock the same object, so a restart cannot slip
                // between the running check and the clear.
                synchronized (EcgCalibrationRealTimeView.this) {
                    // A newer thread started by startDrawWave owns the queue and the surface.
                    if (running) {
                        break;
                    }
                    // Leftover samples are dropped and the whole surface is repainted as an empty
                    // grid, so a stopped view shows no trace.
                    clearPendingData();
                    Canvas c = null;
                    try {
                        c = getHolder().lockCanvas(null);
                        c.drawColor(Color.WHITE);
                        drawGrid(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            getHolder().unlockCanvasAndPost(c);
                        }
                    }
                }
                break;
            }
        }
    };

    private void clearPendingData() {
        synchronized (dataLock) {
            pendingData.clear();
        }
    }

    /**
     * Paints white, then a grid over the whole view whose minor step is 1 mm truncated to whole
     * pixels; for example, 6.3 px per mm gives 6 px minor and 30 px major squares. Every fifth
     * line is major, counted from the horizontal centre line and from x = 0. drawFrame repaints it
     * inside each dirty band, so every call must produce the same lines.
     */
    private void drawGrid(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#ffffff"));
        float mWidth = viewWidth;
        float mHeight = viewHeight;
        //小格的宽与高
        int m_minorWidth = (int) mm2pxX(1);
        int m_minorHeight = (int) mm2pxY(1);
        //横线，从中线向下画
        float height = getMeasuredHeight() / 2;
        int k = 0;
        while (mHeight > height) {
            canvas.drawLine(0, height, mWidth, height, k % 5 == 0 ? gridMajorHorizontalPaint : gridMinorHorizontalPaint);
            k++;
            height += m_minorHeight;
        }
        //横线，从中线向上画，中线已画过
        height = getMeasuredHeight() / 2;
        int j = 0;
        while (height > 0) {
            if (j != 0) {
                canvas.drawLine(0, height, mWidth, height, j % 5 == 0 ? gridMajorHorizontalPaint : gridMinorHorizontalPaint);
            }
            j++;
            height -= m_minorHeight;
        }

        //竖线
        float ii = 0;
        int i = 0;
        while (mWidth > ii) {
            canvas.drawLine(ii, 0, ii, mHeight, i % 5 == 0 ? gridMajorVerticalPaint : gridMinorVerticalPaint);
            i++;
            ii += m_minorWidth;
        }
    }


    /**
     * Builds a caption such as "10mm/mV 25mm/s"; the baseline is placed so that descenders end
     * infoTextX above the bottom edge.
     */
    private void drawInfoText(Canvas canvas, float height) {
        String yScaleStr = formatValue(yScaleMmPerMv) + "mm/mV";
        String speedStr = formatValue(waveSpeedMmPerSec) + "mm/s";
        String text = yScaleStr + " " + speedStr;

        Paint.FontMetrics fm = infoTextPaint.getFontMetrics();
        float textX = infoTextX;
        float textY = height - infoTextX - fm.descent;

        canvas.drawText(text, textX, textY, infoTextPaint);
    }

    /**
     * Whole values print without decimals (25f gives "25"); others get one decimal in the default
     * locale (12.5f gives "12.5").
     */
    private String formatValue(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        } else {
            return String.format("%.1f", value);
        }
    }


    /**
     * Grid for the calibration strip only; rows use smallGrid from mm2pxY and columns use
     * largeGrid from mm2pxX, both 1 mm truncated to whole pixels.
     */
    private void drawGridLines(Canvas canvas, float width, float height) {
        float smallGrid = (int) mm2pxY(1);
        float largeGrid = (int) mm2pxX(1);

        float yCenter = height / 2;
        int lineCount = 0;

        while (yCenter <= height) {
            Paint paint = (lineCount % 5 == 0) ? gridMajorPaint : gridMinorPaint;
            canvas.drawLine(0, yCenter, width, yCenter, paint);
            yCenter += smallGrid;
            lineCount++;
        }

        // The upward pass starts one step above centre and counts before choosing a paint, so the
        // fifth line above centre is major, as in drawGrid.
        yCenter = height / 2 - smallGrid;
        lineCount = 0;
        while (yCenter >= 0) {
            lineCount++;
            Paint paint = (lineCount % 5 == 0) ? gridMajorPaint : gridMinorPaint;
            canvas.drawLine(0, yCenter, width, yCenter, paint);
            yCenter -= smallGrid;
        }

        float xPos = 0;
        lineCount = 0;
        while (xPos <= width) {
            Paint paint = (lineCount % 5 == 0) ? gridMajorPaint : gridMinorPaint;
            canvas.drawLine(xPos, 0, xPos, height, paint);
            xPos += largeGrid;
            lineCount++;
        }
    }

    private void init() {
        // Registering the callback lets surfaceCreated and surfaceDestroyed drive surfaceReady.
        getHolder().addCallback(this);
        dirtyRect = new Rect();
        updateScale();
    }

    /**
     * At 320 dpi on both axes, 25 mm is about 315 px, and 315 / 500 gives 0.63 px per sample; 1 mm
     * is about 12.6 px, and times 10 gives 126 px per mV.
     */
    private void updateScale() {
        pixelsPerMv = mm2pxY(1) * yScaleMmPerMv;
        pixelsPerSample = (mm2pxX(waveSpeedMmPerSec) * 1f) / sampleRate;
    }

    /**
     * Negated because screen y grows downward; after the centre translate, +1 mV at 126 px per mV
     * plots at y = -126, above the baseline. Null maps to the baseline.
     */
    private float valueToPixelY(Float value) {
        if (value == null) return 0f;
        return -value * pixelsPerMv;
    }

    private void drawFrame() {
        if (!surfaceReady) return;

        // The band spans 20 samples on each side of xOffset plus 6 px; at 0.63 px per sample and
        // xOffset 100, it runs from 87 to 118. Drawing outside the locked band is clipped, so the
        // rest of the trace stays on screen.
        float drawLeft = xOffset - pixelsPerSample * 20;
        float drawRight = xOffset + pixelsPerSample * 20 + 6;
        dirtyRect.set((int) drawLeft, 0, (int) drawRight, viewHeight);

        frameCanvas = getHolder().lockCanvas(dirtyRect);
        // lockCanvas returns null when no surface is available; the frame is then skipped.
        if (frameCanvas == null) return;

        drawGrid(frameCanvas);

        synchronized (dataLock) {
            drawWavePath(frameCanvas);
        }
        getHolder().unlockCanvasAndPost(frameCanvas);
    }

    private void drawWavePath(Canvas canvas) {
        // Moves the origin to the vertical centre so a zero sample sits on the middle grid line;
        // the translate affects only this locked canvas.
        canvas.translate(0, viewHeight * .5f);
        int availableData;
        synchronized (dataLock) {
            availableData = pendingData.size();
        }
        pointsPerFrame = calculateDrawStep(availableData);
        try {
            // Samples are taken only when the backlog exceeds this frame's step; otherwise one
            // flat point is added at the baseline. For example, 600 queued gives step 4, so 4
            // samples are removed and xOffset advances 4 × pixelsPerSample. With 1 queued, 1 > 1
            // fails, so a flat point is drawn and the sample waits.
            if (availableData > 0 && availableData > pointsPerFrame) {
                for (int i = 0; i < pointsPerFrame; i++) {
                    float x = xOffset + pixelsPerSample;
                    float y;

                    Float value;
                    synchronized (dataLock) {
                        value = pendingData.isEmpty() ? null : pendingData.remove(0);
                    }
                    y = (value == null) ? 0 : valueToPixelY(value);
                    wavePath.lineTo(x, y);

                    lastY = y;
                    xOffset = x;
                }
            } else {
                float x = xOffset + pixelsPerSample;
                float y = 0;
                wavePath.lineTo(x, y);

                lastY = y;
                xOffset = x;
            }
            // Wraps once x passes the right edge by 40 samples plus 6 px, twice the dirty band's
            // half-width; the path then restarts at x = 0 from lastY.
            if (xOffset > viewWidth + pixelsPerSample * 40 + 6) {
                xOffset = 0;
                wavePath.reset();
                wavePath.moveTo(xOffset, lastY);
            }

            // The whole path since the last wrap is stroked, but only the dirty band reaches the
            // screen.
            canvas.drawPath(wavePath, wavePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * More points are drawn per frame as the backlog grows: 101 gives 2, 600 gives 4, 2600 gives
     * 7, and anything above 4000 gives 10. The thresholds are strict, so 100 gives 1.
     */
    private int calculateDrawStep(int size) {
        if (size > 4000) {
            return 10;
        } else if (size > 3500) {
            return 9;
        } else if (size > 3000) {
            return 8;
        } else if (size > 2500) {
            return 7;
        } else if (size > 2000) {
            return 6;
        } else if (size > 1500) {
            return 5;
        } else if (size > 500) {
            return 4;
        } else if (size > 200) {
            return 3;
        } else if (size > 100) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Reads the colour and width fields, so it must run after the constructor has filled them from
     * the styled attributes.
     */
    private void initWavePaints() {
        gridMinorHorizontalPaint = new Paint();
        gridMinorVerticalPaint = new Paint();
        gridMajorHorizontalPaint = new Paint();
        gridMajorVerticalPaint = new Paint();
        wavePaint = new Paint();
        // 小网格线
        gridMinorHorizontalPaint.setColor(minorGridColor);
        gridMinorHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMinorHorizontalPaint.setStrokeWidth(minorWidth);

        // 大网格线
        gridMajorHorizontalPaint.setColor(majorGridColor);
        gridMajorHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMajorHorizontalPaint.setStrokeWidth(majorWidth);

        // 小网格线
        gridMinorVerticalPaint.setColor(minorGridColor);
        gridMinorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMinorVerticalPaint.setStrokeWidth(minorWidth);

        // 大网格线
        gridMajorVerticalPaint.setColor(majorGridColor);
        gridMajorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        gridMajorVerticalPaint.setStrokeWidth(majorWidth);

        wavePaint.setColor(waveColor);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(waveWidth);
    }

    /**
     * Fixed look for the strip: its grid lines are 1 and 2 px wide, and the caption is 13 sp.
     */
    private void initCalibrationPaints() {
        int defaultColor = Color.parseColor("#C0C0C0");
        calibrationPaint.setColor(defaultColor);
        calibrationPaint.setStyle(Paint.Style.FILL);
        calibrationPaint.setStrokeWidth(4);

        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        gridMinorPaint.setColor(Color.parseColor("#559e9e9e"));
        gridMinorPaint.setStrokeWidth(1);
        gridMajorPaint.setColor(Color.parseColor("#559e9e9e"));
        gridMajorPaint.setStrokeWidth(2);

        infoTextX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
        infoTextPaint.setColor(Color.parseColor("#999999"));
        infoTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        infoTextPaint.setAntiAlias(true);
    }

    public EcgCalibrationRealTimeView(Context context) {
        this(context, null);
    }

    public EcgCalibrationRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sampleStep = 1;

        defaultWaveColor = Color.parseColor("#333333");
        defaultMinorGridColor = Color.parseColor("#559e9e9e");
        defaultMajorGridColor = Color.parseColor("#559e9e9e");

        defaultStrokePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        defaultMinorGridWidth = 1f;
        defaultMajorGridWidth = 2f;

        // Attribute values are read into fields, and the array is recycled before the paints and
        // scales that depend on them are built.
        TypedArray ta = context.obtainStyledAttributes(attrs, EcgViewResources.Styleable.ECG_VIEW);
        waveColor = ta.getColor(EcgViewResources.Styleable.WAVE_COLOR, defaultWaveColor);
        minorGridColor = ta.getColor(EcgViewResources.Styleable.MINOR_GRID_COLOR, defaultMinorGridColor);
        majorGridColor = ta.getColor(EcgViewResources.Styleable.MAJOR_GRID_COLOR, defaultMajorGridColor);

        waveWidth = ta.getDimension(EcgViewResources.Styleable.WAVE_WIDTH, defaultStrokePx);
        minorWidth = ta.getDimension(EcgViewResources.Styleable.MINOR_GRID_WIDTH, defaultMinorGridWidth);
        majorWidth = ta.getDimension(EcgViewResources.Styleable.MAJOR_GRID_WIDTH, defaultMajorGridWidth);
        ta.recycle();

        initWavePaints();
        initCalibrationPaints();
        init();
        // SurfaceView skips onDraw by default; enabling it lets onDraw paint the calibration
        // strip.
        setKeepScreenOn(true);
        setWillNotDraw(false);
    }

    /**
     * applyDimension in millimetres uses xdpi, while mm2pxY does the same with ydpi, where
     * 0.03937008 is inches per millimetre; this keeps a millimetre true on both axes when the
     * densities differ.
     */
    public float mm2pxX(float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    public float mm2pxY(float mm) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return mm * dm.ydpi * 0.03937008f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            drawGrid(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Thread t = drawThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Sets lastY to half the new height.
        lastY = h / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredHeight();
        if (width <= 0) return;

        if (!showCalibration) return;

        float xStart = mm2pxX(1) * 1;
        float gridSpacing = mm2pxX(1) * 1;
        float xEnd = xStart + gridSpacing;

        float padded = gridSpacing + xEnd;
        float halfgridSpacing = gridSpacing * 1;

        float yStartOffset = halfgridSpacing + padded;

        float height = getMeasuredHeight();

        canvas.drawRect(0, 0, yStartOffset, height, backgroundPaint);

        drawGridLines(canvas, yStartOffset, height);

        float midHeight = height / 2.0f;
        // Pulse height is 1 mm truncated to pixels times mm/mV; for example, 12 px × 10 gives 120
        // px.
        float heightgridSpacing = ((int) mm2pxY(1)) * yScaleMmPerMv;

        canvas.drawLine(xStart, midHeight, xEnd, midHeight, calibrationPaint);
        canvas.drawLine(xEnd, midHeight, xEnd, midHeight - heightgridSpacing, calibrationPaint);
        canvas.drawLine(xEnd, midHeight - heightgridSpacing, padded, midHeight - heightgridSpacing, calibrationPaint);
        canvas.drawLine(padded, midHeight - heightgridSpacing, padded, midHeight, calibrationPaint);
        canvas.drawLine(padded, midHeight, yStartOffset, midHeight, calibrationPaint);

        // 绘制底部信息文本
        drawInfoText(canvas, height);
    }

    /**
     * Synchronized on the view so the enqueue and the start are ordered against stopDrawWave and
     * the cleanup in drawLoop.
     */
    public synchronized void addEcgData(float data) {
        synchronized (dataLock) {
            pendingData.add(data);
        }
        startDrawWave();
    }

    public synchronized void addEcgData(List<Float> datas) {
        // A null or empty list neither queues nor starts a thread.
        if (datas == null || datas.isEmpty()) return;

        synchronized (dataLock) {
            pendingData.addAll(datas);
        }
        startDrawWave();
    }

    public void addEcgData(byte[] datas) {
        if (datas == null || datas.length == 0) return;

        // Converts the bytes through DecryptHelper into a float list and forwards it; the list
        // overload takes the locks.
        addEcgData(DecryptHelper.decryptFilterData(datas).getFilterDatas());
    }

    /**
     * Starts a thread only when none is running; an older thread still in its cleanup sees running
     * set, or sees it is no longer drawThread, and leaves without clearing.
     */
    public synchronized void startDrawWave() {
        if (!isRunning()) {
            drawThread = new Thread(drawLoop);
            running = true;
            drawThread.start();
        }
    }

    /**
     * Clears the queue and the path under dataLock so that no frame is drawn halfway through, then
     * clears running; drawLoop then repaints an empty grid.
     */
    public synchronized void stopDrawWave() {
        synchronized (dataLock) {
            clearPendingData();
            xOffset = -5f;
            cleanWave();
        }
        running = false;
    }

    /**
     * After reset the path has no current point, so the next lineTo starts from the origin, which
     * is the baseline at x = 0 after the translate.
     */
    public void cleanWave() {
        wavePath.reset();
        xOffset = 0;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only the horizontal scale depends on the sample rate, and the strip does not show it, so
     * nothing is invalidated.
     */
    public void setSample(int sample) {
        sampleRate = sample;
        updateScale();
    }

    /**
     * Points already in the path keep their old scale; only new points use the new one. The strip
     * is redrawn only while shown.
     */
    public void setWaveSpeed(float speedMmPerSec) {
        this.waveSpeedMmPerSec = speedMmPerSec;
        updateScale();
        if (showCalibration) invalidate();
    }

    public void setYScale(float yScaleMmPerMv) {
        this.yScaleMmPerMv = yScaleMmPerMv;
        updateScale();
        if (showCalibration) invalidate();
    }

    public boolean isShowCalibration() {
        return showCalibration;
    }

    public void setShowCalibration(boolean show) {
        // Does nothing when the value is unchanged, avoiding a needless invalidate.
        if (showCalibration == show) return;
        showCalibration = show;
        invalidate();
    }

    public void setCalibrationColor(@ColorInt int color) {
        calibrationPaint.setColor(color);
        if (showCalibration) invalidate();
    }

    public void setInfoTextColor(@ColorInt int color) {
        infoTextPaint.setColor(color);
        if (showCalibration) invalidate();
    }

    public void setInfoTextSize(float sp) {
        // The size is given in sp and converted to pixels with the current display metrics.
        infoTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        if (showCalibration) invalidate();
    }

}
