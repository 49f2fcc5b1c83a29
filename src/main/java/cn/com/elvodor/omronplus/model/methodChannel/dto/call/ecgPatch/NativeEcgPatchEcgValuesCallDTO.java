/*
 * Holds multiFilterEcgData as a list of Float lists. Both the outer list and its inner lists are
 * stored and returned as given.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

import java.util.List;

public class NativeEcgPatchEcgValuesCallDTO {
    private final List<List<Float>> multiFilterEcgData;

    public NativeEcgPatchEcgValuesCallDTO(List<List<Float>> multiFilterEcgData) {
        this.multiFilterEcgData = multiFilterEcgData;
    }

    public List<List<Float>> getMultiFilterEcgData() {
        return multiFilterEcgData;
    }
}
