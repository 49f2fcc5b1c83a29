/*
 * Decides for iText whether a text position may end a line. When excludedChars is set, only those
 * characters allow a split. Otherwise spaces, control characters, '-', 0x2010 and several fixed
 * character ranges do, after getCharAt maps each char through its chunk.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.SplitCharacter;
import com.itextpdf.text.pdf.PdfChunk;

/** Rules for line breaking. */
public class LineBreakRule implements SplitCharacter {
  /**
   * Shared instance with no character list, so it uses the built-in rules.
   */
  public static final SplitCharacter DEFAULT = new LineBreakRule();
  protected char[] excludedChars;

  public LineBreakRule() {}

  public LineBreakRule(char excludedChar) {
    this(new char[] {excludedChar});
  }

  public LineBreakRule(char[] excludedChars) {
    this.excludedChars = excludedChars;
  }

  @Override
  public boolean isSplitCharacter(
      int start, int index, int length, char[] text, PdfChunk[] normalizers) {
    char character = getCharAt(index, text, normalizers);

    if (excludedChars != null) {
      for (int i = 0; i < excludedChars.length; ++i) {
        if (character == excludedChars[i]) {
          return true;
        }
      }
      return false;
    }

    boolean result;
    switch (character) { // here is where the work is
      case '-':
      case (char) 0x2010:
        result = true;
        break;
      default:
        // Any char at or below ' ' allows a split: a tab or a space does, while 'a' (0x61) does
        // not.
        result = character <= ' ';
    }
    if (!result && character >= 0x2002) {
      if ((character >= 0x2002 && character <= 0x200b)
          || (character >= 0x2e80 && character < 0xd7a0)
          || (character >= 0xf900 && character < 0xfb00)
          || (character >= 0xfe30 && character < 0xfe50)
          || (character >= 0xff61 && character < 0xffa0)) result = true;
    }
    return result;
  }

  protected char getCharAt(int index, char[] text, PdfChunk[] normalizers) {
    final char character;

    if (normalizers == null) {
      character = text[index];
    }
    else {
      // Clamps to the last chunk, so positions past the end of the array reuse the final chunk's
      // mapping.
      PdfChunk normalizer = normalizers[Math.min(index, normalizers.length - 1)];
      character = (char)normalizer.getUnicodeEquivalent(text[index]);
    }

    return character;
  }
}
