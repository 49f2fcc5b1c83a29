// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the device an ECG was recorded
// with.
package com.evdabex.api;

import java.io.Serializable;

public class RecordingDeviceInfo implements Serializable {
    private EvdaBexDevice device;
    private String deviceUuid;
    private String hardwareVersion;
    private String firmwareVersion;
    private String serialNumber;
    private Float batteryLevel;
    private LeadConfiguration leadConfiguration;

    public void setDevice(EvdaBexDevice device) {
        this.device = device;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLeadConfiguration(LeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
    }
}
