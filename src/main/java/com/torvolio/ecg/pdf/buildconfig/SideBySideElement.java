/*
 * Lays out two drawable elements side by side on an iText canvas, with an 8-unit gap held in
 * width. getRenderer reports the first element's rectangle widened to cover both elements plus the
 * gap. createProcessor first adjusts the second element's descent from the first one's, draws the
 * first element in place, then shifts the canvas origin and draws the second.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class SideBySideElement extends DrawableElement {
    protected  DrawableElement first;
    protected  DrawableElement second;
    public SideBySideElement(DrawableElement first,DrawableElement second) {
        super();
        this.width = 8;
        this.first = first;
        this.second = second;
    }

    @Override
    public Rectangle getRenderer() {

        //总宽度为两个元素的宽度加间距
        Rectangle RectanglefirseVMetrics = this.first.getRenderer();
        Rectangle rectangleSecondVMetrics = this.second.getRenderer();

        Rectangle rectangle = RectanglefirseVMetrics;
        // Example: widths 100 and 50 with the gap of 8 give right = left + 158. The rectangle
        // object is the one returned by first.getRenderer().
        rectangle.setRight(rectangle.getLeft() + RectanglefirseVMetrics.getWidth() + rectangleSecondVMetrics.getWidth() + this.width);

        return rectangle;
    }


    @Override
    public Rectangle createProcessor(PdfContentByte canvas, BaseColor drawContext, BaseColor childSquad) {

        // With a font, the second element's descent is the first element's descent plus its own
        // ascent minus font descriptor entry 2 at its height; without a font, it copies the first
        // element's descent.
        if (second.getFont() != null)
            second.setDescent(first.getDescent() + second.getAscent() - second.getFont().getFontDescriptor(2, second.getHeight()));
        else
            second.setDescent(first.getDescent());

        Rectangle firstRenderer = first.getRenderer();
        // Each draw is wrapped in saveState and restoreState, so a transform or graphics change
        // made by one child does not carry into the other.
        canvas.saveState();
        first.createProcessor(canvas, drawContext, childSquad);
        canvas.restoreState();

        // 设置 shift over 在画完第一个元素之后
        canvas.saveState();
        // Translates right by the first element's width plus the gap, and up by its height minus
        // its descent, before the second element is drawn.
        canvas.concatCTM(1, 0, 0, 1, firstRenderer.getWidth() + width, firstRenderer.getHeight() - first.getDescent());
        second.createProcessor(canvas, drawContext, childSquad);
        canvas.restoreState();

        return this.getRenderer();
    }
}
