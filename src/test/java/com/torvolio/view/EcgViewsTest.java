/*
 * Checks that both real-time ECG views, once given samples, post frames that draw a grid and a
 * wave. A shadow SurfaceView gives each view a holder whose lockCanvas always returns a fresh 600
 * by 400 bitmap canvas. Its unlockCanvasAndPost keeps the posted canvas in the shared frames list.
 * Because legacy graphics records drawing calls, each kept canvas can be inspected afterwards for
 * lines and paths. drew clears the list, creates the surface, adds samples, then polls the frames
 * as the view's draw thread posts them.
 */
package com.torvolio.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvolio.ecg.SyntheticEcg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

/** Legacy graphics (recorded drawing calls), which Robolectric has on every platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = EcgViewsTest.RecordingSurfaceView.class)
public class EcgViewsTest {

    static final int W = 600, H = 400;
    /**
     * The draw thread appends to this list while the test thread indexes it, hence the
     * copy-on-write list. drew clears it before each view.
     */
    static final List<Canvas> frames = new CopyOnWriteArrayList<>();

    /** A surface that hands out a new canvas per frame and keeps each posted one. */
    @Implements(SurfaceView.class)
    public static class RecordingSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow instance, so every getHolder call on a view returns the same
         * object.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // The dirty rectangle is ignored; every lock gets a whole new frame.
                return lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames.add(canvas);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Whether a frame drew grid lines and a wave whose R spikes rise over 40 px (0.6 mV) above the middle line. */
    private static boolean hasGridAndWave(Canvas frame) {
        // Lines count as the grid only when more than 20 were drawn. A single recorded path whose
        // bounds reach above -40 is enough to count as the wave.
        ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) shadowOf(frame);
        boolean wave = false;
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            RectF bounds = new RectF();
            canvas.getDrawnPath(i).computeBounds(bounds, true);
            wave |= bounds.top < -40;
        }
        return canvas.getLinePaintHistoryCount() > 20 && wave;
    }

    private static boolean drew(SurfaceView view, Runnable addSamples) throws InterruptedException {
        frames.clear();
        // Laying out at W by H gives the view the same size as the canvases the holder hands out.
        view.layout(0, 0, W, H);
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        // Samples are added only after surfaceCreated, so they go to a view whose surface already
        // exists.
        addSamples.run();
        // Frames come from the view's draw thread; wait up to 10 s for one with the samples' R spike.
        for (int checked = 0, waited = 0; waited < 10000; waited += 50) {
            // checked persists across sleeps, so each posted frame is examined exactly once
            // however many arrive between polls.
            while (checked < frames.size()) {
                if (hasGridAndWave(frames.get(checked++))) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void realTimeViewsDrawTheGridAndTheWaveOfTheirSamples() throws InterruptedException {
        List<Float> ecg = SyntheticEcg.make(150, 500, 2);
        EcgRealTimeView realTime = new EcgRealTimeView(RuntimeEnvironment.getApplication());
        assertTrue(drew(realTime, () -> realTime.addEcgData(ecg)));
        // The first view's drawing is stopped before the second view starts clearing and filling
        // the same shared frames list.
        realTime.stopDrawWave();
        EcgCalibrationRealTimeView calibration = new EcgCalibrationRealTimeView(RuntimeEnvironment.getApplication());
        assertTrue(drew(calibration, () -> calibration.addEcgData(ecg)));
        calibration.stopDrawWave();
    }
}
