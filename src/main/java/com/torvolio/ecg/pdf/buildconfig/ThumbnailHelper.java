/*
 * Renders up to the given number of seconds of samples as a black line on a white bitmap 120
 * pixels high, scaled to the samples' own minimum and maximum. It then saves the bitmap as a PNG
 * at FileHelper's thumbnail path for the start time and returns that path, or null when writing
 * fails.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Draws the first seconds of a recording as a small picture of the trace and saves it as the
 * report's thumbnail (FileHelper.getThumbnailPath).
 */
public final class ThumbnailHelper {
    private static final int HEIGHT = 120;

    private ThumbnailHelper() {
    }

    public static String createThumbnail(long startTime, int sampleRate, float widthPerSecond, int seconds,
            List<Float> ecgData) {
        // At least 1 pixel wide, because a bitmap cannot be 0 wide; 25 px per second for 4 s gives
        // 100.
        int width = Math.max(1, (int) (widthPerSecond * seconds));
        Bitmap bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int count = Math.min(ecgData.size(), sampleRate * seconds);
        if (count > 1) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, ecgData.get(i));
                max = Math.max(max, ecgData.get(i));
            }
            // A flat trace would divide by zero; with a range of 1 it is drawn on the bottom
            // margin at y 116.
            float range = max - min == 0 ? 1 : max - min;
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                float x = i * widthPerSecond / sampleRate;
                // The minimum maps to y 116 and the maximum to y 4, a 4-pixel margin on each side;
                // y grows downward.
                float y = HEIGHT - 4 - (ecgData.get(i) - min) / range * (HEIGHT - 8);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            canvas.drawPath(path, paint);
        }
        String path = FileHelper.getThumbnailPath(startTime);
        FileHelper.ensureParentDir(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return path;
    }
}
