package com.torvolio.ecg.pdf.buildconfig;

/**
 * Contains size presets for paper sizes. Paper size is expressed in
 * PostScript points, 1/72 of an inch.
 *
 */
public class PageSizes {
    /**
     * Portrait format of 612x1008 points.
     */
    public static final float[] PORTRAIT_SIZE = new float[]{612 ,1008};
    /**
     * The portrait preset with sides swapped: 14 by 8.5 inches at 72 points per inch.
     */
    public static final float[] LANDSCAPE_SIZE = new float[]{1008 ,612};
}
