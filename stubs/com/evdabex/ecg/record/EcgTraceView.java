// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): draws an ECG trace on ECG paper
// (25 mm/s, 10 mm/mV, 1 mm = 4 px here), the latest 10 seconds of what it was given.
package com.evdabex.ecg.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evdabex.ecg.core.model.EcgSamples;

public class EcgTraceView extends View {
    private static final float PX_PER_MM = 4f;
    private final Paint grid = new Paint();
    private final Paint trace = new Paint();
    private float[] samples = new float[0];
    private int count;
    private boolean inverted;

    public EcgTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(Color.rgb(0xF4, 0xB6, 0xB6));
        grid.setStrokeWidth(1f);
        trace.setColor(Color.BLACK);
        trace.setStrokeWidth(2f);
        trace.setStyle(Paint.Style.STROKE);
        trace.setAntiAlias(true);
    }

    public void setSamples(float[] samples, int count) {
        this.samples = samples;
        this.count = Math.min(count, samples.length);
        invalidate();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.WHITE);
        for (float x = 0; x < w; x += 5 * PX_PER_MM) {
            canvas.drawLine(x, 0, x, h, grid);
        }
        for (float y = 0; y < h; y += 5 * PX_PER_MM) {
            canvas.drawLine(0, y, w, y, grid);
        }
        if (count < 2) {
            return;
        }
        float pxPerSample = 25 * PX_PER_MM / EcgSamples.SAMPLE_RATE;
        int visible = (int) (w / pxPerSample);
        int from = Math.max(0, count - visible);
        float mid = h / 2f;
        Path path = new Path();
        for (int i = from; i < count; i++) {
            float v = inverted ? -samples[i] : samples[i];
            float x = (i - from) * pxPerSample;
            float y = mid - v * 10 * PX_PER_MM;
            if (i == from) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, trace);
    }
}
