package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.nfc.FormatException;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The lint suppressions cover the String.format and SimpleDateFormat calls; each of those calls
 * passes Locale.US, so generated map keys, hex text and date strings do not vary with the device
 * locale.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public final class MemoryMapAnalyzer {
    // Read only by checkSBCC, which uses entries 7 to 10; while it is null, checkSBCC reports a
    // match without looking at the data. setChecksumTable allocates it with 14 bytes.
    public byte[] checksumTable = null;

    // Device configuration read for "byteOrder" by getByteOrder and for "timeUpdateRule" by
    // canUpdateDate, both defaulting to 0.
    public Bundle configBundle;

    // Selects the definition dialect. 1 uses function maps, "index" exponents and dataType 10 for
    // dates; any other value enables literal, variable, the per-field signed flag, calculate
    // lists, valueType and convert lookups after reading. initFields sets it to 1.
    public int formatVersion;

    // Container whose "memory_map" child getMemoryMap returns. setMemoryMap replaces it, and
    // initFields resets it to an empty Bundle, after which every map lookup sees null.
    public Bundle rootBundle;

    // Read-side setting definitions keyed "user0", "user1", and so on. parseSettingInfo walks them
    // in order until a number is missing.
    public Bundle settingsBundle;

    public String statusText = "";

    // Write-side setting definitions keyed "user" plus a device setting number and looked up by
    // setSettingInfoWriteIndex; a number without an entry is skipped there.
    public Bundle userBundle;

    // Int values named by a definition's "variable" key. getValueFromByteData reads them through
    // getRequiredLong when formatVersion is not 1, and a missing name raises an exception.
    public Bundle variableBundle;

    // Entries "vitalDataIndex1", "vitalDataIndex2", and so on, each a Bundle with a "userID" (a
    // base index) or a "dependentID" (an index tied to a base). Every scan stops at the first
    // missing number, so the numbering must run without gaps from 1.
    public Bundle vitalDataIndexBundle;

    // Incremented by checkParity for each pointer whose parity disagrees with its layout; only
    // initFields resets it.
    public int parityErrorCount = 0;

    // Counts consecutive numbered keys. baseName is a format string with one integer placeholder,
    // filled with 1, 2, 3 and so on, and counting stops at the first key that getIntOrDefault maps
    // to -1. With "item_%d" and the keys item_1 and item_2 holding "5" and "7", the result is 2. A
    // stored "-1", a non-numeric value or a gap each end the count in the same way.
    public final int countSettings(String baseName) {
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getNumOfSetting", DebugLog.eLogKind.M, "memoryMap error.");
            return 0;
        }
        int i = 0;
        while (true) {
            if (getIntOrDefault(memoryMap, String.format(Locale.US, baseName, new Object[] { Long.valueOf((i + 1)) }), -1) == -1)
                break;
            i++;
        }
        return i;
    }

    // Rejects a null or empty bundle by returning false, which leaves the previous root in place.
    // Otherwise the bundle becomes rootBundle, and it must contain a "memory_map" child for
    // getMemoryMap to find anything.
    public final boolean setMemoryMap(Bundle memoryMapBundle) {
        if (memoryMapBundle == null || memoryMapBundle.isEmpty())
            return false;
        this.rootBundle = memoryMapBundle;
        return true;
    }

    // Null clears the table, so checkSBCC passes every buffer; an empty array leaves the current
    // table untouched. Otherwise the first 14 bytes are copied into the existing table or a newly
    // allocated 14-byte one, so data must hold at least 14 bytes.
    public final void setChecksumTable(byte[] data) {
        if (data == null) {
            this.checksumTable = null;
            return;
        }
        if (data.length == 0) {
            return;
        }
        if (this.checksumTable == null)
            this.checksumTable = new byte[14];
        System.arraycopy(data, 0, this.checksumTable, 0, this.checksumTable.length);
    }

    // Resets every definition bundle to an empty one, the format version to 1, the parity count to
    // zero and the status text to empty. After this, getMemoryMap returns null until setMemoryMap
    // supplies a root with "memory_map". The constructor calls it, so checksumTable is the only
    // field that starts null.
    public final void initFields() {
        this.rootBundle = new Bundle();
        this.settingsBundle = new Bundle();
        this.userBundle = new Bundle();
        this.vitalDataIndexBundle = new Bundle();
        this.configBundle = new Bundle();
        this.formatVersion = 1;
        this.variableBundle = new Bundle();
        this.parityErrorCount = 0;
        this.statusText = "";
    }

    // Returns null when the root has no "memory_map" bundle; each caller in the class checks for
    // that and falls back to an error value.
    public final Bundle getMemoryMap() {
        return this.rootBundle.getBundle("memory_map");
    }

    // Scans from vitalDataIndex1 upward and collects each index whose entry has a "userID" equal
    // to userID. A negative userID never matches, because -1 marks an absent ID and the test
    // requires tmpUserId >= 0. An entry that is present but not a Bundle is skipped without ending
    // the scan, while the first missing number ends it.
    public final ArrayList<Integer> getVitalDataIndexIDsByUser(int userID) {
        ArrayList<Integer> vitalDataIndexIDList = new ArrayList<Integer>();
        int index = 1;
        String key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(index) });
        while (this.vitalDataIndexBundle.containsKey(key)) {
            Bundle vitalDataIndexConvertFormat = this.vitalDataIndexBundle.getBundle(key);
            if (vitalDataIndexConvertFormat != null) {
                int tmpUserId = vitalDataIndexConvertFormat.getInt("userID", -1);
                if (tmpUserId >= 0 && tmpUserId == userID)
                    vitalDataIndexIDList.add(Integer.valueOf(index));
            }
            index++;
            key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(index) });
        }
        return vitalDataIndexIDList;
    }

    // Resolves an index to its base. An entry that has a userID is its own base and is returned
    // unchanged; otherwise the entry's "dependentID" is returned, or -1 when the entry or that key
    // is missing. For vitalDataIndex3 with dependentID 1 the result is 1. No further chaining is
    // followed, so a dependent of a dependent yields the intermediate index.
    public final int getBaseVitalDataIndex(int vitalDataIndex) {
        if (hasVitalDataIndex(vitalDataIndex)) {
            return vitalDataIndex;
        }
        String key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(vitalDataIndex) });
        Bundle vitalDataIndexConvertFormat = this.vitalDataIndexBundle.getBundle(key);
        if (vitalDataIndexConvertFormat == null) {
            return -1;
        }
        int dependency = vitalDataIndexConvertFormat.getInt("dependentID", -1);
        return dependency;
    }

    // True only when the numbered entry exists and carries a "userID". getBaseVitalDataIndex uses
    // it to tell base entries from dependent ones.
    public final boolean hasVitalDataIndex(int index) {
        String key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(index) });
        Bundle vitalDataIndexConvertFormat = this.vitalDataIndexBundle.getBundle(key);
        if (vitalDataIndexConvertFormat == null) {
            return false;
        }
        int userId = vitalDataIndexConvertFormat.getInt("userID", -1);
        boolean exist = (userId != -1);
        return exist;
    }

    // Map values are expected as decimal strings. The default is returned only when the key is
    // absent; a present key whose value is not a String accepted by isDigitString gives -1. So a
    // value stored as an int, or the text "abc", yields -1 even when defaultValue is 0, and
    // callers treat that -1 as a missing entry.
    public final int getIntOrDefault(Bundle bundle, String key, int defaultValue) {
        int resultInt = defaultValue;
        if (bundle.containsKey(key)) {
            Object value = bundle.get(key);
            if (((value instanceof String)) ? isDigitString((String)value) : false) {
                resultInt = Integer.parseInt(bundle.getString(key));
            } else {
                resultInt = -1;
            }
        }
        return resultInt;
    }

    // Throws NumberFormatException, carrying the text "IllegalArgumentException", when the bundle,
    // the key or the entry is missing; getValueFromByteData converts this into its own exception.
    // The value is read with getInt and widened to long, so only int entries supply their stored
    // number.
    public final long getRequiredLong(Bundle bundle, String key) throws NumberFormatException {
        if (bundle == null || key == null || !bundle.containsKey(key))
            throw new NumberFormatException("IllegalArgumentException");
        return bundle.getInt(key);
    }

    // Extracts bitSize bits whose lowest bit lies startBit bits above the least significant bit of
    // the whole array. The array is treated as one big-endian number, after being reversed when
    // byteOrder is 1. Bits are collected most significant first, masked to bitSize bits and
    // sign-extended when signed is 1. Example: bytes 12 34 (hex) with startBit 4 and bitSize 8
    // read positions 4 to 11 of 0001001000110100 and give 0x23, and a signed 4-bit field 1010
    // becomes -6. A bitSize outside 1 to 64 is logged and gives 0.
    public final long getBitData(byte[] sourceBytes, int startBit, int bitSize, int signed, int byteOrder) throws Exception {
        byte[] byteData = sourceBytes;
        if (byteOrder == 1 && sourceBytes.length > 1)
            byteData = DataConvert.reverseBytes(sourceBytes);
        if (bitSize <= 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getBitData", DebugLog.eLogKind.M, "illegal argument");
            return 0L;
        }
        if (bitSize > 64) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getBitData", DebugLog.eLogKind.M, "bit size error.");
            return 0L;
        }
        // Counting from the most significant bit, the field occupies the positions from
        // startPosition up to, but not including, byteData.length * 8 - startBit.
        int startPosition = byteData.length * 8 - startBit - bitSize;
        long work = 0L;
        int i = startPosition;
        while (i < byteData.length * 8 - startBit) {
            int j = i / 8;
            int k = i % 8;
            int shiftBit = 7 - k;
            // The byte is promoted with sign extension before the mask, but only bit shiftBit (0
            // to 7) is selected, so shifting back down leaves exactly 0 or 1, even for negative
            // bytes.
            long bitValue = (byteData[j] & 1 << shiftBit) >> shiftBit;
            work = work << 1L | bitValue;
            i++;
        }
        // Builds bitSize low one-bits. For bitSize 64 every bit is set, so mask ^ -1 is 0 and sign
        // extension changes nothing.
        long mask = 0L;
        for (i = 0; i < bitSize; i++) {
            long tmpBitValue = 1L << i;
            mask |= tmpBitValue;
        }
        work &= mask;
        // sign-extend when the top bit of the field is set
        if (signed == 1 && (work >> bitSize - 1 & 0x1L) != 0L)
            work |= (mask ^ 0xFFFFFFFFFFFFFFFFL);
        return work;
    }

    // Accepts optionally negative integers and decimals such as "12", "-3" or "0.5", which need at
    // least one digit after any point. An empty string is logged and gives false.
    public final boolean isDigitString(String str) {
        if (str.length() == 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "isDigitString", DebugLog.eLogKind.M, "str is error.");
            return false;
        }
        Pattern p = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$");
        Matcher m = p.matcher(str);
        return m.find();
    }

    // Reads an unsigned field described by addressOffset, size, startBit and bitSize, and maps the
    // field's decimal text through the "convert" bundle. It returns null when there is no convert
    // bundle or no entry for the value. Unlike getValueFromByteData it applies no condition,
    // calculation or base position, and addressOffset is used directly as a byte index. Example: a
    // field value of 2 is looked up under the convert key "2".
    public final String getUnitFromByteData(Bundle decompositionInfo, byte[] byteData) throws Exception {
        if (decompositionInfo == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnitFromByteData", DebugLog.eLogKind.M, "decompositionInfo is null.");
            throw new Exception("decompositionInfoException");
        }
        int address = decompositionInfo.getInt("addressOffset", 0);
        int size = decompositionInfo.getInt("size", 1);
        int startBit = decompositionInfo.getInt("startBit", 0);
        // The default bitSize covers the whole field above startBit; size 2 with startBit 3 gives
        // 13 bits.
        int bitSize = decompositionInfo.getInt("bitSize", size * 8 - startBit);
        if (address < 0 || size < 0 || startBit < 0 || bitSize < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnitFromByteData", DebugLog.eLogKind.M, new Object[] { "address:", Integer.valueOf(address), ",size:", Integer.valueOf(size), ",startBit:", Integer
                        .valueOf(startBit), ",bitSize:", Integer.valueOf(bitSize) });
            throw new Exception("decompositionInfoException");
        }
        byte[] tmpByteData = new byte[size];
        System.arraycopy(byteData, address, tmpByteData, 0, size);
        // A byteOrder on the field overrides the configured one, and -1 marks it as unset.
        int byteOrder = decompositionInfo.getInt("byteOrder", -1);
        if (byteOrder == -1)
            byteOrder = getByteOrder();
        long value;
        try {
            value = getBitData(tmpByteData, startBit, bitSize, 0, byteOrder);
        } catch (Exception e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnitFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
            throw new Exception("getBitDataException");
        }
        Bundle convertBundle = decompositionInfo.getBundle("convert");
        String unit = (convertBundle != null) ? convertBundle.getString(String.valueOf(value)) : null;
        return unit;
    }

    // Turns a layout string into an int mask: each character equal to bitMark becomes a 1 bit and
    // any other character a 0, with the first character as the most significant bit. For
    // "00001111" and mark 49 (the byte value of '1') the mask is 0x0F; with 32 characters, the
    // first one lands in the sign bit. A layout of length 0 or longer than 32 is logged and gives
    // 0, and -1 comes back only if UTF-8 encoding fails.
    public final int createBitMask(String bitLayout, byte bitMark) {
        if (bitLayout.length() < 1 || 32 < bitLayout.length()) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "createBitMask", DebugLog.eLogKind.M, "illegal parameter");
            return 0;
        }
        byte[] bitAnalysis = null;
        try {
            bitAnalysis = bitLayout.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "createBitMask", DebugLog.eLogKind.M, e, e.getMessage());
            return -1;
        }
        DataConvert.bytesToHex(bitAnalysis);
        int result = 0;
        int i = 0;
        while (i < bitLayout.length()) {
            // Shifting before each add, except for the first character, keeps the first character
            // in the highest of the layout-length bits.
            if (i > 0)
                result <<= 1L;
            if (bitAnalysis[i] == bitMark) {
                result += 1L;
            } else {
                result += 0L;
            }
            i++;
        }
        return result;
    }

    // Core reader for one definition bundle. The value comes from exactly one source, tested in
    // this order: an "if" map that picks its "true" or "false" sub-definition, a "literal", a
    // "variable" from variableBundle (these two only when formatVersion is not 1), or else a bit
    // field at addressOffset plus bytePosition. The raw value then passes through the version-1
    // "function" chain or the "calculate" list, and outside version 1 through a "convert" lookup
    // keyed by its decimal text. Most stage failures are logged and rethrown as a plain Exception
    // whose message names the stage.
    public final long getValueFromByteData(Bundle decompositionInfo, byte[] byteData, int bytePosition, int signed) throws Exception {
        long value;
        if (decompositionInfo == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, "decompositionInfo is null.");
            throw new Exception("decompositionInfoException");
        }
        // leftValue and rightValue are themselves definitions, read at position 0 and unsigned,
        // and compared with relationalOperation. The chosen branch is read the same way, so
        // neither bytePosition nor the caller's signed flag reaches inside an "if".
        Bundle ifBundle = decompositionInfo.getBundle("if");
        if (ifBundle != null) {
            try {
                long leftValue = getValueFromByteData(ifBundle.getBundle("leftValue"), byteData, 0, 0);
                long rightValue = getValueFromByteData(ifBundle.getBundle("rightValue"), byteData, 0, 0);
                Boolean relationalFlag = getRelationalOperation(ifBundle.getString("relationalOperation", null), leftValue, rightValue);
                if (relationalFlag.booleanValue()) {
                    ifBundle = ifBundle.getBundle("true");
                } else {
                    ifBundle = ifBundle.getBundle("false");
                }
                // A missing "true" or "false" branch arrives as null, and the recursive call
                // reports it with decompositionInfoException. Only NumberFormatException is
                // wrapped by this handler; other exceptions from the nested reads pass through
                // unchanged.
                value = getValueFromByteData(ifBundle, byteData, 0, 0);
            } catch (NumberFormatException e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("ifMapException");
            }
        } else if (1 != this.formatVersion && decompositionInfo.containsKey("literal")) {
            try {
                value = getRequiredLong(decompositionInfo, "literal");
            } catch (NumberFormatException e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("literalException");
            }
        } else if (1 != this.formatVersion && decompositionInfo.containsKey("variable")) {
            String key = decompositionInfo.getString("variable");
            try {
                value = getRequiredLong(this.variableBundle, key);
            } catch (NumberFormatException e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("VariableException");
            }
        } else {
            // addressOffset is a plain byte offset here; setValueToByteData instead multiplies it
            // by the word size.
            int address = decompositionInfo.getInt("addressOffset", 0) + bytePosition;
            int size = decompositionInfo.getInt("size", 1);
            byte[] tmpByteData = new byte[size];
            System.arraycopy(byteData, address, tmpByteData, 0, size);
            int startBit = decompositionInfo.getInt("startBit", 0);
            int bitSize = decompositionInfo.getInt("bitSize", size * 8 - startBit);
            if (address < 0 || size < 0 || startBit < 0 || bitSize < 0) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, new Object[] { "address:", Integer.valueOf(address), ",size:", Integer.valueOf(size), ",startBit:", Integer
                            .valueOf(startBit), ",bitSize:", Integer.valueOf(bitSize) });
                throw new Exception("decompositionInfoException");
            }
            int byteOrder = decompositionInfo.getInt("byteOrder", -1);
            if (byteOrder == -1)
                byteOrder = getByteOrder();
            // Outside version 1, the definition's own "signed" flag (default 0, unsigned) replaces
            // the caller's argument. So the type-based choice made by getValueByType only matters
            // for version-1 maps.
            if (1 != this.formatVersion)
                signed = decompositionInfo.getInt("signed", 0);
            try {
                value = getBitData(tmpByteData, startBit, bitSize, signed, byteOrder);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("getBitDataException");
            }
        }
        // Post-processing runs for every source, including literals, variables and the branch
        // chosen by "if". A branch value is therefore transformed by its own definition first and
        // then again by this definition's function or calculate list.
        if (1 == this.formatVersion) {
            try {
                Bundle functionBundle = decompositionInfo.getBundle("function");
                if (functionBundle != null)
                    value = getValueWithFunction(functionBundle, byteData, value);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("functionException");
            }
        } else {
            try {
                // The "calculate" entries are expected to be Bundles in a parcelable list;
                // getValueWithCalculateMap evaluates them in list order.
                ArrayList<Bundle> calculateMap = decompositionInfo.getParcelableArrayList("calculate");
                if (calculateMap != null)
                    value = getValueWithCalculateMap(calculateMap, byteData, value);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                throw new Exception("calculateException");
            }
        }
        // The convert map translates the value's decimal text into another decimal value; an entry
        // "3" -> "1" turns 3 into 1. Values without an entry pass through unchanged, and a
        // non-numeric entry throws NumberFormatException out of this method.
        if (1 != this.formatVersion) {
            Bundle convertBundle = decompositionInfo.getBundle("convert");
            if (convertBundle != null) {
                String longValue = convertBundle.getString(String.valueOf(value));
                if (longValue != null)
                    value = Long.parseLong(longValue);
            }
        }
        return value;
    }

    // Version-1 arithmetic chain. The steps are the bundles "calculate0", "calculate1", and so on,
    // applied to leftValue in order until the next number is missing. Each step has an "operation"
    // (0 add, 1 subtract, 2 multiply, 3 divide, 4 remainder) and a right operand: either a nested
    // "rightValue" definition read through getValueByType with its "dataType" (default 4, signed)
    // or an int "value". Example: leftValue 10 with calculate0 {operation 2, value 3} and
    // calculate1 {operation 0, value 5} gives 35.
    public final long getValueWithFunction(Bundle functionMap, byte[] byteData, long leftValue) throws Exception {
        long value;
        for (int i = 0;; i++) {
            Bundle calculateMap = functionMap.getBundle("calculate" + String.valueOf(i));
            if (calculateMap == null) {
                return leftValue;
            }
            // A missing or negative operation aborts the whole chain. Operations above 4 fall
            // through the switch and reach the exception after it instead.
            int operation = calculateMap.getInt("operation", -1);
            if (operation < 0) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithFunction", DebugLog.eLogKind.M, "get operation error.");
                throw new Exception("getOperationException");
            }
            Bundle rightValueMap = calculateMap.getBundle("rightValue");
            if (rightValueMap != null) {
                int dataType = rightValueMap.getInt("dataType", 4);
                value = getValueByType(rightValueMap.getBundle("value"), byteData, dataType);
            } else {
                // Integer.MIN_VALUE marks an absent constant, so that exact number cannot serve as
                // an operand.
                value = calculateMap.getInt("value", -2147483648);
                if (value == Integer.MIN_VALUE) {
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithFunction", DebugLog.eLogKind.M, "get rightValue error.");
                    throw new Exception("getRightValueException");
                }
            }
            switch (operation) {
                case 0:
                    leftValue += value;
                    continue;
                case 1:
                    leftValue -= value;
                    continue;
                case 2:
                    leftValue *= value;
                    continue;
                case 3:
                    // Division by a zero operand leaves leftValue unchanged for this step, and the
                    // chain continues.
                    if (value != 0L)
                        leftValue /= value;
                    continue;
                case 4:
                    leftValue %= value;
                    continue;
            }
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithFunction", DebugLog.eLogKind.M, "get rightValue error.");
            throw new Exception("getRightValueException");
        }
    }

    // List-based arithmetic used outside version 1. Each entry needs a non-negative "operation"
    // and a "rightValue" definition, which is read with getValueFromByteData at position 0, so an
    // operand may itself use if, literal, variable or a nested calculate list. Operations 0 to 4
    // add, subtract, multiply, divide and take the remainder; a zero divisor for 3 or 4, a null
    // entry or any other operation throws. Example: leftValue 100 with [{operation 3, rightValue
    // literal 4}, {operation 1, rightValue literal 5}] gives 25 and then 20.
    public final long getValueWithCalculateMap(ArrayList<Bundle> calculateMap, byte[] byteData, long leftValue) throws Exception {
        for (Bundle calculate : calculateMap) {
            long value;
            if (calculate == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "calculateMap is null.");
                throw new Exception("illegalArgumentException");
            }
            int operation = calculate.getInt("operation", -1);
            if (operation < 0) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "operation is null.");
                throw new Exception("getOperationException");
            }
            Bundle rightValueMap = calculate.getBundle("rightValue");
            if (rightValueMap == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "rightValueMap is null.");
                throw new Exception("getRightValueException");
            }
            // signed is passed as -1 because, outside version 1, getValueFromByteData takes
            // signedness from the operand's own "signed" key.
            value = getValueFromByteData(rightValueMap, byteData, 0, -1);
            switch (operation) {
                case 0:
                    leftValue += value;
                    break;
                case 1:
                    leftValue -= value;
                    break;
                case 2:
                    leftValue *= value;
                    break;
                case 3:
                    if (value == 0L) {
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "get rightValue is illegal");
                        throw new Exception("getRightValueException");
                    }
                    leftValue /= value;
                    break;
                case 4:
                    if (value == 0L) {
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "get rightValue is illegal");
                        throw new Exception("getRightValueException");
                    }
                    leftValue %= value;
                    break;
                default:
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getValueWithCalculateMap", DebugLog.eLogKind.M, "get rightValue error.");
                    throw new Exception("getRightValueException");
            }
        }
        return leftValue;
    }

    // Maps the operator text "<", ">", "!=", "<=", "==" or ">=" to a code, then compares the two
    // values with that code. Null or any other text is logged and throws, so an "if" definition
    // must spell its operator exactly. Example: ">=" with 5 and 5 gives TRUE, while "=>" throws.
    public final Boolean getRelationalOperation(String operationStr, long leftValue, long rightValue) throws Exception {
        if (operationStr == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRelationalOperation", DebugLog.eLogKind.M, "operationStr is null.");
            throw new Exception("relationalOperationInfoException");
        }
        boolean result = false;
        int operation = -1;
        switch (operationStr) {
            case "<":
                operation = 0;
                break;
            case ">":
                operation = 1;
                break;
            case "!=":
                operation = 2;
                break;
            case "<=":
                operation = 3;
                break;
            case "==":
                operation = 4;
                break;
            case ">=":
                operation = 5;
                break;
            default:
                break;
        }
        switch (operation) {
            case 0:
                if (leftValue < rightValue)
                    result = true;
                break;
            case 1:
                if (leftValue > rightValue)
                    result = true;
                break;
            case 2:
                if (leftValue != rightValue)
                    result = true;
                break;
            case 3:
                if (leftValue <= rightValue)
                    result = true;
                break;
            case 4:
                if (leftValue == rightValue)
                    result = true;
                break;
            case 5:
                if (leftValue >= rightValue)
                    result = true;
                break;
            default:
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRelationalOperation", DebugLog.eLogKind.M, "relationalOperation is outside the definition");
                throw new Exception("relationalOperationInfoException");
        }
        return Boolean.valueOf(result);
    }

    // Decodes the settings of each user definition in settingsBundle ("user0", "user1", and so on,
    // until the first missing number) from one memory image. For each setting key it reads the
    // value, either as a number through getValueByType or as a date turned into yyyyMMddHHmmss
    // digits, and applies the version-1 convert map. It stores a bundle holding the value text
    // under "data", plus "exponent" and "unit", under the lowercased setting key. Each user's
    // bundle goes into the result under the user number as text, with an extra "100f" summary
    // entry. An empty or null image yields an empty result.
    public final Bundle parseSettingInfo(byte[] byteData) {
        DebugLog.eLogKind eLogKind1 = DebugLog.eLogKind.M;
        Arrays.toString(byteData);
        Bundle result = new Bundle();
        if (byteData == null || byteData.length == 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "parseSettingInfoIndex", eLogKind1, "byteData is null.");
            return result;
        }
        int deviceSettingNo = 0;
        while (true) {
            String deviceSettingNoStr = String.valueOf(deviceSettingNo);
            String deviceSettingName = String.format(Locale.US, "user%s", new Object[] { deviceSettingNoStr });
            Bundle deviceSettingInfo = this.settingsBundle.getBundle(deviceSettingName);
            // The first missing user number ends the walk. The result holds only those users whose
            // settings all decoded.
            if (deviceSettingInfo == null) {
                return result;
            }
            // defaultFlag is 0 while no setting has a "defaultCheck", 1 while every checked
            // setting equals its default, and 2 once any checked setting differs. Because 2 is
            // never overwritten, the outcome does not depend on keySet order.
            Bundle tmpBundle = new Bundle();
            int defaultFlag = 0;
            Iterator<String> iterator = deviceSettingInfo.keySet().iterator();
            while (iterator.hasNext()) {
                long value;
                String settingNo = iterator.next();
                Bundle settingInfoMap = deviceSettingInfo.getBundle(settingNo);
                if (settingInfoMap == null) {
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSettingInfo", DebugLog.eLogKind.M, "settingInfoMap is null.");
                    // A failure in one setting discards the whole user: tmpBundle becomes null,
                    // the inner loop ends, and the null test after the loop skips that user while
                    // the outer loop moves to the next one.
                    tmpBundle = null;
                    break;
                }
                int valueType = 0;
                int dataType = 4;
                // Version 1 marks dates with dataType 10 and passes dataType on to getValueByType
                // for signedness. Other versions read "valueType", where any non-zero value
                // selects the date path, and keep dataType 4.
                if (1 == this.formatVersion) {
                    dataType = settingInfoMap.getInt("dataType", 4);
                    if (10 == dataType) {
                        valueType = 1;
                    } else {
                        valueType = 0;
                    }
                } else {
                    valueType = settingInfoMap.getInt("valueType", 0);
                }
                Bundle valueMap = settingInfoMap.getBundle("value");
                if (valueMap == null) {
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSettingInfo", DebugLog.eLogKind.M, "valueMap is null.");
                    tmpBundle = null;
                    break;
                }
                if (valueType == 0) {
                    try {
                        value = getValueByType(valueMap, byteData, dataType);
                    } catch (Exception e) {
                        DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getSettingInfo", DebugLog.eLogKind.M, e, e.getMessage());
                        tmpBundle = null;
                        break;
                    }
                } else {
                    // A date becomes the long formed by its 14 yyyyMMddHHmmss digits. A date part
                    // that is missing, unreadable or out of range gives 0.
                    Date date = getDateFromByteData(valueMap, byteData);
                    if (date != null) {
                        value = Long.parseLong(formatDateString(date));
                    } else {
                        value = 0L;
                    }
                }
                if (1 == this.formatVersion) {
                    Bundle convertBundle = settingInfoMap.getBundle("convert");
                    if (convertBundle != null) {
                        String convertresult = convertBundle.getString(String.valueOf(value));
                        if (convertresult != null)
                            value = Long.parseLong(convertresult);
                    }
                }
                String dataString = null;
                // The exponent key depends on the version: "index" for version 1 and "exponent"
                // otherwise, both defaulting to 0.
                int exponent = (1 == this.formatVersion) ? settingInfoMap.getInt("index", 0) : settingInfoMap
                        .getInt("exponent", 0);
                // The unit is hex text in the definition, default "0000", and is stored as its
                // integer value; "0a01" becomes 2561. Non-hex text drops the whole user.
                String unitStr = settingInfoMap.getString("unit", "0000");
                int unit = 0;
                try {
                    unit = Integer.parseInt(unitStr, 16);
                } catch (NumberFormatException e) {
                    DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getSettingInfo", DebugLog.eLogKind.M, e, e.getMessage());
                    tmpBundle = null;
                    break;
                }
                // type 0 stores decimal text. Any other type stores lowercase hex without a
                // prefix, so 255 becomes "ff" and -1 becomes "ffffffffffffffff";
                // setSettingInfoWriteIndex reads "data" back with the same type rule.
                int dataTypeForMAV = settingInfoMap.getInt("type", 0);
                if (dataTypeForMAV == 0) {
                    dataString = String.valueOf(value);
                } else {
                    dataString = String.format(Locale.US, "%x", new Object[] { Long.valueOf(value) });
                }
                Bundle deviceSetting = new Bundle();
                deviceSetting.putString("data", dataString);
                deviceSetting.putInt("exponent", exponent);
                deviceSetting.putInt("unit", unit);
                long defaultCheck = -1L;
                // defaultCheck may be stored as any type whose text is a decimal number. A
                // negative default leaves the flag untouched for that setting.
                if (settingInfoMap.containsKey("defaultCheck"))
                    defaultCheck = Long.parseLong(settingInfoMap.get("defaultCheck").toString());
                if (defaultCheck >= 0L && 2 != defaultFlag) {
                    if (value == defaultCheck) {
                        defaultFlag = 1;
                    } else {
                        defaultFlag = 2;
                    }
                }
                // Output keys are the lowercased definition keys. Two definitions that differ only
                // in case write the same entry, and the later one in keySet order wins.
                tmpBundle.putBundle(settingNo.toLowerCase(), deviceSetting);
            }
            if (tmpBundle != null) {
                // whether all checked settings still hold their default values
                Bundle factoryReset = new Bundle();
                factoryReset.putString("data", String.valueOf(defaultFlag));
                factoryReset.putInt("exponent", 0);
                factoryReset.putInt("unit", 0);
                // The summary uses the fixed key "100f", so it replaces any decoded setting stored
                // under that key.
                tmpBundle.putBundle("100f", factoryReset);
                result.putBundle(deviceSettingNoStr, tmpBundle);
            }
            deviceSettingNo++;
        }
    }

    // Reads the year, month and day (required) and the hour, minute and second (optional, default
    // 0) from sub-definitions of the given bundle, each as an unsigned value through type 3. A
    // missing required part, a read failure, or a value outside year >= 1900, month 1 to 12, day 1
    // to 31, hour 0 to 23, or minute and second 0 to 59 is logged and gives null. The deprecated
    // Date constructor takes the year minus 1900 and a zero-based month, so month 3 is passed as
    // 2, and it interprets the fields in the default time zone.
    public final Date getDateFromByteData(Bundle yearIndex, byte[] byteData) {
        Bundle yearMap = yearIndex.getBundle("year");
        if (yearMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, "yearMap is null.");
            return null;
        }
        long year = 0L;
        try {
            year = getValueByType(yearMap, byteData, 3);
        } catch (Exception e) {
            DebugLog.logWarnThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
            return null;
        }
        Bundle monthMap = yearIndex.getBundle("month");
        if (monthMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, "monthMap is null.");
            return null;
        }
        long month = 0L;
        try {
            month = getValueByType(monthMap, byteData, 3);
        } catch (Exception e) {
            DebugLog.logWarnThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
            return null;
        }
        Bundle dayMap = yearIndex.getBundle("day");
        if (dayMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, "dayMap is null.");
            return null;
        }
        long day = 0L;
        try {
            day = getValueByType(dayMap, byteData, 3);
        } catch (Exception e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
            return null;
        }
        long hour = 0L;
        Bundle hourMap = yearIndex.getBundle("hour");
        if (hourMap != null)
            try {
                hour = getValueByType(hourMap, byteData, 3);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                return null;
            }
        long minute = 0L;
        Bundle minuteMap = yearIndex.getBundle("minute");
        if (minuteMap != null)
            try {
                minute = getValueByType(minuteMap, byteData, 3);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                return null;
            }
        long second = 0L;
        Bundle secondMap = yearIndex.getBundle("second");
        if (secondMap != null)
            try {
                second = getValueByType(secondMap, byteData, 3);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", DebugLog.eLogKind.M, e, e.getMessage());
                return null;
            }
        DebugLog.eLogKind eLogKind1 = DebugLog.eLogKind.M;
        if (year < 1900L || 1L > month || month > 12L || 1L > day || day > 31L || 0L > hour || hour > 23L || 0L > minute || minute > 59L || 0L > second || second > 59L) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDateFromByteData", eLogKind1, new Object[] { "date range error ", Long.valueOf(year), "/", Long.valueOf(month), "/", Long.valueOf(day), " ", Long.valueOf(hour), ":", Long.valueOf(minute), ":", Long.valueOf(second) });
            return null;
        }
        Date date = new Date((int)year - 1900, (int)month - 1, (int)day, (int)hour, (int)minute, (int)second);
        return date;
    }

    // Formats with a 24-hour pattern in the default time zone, giving 14 digits that callers parse
    // as a long. Null input gives null.
    public final String formatDateString(Date logDate) {
        if (logDate == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String dateString = format.format(logDate);
        return dateString;
    }

    // Reads the latest-position correction stored for the base of the given index. A missing map
    // or key gives null. A present value that is not a decimal String makes the method throw
    // NullPointerException, so callers need to handle it.
    public final Integer getLatestPosCorrection(int unsentNumMapNo) {
        String formatStr = String.format(Locale.US, "index_%d_data_pointer_latest_pos_correction", new Object[] {
                    Long.valueOf(getBaseVitalDataIndex(unsentNumMapNo))
                });
        Bundle memoryMap = getMemoryMap();
        Integer result = null;
        if (memoryMap != null && memoryMap.containsKey(formatStr)) {
            Object value = memoryMap.get(formatStr);
            if (!(value instanceof String) || !isDigitString((String)value))
                throw new NullPointerException();
            result = Integer.valueOf(Integer.parseInt(memoryMap.getString(formatStr)));
        }
        return result;
    }

    // Parses the 14-digit text written by formatDateString and stored in "data" entries; the hour
    // pattern kk covers 1 to 24. A parse failure is logged and gives null. SimpleDateFormat is
    // lenient by default, so oversized fields roll over into the next unit instead of failing.
    public final Date convertFromStringToDate(String checkData) {
        if (checkData == null) {
            return null;
        }
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
        dataFormat.toString();
        Date retDate = null;
        try {
            retDate = dataFormat.parse(checkData);
        } catch (ParseException e) {
            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "convertFromStringToDate", DebugLog.eLogKind.M, e.getMessage());
        }
        return retDate;
    }

    // Reads dataSize bytes at pointerAddr as an unsigned number, big-endian unless the configured
    // byte order is 1, in which case the bytes are reversed first. Bytes 01 02 give 258 with order
    // 0 and 513 with order 1. Null data, a range past the end of the array, or a size of zero or
    // less is logged and gives -1. A 4-byte pointer whose top bit is set comes out negative, and
    // callers treat it like that -1.
    public final int readDataPointer(byte[] byteData, int dataSize, int pointerAddr) {
        if (byteData == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointerWithByteData", DebugLog.eLogKind.M, "byteData is null.");
            return -1;
        }
        if (byteData.length < dataSize + pointerAddr) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointerWithByteData", DebugLog.eLogKind.M, "data size and address error.");
            return -1;
        }
        if (dataSize <= 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointerWithByteData", DebugLog.eLogKind.M, "data size error.");
            return -1;
        }
        byte[] dataPointerBytes = new byte[dataSize];
        System.arraycopy(byteData, pointerAddr, dataPointerBytes, 0, dataSize);
        if (1 == getByteOrder() && dataSize > 1)
            dataPointerBytes = DataConvert.reverseBytes(dataPointerBytes);
        int dataPointer = 0;
        for (byte tmpPointer : dataPointerBytes)
            dataPointer = (dataPointer << 8) + (tmpPointer & 0xFF);
        return dataPointer;
    }

    // For a dependent index, gives how many of its records match one base record. Both indexes'
    // "data_pointer_max" values are taken as maximum pointers and turned into counts by adding 1:
    // base max 99 and dependent max 399 give counts 100 and 400, so the ratio is 4. An index that
    // resolves to itself gives 1. A missing map, a missing or non-numeric maximum (which makes a
    // count of 0), or counts that do not divide evenly give -1.
    public final int getVitalDataRatio(int unsentNumMapNo) {
        int baseIndex = getBaseVitalDataIndex(unsentNumMapNo);
        if (baseIndex == unsentNumMapNo) {
            return 1;
        }
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getRatioOfVitalDataNum", DebugLog.eLogKind.M, "memoryMap is null.");
            return -1;
        }
        int baseMax = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_data_pointer_max", new Object[] {
                        Long.valueOf(baseIndex)
                    }), -1) + 1;
        int dataMax = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_data_pointer_max", new Object[] {
                        Long.valueOf(unsentNumMapNo)
                    }), -1) + 1;
        if (0 < baseMax && 0 < dataMax && dataMax % baseMax == 0) {
            int result = dataMax / baseMax;
            return result;
        }
        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getRatioOfVitalDataNum", DebugLog.eLogKind.M, new Object[] { "block size is illegal(", Integer.valueOf(baseMax), ", ", Integer
                    .valueOf(dataMax), ")" });
        return -1;
    }

    // Reads the unsent record count for an index from a read image. The base index's bit layout
    // gives the pointer width (its length divided by 8, in bytes) and, through its '1' characters,
    // the mask; the read offset locates the bytes. The masked value is multiplied by
    // getVitalDataRatio, so a dependent index gets the base count times the ratio. Example: layout
    // "0000000011111111" over bytes 80 05 with order 0 gives 0x8005 & 0x00FF = 5, and a ratio of 4
    // makes 20. Any lookup failure gives -1.
    public final int getUnsentCount(int unsentNumServiceNo, byte[] byteData) {
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnsentNum", DebugLog.eLogKind.M, "memoryMap error.");
            return -1;
        }
        int baseIndex = getBaseVitalDataIndex(unsentNumServiceNo);
        int ratio = getVitalDataRatio(unsentNumServiceNo);
        if (ratio <= 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnsentNum", DebugLog.eLogKind.M, "ratio error.");
            return -1;
        }
        String bitLayout = memoryMap.getString(String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", new Object[] { Long.valueOf(baseIndex) }));
        if (bitLayout == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnsentNum", DebugLog.eLogKind.M, "data pointer bit layout error.");
            return -1;
        }
        // Integer division drops any layout characters beyond a whole number of bytes.
        int dataSize = bitLayout.length() / 8;
        int pointerAddr = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_read", new Object[] {
                        Long.valueOf(baseIndex)
                    }), -1);
        if (pointerAddr < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnsentNum", DebugLog.eLogKind.M, "address error.");
            return -1;
        }
        int bitMask = createBitMask(bitLayout, (byte)49);
        int dataPointer = readDataPointer(byteData, dataSize, pointerAddr);
        if (dataPointer < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getUnsentNum", DebugLog.eLogKind.M, "unsentNum error.");
            return dataPointer;
        }
        int unsentNumWithDataPointer = dataPointer & bitMask;
        return unsentNumWithDataPointer * ratio;
    }

    // Writes an unsent count into a write image at the index's write offset; when unsentNum is
    // null it writes the map's hex "clear value" instead. A non-null count gets a parity bit: a
    // leading 'O' in the layout asks for an odd number of one bits among the value bits plus the
    // parity bit, and any other first character asks for an even number. A missing write offset or
    // clear value returns the initial code-0 result without writing, while layout, hex and
    // position errors return code 12.
    public final ErrorCode setUnsentWithVitalDataIndexID(int servicePointerMapNo, byte[] byteData, Integer unsentNum) {
        long unsentNumUInt;
        String bitLayout;
        ErrorCode ret = ResultFactory.create(0);
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            ret = ResultFactory.createWithMessage(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithVitalDataIndexID");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "memoryMap error.");
            return ret;
        }
        int addrlocateVal = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_write", new Object[] {
                        Long.valueOf(servicePointerMapNo)
                    }), -1);
        if (addrlocateVal < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "addr not found");
            return ret;
        }
        bitLayout = memoryMap.getString(String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", new Object[] {
                        Long.valueOf(servicePointerMapNo)
                    }));
        if (bitLayout == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "bitLayout error.");
            return ResultFactory.createWithMessage(12, "BitLayoutError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsendWithVitalDataIndexID");
        }
        if (unsentNum != null) {
            // the layout part from the first '0' or '1' holds the value bits; a leading 'O' means odd parity
            String parityLayoutStr = "";
            // When the layout contains neither '0' nor '1', the value part stays empty and no bits
            // are counted.
            for (int count = 0; count < bitLayout.length(); count++) {
                String layoutChar = bitLayout.substring(count, count + 1);
                if (layoutChar.equals("0") || layoutChar.equals("1")) {
                    parityLayoutStr = bitLayout.substring(count);
                    break;
                }
            }
            long unsentNumCheckBit = 0L;
            int parityPointer = 0;
            int idx = 0;
            // idx counts from the rightmost character of the value part, matching bit idx of the
            // count. Each '1' character adds that bit to the mask and, when the count has that bit
            // set, adds one to the bit total.
            while (idx < parityLayoutStr.length()) {
                int valueOfPointer = Integer.parseInt(parityLayoutStr.substring(parityLayoutStr.length() - 1 - idx, parityLayoutStr
                            .length() - 1 - idx + 1));
                if (valueOfPointer != 0) {
                    unsentNumCheckBit += (1L << idx);
                    if ((unsentNum.intValue() >> idx) % 2 != 0)
                        parityPointer++;
                }
                idx++;
            }
            unsentNumUInt = unsentNum.intValue();
            // Example: layout "O1111111" gives a 7-character value part and mask 0x7F. The count 3
            // has two one bits, an even total under 'O', so the stored value becomes 3 + 128 =
            // 131, with the parity bit just above the value bits. The count 7 has three one bits
            // and is stored unchanged.
            if ((bitLayout
                    .charAt(0) == 'O' && parityPointer % 2 == 0) || (bitLayout
                    .charAt(0) != 'O' && parityPointer % 2 != 0))
                unsentNumUInt = (unsentNumUInt & unsentNumCheckBit) + (1L << parityLayoutStr.length());
        } else {
            // The clear value is hex text parsed in base 16. It is written with the same byte
            // placement as a count, without any parity bit.
            String unsentNumClear = memoryMap.getString(String.format(Locale.US, "index_%d_num_of_unsend_clear_value", new Object[] {
                            Long.valueOf(servicePointerMapNo)
                        }));
            if (unsentNumClear == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "It does not clear because the setting value does not exist");
                return ret;
            }
            try {
                unsentNumUInt = Long.parseLong(unsentNumClear, 16);
            } catch (NumberFormatException e) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "convert Hex error.");
                return ResultFactory.createWithMessage(12, "CovertHexError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsendWithVitalDataIndexID");
            }
        }
        // Only length / 8 whole bytes are written, and each pass peels off the lowest remaining
        // byte. With order 0 and two bytes, the low byte lands at addrlocateVal + 1 and the high
        // byte at addrlocateVal; with order 1 the low byte goes first, at addrlocateVal.
        int bitLayoutBytelength = bitLayout.length() / 8;
        int i = 0;
        while (i < bitLayoutBytelength) {
            byte setValueByte = (byte)(int)(unsentNumUInt & 0xFFL);
            unsentNumUInt >>= 8L;
            int pos;
            if (getByteOrder() == 1 && bitLayoutBytelength > 1) {
                pos = addrlocateVal + i;
            } else {
                pos = addrlocateVal + bitLayoutBytelength - i - 1;
            }
            // The method writes into byteData in place, so bytes stored before an out-of-range
            // position stay written.
            if (pos >= byteData.length) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsentWithVitalDataIndexID", DebugLog.eLogKind.M, "index error.");
                return ResultFactory.createWithMessage(12, "IndexError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsendWithVitalDataIndexID");
            }
            byteData[pos] = setValueByte;
            i++;
        }
        return ret;
    }

    // Decodes one measurement definition. When a "value" sub-definition exists, its number (or a
    // date as yyyyMMddHHmmss digits, 0 if unreadable) is stored under "measurement" after the
    // version-1 convert lookup. "exponent" always comes from the "index" key, whatever the
    // version, and "unit" comes from hex text. A read failure or a non-hex unit gives null;
    // without "value", the result holds only the exponent and the unit.
    public final Bundle parseMeasurementValue(Bundle decompositionInfo, byte[] byteData) {
        Bundle retMeasurementInfoMap = new Bundle();
        Bundle valueMap = decompositionInfo.getBundle("value");
        if (valueMap != null) {
            boolean isDate = false;
            int dateType = 4;
            // dateType carries the definition's dataType for signedness in version 1. Other
            // versions keep 4, and their bit fields take signedness from their own "signed" key
            // anyway.
            if (1 == this.formatVersion) {
                dateType = decompositionInfo.getInt("dataType", 4);
                isDate = (10 == dateType) ? true : false;
            } else {
                isDate = (0 != decompositionInfo.getInt("valueType", 0)) ? true : false;
            }
            long data;
            if (!isDate) {
                try {
                    data = getValueByType(valueMap, byteData, dateType);
                } catch (Exception e) {
                    DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "parseMeasurementValue", DebugLog.eLogKind.M, e, e.getMessage());
                    return null;
                }
            } else {
                data = 0L;
                Date tmpDate = getDateFromByteData(valueMap, byteData);
                if (tmpDate != null)
                    data = Long.parseLong(formatDateString(tmpDate));
            }
            if (1 == this.formatVersion) {
                Bundle convertBundle = decompositionInfo.getBundle("convert");
                if (convertBundle != null) {
                    String convertresult = convertBundle.getString(String.valueOf(data));
                    if (convertresult != null)
                        data = Long.parseLong(convertresult);
                }
            }
            retMeasurementInfoMap.putLong("measurement", data);
        }
        int exponent = decompositionInfo.getInt("index", 0);
        String unitStr = decompositionInfo.getString("unit", "0000");
        int unit = 0;
        try {
            unit = Integer.parseInt(unitStr, 16);
        } catch (NumberFormatException e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "parseMeasurementValue", DebugLog.eLogKind.M, e, e.getMessage());
            return null;
        }
        retMeasurementInfoMap.putInt("exponent", exponent);
        retMeasurementInfoMap.putInt("unit", unit);
        return retMeasurementInfoMap;
    }

    // Types 0, 2, 4 and 6 read signed and every other type reads unsigned, so type 3, used for
    // date parts, never sign-extends. The flag only takes effect under formatVersion 1, because
    // other versions read "signed" from the definition.
    public final long getValueByType(Bundle bundle, byte[] byteData, int type) throws Exception {
        int signed;
        if (0 != type && 2 != type && 4 != type && 6 != type) {
            signed = 0;
        } else {
            signed = 1;
        }
        return getValueFromByteData(bundle, byteData, 0, signed);
    }

    // Splits the buffer into blockNum equal blocks and checks each one: the expected last byte is
    // the XOR of table entries 7 to 10 with the bitwise complement of the block's second-to-last
    // byte, kept to 8 bits. With a table XOR of 0x5A and a second-to-last byte of 0x12, the
    // expected last byte is 0x5A ^ 0xED = 0xB7. Without a table the method reports a match.
    // Buffers shorter than 3 bytes, or ones that do not split evenly, report a mismatch, and the
    // first failing block ends the check.
    public final boolean checkSBCC(byte[] dataBytes, int blockNum) {
        boolean isMatched;
        if (this.checksumTable == null) {
            return true;
        }
        if (dataBytes == null || dataBytes.length < 3 || dataBytes.length % blockNum != 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSBCC", DebugLog.eLogKind.M, "illegal argument");
            return false;
        }
        isMatched = false;
        short[] sCheckSumTable = new short[this.checksumTable.length];
        for (int i = 0; i < this.checksumTable.length; i++)
            sCheckSumTable[i] = (short)(0xFF & this.checksumTable[i]);
        int blockSize = dataBytes.length / blockNum;
        short[] block = new short[blockSize];
        int j;
        for (j = 0; j < blockNum; j++) {
            int offset = j * blockSize;
            for (int k = 0; k < blockSize; k++)
                block[k] = (short)(dataBytes[offset + k] & 0xFF);
            // ^ 0xFFFFFFFF flips every bit of the promoted int, and the final & 0xFF keeps only
            // the low byte before it is narrowed to short.
            short bcc = (short)((sCheckSumTable[7] ^ sCheckSumTable[8] ^ sCheckSumTable[9] ^ sCheckSumTable[10] ^ (short)(block[blockSize - 2] ^ 0xFFFFFFFF)) & 0xFF);
            isMatched = (bcc == (block[blockSize - 1] & 0xFF));
            if (!isMatched) {
                break;
            }
        }
        return isMatched;
    }

    // Splits the buffer into blockNum equal blocks, where the last two bytes of each block hold a
    // check value for the bytes before them. checkType 1 and 3 read those two bytes little-endian
    // and 2 and 4 big-endian; 1 and 2 use ChecksumCalculator.computeChecksum and 3 and 4 use
    // computeAlternateChecksum. Type 255 skips the computation, so both sides stay 0 and every
    // block matches. Any other type compares the first check byte with the byte sum modulo 256;
    // data F0 20 sums to 0x110 and must carry 10. The first mismatch is logged and ends the loop.
    public final boolean checkData(byte[] dataBytes, int blockNum, int checkType) {
        boolean isMatched;
        if (dataBytes == null || dataBytes.length % blockNum != 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkData", DebugLog.eLogKind.M, "data error.");
            return false;
        }
        isMatched = true;
        int blockSize = dataBytes.length / blockNum;
        // Each block needs at least one data byte before its two check bytes.
        if (blockSize <= 2) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkData", DebugLog.eLogKind.M, "subBlockSize error.");
            return false;
        }
        int subBlockSize = blockSize - 2;
        byte[] block = new byte[subBlockSize];
        byte[] check = new byte[2];
        for (int i = 0; i < blockNum; i++) {
            int offset = i * blockSize;
            System.arraycopy(dataBytes, offset, block, 0, subBlockSize);
            System.arraycopy(dataBytes, offset + blockSize - 2, check, 0, 2);
            int checkResult = 0;
            int checkSum = 0;
            if (255 != checkType)
                switch (checkType) {
                    case 1:
                        checkResult = DataConvert.bytesToUnsignedInt16(check, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                        checkSum = ChecksumCalculator.computeChecksum(block);
                        break;
                    case 2:
                        checkResult = DataConvert.bytesToUnsignedInt16(check, DataConvert.DataConvertByteOrder.BIG_ENDIAN);
                        checkSum = ChecksumCalculator.computeChecksum(block);
                        break;
                    case 3:
                        checkResult = DataConvert.bytesToUnsignedInt16(check, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                        checkSum = ChecksumCalculator.computeAlternateChecksum(block);
                        break;
                    case 4:
                        checkResult = DataConvert.bytesToUnsignedInt16(check, DataConvert.DataConvertByteOrder.BIG_ENDIAN);
                        checkSum = ChecksumCalculator.computeAlternateChecksum(block);
                        break;
                    default:
                        checkResult = DataConvert.byteToUnsignedInt(check[0]) & 0xFF;
                        checkSum = 0;
                        for (byte b : block)
                            checkSum += (b & 0xFF);
                        checkSum = DataConvert.byteToUnsignedInt((byte)checkSum) & 0xFF;
                        break;
                }
            isMatched = (checkResult == checkSum);
            if (!isMatched) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkData", DebugLog.eLogKind.M, new Object[] { dataBytes, "/", Integer.valueOf(blockNum), "/", Integer.valueOf(checkType), " : checkData[", Integer
                            .valueOf(i), "] = ", Integer.valueOf(checkResult), " != ", Integer.valueOf(checkSum) });
                break;
            }
        }
        return isMatched;
    }

    // Counts the one bits in the low bitLayout.length() bits of the pointer read at
    // dataPointerAddr and compares their parity with the layout's rule. A layout containing 'E'
    // (checked first) expects an even count; otherwise a layout containing 'O' expects an odd
    // count. A mismatch increments parityErrorCount, while a layout with neither letter, or an
    // unreadable pointer, is logged and leaves the count alone. Example: the pointer 0x83 under an
    // 8-character 'O' layout has three one bits, an odd count, so there is no error; that is the
    // value setUnsentWithVitalDataIndexID writes for the count 3.
    public final void checkParity(String bitLayout, int dataPointerAddr, byte[] totalData) {
        int parityRule;
        if (bitLayout.contains("E")) {
            parityRule = 1;
        } else if (bitLayout.contains("O")) {
            parityRule = 0;
        } else {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getParityRule", DebugLog.eLogKind.M, "there is no parity check setting error.");
            parityRule = -1;
        }
        if (-1 == parityRule) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkParity", DebugLog.eLogKind.M, new Object[] { "no parity rule error: ", Integer.valueOf(parityRule) });
            return;
        }
        int dataPointer = readDataPointer(totalData, bitLayout.length() / 8, dataPointerAddr);
        if (dataPointer < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "checkParity", DebugLog.eLogKind.M, new Object[] { "dataPointer error: ", Integer.valueOf(dataPointer) });
            return;
        }
        int count = 0;
        int i = 0;
        while (i < bitLayout.length()) {
            // Every bit within the layout length is counted, whatever its layout character, so the
            // parity covers the value bits and the parity bit together.
            if ((dataPointer & 0x1) == 1)
                count++;
            dataPointer >>= 1;
            i++;
        }
        int parityResult = 0;
        if (count % 2 == 0)
            parityResult = 1;
        if ((0 != parityRule || 0 != parityResult) && (1 != parityRule || 1 != parityResult))
            this.parityErrorCount++;
    }

    // Extracts a sequence number from a read image. The layout's '1' characters form the mask, and
    // the masked pointer is shifted right past the mask's trailing zero bits. Layout
    // "0011111111110000" over bytes 12 34 with order 0 gives 0x1234 & 0x3FF0 = 0x1230, which
    // shifts 4 places to 0x123 = 291. A missing map, layout or offset, or an unreadable pointer,
    // gives -1.
    public final int getSequenceNumber(int dataPointerNo, byte[] totalData) {
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSequenceNumber", DebugLog.eLogKind.M, "memoryMap error.");
            return -1;
        }
        String bitLayout = memoryMap.getString(String.format(Locale.US, "index_%d_sequence_number_bit_layout", new Object[] {
                        Integer.valueOf(dataPointerNo)
                    }), null);
        if (bitLayout == null || bitLayout.isEmpty()) {
            return -1;
        }
        int dataSize = bitLayout.length() / 8;
        int dataOffsetAddr = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_sequence_number_byte_offset_in_read", new Object[] {
                        Integer.valueOf(dataPointerNo)
                    }), -1);
        if (dataOffsetAddr < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSequenceNumber", DebugLog.eLogKind.M, "address error.");
            return -1;
        }
        int bitMask = createBitMask(bitLayout, (byte)49);
        int sequenceNo = readDataPointer(totalData, dataSize, dataOffsetAddr);
        if (sequenceNo == -1) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSequenceNumber", DebugLog.eLogKind.M, "sequenceNo error.");
            return sequenceNo;
        }
        sequenceNo &= bitMask;
        // The & Integer.MAX_VALUE after each shift clears the sign bit that >> copies in. With an
        // all-zero mask, the loop runs once per layout character over a value that is already 0.
        for (int i = 0; i < bitLayout.length() && (
            bitMask >> i & 0x1) != 1; i++) {
            sequenceNo >>= 1L;
            sequenceNo &= Integer.MAX_VALUE;
        }
        return sequenceNo;
    }

    // Lists the indexes whose "dependentID" equals the given base index, scanning from
    // vitalDataIndex1 upward until a number is missing; it is the reverse lookup of
    // getBaseVitalDataIndex. Entries without a dependentID read as 0 and never match, and a
    // present entry that is not a Bundle is logged and skipped.
    public final ArrayList<Integer> getSubVitalDataIndexIDs(int dataPointerServicePointerNo) {
        ArrayList<Integer> retServicePointerList = new ArrayList<Integer>();
        int servicePointerNo = 1;
        String key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(servicePointerNo) });
        while (this.vitalDataIndexBundle.containsKey(key)) {
            Bundle vitalDataIndexConvertFormatMap = this.vitalDataIndexBundle.getBundle(key);
            if (vitalDataIndexConvertFormatMap == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getSubVitalDataIndexIDs", DebugLog.eLogKind.M, "vitalDataIndexConvertFormat is null.");
            } else {
                int dependencyID = vitalDataIndexConvertFormatMap.getInt("dependentID", 0);
                if (dependencyID > 0 && dependencyID == dataPointerServicePointerNo)
                    retServicePointerList.add(Integer.valueOf(servicePointerNo));
            }
            servicePointerNo++;
            key = String.format(Locale.US, "vitalDataIndex%d", new Object[] { Long.valueOf(servicePointerNo) });
        }
        return retServicePointerList;
    }

    // Derives the largest sequence value from the first run of '1' characters in the sequence
    // layout. Each '1' in that run doubles the total and adds one, so a run of n characters gives
    // 2^n - 1, and the first other character after the run stops the scan. Layout "0011110000"
    // steps through 1, 3, 7 and 15, giving 15. A missing or empty map or layout gives 0, and -1
    // appears only if UTF-8 encoding fails.
    public final int getMaxSequenceNumber(int dataPointerNo) {
        int maxSequenceNo;
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null || memoryMap.isEmpty()) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getMaxSequenceNumber", DebugLog.eLogKind.M, "memoryMap error.");
            return 0;
        }
        String bitLayout = memoryMap.getString(String.format(Locale.US, "index_%d_sequence_number_bit_layout", new Object[] {
                        Integer.valueOf(dataPointerNo)
                    }));
        if (bitLayout == null || bitLayout.isEmpty()) {
            return 0;
        }
        byte[] bitAnalysis = null;
        try {
            bitAnalysis = bitLayout.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "createUseBitMask", DebugLog.eLogKind.M, e, e.getMessage());
            return -1;
        }
        DataConvert.bytesToHex(bitAnalysis);
        maxSequenceNo = 0;
        for (int i = 0; i < bitLayout.length(); i++) {
            if (bitAnalysis[i] == 49) {
                if (i > 0)
                    maxSequenceNo <<= 1;
                maxSequenceNo++;
            } else if (maxSequenceNo != 0) {
                break;
            }
        }
        return maxSequenceNo;
    }

    // Expands each hex digit, in either case, into four binary characters, so "a5" becomes
    // "10100101". Null or empty input, or any non-hex character, gives an empty string.
    // setValueToByteData computes bit offsets from this output being exactly four times the input
    // length.
    public final String hexToBinary(String hex) {
        if (hex == null || hex.length() == 0) {
            return "";
        }
        StringBuffer bin = new StringBuffer();
        int i;
        for (i = 0; i < hex.length(); i++) {
            String binary;
            char hexChar = hex.toCharArray()[i];
            switch (hexChar) {
                case '0':
                    binary = "0000";
                    break;
                case '1':
                    binary = "0001";
                    break;
                case '2':
                    binary = "0010";
                    break;
                case '3':
                    binary = "0011";
                    break;
                case '4':
                    binary = "0100";
                    break;
                case '5':
                    binary = "0101";
                    break;
                case '6':
                    binary = "0110";
                    break;
                case '7':
                    binary = "0111";
                    break;
                case '8':
                    binary = "1000";
                    break;
                case '9':
                    binary = "1001";
                    break;
                case 'a':
                    binary = "1010";
                    break;
                case 'b':
                    binary = "1011";
                    break;
                case 'c':
                    binary = "1100";
                    break;
                case 'd':
                    binary = "1101";
                    break;
                case 'e':
                    binary = "1110";
                    break;
                case 'f':
                    binary = "1111";
                    break;
                case 'A':
                    binary = "1010";
                    break;
                case 'B':
                    binary = "1011";
                    break;
                case 'C':
                    binary = "1100";
                    break;
                case 'D':
                    binary = "1101";
                    break;
                case 'E':
                    binary = "1110";
                    break;
                case 'F':
                    binary = "1111";
                    break;
                default:
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "hexToBinary", DebugLog.eLogKind.M, "string error.");
                    return "";
            }
            bin.append(binary);
        }
        return bin.toString();
    }

    // Writes user-edited settings into a write image. deviceSettingInfo maps a device setting
    // number to a bundle of setting keys, each holding "data" text with "exponent" and "unit", in
    // the shape parseSettingInfo produces; the matching definitions come from userBundle. All
    // edits go to a copy that is copied back into byteData only after every setting succeeds, so
    // any error leaves byteData untouched. Setting numbers or keys without a definition are
    // skipped; most malformed input returns code 13 and map problems return code 12.
    public final ErrorCode setSettingInfoWriteIndex(byte[] byteData, Bundle deviceSettingInfo) {
        ErrorCode result = ResultFactory.create(0);
        byte[] editData = new byte[byteData.length];
        System.arraycopy(byteData, 0, editData, 0, byteData.length);
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            result = ResultFactory.createWithMessage(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "memoryMap error.");
            return result;
        }
        // blockNum serves both as the block count and as the number of the last block, whose
        // offset and size fix the image length checked below.
        int blockNum = getIntOrDefault(memoryMap, "index_setting_info_num_of_blocks", -1);
        if (blockNum < 0) {
            result = ResultFactory.createWithMessage(12, "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "blockNum error.");
            return result;
        }
        int indexSize = getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
        if (indexSize < 0) {
            result = ResultFactory.createWithMessage(12, "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "indexSize error.");
            return result;
        }
        int blockSize = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_size", new Object[] { Long.valueOf(blockNum) }), -1);
        if (blockSize < 0) {
            result = ResultFactory.createWithMessage(12, "BlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "blockSize error.");
            return result;
        }
        int blockAddressOffset = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_address_offset", new Object[] { Long.valueOf(blockNum) }), -1);
        if (blockAddressOffset < 0) {
            result = ResultFactory.createWithMessage(12, "BlockAddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "blockAddressOffset error.");
            return result;
        }
        int wordSize = getIntOrDefault(memoryMap, "word_size_in_bytes", -1);
        if (wordSize <= 0) {
            result = ResultFactory.createWithMessage(12, "WordSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "wordSize error.");
            return result;
        }
        // The image must end exactly after the last block and the unsent-index area: an offset of
        // 10 words of 2 bytes, a block size of 18 and an index size of 4 require 20 + 18 + 4 = 42
        // bytes.
        if (blockAddressOffset * wordSize + blockSize + indexSize != editData.length) {
            result = ResultFactory.createWithMessage(12, "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, "indexSize error.");
            return result;
        }
        Iterator<String> deviceSettingNoIterator = deviceSettingInfo.keySet().iterator();
        while (deviceSettingNoIterator.hasNext()) {
            String deviceSettingNo = deviceSettingNoIterator.next();
            Bundle deviceSettingInfoForNo = deviceSettingInfo.getBundle(deviceSettingNo);
            if (deviceSettingInfoForNo == null) {
                result = ResultFactory.createWithMessage(13, "GetDeviceSettingError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "get deviceSetting error: ", deviceSettingNo });
                return result;
            }
            String keyName = String.format(Locale.US, "user%s", new Object[] { deviceSettingNo });
            Bundle deviceSettingInfoMap = this.userBundle.getBundle(keyName);
            if (deviceSettingInfoMap == null)
                continue;
            deviceSettingInfoForNo.toString();
            deviceSettingInfoMap.toString();
            Iterator<String> settingInfoIterator = deviceSettingInfoForNo.keySet().iterator();
            while (settingInfoIterator.hasNext()) {
                String settingInfoKey = settingInfoIterator.next();
                Bundle settingInfoMap = deviceSettingInfoForNo.getBundle(settingInfoKey);
                if (settingInfoMap == null) {
                    result = ResultFactory.createWithMessage(13, "GetSettingInfoError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "get settingInfo error: ", settingInfoKey });
                    return result;
                }
                // A definition key may be stored in either case; the lowercase form is tried
                // first.
                Bundle userSettingInfo = deviceSettingInfoMap.getBundle(settingInfoKey.toLowerCase());
                if (userSettingInfo == null)
                    userSettingInfo = deviceSettingInfoMap.getBundle(settingInfoKey.toUpperCase());
                if (userSettingInfo == null)
                    continue;
                Bundle valueMap = userSettingInfo.getBundle("value");
                if (valueMap == null) {
                    result = ResultFactory.createWithMessage(13, "GetValueMapError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "get valueMap error: ", settingInfoKey });
                    return result;
                }
                BleLogRouter.bundleToString(valueMap);
                int dataTypeForMAV = userSettingInfo.getInt("type", 0);
                String dataForMAV = settingInfoMap.getString("data");
                long value = 0L;
                int exponentOffset = 0;
                if (dataForMAV == null) {
                    result = ResultFactory.createWithMessage(13, "GetValueError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "get settingInfo map error: ", settingInfoKey });
                    return result;
                }
                // type 0 data is decimal text, which DataConvert.parseSfloatString splits into a
                // mantissa and an exponent offset that is added to the input exponent later. Other
                // types are hex text, so "ff" gives 255.
                if (dataTypeForMAV == 0) {
                    try {
                        DataConvert.ScaledValue scaledValue = DataConvert.parseSfloatString(dataForMAV);
                        value = scaledValue.mantissa;
                        exponentOffset = scaledValue.exponent;
                    } catch (NullPointerException | FormatException e) {
                        result = ResultFactory.createWithMessage(13, "ConvertStringToSFloat16Error OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                        DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, e, e.getMessage());
                        return result;
                    }
                } else {
                    try {
                        value = Long.parseLong(dataForMAV, 16);
                    } catch (NumberFormatException e) {
                        result = ResultFactory.createWithMessage(13, "convertHexError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                        DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, e, e.getMessage());
                        return result;
                    }
                }
                DebugLog.eLogKind eLogKind4 = DebugLog.eLogKind.M;
                if (1 == this.formatVersion) {
                    Bundle convertBundle = userSettingInfo.getBundle("convert");
                    if (convertBundle != null) {
                        // The version-1 convert map is keyed by the original data text, not by the
                        // parsed number. Its result replaces the value but leaves the exponent
                        // offset as it was.
                        String convertresult = convertBundle.getString(dataForMAV);
                        if (convertresult != null)
                            try {
                                value = Long.parseLong(convertresult);
                            } catch (NumberFormatException e) {
                                result = ResultFactory.createWithMessage(12, "convertMapParseError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "convertMap error: ", settingInfoKey });
                                return result;
                            }
                    }
                }
                boolean isDate = false;
                if (1 == this.formatVersion) {
                    int dataType = userSettingInfo.getInt("dataType", 4);
                    isDate = (10 == dataType) ? true : false;
                } else {
                    isDate = (1 == userSettingInfo.getInt("valueType", 0)) ? true : false;
                }
                // A date setting carries yyyyMMddHHmmss digits as its value. Each component
                // present in the value map is written in the order year, month, day, hour, minute,
                // second; the first failing write stops the rest, and its code ends the method
                // below. An unparsable date sets code 2.
                if (isDate) {
                    Date date = convertFromStringToDate(String.valueOf(value));
                    result = ResultFactory.create(0);
                    if (date == null) {
                        result = ResultFactory.createWithMessage(2, "DateIsNULL OGSCMemoryMapAnalyzer.setDateToByteData");
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "date is null.");
                    } else {
                        date.getYear();
                        date.getMonth();
                        date.getDate();
                        date.getHours();
                        date.getMinutes();
                        date.getSeconds();
                        Bundle yearMap = valueMap.getBundle("year");
                        // Date keeps the year minus 1900 and a zero-based month, hence the + 1900
                        // and + 1 before writing.
                        if (yearMap != null && !(result = setValueToByteData(date.getYear() + 1900L, yearMap, editData)).isZero()) {
                            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "yearMap error.");
                        } else {
                            Bundle monthMap = valueMap.getBundle("month");
                            if (monthMap != null && !(result = setValueToByteData(date.getMonth() + 1L, monthMap, editData)).isZero()) {
                                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "monthMap error.");
                            } else {
                                Bundle dayMap = valueMap.getBundle("day");
                                if (dayMap != null && !(result = setValueToByteData(date.getDate(), dayMap, editData)).isZero()) {
                                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "dayMap error.");
                                } else {
                                    Bundle hourMap = valueMap.getBundle("hour");
                                    if (hourMap != null && !(result = setValueToByteData(date.getHours(), hourMap, editData)).isZero()) {
                                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "hourMap error.");
                                    } else {
                                        Bundle minuteMap = valueMap.getBundle("minute");
                                        if (minuteMap != null && !(result = setValueToByteData(date.getMinutes(), minuteMap, editData)).isZero()) {
                                            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "minuteMap error.");
                                        } else {
                                            Bundle secondMap = valueMap.getBundle("second");
                                            if (secondMap != null && !(result = setValueToByteData(date.getSeconds(), secondMap, editData)).isZero()) {
                                                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setDateToByteData", eLogKind4, "secondMap error.");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int unit = settingInfoMap.getInt("unit", 0);
                    // The input exponent is the caller's exponent plus any offset that came from
                    // parsing the SFloat text.
                    int exponent = settingInfoMap.getInt("exponent", 0) + exponentOffset;
                    String checkValue = userSettingInfo.getString("unit", "0000");
                    int checkUnit;
                    try {
                        checkUnit = Integer.parseInt(checkValue, 16);
                    } catch (NumberFormatException e) {
                        result = ResultFactory.createWithMessage(12, "SetValueError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", DebugLog.eLogKind.M, new Object[] { "convert Hex error: ", settingInfoKey });
                        return result;
                    }
                    int indexOffset = 0;
                    if (1 == this.formatVersion) {
                        indexOffset = userSettingInfo.getInt("index", 0);
                    } else {
                        indexOffset = userSettingInfo.getInt("exponent", 0);
                    }
                    long tmpValue = value;
                    // exponentDiff compares the input's decimal exponent with the definition's.
                    // Value 123 at exponent -1, written to a definition with exponent -2, gives
                    // diff 1 and 1230. With a definition exponent of 0 the diff is -1, and after
                    // unit conversion 123 * 0.1 = 12.3 is truncated to 12.
                    int exponentDiff = exponent - indexOffset;
                    if (exponentDiff > 0)
                        tmpValue = tmpValue * (long)Math.pow(10.0, exponentDiff);
                    // unit conversion is only supported for the two known unit pairs
                    Long convertValue;
                    // Equal unit codes pass the value through. Code 4144 written to a 4098
                    // definition is multiplied by 2.54, and 8208 written to 8195 by 0.4536, both
                    // truncated toward zero; 100 becomes 254 or 45.
                    if (unit == checkUnit) {
                        convertValue = tmpValue;
                    } else if (unit == 4144) {
                        convertValue = (checkUnit == 4098) ? Long.valueOf((long)(tmpValue * 2.54D)) : null;
                    } else if (unit == 8208 && checkUnit == 8195) {
                        convertValue = (long)(tmpValue * 0.4536D);
                    } else {
                        convertValue = null;
                    }
                    // Negative scaling is applied after the unit conversion, so each of the two
                    // steps truncates on its own.
                    if (convertValue != null && exponentDiff < 0)
                        convertValue = (long)(Math.pow(10.0, exponentDiff) * convertValue.longValue());
                    if (convertValue == null) {
                        result = ResultFactory.createWithMessage(13, "convertUnitError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndex");
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", eLogKind4, new Object[] { "convertUnit error: ", settingInfoKey });
                        return result;
                    }
                    result = setValueToByteData(convertValue.longValue(), valueMap, editData);
                }
                if (0L != result.getCode()) {
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndex", eLogKind4, new Object[] { "set Value error: ", settingInfoKey });
                    return result;
                }
            }
        }
        System.arraycopy(editData, 0, byteData, 0, byteData.length);
        return result;
    }

    // Encodes value into the bit field that addressMap describes inside byteData. The value first
    // passes through the version-1 function chain or the calculate list, then through
    // DataConvert.roundToMultiple when "resolution" is positive, then the convert map outside
    // version 1, and then a range check against the optional minValue and maxValue. Its low
    // bitSize bits are then spliced into the field's existing bytes, leaving the other bits of
    // those bytes as they were. The result reaches byteData only on success.
    public final ErrorCode setValueToByteData(long value, Bundle addressMap, byte[] byteData) {
        String hexString;
        ErrorCode errorCode = ResultFactory.create(0);
        byte[] editData = new byte[byteData.length];
        System.arraycopy(byteData, 0, editData, 0, byteData.length);
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", DebugLog.eLogKind.M, "memoryMap is null.");
            return ResultFactory.createWithMessage(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setValueToByteData");
        }
        // addressOffset counts words here: it is multiplied by word_size_in_bytes (default 2), so
        // offset 5 with 2-byte words starts at byte 10. A negative offset is treated as 0.
        int byteOffset = addressMap.getInt("addressOffset", 0);
        if (0 <= byteOffset) {
            byteOffset = getIntOrDefault(memoryMap, "word_size_in_bytes", 2) * byteOffset;
        } else {
            byteOffset = 0;
        }
        DebugLog.eLogKind eLogKind1 = DebugLog.eLogKind.M;
        int size = addressMap.getInt("size", 1);
        int startBit = addressMap.getInt("startBit", 0);
        int bitSize = addressMap.getInt("bitSize", size * 8 - startBit);
        if (1 == this.formatVersion) {
            Bundle functionBundle = addressMap.getBundle("function");
            if (functionBundle != null) {
                try {
                    // Right operands inside the function or calculate chain are read from byteData
                    // as passed in, before this value is written.
                    value = getValueWithFunction(functionBundle, byteData, value);
                } catch (Exception e) {
                    DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", DebugLog.eLogKind.M, e, e.getMessage());
                    return ResultFactory.createWithMessage(12, "GetValueWithFunctonError OGSCMemoryMapAnalyzer.setValueToByteData");
                }
            }
        } else {
            ArrayList<Bundle> calculateMap = addressMap.getParcelableArrayList("calculate");
            if (calculateMap != null) {
                try {
                    value = getValueWithCalculateMap(calculateMap, byteData, value);
                } catch (Exception e) {
                    DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", DebugLog.eLogKind.M, e, e.getMessage());
                    return ResultFactory.createWithMessage(12, "GetValueWithCalculateMapsError OGSCMemoryMapAnalyzer.setValueToByteData");
                }
            }
        }
        int resolution = addressMap.getInt("resolution", -1);
        if (resolution > 0)
            value = DataConvert.roundToMultiple(value, resolution);
        if (1 != this.formatVersion) {
            Bundle convertBundle = addressMap.getBundle("convert");
            if (convertBundle != null) {
                String convertresult = convertBundle.getString(String.valueOf(value));
                if (convertresult != null)
                    value = Long.parseLong(convertresult);
            }
        }
        // outOfRangeAct 0 clamps the value to the bound it crossed, 1 substitutes "defaultValue"
        // (code 12 if that key is absent), 2 returns success without writing, 3 returns code 13,
        // and any other value returns code 12. With maxValue 100, a value of 150 becomes 100 under
        // act 0.
        int outOfRangeAct = addressMap.getInt("outOfRangeAct", 0);
        long minValue = Long.MIN_VALUE, maxValue = Long.MAX_VALUE;
        if (addressMap.containsKey("minValue"))
            minValue = Long.parseLong(addressMap.get("minValue").toString());
        if (addressMap.containsKey("maxValue"))
            maxValue = Long.parseLong(addressMap.get("maxValue").toString());
        // checkValue keeps Long.MIN_VALUE while the value lies within [minValue, maxValue];
        // otherwise it holds the bound that was crossed.
        long checkValue = Long.MIN_VALUE;
        if (value < minValue) {
            checkValue = minValue;
        } else if (value > maxValue) {
            checkValue = maxValue;
        }
        if (Long.MIN_VALUE != checkValue) {
            switch (outOfRangeAct) {
                case 1:
                    if (addressMap.containsKey("defaultValue")) {
                        value = Long.parseLong(addressMap.get("defaultValue").toString());
                        break;
                    }
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", eLogKind1, "defaultValue is illegal");
                    return ResultFactory.createWithMessage(12, "DefaultValueIsIllegal OGSCMemoryMapAnalyzer.setValueToByteData");
                case 0:
                    value = checkValue;
                    break;
                case 2:
                    return errorCode;
                case 3:
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", eLogKind1, "NoChangeValueNG");
                    return ResultFactory.createWithMessage(13, "NoChangeValueNG OGSCMemoryMapAnalyzer.setValueToByteData");
                default:
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", eLogKind1, "outOfRangeAct error.");
                    return ResultFactory.createWithMessage(12, "OutOfRangeActError OGSCMemoryMapAnalyzer.setValueToByteData");
            }
        }
        // The field's bytes must lie inside the image; a byteOffset plus size beyond its length
        // gives code 12.
        if (editData.length < byteOffset + size) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", eLogKind1, "set byteOffset size error.");
            return ResultFactory.createWithMessage(12, "SetBytOffsetSizeError OGSCMemoryMapAnalyzer.setValueToByteData");
        }
        byte[] memoryMapData = new byte[size];
        System.arraycopy(editData, byteOffset, memoryMapData, 0, size);
        int byteOrder = addressMap.getInt("byteOrder", -1);
        if (byteOrder == -1)
            byteOrder = getByteOrder();
        if (1 == byteOrder && size > 1)
            memoryMapData = DataConvert.reverseBytes(memoryMapData);
        try {
            hexString = DataConvert.bytesToHex(memoryMapData);
        } catch (Exception e) {
            DebugLog.logErrorThrowable("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", DebugLog.eLogKind.M, e, e.getMessage());
            return ResultFactory.create(13);
        }
        String valueBitStr = hexToBinary(hexString);
        // The value becomes 16 hex digits in two's complement and then 64 binary characters, of
        // which the low bitSize are kept. A negative value therefore contributes its low bits; -1
        // in 4 bits is 1111.
        String valueHex = String.format(Locale.US, "%016x", new Object[] { Long.valueOf(value) });
        String valueStr = hexToBinary(valueHex);
        valueStr = valueStr.substring(valueStr.length() - bitSize);
        // Bit positions count from the least significant end, as in getBitData. Existing bytes AB
        // CD with startBit 4 and bitSize 8 give startOffset 16 - 12 = 4, and writing 0x12 replaces
        // 10111100 with 00010010, which yields A1 2D.
        int startOffset = valueBitStr.length() - (startBit + bitSize);
        if (0 <= startOffset && startOffset + bitSize <= valueBitStr.length()) {
            StringBuilder strBuild = new StringBuilder(valueBitStr);
            strBuild.replace(startOffset, (startOffset + bitSize), valueStr);
            String bin = strBuild.toString();
            valueHex = "";
            // The labelled block turns the spliced binary text back into hex, four characters at a
            // time. An unexpected nibble is logged and leaves valueHex empty.
            binaryToHex:
            {
                if (bin.length() >= 1) {
                    StringBuilder hex = new StringBuilder();
                    int i;
                    for (i = 0; i < bin.length() / 4; i++) {
                        String nibble = bin.substring(i * 4, (i * 4) + 4);
                        if (nibble.compareTo("0000") == 0) {
                            hex.append("0");
                            continue;
                        }
                        if (nibble.compareTo("0001") == 0) {
                            hex.append("1");
                            continue;
                        }
                        if (nibble.compareTo("0010") == 0) {
                            hex.append("2");
                            continue;
                        }
                        if (nibble.compareTo("0011") == 0) {
                            hex.append("3");
                            continue;
                        }
                        if (nibble.compareTo("0100") == 0) {
                            hex.append("4");
                            continue;
                        }
                        if (nibble.compareTo("0101") == 0) {
                            hex.append("5");
                            continue;
                        }
                        if (nibble.compareTo("0110") == 0) {
                            hex.append("6");
                            continue;
                        }
                        if (nibble.compareTo("0111") == 0) {
                            hex.append("7");
                            continue;
                        }
                        if (nibble.compareTo("1000") == 0) {
                            hex.append("8");
                            continue;
                        }
                        if (nibble.compareTo("1001") == 0) {
                            hex.append("9");
                            continue;
                        }
                        if (nibble.compareTo("1010") == 0) {
                            hex.append("a");
                            continue;
                        }
                        if (nibble.compareTo("1011") == 0) {
                            hex.append("b");
                            continue;
                        }
                        if (nibble.compareTo("1100") == 0) {
                            hex.append("c");
                            continue;
                        }
                        if (nibble.compareTo("1101") == 0) {
                            hex.append("d");
                            continue;
                        }
                        if (nibble.compareTo("1110") == 0) {
                            hex.append("e");
                            continue;
                        }
                        if (nibble.compareTo("1111") == 0) {
                            hex.append("f");
                            continue;
                        }
                        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "binaryToHex", DebugLog.eLogKind.M, "string error.");
                        break binaryToHex;
                    }
                    valueHex = hex.toString();
                }
            }
            memoryMapData = DataConvert.hexStringToBytes(valueHex);
            // For byte order 1 the bytes are reversed back, so the stored order matches the order
            // in which they were read.
            if (1 == byteOrder && memoryMapData.length > 1)
                memoryMapData = DataConvert.reverseBytes(memoryMapData);
            byte[] tmpData = new byte[memoryMapData.length];
            System.arraycopy(memoryMapData, 0, tmpData, 0, memoryMapData.length);
            // Only the size bytes at byteOffset change in the working copy, which then overwrites
            // byteData as a whole.
            System.arraycopy(tmpData, 0, editData, byteOffset, size);
            System.arraycopy(editData, 0, byteData, 0, byteData.length);
            return errorCode;
        }
        DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setValueToByteData", eLogKind1, "set bit error.");
        return ResultFactory.createWithMessage(12, "SetBitError OGSCMemoryMapAnalyzer.setValueToByteData");
    }

    // Reports whether any bit marked 'F' (byte value 70) in the index's data pointer layout is set
    // in the pointer read from dataBytes. Layout "F000000000000000" over bytes 80 01 with order 0
    // gives the mask 0x8000 and the pointer 0x8001, so TRUE. Every lookup failure returns FALSE,
    // so a failure looks the same as an unset flag.
    public final Boolean getRecordDataFullFlag(int index, byte[] dataBytes) {
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRecordDataFullFlag", DebugLog.eLogKind.M, "memoryMap error.");
            return Boolean.FALSE;
        }
        String bitLayout = memoryMap.getString(String.format(Locale.US, "index_%d_data_pointer_bit_layout", new Object[] { Integer.valueOf(index) }), null);
        if (bitLayout == null) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRecordDataFullFlag", DebugLog.eLogKind.M, new Object[] { Integer.valueOf(index), "'s data pointer bit layout error." });
            return Boolean.FALSE;
        }
        int dataPointerLenth = bitLayout.length() / 8;
        int dataPointerAddress = getIntOrDefault(memoryMap, String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", new Object[] {
                        Integer.valueOf(index)
                    }), -1);
        if (dataPointerAddress < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRecordDataFullFlag", DebugLog.eLogKind.M, new Object[] { Integer.valueOf(index), "'s address error." });
            return Boolean.FALSE;
        }
        int bitMask = createBitMask(bitLayout, (byte)70);

        int dataPointer = readDataPointer(dataBytes, dataPointerLenth, dataPointerAddress);
        if (dataPointer < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "getRecordDataFullFlag", DebugLog.eLogKind.M, new Object[] { Integer.valueOf(index), "'s dataPointer error." });
            return Boolean.FALSE;
        }
        dataPointer &= bitMask;
        return Boolean.valueOf((dataPointer != 0));
    }

    // Returns 0, 1 or 2 by comparing a new time with the device time shifted by checkTime seconds,
    // under configBundle's "timeUpdateRule". Rule 0 always gives 0; rules 1 and 2 use a tolerance
    // of 600 seconds, rule 3 uses 60 and rule 4 uses 30. A difference within the tolerance gives
    // 2. For rules 1 to 3, a larger difference gives 1 only when the two times fall on different
    // calendar days and are less than a day apart, and 0 otherwise. A negative checkTime, an
    // unknown rule, or a missing or unparsable new time gives 1.
    public final int canUpdateDate(Bundle tmpNewTimeMap, Bundle tmpDeviceTimeMap, long checkTime) {
        long tempDiffTime = 0L;
        int updateState = 0;
        if (checkTime < 0L) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "canUpdateDateRule", DebugLog.eLogKind.M, "illegal argument");
            return 1;
        }
        int timeUpdateRule = this.configBundle.getInt("timeUpdateRule", 0);
        if (timeUpdateRule != 0) {
            long timeDifference;
            switch (timeUpdateRule) {
                case 1:
                case 2:
                    timeDifference = 600L;
                    break;
                case 3:
                    timeDifference = 60L;
                    break;
                case 4:
                    timeDifference = 30L;
                    break;
                default:
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "canUpdateDateRule", DebugLog.eLogKind.M, new Object[] { "timeUpdateRule error ", Integer.valueOf(timeUpdateRule) });
                    return 1;
            }
            String tmpFromStr = tmpNewTimeMap.getString("data");
            if (tmpFromStr == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "canUpdateDateRule", DebugLog.eLogKind.M, "tmpNewtime is null.");
                return 1;
            }
            // Without a device time map, the empty string fails to parse and tmpToDate is null:
            // rules 2 to 4 then give 1 and rule 1 gives 0. A map without "data" falls back to the
            // new time, which leaves only the checkTime offset as the difference.
            String tmpToStr = "";
            if (tmpDeviceTimeMap != null)
                tmpToStr = tmpDeviceTimeMap.getString("data", tmpFromStr);
            Date tmpFromDate = convertFromStringToDate(tmpFromStr);
            Date tmpToDate = convertFromStringToDate(tmpToStr);
            if (tmpFromDate == null) {
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "canUpdateDateRule", DebugLog.eLogKind.M, "fromFormatNewDate is null.");
                return 1;
            }
            if (tmpToDate != null) {
                // checkTime seconds are added to the device time before the comparison, and the
                // difference is taken as an absolute value in whole seconds.
                tmpToDate = new Date(tmpToDate.getTime() + 1000L * checkTime);
                tempDiffTime = Math.abs(tmpFromDate.getTime() - tmpToDate.getTime());
            }
            long diffTime = tempDiffTime / 1000L;
            if (tmpToDate != null) {
                if (4 == timeUpdateRule) {
                    if (diffTime <= timeDifference)
                        updateState = 2;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String fromDateStr = sdf.format(tmpFromDate);
                    String toDateStr = sdf.format(tmpToDate);
                    boolean isSameDay = fromDateStr.equals(toDateStr);
                    // Example under rule 3: a new time of 00:00:30 and a device time of 23:59:00
                    // on the previous day differ by 90 seconds, which is more than 60, on
                    // different days and under 86400, so the result is 1. The same 90 seconds
                    // within one day gives 0.
                    if (diffTime > timeDifference) {
                        if (!isSameDay && diffTime < 86400L)
                            updateState = 1;
                    } else {
                        updateState = 2;
                    }
                }
            } else if (1 != timeUpdateRule) {
                updateState = 1;
            }
        }
        return updateState;
    }

    // Recomputes the one-byte checksum of each settings block in a write image. The image length
    // must equal the last block's word offset times word_size_in_bytes (default 2 in this method),
    // plus the last block's size, plus the unsent-index size. Each block's data starts at its word
    // offset times the word size plus that index size and spans the block size minus 2 bytes; the
    // byte sum modulo 256 goes into the byte that follows. Data 80 90 sums to 0x110 and stores 10.
    // The work happens on a copy, so an error part-way through leaves byteData unchanged.
    public final ErrorCode writeIndexChecksum(byte[] byteData) {
        ErrorCode result = ResultFactory.create(0);
        Bundle memoryMap = getMemoryMap();
        if (memoryMap == null) {
            result = ResultFactory.createWithMessage(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "memoryMap error.");
            return result;
        }
        if (byteData == null) {
            result = ResultFactory.createWithMessage(2, "ByteDataIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "byteData is null.");
            return result;
        }
        int blockNum = getIntOrDefault(memoryMap, "index_setting_info_num_of_blocks", -1);
        if (blockNum < 0) {
            result = ResultFactory.createWithMessage(12, "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "address error.");
            return result;
        }
        int readIndexSize = getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
        if (readIndexSize < 0) {
            result = ResultFactory.createWithMessage(12, "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "address error.");
            return result;
        }
        int wordSize = getIntOrDefault(memoryMap, "word_size_in_bytes", 2);
        int lastBlockSize = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_size", new Object[] { Long.valueOf(blockNum) }), -1);
        if (lastBlockSize < 0) {
            result = ResultFactory.createWithMessage(12, "BlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "block size error.");
            return result;
        }
        int lastBlockAddressOffset = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_address_offset", new Object[] { Long.valueOf(blockNum) }), -1);
        if (lastBlockAddressOffset < 0) {
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "address offset error.");
            result = ResultFactory.createWithMessage(12, "LastBlockAddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            return result;
        }
        // A length mismatch returns code 9, unlike the code 12 used for the map problems and the
        // code 2 used for null data.
        int readDataSize = lastBlockAddressOffset * wordSize + lastBlockSize + readIndexSize;
        if (readDataSize != byteData.length) {
            result = ResultFactory.createWithMessage(9, "ReadIndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "read index size error.");
            return result;
        }
        int readUnsentSize = getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
        if (readUnsentSize < 0) {
            result = ResultFactory.createWithMessage(12, "UnsendSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
            DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "unsent size error.");
            return result;
        }
        byte[] blockCheckSumData = new byte[byteData.length];
        System.arraycopy(byteData, 0, blockCheckSumData, 0, byteData.length);
        // Blocks are numbered from 1 up to blockNum, each with its own offset and size keys.
        for (int i = 1; i <= blockNum; i++) {
            int blockAddressOffset = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_address_offset", new Object[] { Long.valueOf(i) }), -1);
            if (blockAddressOffset < 0) {
                result = ResultFactory.createWithMessage(12, "EachBlockAddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "address offset error.");
                return result;
            }
            int size = getIntOrDefault(memoryMap, String.format(Locale.US, "index_setting_info_block_%d_size", new Object[] { Long.valueOf(i) }), -1) - 2;
            if (size < 0) {
                result = ResultFactory.createWithMessage(12, "IndexSettingInfoBlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
                DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "size error.");
                return result;
            }
            byte checksum = 0;
            int base = blockAddressOffset * wordSize + readUnsentSize;
            for (int j = 0; j < size; j++) {
                int offset = base + j;
                if (offset >= byteData.length) {
                    result = ResultFactory.createWithMessage(12, "OutOfRangeAddress OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexCheckSum");
                    DebugLog.logWarn("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexCheckSum", DebugLog.eLogKind.M, "address offset error.");
                    return result;
                }
                checksum = (byte)(checksum + blockCheckSumData[offset]);
            }
            // Only the first of the two bytes reserved at the end of a block receives the sum; the
            // second keeps its value.
            blockCheckSumData[base + size] = checksum;
        }
        System.arraycopy(blockCheckSumData, 0, byteData, 0, byteData.length);
        return result;
    }

    // Default byte order from configBundle. 1 means multi-byte fields are reversed before being
    // read as big-endian numbers, and any other value keeps them as stored. A field definition can
    // override it with its own "byteOrder".
    public final int getByteOrder() {
        int byteOrder = this.configBundle.getInt("byteOrder", 0);
        return byteOrder;
    }

    // Starts with empty bundles and format version 1. setMemoryMap and the public bundle fields
    // must be filled before map-driven reads or writes can return data.
    public MemoryMapAnalyzer() {
        initFields();
    }
}
