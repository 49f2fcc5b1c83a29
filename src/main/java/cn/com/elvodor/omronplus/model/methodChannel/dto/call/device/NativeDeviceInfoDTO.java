/*
 * Holds a device name and an int osVersion as final fields fixed at construction, with no
 * accessors.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.device;

public class NativeDeviceInfoDTO {
    private final String name;
    private final int osVersion;
    public NativeDeviceInfoDTO(String name, int osVersion) {
        this.name = name;
        this.osVersion = osVersion;
    }
}
