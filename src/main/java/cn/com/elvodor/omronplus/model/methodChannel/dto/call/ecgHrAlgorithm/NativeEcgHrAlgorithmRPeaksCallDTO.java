/*
 * Wraps a list of Integer rPeaks values. The getter hands back the stored list itself, not a copy.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgHrAlgorithm;

import java.util.List;

public class NativeEcgHrAlgorithmRPeaksCallDTO {

    private final List<Integer> rPeaks;

    public NativeEcgHrAlgorithmRPeaksCallDTO(List<Integer> rPeaks) {
        this.rPeaks = rPeaks;
    }

    public List<Integer> getRPeaks() {
        return rPeaks;
    }
}
