/*
 * Serializes version, userId and the nested info object to JSON through JsonUtils, then appends
 * the userId to the vitalDataIndex key.
 */
package cn.com.elvodor.omronplus.model.ogsc;

import com.torvolio.ecg.pdf.buildconfig.JsonUtils;

/**
 * "info":{
 * "vitalDataIndex":{"nextSequenceNo":1}
 * }
 */
public class InputResumeData {
    protected int version = 1;
    public int userId;
    public InputResumeInfo info;

    public InputResumeData(int userId) {
        this.userId = userId;
    }

    public String toJsonStr() {
        String json = JsonUtils.toJson(this);
        // String.replace changes every occurrence of the text, so with userId 7 the key
        // vitalDataIndex becomes vitalDataIndex7.
        json = json.replace(InputResumeInfo.JsonKey, InputResumeInfo.JsonKey + userId);//replace vitalDataIndex +userId
        return json;
    }

    /**
     * Passing 4 yields nextSequenceNo 5, since InputResumeInfo adds one.
     */
    public InputResumeData(int userId, int nextSequenceNo) {
        this.userId = userId;
        info = new InputResumeInfo(nextSequenceNo);
    }


}
