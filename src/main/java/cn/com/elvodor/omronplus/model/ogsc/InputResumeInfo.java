/*
 * Wraps the vitalDataIndex object; its constructor stores nextSequenceNo plus one, so 0 becomes 1,
 * and JsonKey names that field for the key rename.
 */
package cn.com.elvodor.omronplus.model.ogsc;

/**
 * "info":{
 * "vitalDataIndex":{"nextSequenceNo":1}
 * }
 */
public class InputResumeInfo {

    public static String JsonKey = "vitalDataIndex";
    public InputResumeVitalData vitalDataIndex;

    public InputResumeInfo(int nextSequenceNo) {
        this.vitalDataIndex = new InputResumeVitalData(nextSequenceNo + 1);
    }

}
