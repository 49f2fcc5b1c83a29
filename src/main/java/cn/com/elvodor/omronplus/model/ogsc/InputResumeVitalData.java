/*
 * Holds the nextSequenceNo written under vitalDataIndex, stored exactly as passed in with no
 * adjustment.
 */
package cn.com.elvodor.omronplus.model.ogsc;

/**
 * 继续上传位置
 * "vitalDataIndex":{"nextSequenceNo":1}
 */
public class InputResumeVitalData {
    public int nextSequenceNo;

    public InputResumeVitalData(int nextSequenceNo) {
        this.nextSequenceNo = nextSequenceNo;
    }
}
