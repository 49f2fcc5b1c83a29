/*
 * Encodes and decodes RACP control-point messages as byte arrays. parse turns a notification into
 * an immutable RacpResponse, or null when the data is too short or has an unhandled opcode.
 * RacpRequest.toBytes builds the requests that OhqSession writes. Both dispatch on the index
 * CodeIndex gives for the opcode. Conversions to and from wire bytes go through
 * RecordAccessOpCodes, ResponseValues and QueryMode.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import androidx.annotation.NonNull;

import com.torvolio.ecg.pdf.buildconfig.CodeIndex;
import com.torvolio.ecg.pdf.buildconfig.FilterTypes;
import com.torvolio.ecg.pdf.buildconfig.QueryMode;
import com.torvolio.ecg.pdf.buildconfig.RecordAccessOpCodes;
import com.torvolio.ecg.pdf.buildconfig.ResponseValues;

import java.util.Arrays;

public final class RacpCodec {
    public static final class RacpResponse {
        public RacpResponse(
                final int opCode,
                final int requestOpCode,
                final int responseValue,
                final Integer numberOfRecords,
                final Integer sequenceNumber) {
            this.opCode = opCode;
            this.requestOpCode = requestOpCode;
            this.responseValue = responseValue;
            this.numberOfRecords = numberOfRecords;
            this.sequenceNumber = sequenceNumber;
        }

        /**
         * Resolves the codes to names for logging; the Integer fields print as null when the reply
         * did not carry them.
         */
        @NonNull
        @Override
        public final String toString() {
            return "RACP.Response{" +
                    "opCode=" + RecordAccessOpCodes.opCodeName(opCode) +
                    ", requestOpCode=" + RecordAccessOpCodes.opCodeName(requestOpCode) +
                    ", responseValue=" + ResponseValues.name(responseValue) +
                    ", numberOfRecords=" + numberOfRecords +
                    ", sequenceNumber=" + sequenceNumber +
                    '}';
        }

        public final int opCode;
        public final int requestOpCode;
        public final int responseValue;
        public final Integer numberOfRecords;
        public final Integer sequenceNumber;
    }

    /**
     * Needs at least 4 bytes. Byte 0 selects the kind of reply and byte 1 is never read. Fields
     * not filled by the chosen branch stay 0 or null.
     */
    public static RacpResponse parse(final byte[] data) {
        int opc = 0;
        int reqOpc = 0;
        int rspCode = 0;
        Integer numRecs = null;
        Integer seqNum = null;
        if (data == null || data.length < 4) {
            return null;
        }
        opc = RecordAccessOpCodes.fromOpCode(data[0]);
        switch (CodeIndex.indexOf(opc)) {
            case 4:
                // Reads bytes 2 and 3 as an unsigned little-endian 16-bit value: for example 0x2C,
                // 0x01 gives 0x012C, which is 300.
                numRecs = OHQStpUtilities.readUnsigned16(
                        Arrays.copyOfRange(data, 2, 4),
                        OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
                break;
            case 5: {
                // Byte 2 is the opcode of the request being answered. Byte 3 is matched against
                // ResponseValues.toByte for each code from CodeIndex.allCodes(10); the first match
                // wins, and a byte with no match falls back to 1.
                reqOpc = RecordAccessOpCodes.fromOpCode(data[2]);
                final byte rawValue = data[3];
                final int[] allKeys = CodeIndex.allCodes(10);
                final int length = allKeys.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        rspCode = 1;
                        break;
                    }
                    final int key = allKeys[i];
                    if (ResponseValues.toByte(key) == rawValue) {
                        rspCode = key;
                        break;
                    }
                    ++i;
                }
                break;
            }
            case 7:
                // Uses the same little-endian 16-bit read as the count branch, but stores the
                // result as a sequence number.
                seqNum = OHQStpUtilities.readUnsigned16(
                        Arrays.copyOfRange(data, 2, 4),
                        OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
                break;
            default:
                return null;
        }
        return new RacpResponse(opc, reqOpc, rspCode, numRecs, seqNum);
    }

    public static final class RacpRequest {
        public RacpRequest(
                int opCode,
                int operator,
                int filterType,
                Integer sequenceNumber) {
            this.opCode = opCode;
            this.operator = operator;
            this.filterType = filterType;
            this.sequenceNumber = sequenceNumber;
        }

        /**
         * Returns null for any opcode and operator combination it does not build. Otherwise bytes
         * 0 and 1 always hold the opcode and operator codes, which are written after the switch.
         * Where the default label sits does not change which case matches.
         */
        public final byte[] toBytes() {
            byte[] result;
            switch (CodeIndex.indexOf(opCode)) {
                case 1:
                    switch (CodeIndex.indexOf(operator)) {
                        case 1:
                            result = new byte[2];
                            break;
                        // Builds the five-byte form: byte 2 is fixed at 1 and the sequence number
                        // follows little-endian. sequenceNumber must not be null here or unboxing
                        // throws. Example: 0x1234 gives bytes 0x34, 0x12.
                        case 2:
                            result = new byte[5];
                            result[2] = 1;
                            result[3] = (byte)(sequenceNumber & 0xFF);
                            result[4] = (byte)((sequenceNumber >> 8) & 0xFF);
                            break;
                        default:
                            return null;
                    }
                    break;
                default:
                    return null;
                case 3:
                    switch (CodeIndex.indexOf(operator)) {
                        case 1:
                            result = new byte[2];
                            break;
                        case 2:
                            result = new byte[5];
                            result[2] = 1;
                            result[3] = (byte)(sequenceNumber & 0xFF);
                            result[4] = (byte)((sequenceNumber >> 8) & 0xFF);
                            break;
                        default:
                            return null;
                    }
                    break;
                case 2:
                    // This branch compares the raw operator instead of its CodeIndex index; any
                    // operator other than 2 gives null.
                    if (operator != 2) {
                        return null;
                    }
                    result = new byte[2];
                    break;
                case 6:
                    result = new byte[2];
                    break;
            }
            result[0] = RecordAccessOpCodes.toOpCode(opCode);
            result[1] = QueryMode.codeOf(operator);
            return result;
        }

        @NonNull
        @Override
        public final String toString() {
            return "RACP.Request{" +
                    "opCode=" + RecordAccessOpCodes.opCodeName(opCode) +
                    ", operator=" + QueryMode.nameOf(operator) +
                    ", filterType=" + FilterTypes.name(filterType) +
                    ", sequenceNumber=" + sequenceNumber +
                    '}';
        }

        public final int opCode;
        public final int operator;
        public final int filterType;
        public final Integer sequenceNumber;
    }
}
