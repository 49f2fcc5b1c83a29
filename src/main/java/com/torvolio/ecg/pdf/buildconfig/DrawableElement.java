/*
 * Abstract drawable PDF element for iText that carries text and layout attributes and turns a
 * subclass's drawing into a reusable template or an image. Subclasses implement createProcessor to
 * draw onto a given content byte with two colors and return the bounds. createElement runs that
 * drawing inside a new PdfTemplate and adopts the returned bounds, and toElement wraps the
 * template as an Image. The getters and setters hold plain state that subclasses read while
 * drawing.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfTemplate;

public abstract class DrawableElement
{
	/**
	 * Distinct public integer codes numbered from 1 to 12.
	 */
	public static final int DRAW_SIGN = 1;
	public static final int DRAW_REPORT = 2;
	public static final int DRAW_WAVE_BUF_ONE = 3;
	public static final int DRAW_WAVE_BUF_TWO = 4;
	public static final int DRAW_WAVE_BUF_THREE = 5;
	public static final int DRAW_WAVE_ORIGINAL = 6;
	public static final int DRAW_GRID = 7;
	public static final int DRAW_W = 8;
	public static final int DRAW_B = 9;
	public static final int DRAW_C = 10;
	public static final int DRAW_H = 11;
	public static final int DRAW_W_B = 12;

	/**
	 * Label starts empty and spacingAfter starts at zero; the other fields keep Java defaults of
	 * zero, false or null until set.
	 */
	protected String label = "";
	protected int rotation;
	protected float width;
	protected float height;
	protected float ascent;
	protected float descent;
	protected float spacingAfter = 0f;
	protected float leading;
	protected int alignment;

	protected String text;
	protected BaseFont font;
	protected boolean underlined;
	protected boolean lineThrough;
	protected boolean stroked;
	protected boolean hyphenated;
	protected boolean clipped;

	/**
	 * Implementations draw into the content byte passed in and return the rectangle that becomes
	 * the template's bounding box.
	 */
	public abstract Rectangle createProcessor(PdfContentByte contentByte, BaseColor firstColor,
			BaseColor secondColor);

	public PdfTemplate createElement(PdfContentByte contentByte, BaseColor firstColor,
			BaseColor secondColor) {
		// The template starts at zero size because its real extent is known only after drawing;
		// passing the template rather than contentByte keeps the drawing inside it.
		PdfTemplate template = contentByte.createTemplate(0f, 0f);
		template.setBoundingBox(createProcessor(template, firstColor, secondColor));
		return template;
	}

	public Image toElement(PdfContentByte contentByte, BaseColor firstColor,
			BaseColor secondColor) {
		try {
			PdfTemplate template = createElement(contentByte, firstColor, secondColor);
			// Any exception from drawing or image creation is rethrown wrapped in iText's
			// unchecked ExceptionConverter, so callers need no checked handling.
			return Image.getInstance(template);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	public String getLabel() {
		return label;
	}

	public int getRotation() {
		return rotation;
	}

	public String getText() {
		return text;
	}

	public BaseFont getFont() {
		return font;
	}

	public float getSpacingAfter() {
		return spacingAfter;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getDescent() {
		return descent;
	}

	public float getAscent() {
		return ascent;
	}

	public int getAlignment() {
		return alignment;
	}

	public float getLeading() {
		return leading;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean isHyphenated() {
		return hyphenated;
	}

	public boolean isStroked() {
		return stroked;
	}

	public boolean isLineThrough() {
		return lineThrough;
	}

	public boolean isClipped() {
		return clipped;
	}

	/**
	 * Setters store values as given with no validation; a null label replaces the empty default.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(BaseFont font) {
		this.font = font;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public void setStroked(boolean stroked) {
		this.stroked = stroked;
	}

	public void setSpacingAfter(float spacingAfter) {
		this.spacingAfter = spacingAfter;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setDescent(float descent) {
		this.descent = descent;
	}

	public void setAscent(float ascent) {
		this.ascent = ascent;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public void setHyphenated(boolean hyphenated) {
		this.hyphenated = hyphenated;
	}

	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}

	public void setLineThrough(boolean lineThrough) {
		this.lineThrough = lineThrough;
	}

	public abstract Rectangle getRenderer();
}
