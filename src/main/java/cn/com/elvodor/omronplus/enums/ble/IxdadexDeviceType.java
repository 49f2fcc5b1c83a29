package cn.com.elvodor.omronplus.enums.ble;

/**
 * Carries no codes; IxdadexDeviceTypeList seeds only BP and ECG.
 */
public enum IxdadexDeviceType {
    BP,  //血压
    BG,  //血糖
    BF,  //体脂
    ECG, //心电
}
