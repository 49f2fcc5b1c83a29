/*
 * Pairs a Cursor with start and end int bounds, all fixed at construction.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.database.Cursor;

public class CursorRange {
  final int start, end;
  final Cursor cursor;

  public CursorRange(int start, int end, Cursor cursor) {
    this.start = start;
    this.end = end;
    this.cursor = cursor;
  }
}
