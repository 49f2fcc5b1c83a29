package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A {@link SeekableInput} position seeker that uses binary search.
 */
public abstract class BinarySearchSeeker {

    /**
     * Forward skips up to 256 KiB are done by reading through the input; longer or backward moves
     * are returned to the caller as a seek request.
     */
    private static final long MAX_SCAN_BYTES = 256L * 1024L;
    protected final BinarySearchSeekMap seekMap;
    protected final PositionSearcher searchHandler;
    private final int searchTolerance;
    @Nullable
    protected SearchState pendingSearch;

    protected BinarySearchSeeker(
            TimeToPosition timeToPosition,
            PositionSearcher positionSearcher,
            long durationUs,
            long floorTimePosition,
            long ceilingTimePosition,
            long floorBytePosition,
            long ceilingBytePosition,
            long approxBytesPerFrame,
            int searchTolerance) {
        this.searchHandler = positionSearcher;
        this.searchTolerance = searchTolerance;
        this.seekMap = new BinarySearchSeekMap(timeToPosition, durationUs, floorTimePosition, ceilingTimePosition, floorBytePosition,
                ceilingBytePosition, approxBytesPerFrame);
    }

    /**
     * Creates a new {@link SearchState} for a given target seek position.
     *
     * @param timeUs The target seek position.
     * @return The new {@link SearchState}.
     */
    protected SearchState createSearchState(long timeUs) {
        return new SearchState(
                timeUs,
                seekMap.timeUsToPosition(timeUs),
                seekMap.floorTimePosition,
                seekMap.ceilingTimePosition,
                seekMap.floorBytePosition,
                seekMap.ceilingBytePosition,
                seekMap.approxBytesPerFrame);
    }

    /**
     * Attempts to seek to a given timestamp.
     *
     * <p>If the seek is successful then {@link SeekableInput#getPosition()} is the position from which
     * data should be read and 0 is returned. Otherwise {@link SeekTargetHolder#position} is set to the
     * required input position and 1 is returned.
     *
     * <p>This method may perform one or more reads prior to returning.
     *
     * @param input The {@link SeekableInput} to read from.
     * @param seekPositionHolder A {@link SeekTargetHolder}, which receives the position to seek to
     *     when a seek is required.
     * @return 0 if no seek is required, 1 if the input has to seek to the held position.
     * @throws IOException If an error occurred reading from the input.
     */
    public int seek(SeekableInput input, SeekTargetHolder seekPositionHolder)
            throws IOException {
        // Each pass either narrows the byte interval or returns, so a call that returns 1 resumes
        // the same SearchState after the caller seeks and calls again.
        while (true) {
            // A search must have been started by setTimestamp.
            SearchState searchState = Assertions.checkNotNull(this.pendingSearch);
            long start = searchState.getLowerPosition();
            long end = searchState.getUpperPosition();
            long searchPosition = searchState.getEstimatedPosition();
            // Stop once the bounds are within searchTolerance bytes of each other; the lower bound
            // is used as the result.
            if (end - start <= searchTolerance) {
                // The interval is small enough to stop searching.
                finishSearch(false, start);
                return resolvePosition(input, start, seekPositionHolder);
            }

            // The estimate is too far ahead or behind to skip to, so ask the caller to seek there;
            // the search state is kept for the next call.
            if (!skipToPosition(input, searchPosition)) {
                return resolvePosition(input, searchPosition, seekPositionHolder);
            }
            // The searcher peeks from the position just skipped to, not from earlier peeks.
            input.resetPeekPosition();

            SearchResult searchResult = searchHandler.searchForTarget(input, searchState.getTargetTimeUs());
            switch (searchResult.type) {
                case SearchResult.TYPE_SEARCH_CONTINUE:
                    // 说明真实数据起始点应该在searchResult.timestampUs的右边
                    searchState.updateLowerBound(
                            searchResult.timestampUs, searchResult.position);
                    break;
                case SearchResult.TYPE_NO_TIMESTAMP:
                    // The input was exhausted before reaching the given time.
                    finishSearch(false, searchPosition);
                    return resolvePosition(input, searchPosition, seekPositionHolder);
                // 说明真实数据起始点应该在searchResult.timestampUs的左边
                case SearchResult.TYPE_POSITION_OVERRIDE:
                    searchState.updateUpperBound(
                            searchResult.timestampUs, searchResult.position);
                    break;
                case SearchResult.TYPE_FOUND:
                    // If the found position is out of skip range, resolvePosition below asks the
                    // caller to seek to it instead.
                    skipToPosition(input, searchResult.position);
                    finishSearch(true, searchResult.position);
                    return resolvePosition(input, searchResult.position, seekPositionHolder);
                default:
                    throw new IllegalStateException("Invalid case");
            }
        }
    }

    protected void onSearchFinished(boolean foundTargetFrame, long resultPosition) {}

    /**
     * Marks the search as finished.
     *
     * @param foundTargetFrame Whether the frame with the target time was found.
     * @param resultPosition The result position.
     */
    protected final void finishSearch(boolean foundTargetFrame, long resultPosition) {
        // Cleared before the callback so isSeeking() is already false inside onSearchFinished.
        pendingSearch = null;
        searchHandler.reset();
        onSearchFinished(foundTargetFrame, resultPosition);
    }

    /**
     * Returns the result of a seek operation having set {@link SeekTargetHolder#position} to the
     * provided {@code position}.
     *
     * @param input The {@link SeekableInput} to read from.
     * @param position The position to resolve.
     * @param seekPositionHolder The {@link SeekTargetHolder} from which the result of the
     *     operation should be obtained.
     * @return The result, consistent with the requirements of {@link #seek(SeekableInput, SeekTargetHolder)}.
     */
    protected final int resolvePosition(SeekableInput input, long position, SeekTargetHolder seekPositionHolder) {
        // Returns 0 without touching the holder when the input is already there.
        if (position == input.getPosition()) {
            return 0;
        } else {
            seekPositionHolder.position = position;
            return 1;
        }
    }

    /**
     * Starts a search, or keeps the current one when the target is unchanged so a search resumed
     * after a caller seek keeps its narrowed bounds.
     */
    public final void setTimestamp(long targetTimestamp) {
        // Compares the raw timestamp, not the mapped position.
        if (pendingSearch == null || pendingSearch.getPendingTimeUs() != targetTimestamp) {
            pendingSearch = createSearchState(targetTimestamp);
        }
    }

    /**
     * Skips to a given position in a reading.
     *
     * @param input The reading to skip to the given position in.
     * @param position The position to skip to in the source.
     * @return Whether or not the reading is at the correct position to continue reading.
     * @throws IOException If an error occurred reading from the stream.
     */
    protected final boolean skipToPosition(SeekableInput input, long position) throws IOException {
        long skipBytes = position - input.getPosition();
        // The bound also keeps the int cast below from overflowing.
        if (skipBytes >= 0 && skipBytes <= MAX_SCAN_BYTES) {
            input.skipFully((int) skipBytes);
            return true;
        }
        return false;
    }

    public final SeekPositionMap getSeekMap() {
        return seekMap;
    }

    public final boolean isSeeking() {
        return pendingSearch != null;
    }

    protected interface TimeToPosition {

        long mapTimeToPosition(long timeUs);
    }
    /** Maps timestamps to positions as positions themselves. */
    public static final class IdentityTimeToPosition implements TimeToPosition {
        @Override
        public long mapTimeToPosition(long timeUs) {
            return timeUs;
        }
    }
    protected interface PositionSearcher {

        /**
         * Provides an {@link SeekableInput} to the probe and returns the outcome.
         *
         * <p>The position of the {@code input} may be modified. The final input position is provided to
         * subsequent calls as {@link SearchResult#position}, or if the search has terminated then it
         * gives the tail position for the search.
         *
         * @param input The {@link SeekableInput} to search.
         * @param targetTimestamp The target timestamp.
         * @return The {@link SearchResult}.
         * @throws IOException If an error occurred reading from the {@link SeekableInput}.
         */
        SearchResult searchForTarget(
                SeekableInput input, long targetTimestamp) throws IOException;

        /** Called when the search is finished. */
        default void reset() {
            // Do nothing
        }
    }

    /** A {@link SeekPositionMap} implementation for refining the start and end bounds for seeking. */
    public static class BinarySearchSeekMap implements SeekPositionMap {

        private final TimeToPosition timeToPosition;

        private final long durationUs;
        private final long floorTimePosition;
        private final long ceilingTimePosition;
        private final long floorBytePosition;
        private final long ceilingBytePosition;
        private final long approxBytesPerFrame;
        public BinarySearchSeekMap(
                TimeToPosition timeToPosition,
                long durationUs,
                long floorTimePosition,
                long ceilingTimePosition,
                long floorBytePosition,
                long ceilingBytePosition,
                long approxBytesPerFrame) {
            this.timeToPosition = timeToPosition;
            this.durationUs = durationUs;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
        }

        @Override
        public boolean isSeekable() {
            return true;
        }

        @Override
        public SeekPositionMap.SeekPoints getSeekPoints(long timeUs) {
            long timePosition = timeToPosition.mapTimeToPosition(timeUs);
            long estimatedPosition =
                    SearchState.interpolatePosition(
                            timePosition,
                            floorTimePosition,
                            ceilingTimePosition,
                            floorBytePosition,
                            ceilingBytePosition,
                            approxBytesPerFrame);
            return new SeekPositionMap.SeekPoints(new SeekPoint(timeUs, estimatedPosition));
        }

        @Override
        public long getDurationUs() {
            return durationUs;
        }

        public long timeUsToPosition(long timeUs) {
            return timeToPosition.mapTimeToPosition(timeUs);
        }
    }
    /**
     * Holds the constraints of a single search operation, and provides a justified estimate for the
     * position to check next.
     */
    protected static class SearchState {

        private final long pendingTimeUs;
        private final long targetTimeUs;
        private long floorTimePosition;
        private long ceilingTimePosition;
        private long floorBytePosition;
        private long ceilingBytePosition;
        private final long approxBytesPerFrame;
        private long estimatedPosition;

        protected SearchState(
                long pendingTimeUs,
                long targetTimeUs,
                long floorTimePosition,
                long ceilingTimePosition,
                long floorBytePosition,
                long ceilingBytePosition,
                long approxBytesPerFrame) {
            this.pendingTimeUs = pendingTimeUs;
            this.targetTimeUs = targetTimeUs;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
            this.estimatedPosition =
                    interpolatePosition(
                            targetTimeUs,
                            floorTimePosition,
                            ceilingTimePosition,
                            floorBytePosition,
                            ceilingBytePosition,
                            approxBytesPerFrame);
        }

        /** Interpolates between two known (time, position) pairs to estimate the position of a time. */
        protected static long interpolatePosition(
                long targetTimeUs,
                long floorTimePosition,
                long ceilingTimePosition,
                long floorBytePosition,
                long ceilingBytePosition,
                long approxBytesPerFrame) {
            // Fewer than two bytes or time units between the bounds leaves nothing to interpolate.
            if (floorBytePosition + 1 >= ceilingBytePosition
                    || floorTimePosition + 1 >= ceilingTimePosition) {
                // Interval is too small to interpolate.
                return floorBytePosition;
            }

            // Linearly interpolate the position.
            long timeDiffUs = targetTimeUs - floorTimePosition;
            float bytesPerTimeUnit = (float) (ceilingBytePosition - floorBytePosition) / (ceilingTimePosition - floorTimePosition);
            long bytesDiff = (long) (timeDiffUs * bytesPerTimeUnit);
            // Example: bytes 0..10000 and time 0..1000 give 10 bytes per unit; target 500 gives
            // bytesDiff 5000, and with approxBytesPerFrame 100 the estimate is 5000 - 100 - 250 =
            // 4650.
            long estimatedPosition = floorBytePosition + bytesDiff - approxBytesPerFrame - (bytesDiff / 20);

            // Clamp to a safe value.
            return MathUtils.constrainValue(
                    estimatedPosition,
                    floorBytePosition,
                    ceilingBytePosition - 1);
        }

        private void updateEstimate() {
            estimatedPosition =
                    interpolatePosition(
                            targetTimeUs,
                            floorTimePosition,
                            ceilingTimePosition,
                            floorBytePosition,
                            ceilingBytePosition,
                            approxBytesPerFrame);
        }

        /**
         * Every bound change recomputes the estimate from the new interval.
         */
        private void updateUpperBound(long upperTimePosition, long upperBytePosition) {
            this.ceilingTimePosition = upperTimePosition;
            this.ceilingBytePosition = upperBytePosition;
            updateEstimate();
        }

        private void updateLowerBound(long lowerTimePosition, long lowerBytePosition) {
            this.floorTimePosition = lowerTimePosition;
            this.floorBytePosition = lowerBytePosition;
            updateEstimate();
        }

        private long getUpperPosition() {
            return ceilingBytePosition;
        }

        private long getLowerPosition() {
            return floorBytePosition;
        }

        private long getEstimatedPosition() {
            return estimatedPosition;
        }

        private long getPendingTimeUs() {
            return pendingTimeUs;
        }

        private long getTargetTimeUs() {
            return targetTimeUs;
        }
    }
    /** Result of a single search step. */
    public static final class SearchResult {

        /**
         * seek() switches on these codes; any other type makes it throw IllegalStateException.
         */
        public static final int TYPE_FOUND = 0;
        public static final int TYPE_POSITION_OVERRIDE = -1;
        public static final int TYPE_SEARCH_CONTINUE = -2;
        public static final int TYPE_NO_TIMESTAMP = -3;

        /**
         * seek() reads neither timestampUs nor position of NO_TIMESTAMP results; it uses the
         * probed position.
         */
        public static final SearchResult NO_TIMESTAMP_RESULT =
                new SearchResult(TYPE_NO_TIMESTAMP, -9223372036854775807L, -1);

        private final int type;
        private final long timestampUs;

        private final long position;

        private SearchResult(int type, long timestampUs, long position) {
            this.type = type;
            this.timestampUs = timestampUs;
            this.position = position;
        }

        public static SearchResult withPositionOverride(long timeUs, long timePosition) {
            return new SearchResult(TYPE_POSITION_OVERRIDE, timeUs, timePosition);
        }

        public static SearchResult withTargetFound(long timePosition) {
            // timestampUs is Long.MIN_VALUE + 1 here; a FOUND result is used by position alone.
            return new SearchResult(TYPE_FOUND, -9223372036854775807L, timePosition);
        }

        public static SearchResult withSearchContinue(long timeUs, long timePosition) {
            return new SearchResult(TYPE_SEARCH_CONTINUE, timeUs, timePosition);
        }
    }
}
