/*
 * Parses a splice insert command from a byte buffer into immutable fields and carries them across
 * processes as a Parcelable. parse reads fields strictly in wire order: an event id, a cancel
 * flag, then, only when not cancelled, a flags byte that decides whether one program-wide time or
 * per-component times follow, an optional break duration, and three trailing counters. Each
 * decoded time is also passed through the timestamp adjuster and stored beside the raw value.
 * writeToParcel and the Parcel constructor must keep the same field order, with SpliceComponent
 * writing and reading its own three values in a matching order.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Splice insert command parsed from a splice info message. */
public final class SpliceInsertEvent extends Scte35Command {

    /** Marks a time value that is not carried by the message. */
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Rebuilds events through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SpliceInsertEvent> CREATOR =
            new Parcelable.Creator<SpliceInsertEvent>() {
                @Override
                public SpliceInsertEvent createFromParcel(Parcel parcel) {
                    return new SpliceInsertEvent(parcel);
                }

                @Override
                public SpliceInsertEvent[] newArray(int size) {
                    return new SpliceInsertEvent[size];
                }
            };

    /**
     * Identifies the splice event
     */
    public final long eventId;

    /**
     * Indicates that the splice event has been cancelled; no further fields are read then.
     */
    public final boolean cancelled;

    /**
     * Indicates that the splice event is an opportunity to exit from the
     * network feed.
     */
    public final boolean outOfNetwork;

    /**
     * Indicates that the message applies to the program as a whole. Otherwise,
     * it carries splice details per component.
     */
    public final boolean programSplice;

    /**
     * Indicates that the splice is immediate, so no splice times are carried.
     */
    public final boolean spliceImmediate;

    /**
     * Splice time read from the message, or unset if not carried.
     */
    public final long ptsTime;

    /**
     * {@link #ptsTime} adjusted by the timestamp adjuster.
     */
    public final long adjustedPtsTime;

    /**
     * Contains {@link SpliceComponent}s if {@link #programSplice} is not set, else empty.
     */
    public final List<SpliceComponent> components;

    /**
     * Auto-return flag carried with the break duration.
     */
    public final boolean autoReturn;

    /**
     * Break duration converted from 90 kHz ticks, or unset if no duration is carried.
     */
    public final long breakDuration;

    /**
     * An identifier for the program.
     */
    public final int uniqueProgramId;

    /**
     * Read from the message after uniqueProgramId; stays 0 when the event is cancelled.
     */
    public final int availNum;

    /**
     * Last field read from the message; stays 0 when the event is cancelled.
     */
    public final int availsExpected;

    /**
     * Reads from the current position of data; ptsAdjustment goes to TimeDecoder for every time
     * read, and timestampAdjuster is applied to each decoded time, including unset ones.
     */
    static SpliceInsertEvent parse(
            ParsableBlock data, long ptsAdjustment, PtsAdjuster timestampAdjuster) {
        long spliceEventId = data.readUnsignedInt();
        // Only the top bit of this byte is tested; when set, nothing more is read and every later
        // field keeps the default set below.
        boolean spliceEventCancelIndicator = (data.readUnsignedByte() & 0x80) != 0;
        // Stays an empty list for cancelled or program-wide splices, so components is never null.
        List<SpliceComponent> components = Collections.emptyList();
        boolean outOfNetworkIndicator = false;
        boolean programSpliceFlag = false;
        boolean spliceImmediateFlag = false;
        long ptsTime = TIME_UNSET;
        boolean autoReturn = false;
        long duration = TIME_UNSET;
        int uniqueProgramId = 0;
        int availNum = 0;
        int availsExpected = 0;

        if (!spliceEventCancelIndicator) {
            // Bit layout: 0x80 out of network, 0x40 program splice, 0x20 duration present, 0x10
            // immediate; flags 0xE0 gives out-of-network, program-wide, with a duration and not
            // immediate, so one program time is read next.
            int flags = data.readUnsignedByte();
            outOfNetworkIndicator = (flags & 0x80) != 0;
            programSpliceFlag = (flags & 0x40) != 0;
            boolean durationFlag = (flags & 0x20) != 0;
            spliceImmediateFlag = (flags & 0x10) != 0;

            // A program-wide time is carried only when the splice is not immediate; otherwise
            // ptsTime stays unset.
            if (programSpliceFlag && !spliceImmediateFlag) {
                ptsTime = TimeDecoder.decode(data, ptsAdjustment);
            }
            if (!programSpliceFlag) {
                // One unsigned byte, so at most 255 components follow, each a tag byte plus a time
                // unless the splice is immediate.
                int componentCount = data.readUnsignedByte();
                components = new ArrayList<>(componentCount);
                for (int i = 0; i < componentCount; i++) {
                    int componentTag = data.readUnsignedByte();
                    long componentPtsTime = TIME_UNSET;
                    if (!spliceImmediateFlag) {
                        componentPtsTime = TimeDecoder.decode(data, ptsAdjustment);
                    }
                    // The adjuster is called even when componentPtsTime is unset, so its handling
                    // of the unset value decides adjustedPtsTime here.
                    components.add(
                            new SpliceComponent(componentTag, componentPtsTime,
                                    timestampAdjuster.adjust(componentPtsTime)));
                }
            }

            if (durationFlag) {
                long firstByte = data.readUnsignedByte();
                autoReturn = (firstByte & 0x80) != 0;
                // The duration is 33 bits: bit 0 of the first byte becomes bit 32 above the next
                // 32-bit value; firstByte is a long so the shift by 32 is not wrapped as an int
                // shift would be, e.g. firstByte 0x81 sets autoReturn and adds 0x100000000.
                duration = ((firstByte & 0x01) << 32) | data.readUnsignedInt();
                // Multiplies before dividing to keep precision: 2,700,000 ticks become 2,700,000 *
                // 1000 / 90 = 30,000,000; the 33-bit maximum times 1000 still fits in a long.
                duration = duration * 1000 / 90;
            }

            // These three fields follow the optional duration and are read in this fixed order.
            uniqueProgramId = data.readUnsignedShort();
            availNum = data.readUnsignedByte();
            availsExpected = data.readUnsignedByte();
        }
        return new SpliceInsertEvent(
                spliceEventId,
                spliceEventCancelIndicator,
                outOfNetworkIndicator,
                programSpliceFlag,
                spliceImmediateFlag,
                ptsTime,
                timestampAdjuster.adjust(ptsTime),
                components,
                autoReturn,
                duration,
                uniqueProgramId,
                availNum,
                availsExpected);
    }

    /**
     * Field order here must mirror the Parcel constructor; booleans go out as byte 1 or 0 and the
     * component list is prefixed by its size.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeByte((byte) (cancelled ? 1 : 0));
        dest.writeByte((byte) (outOfNetwork ? 1 : 0));
        dest.writeByte((byte) (programSplice ? 1 : 0));
        dest.writeByte((byte) (spliceImmediate ? 1 : 0));
        dest.writeLong(ptsTime);
        dest.writeLong(adjustedPtsTime);
        int componentsSize = components.size();
        dest.writeInt(componentsSize);
        for (int i = 0; i < componentsSize; i++) {
            // Each component writes tag, time and adjusted time, matching the order
            // SpliceComponent.readFromParcel reads them.
            components.get(i).writeToParcel2(dest);
        }
        dest.writeByte((byte) (autoReturn ? 1 : 0));
        dest.writeLong(breakDuration);
        dest.writeInt(uniqueProgramId);
        dest.writeInt(availNum);
        dest.writeInt(availsExpected);
    }

    private SpliceInsertEvent(
            long spliceEventId,
            boolean spliceEventCancelIndicator,
            boolean outOfNetworkIndicator,
            boolean programSpliceFlag,
            boolean spliceImmediateFlag,
            long ptsTime,
            long adjustedPtsTime,
            List<SpliceComponent> components,
            boolean autoReturn,
            long breakDuration,
            int uniqueProgramId,
            int availNum,
            int availsExpected) {
        this.eventId = spliceEventId;
        this.cancelled = spliceEventCancelIndicator;
        this.outOfNetwork = outOfNetworkIndicator;
        this.programSplice = programSpliceFlag;
        this.spliceImmediate = spliceImmediateFlag;
        this.ptsTime = ptsTime;
        this.adjustedPtsTime = adjustedPtsTime;
        // Wrapped so callers cannot add or remove components after parsing.
        this.components = Collections.unmodifiableList(components);
        this.autoReturn = autoReturn;
        this.breakDuration = breakDuration;
        this.uniqueProgramId = uniqueProgramId;
        this.availNum = availNum;
        this.availsExpected = availsExpected;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a boolean is true only when its
     * byte equals 1.
     */
    private SpliceInsertEvent(Parcel in) {
        eventId = in.readLong();
        cancelled = in.readByte() == 1;
        outOfNetwork = in.readByte() == 1;
        programSplice = in.readByte() == 1;
        spliceImmediate = in.readByte() == 1;
        ptsTime = in.readLong();
        adjustedPtsTime = in.readLong();
        int componentsSize = in.readInt();
        List<SpliceComponent> components = new ArrayList<>(componentsSize);
        for (int i = 0; i < componentsSize; i++) {
            components.add(SpliceComponent.readFromParcel(in));
        }
        this.components = Collections.unmodifiableList(components);
        autoReturn = in.readByte() == 1;
        breakDuration = in.readLong();
        uniqueProgramId = in.readInt();
        availNum = in.readInt();
        availsExpected = in.readInt();
    }

    /** Holds splice details for one component of a program. */
    public static final class SpliceComponent {
        public final int componentTag;
        public final long ptsTime;
        public final long adjustedPtsTime;

        /**
         * Writes the three values in the order readFromParcel passes them to the constructor.
         */
        public void writeToParcel2(Parcel dest) {
            dest.writeInt(componentTag);
            dest.writeLong(ptsTime);
            dest.writeLong(adjustedPtsTime);
        }

        private SpliceComponent(int componentTag, long ptsTime, long adjustedPtsTime) {
            this.componentTag = componentTag;
            this.ptsTime = ptsTime;
            this.adjustedPtsTime = adjustedPtsTime;
        }

        public static SpliceComponent readFromParcel(Parcel in) {
            return new SpliceComponent(in.readInt(), in.readLong(), in.readLong());
        }
    }
}
