/*
 * Callback interface for walking PDF content, with one method for each kind of item met: element,
 * character, symbol or PdfName.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.pdf.PdfName;

public interface PdfVisitor {

    public void visitElement(PdfElement element);

    public void visitCharacter(char character);

    public void visitSymbol(char character);

    public void visitName(PdfName name);

}
