package com.torvolio.ecg.pdf.buildconfig;

import android.database.CharArrayBuffer;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.data.DataHolder;

/**
 * Refers to one row of a DataHolder. windowIndex is derived from that row and goes with it into
 * every column read.
 */
@ExportedAnnotation
public abstract class DataBufferRef {
   @NonNull
   @ExportedAnnotation
   protected final DataHolder dataHolder;
   @ExportedAnnotation
   protected int dataRow;
   private int windowIndex;

   @ExportedAnnotation
   public DataBufferRef(@NonNull DataHolder holder, int row) {
      // Rejects a null holder up front, so reads never see a null holder.
      this.dataHolder = NullChecks.checkNotNull(holder);
      this.setDataRow(row);
   }

   @ExportedAnnotation
   public boolean equals(@Nullable Object obj) {
      if (obj instanceof DataBufferRef) {
         DataBufferRef other = (DataBufferRef)obj;
         // Equal only with the same row, the same window and the very same DataHolder instance,
         // compared with ==.
         if (Objects2.equal(other.dataRow, this.dataRow) && Objects2.equal(other.windowIndex, this.windowIndex) && other.dataHolder == this.dataHolder) {
            return true;
         }
      }

      return false;
   }

   @ExportedAnnotation
   protected void copyCharArray(@NonNull String column, @NonNull CharArrayBuffer buffer) {
      this.dataHolder.A(column, this.dataRow, this.windowIndex, buffer);
   }

   @ExportedAnnotation
   protected boolean getBoolean(@NonNull String column) {
      return this.dataHolder.c(column, this.dataRow, this.windowIndex);
   }

   @NonNull
   @ExportedAnnotation
   protected byte[] getByteArray(@NonNull String column) {
      return this.dataHolder.m(column, this.dataRow, this.windowIndex);
   }

   @ExportedAnnotation
   protected int getDataRow() {
      return this.dataRow;
   }

   @ExportedAnnotation
   protected double getDouble(@NonNull String column) {
      return this.dataHolder.w(column, this.dataRow, this.windowIndex);
   }

   @ExportedAnnotation
   protected float getFloat(@NonNull String column) {
      return this.dataHolder.z(column, this.dataRow, this.windowIndex);
   }

   @ExportedAnnotation
   protected int getInteger(@NonNull String column) {
      return this.dataHolder.n(column, this.dataRow, this.windowIndex);
   }

   @ExportedAnnotation
   protected long getLong(@NonNull String column) {
      return this.dataHolder.o(column, this.dataRow, this.windowIndex);
   }

   @NonNull
   @ExportedAnnotation
   protected String getString(@NonNull String column) {
      return this.dataHolder.q(column, this.dataRow, this.windowIndex);
   }

   @Nullable
   @ExportedAnnotation
   protected Uri getUri(@NonNull String column) {
      // A null column value gives a null Uri instead of being parsed.
      String value = this.dataHolder.q(column, this.dataRow, this.windowIndex);
      Uri uri;
      if (value == null) {
         uri = null;
      } else {
         uri = Uri.parse(value);
      }

      return uri;
   }

   @ExportedAnnotation
   protected boolean hasColumn(@NonNull String column) {
      return this.dataHolder.t(column);
   }

   @ExportedAnnotation
   protected boolean hasNull(@NonNull String column) {
      return this.dataHolder.u(column, this.dataRow, this.windowIndex);
   }

   @ExportedAnnotation
   public int hashCode() {
      // Uses the same three fields as equals.
      return Objects2.hash(this.dataRow, this.windowIndex, this.dataHolder);
   }

   @ExportedAnnotation
   public boolean isOpen() {
      // Reports open until the holder is closed.
      return this.dataHolder.isClosed() ^ true;
   }

   /**
    * The row must lie in [0, getCount()); for a count of 10, rows 0–9 pass. On failure checkState
    * throws before any field changes, so the previous row stays intact. windowIndex is recomputed
    * on every change so it matches dataRow.
    */
   protected final void setDataRow(int row) {
      boolean inRange;
      if (row >= 0 && row < this.dataHolder.getCount()) {
         inRange = true;
      } else {
         inRange = false;
      }

      NullChecks.checkState(inRange);
      this.dataRow = row;
      this.windowIndex = this.dataHolder.r(row);
   }
}
