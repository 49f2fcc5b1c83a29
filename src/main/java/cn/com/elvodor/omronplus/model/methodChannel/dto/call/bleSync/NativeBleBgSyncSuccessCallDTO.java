/*
 * Sync-success payload of Object-valued record maps with the bound device's local name and type.
 * It has no user, serial or profile fields.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleBgSyncSuccessCallDTO {
    private final ArrayList<HashMap<String, Object>> dataList;
    private final String bindLocalName;
    private final String deviceType;



    public NativeBleBgSyncSuccessCallDTO(ArrayList<HashMap<String, Object>> dataList, String bindLocalName, String deviceType) {
        this.dataList = dataList;
        this.bindLocalName = bindLocalName;
        this.deviceType = deviceType;
    }
}
