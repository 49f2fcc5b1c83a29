/*
 * Stroke style with an opacity setter and a line-width method returning a style.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface PdfStrokeStyle extends ProtoList {
    void setOpacity(float alpha);

    PdfStrokeStyle withLineWidth(int width);
}
