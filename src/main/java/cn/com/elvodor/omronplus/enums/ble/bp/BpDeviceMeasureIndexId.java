/*
 * Names each blood-pressure measurement index with the fixed string id that getId returns; the
 * enum offers no reverse lookup, so finding a constant from an id means scanning values().
 */
package cn.com.elvodor.omronplus.enums.ble.bp;

public enum BpDeviceMeasureIndexId {
    AFIB_DETECTION_FLAG("0023"), // 心房细颤检测标志
    MEASURE_MODE("0026"), // 测量模式
    WAVE_RAW_DATA("0030"), // 测量时波形的原始数据
    CONSECUTIVE_MEASUREMENT_COUNT("000a"), // 持续测量次数

    //血压风险提示相关
    RISK_ALERT_LEVEL_GRADE_2("00f0"), // 单次风险提示等级二
    RISK_ALERT_LEVEL_GRADE_3("00f1"), // 单次风险提示等级三
    RISK_ALERT_FLUCTUATION("00f2"), // 波动风险提示通知
    AVG_SBP("00f3"), // 平均收缩压
    AVG_DBP("00f4"), // 平均舒张压

    PPI_DATA("0032"), // PPI数据

    // 血压报错信息
    INTERNAL_ERROR_NUM_IN_DEVICE("e00020"), // 内部血压计算异常报错信息
    ERROR_NUM_TO_BE_DISPLAY("e00021"), // 错误信息
    ERROR_NUM_OF_MEASUREMENTS("e0002e"), // 体动报错原因
    FAILURE_ERROR_NUM_IN_DEVICE("e00031"), // 测量故障报错原因

    ;

    private final String id;

    BpDeviceMeasureIndexId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }
}
