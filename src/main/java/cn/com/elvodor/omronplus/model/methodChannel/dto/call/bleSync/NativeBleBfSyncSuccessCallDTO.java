/*
 * Sync-success payload pairing string-valued record maps with a user profile (birth, sex, height)
 * and device identity (bound local name, device type, user index). Every field is a string held as
 * passed.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleBfSyncSuccessCallDTO {
    private final ArrayList<HashMap<String, String>> dataList;
    private final String birth;
    private final String sex;
    private final String height;
    private final String bindLocalName;
    private final String deviceType;
    private final String userIndex;


    /**
     * Nothing is parsed or checked here, so each string keeps whatever format the caller produced.
     */
    public NativeBleBfSyncSuccessCallDTO(ArrayList<HashMap<String, String>> dataList, String birth, String sex, String height, String bindLocalName, String deviceType, String userIndex) {
        this.dataList = dataList;
        this.birth = birth;
        this.sex = sex;
        this.height = height;
        this.bindLocalName = bindLocalName;
        this.deviceType = deviceType;
        this.userIndex = userIndex;
    }
}
