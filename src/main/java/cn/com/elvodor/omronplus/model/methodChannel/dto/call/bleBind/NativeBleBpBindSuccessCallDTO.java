/*
 * Bind-success payload for the Bp flow with two constructors that fill different key fields. One
 * takes ltkHexStr and leaves x, y and z null. The other takes x, y and z and sets ltkHexStr to an
 * empty string. Every other field, including both lists, is stored by reference as given.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeBleBpBindSuccessCallDTO {
    private final ArrayList<HashMap<String, Object>> dataList;
    private final String localName;
    private final String serialNumber;
    private final int sequenceNo;
    private final String uiType;
    private final String connectionId;
    private final String x;
    private final String y;
    private final String z;
    private final String ltkHexStr;
    private final List<HashMap<String, Object>> ppiList;

    public NativeBleBpBindSuccessCallDTO(ArrayList<HashMap<String, Object>> dataList, String localName, String serialNumber, int sequenceNo, String uiType,
                                         String connectionId, String ltkHexStr, List<HashMap<String, Object>> ppiList) {
        this.dataList = dataList;
        this.localName = localName;
        this.serialNumber = serialNumber;
        this.sequenceNo = sequenceNo;
        this.uiType = uiType;
        this.connectionId = connectionId;
        // These are null here, while the other constructor uses "" for its unused ltkHexStr, so
        // code that tells the two forms apart must test for null on one side and for empty on the
        // other.
        this.x = null;
        this.y = null;
        this.z = null;
        this.ltkHexStr = ltkHexStr;
        this.ppiList = ppiList;

    }

    public NativeBleBpBindSuccessCallDTO(ArrayList<HashMap<String, Object>> dataList, String localName, String serialNumber, int sequenceNo, String uiType,
                                         String connectionId, String x, String y, String z, List<HashMap<String, Object>> ppiList) {
        this.dataList = dataList;
        this.localName = localName;
        this.serialNumber = serialNumber;
        this.sequenceNo = sequenceNo;
        this.uiType = uiType;
        this.connectionId = connectionId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.ltkHexStr = "";
        this.ppiList = ppiList;

    }
}
