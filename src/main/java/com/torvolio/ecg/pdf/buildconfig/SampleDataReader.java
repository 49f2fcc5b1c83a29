/*
 * Acts as a track sink that consumes sample bytes without keeping them and ignores formats and
 * sample metadata.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;

/**
 * A {@link TrackOutput} that reads and discards all sample data.
 */
public final class SampleDataReader implements TrackOutput {

  /**
   * Scratch space reused by every read; its contents are overwritten and never looked at.
   */
  private final byte[] buffer = new byte[4 * 1024];

  @Override
  public void format(com.google.android.exoplayer2.Format format) {}

  @Override
  public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
          throws IOException {
    int maxReadLength = Math.min(buffer.length, length);
    // Reads at most 4096 bytes per call and returns the count actually read, so a caller asking
    // for 10000 bytes gets at most 4096 and must call again.
    int bytesRead = input.read(buffer, 0, maxReadLength);
    // -1 means the input ended: passed back when allowed, otherwise raised as EOFException.
    if (bytesRead == -1) {
      if (allowEndOfInput) {
        return -1;
      }
      throw new EOFException();
    }
    return bytesRead;
  }

  @Override
  public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
    data.skipBytes(length);
  }

  @Override
  public void sampleMetadata(
          long timeUs,
          int flags,
          int size,
          int offset,
          @Nullable TrackOutput.CryptoData cryptoData) {}
}
