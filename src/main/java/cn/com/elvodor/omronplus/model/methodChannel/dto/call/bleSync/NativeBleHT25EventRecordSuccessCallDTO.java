/*
 * Event-record payload for HT25 sync holding string-valued record maps with bound local name,
 * serial number and device type, each assigned once and read through no accessor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleHT25EventRecordSuccessCallDTO {

    private final ArrayList<HashMap<String, String>> dataList;
    private final String bindLocalName;
    private final String serialNumber;
    private final String deviceType;


    public NativeBleHT25EventRecordSuccessCallDTO(ArrayList<HashMap<String, String>> dataList, String bindLocalName, String serialNumber, String deviceType) {
        this.dataList = dataList;
        this.bindLocalName = bindLocalName;
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;

    }
}
