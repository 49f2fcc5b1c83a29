/*
 * Wraps one list of string-valued records, stored as passed, with no other fields.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleBpWaveRawDataSyncSuccessCallDTO {
    private final ArrayList<HashMap<String, String>> dataList;

    public NativeBleBpWaveRawDataSyncSuccessCallDTO(ArrayList<HashMap<String, String>> list){
        this.dataList = list;
    }

}
