/*
 * Wraps a list of Float samples. The getter returns the same list it was given, so edits made
 * through it reach this object.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgFilterAlgorithm;

import java.util.List;

public class NativeEcgFilterAlgorithmEcgDataCallDTO {

    private final List<Float> ecgData;

    public NativeEcgFilterAlgorithmEcgDataCallDTO(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public List<Float> getEcgData() {
        return ecgData;
    }
}
