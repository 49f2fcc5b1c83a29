/*
 * Draws a circular countdown: a background ring, a progress arc that grows clockwise from the top,
 * and, if enabled, the remaining time as mm:ss in the centre. The constructor reads colours,
 * stroke widths, text size and text visibility from XML attributes and sets up three Paint objects
 * from them once. start() runs a CountDownTimer that ticks every 10 ms. Each tick updates
 * sweepAngle and the label, reports to the ProgressListener and requests a redraw, and onDraw only
 * reads that state. The radius it draws with comes from onSizeChanged.
 */
package com.torvolio.ecg.measure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.torvolio.ecg.measure.MeasureResources;
import com.ixlevia.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CountDownProgress extends View {

    private Paint bgPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint textPaint = new Paint();

    private int bgColor = Color.parseColor("#DCDCDC");
    private int progressColor = Color.parseColor("#306f95");
    private int textColor = Color.GRAY;

    private float textWidth;
    private float textBaselineY;
    private float bgStrokeWidth;
    private float progressStrokeWidth;
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

    private boolean running;
    private RectF arcRect = new RectF();
    private float sweepAngle = 0;
    /**
     * start() multiplies its seconds argument by 1000 before storing it here, so this holds
     * milliseconds.
     */
    private long totalSeconds;
    private String text = "";
    private boolean showText;
    private CountDownTimer timer;

    private ProgressListener listener;

    /**
     * Minutes and seconds only, with no hour field.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    private int radius;

    public CountDownProgress(Context context) {
        this(context, null);
    }


    public CountDownProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // UTC makes the formatter read the remaining milliseconds as a plain duration, with no
        // local time-zone offset added.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, MeasureResources.Styleable.CountDownProgress, defStyleAttr, 0);

        // getIndexCount() visits only attributes actually set in the layout. For any attribute
        // left out, the field keeps its initializer (stroke widths 0, showText false, colours and
        // text size as declared above), not the fallback passed to the getter below.
        int count = attributes.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = attributes.getIndex(i);
            if (index == MeasureResources.Styleable.CountDownProgress_bgColor) {
                bgColor = attributes.getColor(index, Color.parseColor("#DCDCDC"));
            } else if (index == MeasureResources.Styleable.CountDownProgress_progressColor) {
                progressColor = attributes.getColor(index, Color.parseColor("#ffffff"));
            } else if (index == MeasureResources.Styleable.CountDownProgress_bgStrokeWidth) {
                bgStrokeWidth = attributes.getDimension(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            } else if (index == MeasureResources.Styleable.CountDownProgress_progressStrokeWidth) {
                progressStrokeWidth = attributes.getDimension(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
            } else if (index == MeasureResources.Styleable.CountDownProgress_textColor) {
                textColor = attributes.getColor(index, Color.GRAY);
            } else if (index == MeasureResources.Styleable.CountDownProgress_textSize) {
                textSize = attributes.getDimension(index, textSize);
            } else if (index == MeasureResources.Styleable.CountDownProgress_showText) {
                showText = attributes.getBoolean(MeasureResources.Styleable.CountDownProgress_showText, true);
            }
        }
        attributes.recycle();
        initPaints();
    }

    /**
     * Runs only from the constructor, so later changes to the colour, width or size fields do not
     * reach the paints. Round caps give the progress arc rounded ends.
     */
    private void initPaints() {
        setupPaint(bgPaint, bgColor);
        setupPaint(progressPaint, progressColor);
        setupPaint(textPaint, textColor);

        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgStrokeWidth);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextSize(textSize);
    }

    private void setupPaint(Paint paint, int color) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
    }


    /**
     * CountDownTimer.cancel() does not call onFinish, so the listener hears nothing. The arc is
     * emptied, but the last label text stays.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
        }
        sweepAngle = 0;
        running = false;
        invalidate();
    }


    /**
     * For example, start(30, l) stores 30000 ms and makes the view visible before the timer
     * begins. The listener is captured by the timer callbacks and also kept in the listener field.
     */
    public void start(long second, final ProgressListener progressListener) {
        this.totalSeconds = second * 1000;
        setVisibility(View.VISIBLE);
        timer = new CountDownTimer(this.totalSeconds, 10) {
            @Override
            public void onFinish() {
                if (progressListener != null) {
                    progressListener.onFinish();
                }
                Logger.Q("倒计时结束");
                running = false;
            }

            // Worked example for a 30 s run: with 15000 ms left, (30000 - 15000) / (30000 / 360) =
            // 180 degrees, half the ring. The label adds 1000 ms before formatting, so whole
            // seconds round up. With 29990 ms left it reads 00:30, and with 500 ms left it reads
            // 00:01.
            @Override
            public void onTick(long millisUntilFinished) {
                // elapsed share of the total time, mapped onto a full circle
                sweepAngle = (totalSeconds - millisUntilFinished) / (totalSeconds * 1.0f / 360);
                if (progressListener != null) {
                    progressListener.onTick2(millisUntilFinished);
                }
                if (showText) {
                    textWidth = textPaint.measureText(text);
                    setText(timeFormat.format(millisUntilFinished + 1000));
                }
                invalidate();
            }
        };
        listener = progressListener;
        // Example: a font top of -30 and bottom of 8 give 38 / 2 - 8 = 11. Drawing at y = 11 puts
        // the centre of the glyph box on y = 0.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // offset that centres the text vertically on the origin
        textBaselineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        timer.start();
        // Cleared again by onFinish or reset().
        running = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the view centre, so the circle, the arc bounds and the text are all
        // placed relative to (0, 0).
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawCircle(0, 0, radius, bgPaint);
        arcRect.set(-radius, -radius, radius, radius);
        // Canvas angle 270 is twelve o'clock, and a positive sweep runs clockwise. Passing false
        // for useCenter draws only the stroke, not a wedge.
        canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);
        if (!TextUtils.isEmpty(text) && showText) {
            // Shifting x left by half the measured width centres the label horizontally.
            canvas.drawText(text, -textWidth / 2, textBaselineY, textPaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is used, inset by twice the background stroke. For example, w = 200 px
        // with a 5 px stroke gives 100 - 10 = 90.
        radius = (int) (w / 2 - bgStrokeWidth * 2);
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * onTick2 receives the remaining milliseconds on every tick. onFinish fires once when the
     * timer runs out, but not after reset().
     */
    public interface ProgressListener {
        void onTick2(long millisUntilFinished);

        void onFinish();
    }


    public void setText(String text) {
        this.text = text;
    }
}
