/*
 * Turns a continuous ac4 byte stream into samples on one track through a three-state loop. It
 * scans for the two-byte sync word, collects a 16-byte header that starts with that word, then
 * copies the rest of the frame. The header sets the frame size, the sample duration and, when they
 * change, the track format, and header and payload are both written as sample bytes. createTracks
 * must run before consume, and packetStarted supplies the timestamps that later frames extend.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

/** Parses a continuous ac4 byte stream and extracts individual frames. */
public final class Ac4Reader implements ElementaryStreamReader {

  private static final int STATE_FIND_SYNC = 0;
  private static final int STATE_READ_HEADER = 1;
  private static final int STATE_READ_PAYLOAD = 2;
  /**
   * headerBytes is built over headerBits.data; consume writes the header through headerBytes and
   * parseHeader reads it back through headerBits.
   */
  private final ParsableBitArray headerBits;
  private final BitReader headerBytes;
  @Nullable private final String language;
  private int state;
  /**
   * Counts bytes of the current frame, header included, across calls; readBytes and the payload
   * step both resume from it.
   */
  private int bytesRead;
  /**
   * Stays set when a buffer ends right after a 0xAC byte, so a sync word split across two consume
   * calls is still found.
   */
  private boolean foundSyncWord;
  private boolean useAltSyncByte;
  // Used when parsing the header.
  private com.google.android.exoplayer2.z0 format;

  private String formatId;
  private TrackOutput trackOutput;
  private int frameSize;
  private long sampleDurationUs;
  private long pendingTimeUs;
  public Ac4Reader() {
    this(null);
  }

  /**
   * @param language Track language.
   */
  public Ac4Reader(@Nullable String language) {
    headerBits = new ParsableBitArray(new byte[16]);
    headerBytes = new BitReader(headerBits.data);
    state = STATE_FIND_SYNC;
    bytesRead = 0;
    foundSyncWord = false;
    useAltSyncByte = false;
    // -9223372036854775807L marks that no timestamp is pending; frames finished while it holds get
    // no sample metadata.
    pendingTimeUs = -9223372036854775807L;
    this.language = language;
  }

  @Override
  public void packetFinished() {
    // Do nothing.
  }

  @Override
  public void packetStarted(long timeUs, int flags) {
    // A packet without a time keeps the running time carried on from earlier frames.
    if (timeUs != -9223372036854775807L) {
      pendingTimeUs = timeUs;
    }
  }

  @Override
  public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator generator) {
    generator.generateNewId();
    formatId = generator.getFormatId();
    trackOutput = extractorOutput.track(generator.getTrackId(), 1);
  }

  @Override
  public void reset() {
    state = STATE_FIND_SYNC;
    bytesRead = 0;
    foundSyncWord = false;
    useAltSyncByte = false;
    pendingTimeUs = -9223372036854775807L;
  }

  @Override
  public void consume(BitReader data) {
    Assertions.checkNotNull(trackOutput);

    // Each state takes what the buffer offers; when input runs out mid-state, the state and
    // bytesRead carry over to the next call.
    while (data.bytesLeft() > 0) {
      switch (state) {
        case STATE_FIND_SYNC:
          if (findSyncWord(data)) {
            state = STATE_READ_HEADER;
            // Setup headersBytes to read the header.
            headerBytes.getData()[0] = (byte) 0xAC;
            headerBytes.getData()[1] = (byte) (useAltSyncByte ? 0x41 : 0x40);
            // The two sync bytes are already in the header, so reading resumes at offset 2 and
            // only 14 more bytes come from the stream.
            bytesRead = 2;
          }
          break;
        case STATE_READ_HEADER:
          if (readBytes(data, headerBytes.getData(), 16)) {
            parseHeader();
            headerBytes.setPosition(0);
            // The header is part of the sample, so bytesRead stays at 16 and the payload step
            // copies frameSize minus 16 bytes; a frameSize of 100 leaves 84.
            trackOutput.sampleBytes(headerBytes, 16);
            state = STATE_READ_PAYLOAD;
          }
          break;
        case STATE_READ_PAYLOAD:
          int bytesToRead = Math.min(data.bytesLeft(), frameSize - bytesRead);
          trackOutput.sampleBytes(data, bytesToRead);
          bytesRead += bytesToRead;
          if (bytesRead == frameSize) {
            // Each finished frame gets the pending time, which then moves on by one frame's
            // duration so later frames in the same packet get increasing times.
            if (pendingTimeUs != -9223372036854775807L) {
              trackOutput.sampleMetadata(pendingTimeUs, 1, frameSize, 0, null);
              pendingTimeUs += sampleDurationUs;
            }
            state = STATE_FIND_SYNC;
          }

          break;
      }
    }
  }

  @RequiresNonNull("output")
  private void parseHeader() {
    headerBits.setPosition(0);
    Ac4Util.Ac4SyncInfo ac4SyncInfo = Ac4Util.parseSyncInfo(headerBits);
    if (format == null
        || ac4SyncInfo.channelCount != format.y
        || ac4SyncInfo.sampleRate != format.z
        || !"audio/ac4".equals(format.l)) {
      format =
          new com.google.android.exoplayer2.z0.b()
              .U(formatId)
              .g0("audio/ac4")
              .J(ac4SyncInfo.channelCount)
              .h0(ac4SyncInfo.sampleRate)
              .X(language)
              .G();
      trackOutput.format(format);
    }
    frameSize = ac4SyncInfo.frameSize;
    // Integer division: 2048 samples with format.z of 48000 gives 2048000000 / 48000 = 42666
    // microseconds per frame.
    sampleDurationUs = ac4SyncInfo.sampleCount * 1000000L / format.z;
  }

  /**
   * Continues a read from the provided {@code pesBuffer} into a given {@code buffer}, keeping the
   * number of bytes read so far in {@code bytesRead}.
   *
   * @return True if {@code length} bytes have been read.
   */
  private boolean readBytes(BitReader pesBuffer, byte[] buffer, int length) {
    int bytesToRead = Math.min(pesBuffer.bytesLeft(), length - bytesRead);
    pesBuffer.readBytes(buffer, bytesRead, bytesToRead);
    bytesRead += bytesToRead;
    return bytesRead == length;
  }

  private boolean findSyncWord(BitReader pesBuffer) {
    while (pesBuffer.bytesLeft() > 0) {
      if (!foundSyncWord) {
        foundSyncWord = pesBuffer.readUnsignedByte() == 0xAC;
      } else {
        int secondByte = pesBuffer.readUnsignedByte();
        // A repeated 0xAC keeps the match armed, so AC AC 40 still syncs; any other byte except
        // 0x40 or 0x41 starts the search over.
        foundSyncWord = secondByte == 0xAC;
        // A second byte of 0x40 or 0x41 completes the sync word.
        if (secondByte == 0x40 || secondByte == 0x41) {
          useAltSyncByte = secondByte == 0x41;
          return true;
        }
      }
    }
    return false;
  }
}
