/*
 * A SurfaceView that scrolls a live ECG trace across a millimetre grid. Callers push samples
 * through addEcgData, and the first push starts a background thread. About every 16 ms, while the
 * surface exists, that thread works out how many samples the elapsed time allows and locks only a
 * strip of the surface around the current x position. It then hands that canvas to doSomething3.
 * The sample queue, x position and surface flag are shared between caller threads and the draw
 * thread under dataLock, while start and stop also serialize on the view's own monitor. When
 * drawing stops, the thread empties the queue and repaints a blank grid.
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
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Keep;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.pdf.buildconfig.EcgViewResources;

import java.util.ArrayDeque;
import java.util.List;

public class EcgRealTimeView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Volatile because it is set by callers in startDrawWave and stopDrawWave, cleared by
     * sleepFrame on the draw thread, and read by the draw loop on every pass.
     */
    private volatile boolean drawing = false; // 标识，启动和停止画波的变量
    /**
     * Guards dataQueue and a whole drawFrame pass, so a stop or surface teardown cannot land in
     * the middle of a frame.
     */
    private final Object dataLock = new Object();
    private final ArrayDeque<Float> dataQueue = new ArrayDeque<>();
    /**
     * Divides the sample count in computePointCount, so at 1 each queued sample becomes one point
     * of the path.
     */
    @Keep private final int pointSpace = 1; // 点间距
    private final int defaultWaveColor;
    private final int defaultMinorColor;
    private final int defaultMajorColor;
    private final float defaultWaveWidth;
    private final float defaultMinorWidth;
    private final float defaultMajorWidth;
    private int pointsPerFrame; // 绘制点数
    private Paint minorHorizontalPaint; // 梯形格小格
    private Paint majorHorizontalPaint; // 梯形格大格
    private Paint minorVerticalPaint; // 梯形格小格
    private Paint majorVerticalPaint; // 梯形格大格
    private Paint wavePaint; // 曲线画笔
    private Path wavePath = new Path();
    private int viewWidth; // 控件宽
    @Keep private int abc_3; // 控件高
    @Keep private float abc_d = 0f; // 当前波形横坐标
    @Keep private int mSampleRate = 500;
    @Keep private float mWaveSpeed = 25f;
    @Keep private float yScale = 10f;
    @Keep private float abc_2; // 每个点的横向步长
    @Keep private float abc_1;
    private float lastY;
    private Canvas currentCanvas;
    private static final long FRAME_INTERVAL_MS = 16L; // 约 60 FPS
    private static final long NANOS_PER_SECOND = 1_000_000_000L;
    /**
     * Caps the time one frame may catch up on: after a long stall at 500 Hz, only 32 ms × 500 = 16
     * samples are drawn instead of a burst.
     */
    private static final long MAX_ELAPSED_NANOS = 32_000_000L;
    private long lastFrameNanos;
    /**
     * Fraction of a point not yet drawn, carried into the next frame so sample timing does not
     * drift.
     */
    private double sampleRemainder;
    private volatile boolean surfaceReady;
    private Rect dirtyRect;
    private Thread drawThread; // guarded by this


    static {
        // Runs in static initialization, so the native methods are bound before any constructor
        // reaches doSomething2 in bindHolder.
        System.loadLibrary("ecgview");
    }

    private final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts the frame clock at thread start, so the first frame does not count time from
            // an earlier run.
            resetTimer();
            while (drawing) {
                // surfaceDestroyed and stopDrawWave wait on the same lock for the frame to end.
                synchronized (dataLock) {
                    drawFrame();
                }
                sleepFrame();
            }
            // After the loop ends, leftover samples are dropped and the whole surface is locked
            // with a null rect, so the full area is repainted as an empty grid.
            clearDataQueue();
            Canvas canvas = null;
            try {
                canvas = getHolder().lockCanvas(null);
                canvas.drawColor(Color.WHITE);
                abcd1(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    };
    private void clearDataQueue() {
        synchronized (dataLock) {
            dataQueue.clear();
        }
    }

    public EcgRealTimeView(Context context) {
        this(context, null);
    }

    public EcgRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultWaveColor = Color.parseColor("#333333");
        defaultMinorColor = Color.parseColor("#559e9e9e");
        defaultMajorColor = Color.parseColor("#559e9e9e");
        defaultWaveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        defaultMinorWidth = 1f;
        defaultMajorWidth = 2f;
        // Each XML attribute falls back to the default computed above when it is absent, and the
        // array is recycled once all six values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, EcgViewResources.Styleable.ECG_REAL_TIME_VIEW);
        waveColor = typedArray.getColor(EcgViewResources.Styleable.WAVE_COLOR, defaultWaveColor);
        minorGridColor = typedArray.getColor(EcgViewResources.Styleable.MINOR_GRID_COLOR, defaultMinorColor);
        majorGridColor = typedArray.getColor(EcgViewResources.Styleable.MAJOR_GRID_COLOR, defaultMajorColor);
        waveWidth = typedArray.getDimension(EcgViewResources.Styleable.WAVE_WIDTH, defaultWaveWidth);
        minorGridWidth = typedArray.getDimension(EcgViewResources.Styleable.MINOR_GRID_WIDTH, 1f);
        majorGridWidth = typedArray.getDimension(EcgViewResources.Styleable.MAJOR_GRID_WIDTH, 2f);
        typedArray.recycle();
        // Paints must exist before bindHolder registers the callback, because surfaceCreated draws
        // the grid with them.
        initPaints();
        bindHolder();
        setKeepScreenOn(true);
    }

    private float toScreenY(Float data) {
        // A missing sample maps to y 0, which is the vertical centre once abcd2 has translated the
        // canvas.
        if (data == null) {
            return 0f;
        }
        return doSomething6(this, data);
    }

    @Keep
    private void abcd1(Canvas canvas) {
        int countY = 0;
        canvas.drawColor(Color.parseColor("#ffffff"));
        final float w = viewWidth;
        final float h = abc_3;
        final float stepX, stepY, bps = 1.0f;
        // The cast truncates, so at 160 xdpi one millimetre of about 6.3 px becomes a 6 px step.
        stepX = (int) mm2pxX(bps);
        stepY = (int) mm2pxY(bps);
        // Horizontal lines start at the vertical centre so that a major line always passes through
        // the baseline; every fifth line counted from there is major.
        float startYBottom = getMeasuredHeight() / 2;
        /* 画横线 */
        int countBottom = 0;
        for (; h > startYBottom; startYBottom += stepY, countBottom++) {
            canvas.drawLine(0f, startYBottom, w, startYBottom, countBottom % 5 == 0 ? majorHorizontalPaint : minorHorizontalPaint);
        }
        float startYTop = getMeasuredHeight() / 2;
        for (int y = 0; startYTop > 0; startYTop -= stepY, y++) {
            // Skips index 0 because the downward loop has already drawn the centre line.
            if (y != 0) {
                canvas.drawLine(0f, startYTop, w, startYTop, y % 5 == 0 ? majorHorizontalPaint : minorHorizontalPaint);
            }
        }
         // 画垂直线
        for (float x = 0f; w > x; x += stepX, countY++) {
            canvas.drawLine(x, 0f, x, h, countY % 5 == 0 ? majorVerticalPaint : minorVerticalPaint);
        }
    }

    public float mm2pxX(float paramFloat) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, paramFloat, getResources().getDisplayMetrics());
    }

    public float mm2pxY(float paramFloat) {
        // 0.03937008 is inches per millimetre, so the result is mm × ydpi / 25.4.
        return paramFloat * this.getResources().getDisplayMetrics().ydpi * 0.03937008F;
    }

    @Keep
    private void abcd2(Canvas canvas) {
        // Moves y 0 to half the height so that sample values are placed around the middle of the
        // view.
        canvas.translate(0, abc_3 * 0.5f);
        try{
            int count = pointsPerFrame;
            // Extends the path by at most pointsPerFrame queued samples, each abc_2 to the right
            // of the last, and stops early if the queue runs dry.
            for (int i = 0; i < count; i++) {
                final Float data = pollData();
                if (data == null) {
                    break;
                }
                final float nextX = abc_d + abc_2;
                float nextY = toScreenY(data);
                wavePath.lineTo(nextX, nextY);
                lastY = nextY;
                abc_d = nextX;
            }
            // Wraps once x passes the width plus 40 steps and 6 px. For example, with width 1080
            // and step 2 that is 1166, after which the path restarts at x 0 from the last y.
            if (abc_d > viewWidth + (40f * abc_2) + 6f) {
                abc_d = 0f;
                wavePath.reset();
                wavePath.moveTo(abc_d, lastY);
            }
            canvas.drawPath(wavePath, wavePaint);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void createPaints() {
        minorHorizontalPaint = new Paint();
        majorHorizontalPaint = new Paint();
        minorVerticalPaint = new Paint();
        majorVerticalPaint = new Paint();
        wavePaint = new Paint();
    }

    public static native int doSomething1(int value);

    public static native void doSomething2(EcgRealTimeView view);

    public static native void doSomething3(EcgRealTimeView view, Canvas canvas);

    public static native int[] doSomething4(EcgRealTimeView view);

    public static native float doSomething6(EcgRealTimeView view, float data);

    private final int majorGridColor, minorGridColor, waveColor;
    private final float majorGridWidth, minorGridWidth, waveWidth;

    private void setupHorizontalGridPaints() {
        minorHorizontalPaint.setColor(minorGridColor);
        minorHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        minorHorizontalPaint.setStrokeWidth(minorGridWidth);
        majorHorizontalPaint.setColor(majorGridColor);
        majorHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        majorHorizontalPaint.setStrokeWidth(majorGridWidth);
    }

    private void setupVerticalGridPaints() {
        // 梯形格
        minorVerticalPaint.setColor(minorGridColor);
        minorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        minorVerticalPaint.setStrokeWidth(minorGridWidth);
        majorVerticalPaint.setColor(majorGridColor);
        majorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        majorVerticalPaint.setStrokeWidth(majorGridWidth);
    }

    private void setupWavePaint() {
        // 曲线画笔
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(waveWidth);
    }

    private void drawFrame() {
        // While there is no surface, the clock keeps being reset so that time spent without a
        // surface does not become a backlog of points.
        if (!surfaceReady) {
            resetTimer();
            return;
        }
        pointsPerFrame = computePointCount();
        if (pointsPerFrame <= 0) {
            return;
        }
        // The dirty strip runs from 20 steps behind the pen to 20 steps past the points this frame
        // will add, plus 6 px. For example, x 100, step 2 and 8 points give left 60 and right 162.
        dirtyRect.set(
                (int) (abc_d - abc_2 * 20),
                0,
                (int) (abc_d + abc_2 * (pointsPerFrame + 20) + 6),
                abc_3
        );
        currentCanvas = getHolder().lockCanvas(dirtyRect);
        if (currentCanvas == null) {
            return;
        }
        doSomething3(this, currentCanvas);
        getHolder().unlockCanvasAndPost(currentCanvas);
    }

    private void bindHolder() {
        getHolder().addCallback(this);
        dirtyRect = new Rect();
        doSomething2(this);
    }

    private void initPaints() {
        createPaints();
        setupHorizontalGridPaints();
        setupVerticalGridPaints();
        setupWavePaint();
    }

    private int computePointCount() {
        // With 500 Hz and frames of 17 ms, the first frame gets 8.5 points and draws 8, carrying
        // 0.5; the next frame gets 9.0 and draws 9.
        long nowNanos = System.nanoTime();
        long elapsedNanos = nowNanos - lastFrameNanos;
        lastFrameNanos = nowNanos;
        // A clock that has not advanced yields no points and leaves the remainder unchanged.
        if (elapsedNanos <= 0) {
            return 0;
        }
        long clampedNanos = Math.min(elapsedNanos, MAX_ELAPSED_NANOS);
        double pointsAtFrame = sampleRemainder + (double) clampedNanos * mSampleRate / NANOS_PER_SECOND / pointSpace;
        int points = (int) pointsAtFrame;
        sampleRemainder = pointsAtFrame - points;
        return points;
    }

    private Float pollData() {
        synchronized (dataLock) {
            return dataQueue.pollFirst();
        }
    }

    private void resetTimer() {
        lastFrameNanos = System.nanoTime();
        sampleRemainder = 0.0d;
    }

    private void sleepFrame() {
        try {
            Thread.sleep(FRAME_INTERVAL_MS);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag and ends the loop, so an interrupt stops drawing instead
            // of being lost.
            Thread.currentThread().interrupt();
            drawing = false;
        }
    }

    public boolean isRunning() {
        return drawing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        abc_3 = h;
        // The initial y for a path restart is half the view height.
        lastY = abc_3 / 2;
    }


    public void addEcgData(List<Float> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Started first, so an old thread ending now does not clear the new samples.
        startDrawWave();
        synchronized (dataLock) {
            dataQueue.addAll(data);
        }
    }

    public void addEcgData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Bytes are decrypted into filtered samples and passed to the list overload, which ignores
        // an empty result.
        addEcgData(DecryptHelper.decryptFilterData(data).getFilterDatas());
    }

    public void addEcgData(float data) {
        startDrawWave();
        synchronized (dataLock) {
            dataQueue.add(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paints the grid over the whole surface once before frames begin, since each frame locks
        // only a strip.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            abcd1(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
        resetTimer();
        // Set last, after the timer reset, so the first frame measures from here.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taking the lock waits for any frame in progress, so no frame is still drawing when this
        // callback returns.
        synchronized (dataLock) {
            surfaceReady = false;
        }
    }

    /**
     * Synchronized with drawing set before the thread starts, so calls racing here start only one
     * draw thread. A previous draw thread is waited for before a new one starts.
     */
    public synchronized void startDrawWave() {
        if (!isRunning()) {
            // Joining the old thread lets its final queue clear and grid repaint finish before new
            // samples arrive. The current-thread check prevents the draw thread from joining
            // itself.
            if (drawThread != null && drawThread != Thread.currentThread()) {
                try {
                    drawThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            drawing = true;
            drawThread = new Thread(drawRunnable);
            drawThread.start();
        }
    }

    public synchronized void stopDrawWave() {
        // Queue, path, position and timer are reset together under the frame lock. The loop then
        // sees drawing false after its sleep and exits.
        synchronized (dataLock) {
            clearDataQueue();
            abc_d = -5f;
            cleanWave();
        }
        drawing = false;
    }

    public void setWaveSpeed(float length) {
        // The new value is stored before bindHolder, so doSomething2 runs with it in place; the
        // same holds for the other two setters.
        mWaveSpeed = length;
        bindHolder();
    }

    public void setYScale(float x) {
        yScale = x;
        bindHolder();
    }

    public void setSample(int value) {
        mSampleRate = value;
        bindHolder();
    }

    public void cleanWave() {
        // Empties the path and puts the pen back at x 0 with a fresh clock, so the next frame
        // starts a new trace at the left edge.
        wavePath.reset();
        abc_d = 0; // 横坐标归零
        resetTimer();
    }
}
