/*
 * A cursor onto one row of a DataHolder, for subclasses to read that row's typed column values.
 * Each getter hands the holder the column name, the current row and that row's window index.
 * setDataRow is the only place in this class that moves the cursor: it checks the row against the
 * holder's count and caches the matching window index. equals and hashCode depend on the row, the
 * window index and the identity of the holder.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import android.database.CharArrayBuffer;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.data.DataHolder;

@KeepForSdk
public abstract class DataBufferRef {
   @NonNull
   @KeepForSdk
   protected final DataHolder dataHolder;
   @KeepForSdk
   protected int dataRow;
   /**
    * Set together with dataRow in setDataRow from dataHolder.getWindowIndex(row); if a subclass
    * assigns the protected dataRow directly, this value no longer matches it.
    */
   private int windowIndex;

   @KeepForSdk
   public DataBufferRef(@NonNull DataHolder holder, int row) {
      // Validated before setDataRow runs, because setDataRow calls getCount on the holder.
      this.dataHolder = Preconditions.checkNotNull(holder);
      this.setDataRow(row);
   }

   @KeepForSdk
   public boolean equals(@Nullable Object obj) {
      if (obj instanceof DataBufferRef) {
         DataBufferRef other = (DataBufferRef)obj;
         // The holder is compared by reference, so refs to the same row of two distinct holders
         // are never equal.
         if (Objects.equal(other.dataRow, this.dataRow) && Objects.equal(other.windowIndex, this.windowIndex) && other.dataHolder == this.dataHolder) {
            return true;
         }
      }

      return false;
   }

   @KeepForSdk
   protected void copyCharArray(@NonNull String column, @NonNull CharArrayBuffer buffer) {
      this.dataHolder.zac(column, this.dataRow, this.windowIndex, buffer);
   }

   @KeepForSdk
   protected boolean getBoolean(@NonNull String column) {
      return this.dataHolder.getBoolean(column, this.dataRow, this.windowIndex);
   }

   @NonNull
   @KeepForSdk
   protected byte[] getByteArray(@NonNull String column) {
      return this.dataHolder.getByteArray(column, this.dataRow, this.windowIndex);
   }

   @KeepForSdk
   protected int getDataRow() {
      return this.dataRow;
   }

   @KeepForSdk
   protected double getDouble(@NonNull String column) {
      return this.dataHolder.zaa(column, this.dataRow, this.windowIndex);
   }

   @KeepForSdk
   protected float getFloat(@NonNull String column) {
      return this.dataHolder.zab(column, this.dataRow, this.windowIndex);
   }

   @KeepForSdk
   protected int getInteger(@NonNull String column) {
      return this.dataHolder.getInteger(column, this.dataRow, this.windowIndex);
   }

   @KeepForSdk
   protected long getLong(@NonNull String column) {
      return this.dataHolder.getLong(column, this.dataRow, this.windowIndex);
   }

   @NonNull
   @KeepForSdk
   protected String getString(@NonNull String column) {
      return this.dataHolder.getString(column, this.dataRow, this.windowIndex);
   }

   @Nullable
   @KeepForSdk
   protected Uri getUri(@NonNull String column) {
      // A null string becomes a null Uri rather than being passed to Uri.parse.
      String value = this.dataHolder.getString(column, this.dataRow, this.windowIndex);
      Uri uri;
      if (value == null) {
         uri = null;
      } else {
         uri = Uri.parse(value);
      }

      return uri;
   }

   @KeepForSdk
   protected boolean hasColumn(@NonNull String column) {
      return this.dataHolder.hasColumn(column);
   }

   @KeepForSdk
   protected boolean hasNull(@NonNull String column) {
      return this.dataHolder.hasNull(column, this.dataRow, this.windowIndex);
   }

   @KeepForSdk
   public int hashCode() {
      return Objects.hashCode(this.dataRow, this.windowIndex, this.dataHolder);
   }

   @KeepForSdk
   public boolean isOpen() {
      // XOR with true negates isClosed, so this is true while the holder is still open.
      return this.dataHolder.isClosed() ^ true;
   }

   protected final void setDataRow(int row) {
      boolean inRange;
      // Valid rows are 0 up to getCount() minus 1; with a count of 5, rows 0 to 4 pass, while 5 or
      // -1 make checkState throw IllegalStateException.
      if (row >= 0 && row < this.dataHolder.getCount()) {
         inRange = true;
      } else {
         inRange = false;
      }

      // The check comes before both assignments, so a rejected row leaves the previous row and
      // window index in place.
      Preconditions.checkState(inRange);
      this.dataRow = row;
      this.windowIndex = this.dataHolder.getWindowIndex(row);
   }
}
