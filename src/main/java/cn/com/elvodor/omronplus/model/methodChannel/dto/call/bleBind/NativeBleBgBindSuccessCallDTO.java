/*
 * Same shape as the Bf bind payload but with Object-valued maps, so a record can hold numbers or
 * strings; the list is kept by reference.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleBgBindSuccessCallDTO {
    private final ArrayList<HashMap<String, Object>> dataList;
    private final String localName;


    public NativeBleBgBindSuccessCallDTO(ArrayList<HashMap<String, Object>> dataList, String localName) {
        this.dataList = dataList;
        this.localName = localName;
    }
}
