/*
 * Draws a labelled marker on a PdfPage: a circle outline, an optional filled inner dot, and the
 * label to its right, wrapped in a marked-content section. The fluent setters only store state,
 * and draw derives all sizes from the font's current size on each call. When text is set, draw
 * also adds an annotation over the label.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * 区间
 */
public class PdfSpanDrawer implements PdfDrawable {
    private PdfFont font;
    private String label;
    private boolean circled = false;
    private String text = null;
    private String fontName = null;
    private String prefix = " ";
    private String suffix = " ";
    private float originX;
    private float originY;
    /**
     * Half the font size, recomputed in draw; radius and margin are derived from it.
     */
    private float unit;
    private float margin;
    private float radius;

    public PdfSpanDrawer(PdfFont font, String label) {
        this.font = font;
        this.label = label;
    }

    public PdfSpanDrawer withPosition(double x0, double y0) {
        return this.setPosition((float) x0, (float) y0);
    }

    public PdfSpanDrawer withFontSize(float fontSize) {
        // Changes the font object passed to the constructor, not a copy, so every holder of that
        // object sees the new size.
        this.font.setSize(fontSize);
        return this;
    }

    public PdfSpanDrawer withSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public PdfSpanDrawer withOutline(boolean circled) {
        this.circled = circled;
        return this;
    }

    public PdfSpanDrawer setPosition(float x0, float y0) {
        this.originX = x0;
        this.originY = y0;
        return this;
    }

    public PdfSpanDrawer withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    @Override
    public void setLocation(float x0, float y0) {
        this.setPosition(x0, y0);
    }

    public void moveTo(double x0, double y0) {
        this.withPosition(x0, y0);
    }

    @Override
    public float[] draw(PdfPage c) throws Exception {

        c.beginMarkedContent("Span", fontName, prefix, suffix);

        float x0 = originX;
        float y0 = originY;
        // Example with font size 10: unit 5, radius 2.5, margin 0.5. The circle centre is at
        // x0+5.5, y0+5.5, and the label starts at x0+15.
        unit = font.getSize() / 2f;
        radius = unit / 2;
        margin = unit / 10;

        c.setPenWidth(1);
        c.setLineCapStyle(0);
        c.setLinePattern("[] 0");
        c.setColor(0);
        c.drawCircle(x0 + unit + margin, y0 + unit + margin, unit);
        if (circled) {
            c.drawStyledCircle(x0 + unit + margin, y0 + unit + margin, radius, ShapeStyle.FILL);
        }
        if (text != null) {
            c.setColor(255);
        }
        c.drawString(font, label, x0 + unit * 3, y0 + font.ascent);
        c.setPenWidth(0);
        c.setColor(0);
        c.endMarkedContent();
        if (text != null) {
            PdfAnnotation btn = new PdfAnnotation(text,null, x0 + unit * 3, y0, x0 + unit * 3 + font.stringWidth(label), y0 + font.bodyHeight, fontName, prefix, suffix);
            c.addAnnotation(btn);
        }

        // Returns the right and bottom extent of the drawing. With unit 5, that is x0+30 plus the
        // label width, and y0 plus the font body height.
        return new float[]{x0 + unit * 6 + font.stringWidth(label), y0 + font.bodyHeight};
    }

    public PdfSpanDrawer withText(String text) {
        this.text = text;
        return this;
    }
}
