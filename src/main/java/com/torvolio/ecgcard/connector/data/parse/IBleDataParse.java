package com.torvolio.ecgcard.connector.data.parse;

import java.util.List;

/**
 * 心电数据解析器
 */

public interface IBleDataParse {
    /**
     * 解析心电数据
     */
    List<Float> parseEcgData(byte[] array);
    /**
     * 解析心电数据
     */
    List<Float> parseChoiceEcgData(byte[] array);
    /**
     * 解析功耗
     */
    int parseBFRData(byte[] array);
    /**
     * 解析电池电量
     */
    int parseBattery(byte[] array);

    /**
     * 解析硬件版本
     */
    String parseHardVersion(byte[] array);
    /**
     * 解析串号
     */
    String parseSerial(byte[] array);
    /**
     * 解析双击数据
     */
    int parseDoubleTouchData(byte[] array);
}
