/*
 * Lists device categories, each holding a type code returned by getType. The codes are not
 * contiguous: 0x03 is absent between BF and ECG.
 */
package cn.com.elvodor.omronplus.enums.ble;

/**
 * 功能：设备类型
 */
public enum IxdadexDeviceCategory {
    BP(0x01),  //血压
    BG(0x02),  //血糖
    BF(0x04),  //体脂
    ECG(0x05), //心电
    MEDICAL_KIT(0x06),
    SPO2(0x07),//血氧
    THERMOMETER(0x08),//体温
    ;

    IxdadexDeviceCategory(int type) {
        this.type = type;
    }

    private final int type;

    public int getType() {
        return type;
    }
}
