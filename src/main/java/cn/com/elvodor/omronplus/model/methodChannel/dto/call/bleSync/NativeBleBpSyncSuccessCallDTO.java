/*
 * Sync-success payload for the Bp flow carrying Object-valued records, a ppi list and device
 * identity as strings. Here sequenceNo is a String, unlike the int in the Bp bind payload. The
 * no-argument constructor builds an empty instance, and getDataList is the only accessor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeBleBpSyncSuccessCallDTO {
    private final ArrayList<HashMap<String, Object>> dataList;
    private final String bindLocalName;
    private final String serialNumber;
    private final String sequenceNo;
    private final String deviceType;
    private final String userIndex;
    private final String connectionId;
    private final List<HashMap<String, Object>> ppiList;

    /**
     * Each field is non-null here, so getDataList on a default instance returns an empty list
     * rather than null.
     */
    public NativeBleBpSyncSuccessCallDTO() {
        this.dataList = new ArrayList<>();
        this.bindLocalName = "";
        this.serialNumber = "";
        this.sequenceNo = "";
        this.deviceType = "";
        this.userIndex = "";
        this.connectionId = "";
        this.ppiList = new ArrayList<>();
    }

    public NativeBleBpSyncSuccessCallDTO(ArrayList<HashMap<String, Object>> list, String bindLocalName, String serialNumber, String sequenceNo, String deviceType,
                                         String userIndex, String connectionId, List<HashMap<String, Object>> ppiList) {
        this.dataList = list;
        this.bindLocalName = bindLocalName;
        this.serialNumber = serialNumber;
        this.sequenceNo = sequenceNo;
        this.deviceType = deviceType;
        this.userIndex = userIndex;
        this.connectionId = connectionId;
        this.ppiList = ppiList;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<HashMap<String, Object>> getDataList() {
        return dataList;
    }
}
