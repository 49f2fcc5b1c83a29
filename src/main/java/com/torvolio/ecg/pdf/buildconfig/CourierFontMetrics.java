package com.torvolio.ecg.pdf.buildconfig;

class CourierFontMetrics {

    /**
     * The font's name.
     */
    protected static final String fontName = "Courier";

    /**
     * The bounds for all the glyphs in the font.
     */
    protected static final int boundsLeft = -250;
    protected static final int boundsBottom = -23;
    protected static final int boundsRight = 805;
    protected static final int boundsTop = 715;

    /**
     * The position and thickness for the underline.
     */
    protected static final int underlinePosition = -100;
    protected static final int underlineThickness = 50;

    /**
     * The copyright notice for the font.
     */
    protected static final String copyrightNotice = "Copyright (c) " +
            "1989, 1990, 1991, 1992, 1993, 1997 Adobe Systems Incorporated. " +
            "All Rights Reserved.";

    /**
     * Per-character glyph bounds; empty for this font.
     */
    protected static final int emptyIntArray[][] = {};
}
