package com.torvolio.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EcgViewsTest.BitmapSurfaceView.class)
public class EcgViewsTest {

    static final int W = 600, H = 400;
    static final List<Bitmap> frames = new CopyOnWriteArrayList<>();

    /** A surface whose every locked canvas draws into a new bitmap, kept when posted. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private Bitmap current;

            @Override
            public Canvas lockCanvas() {
                current = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                return new Canvas(current);
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames.add(current);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Whether a frame holds grid pixels (light, not white) and wave pixels (dark) above the middle. */
    private static boolean hasGridAndWave(Bitmap frame) {
        boolean grid = false, wave = false;
        int[] pixels = new int[W * H];
        frame.getPixels(pixels, 0, W, 0, 0, W, H);
        for (int i = 0; i < pixels.length; i++) {
            int lum = (Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i])) / 3;
            grid |= lum > 150 && lum < 250;
            wave |= lum < 100 && i / W < H / 2 - 20;
        }
        return grid && wave;
    }

    private static boolean drew(SurfaceView view, Runnable addSamples) throws InterruptedException {
        frames.clear();
        view.layout(0, 0, W, H);
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        addSamples.run();
        // Frames come from the view's draw thread; wait up to 10 s for one with the samples' R spike.
        for (int checked = 0, waited = 0; waited < 10000; waited += 50) {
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
        realTime.stopDrawWave();
        EcgCalibrationRealTimeView calibration = new EcgCalibrationRealTimeView(RuntimeEnvironment.getApplication());
        assertTrue(drew(calibration, () -> calibration.addEcgData(ecg)));
        calibration.stopDrawWave();
    }
}
