package com.torvolio.report.bean;

/**
 * Codes are not contiguous: 2 and 4 are unused, and after 17 the codes jump to 97.
 */
public enum ClassifyResult {
    NONE(-1, "没有算法结果"),
    Normal(0, "正常"),
    AtrialFibrillation(1, "疑似房颤"),
    Interference(3, "干扰"),
    LongRR(5, "疑似长RR间期"),
    VPrematureBeat(6, "疑似室早"),
    VpBeatBigeminy(7, "疑似室早二联律"),
    VpBeatDouble(8, "疑似室早成对"),
    VpBeatSpeed(9, "疑似室性心动过速"),
    ApBeatSingle(10, "疑似房早"),
    ApBeatBigeminy(11, "疑似房早二联律"),
    ApBeatDouble(12, "疑似房早成对"),
    ApBeatSpeed(13, "疑似房性心动过速"),
    ApVpHeartBlock(14, "疑似房室传导阻滞"),
    Other(15, "其他心律失常"),
    VpBeatTrigeminy(16, "疑似室早三联律"),
    ApBeatTrigeminy(17, "疑似房早三联律"),
    AfGroup(97, "疑似房早"),
    Bradycardia(98, "心动过缓"),
    Tachycardia(99, "心动过速"),
    Unanalyzable(100, "无法分析"),
    ImproperLocation(101, "更换姿势测量");   // 佩戴位置不正确

    private int    value;
    private String result;

    ClassifyResult(int value, String result) {
        this.value = value;
        this.result = result;
    }

    /**
     * Matches the result text ignoring case and returns the first match in declaration order, so
     * "疑似房早" always yields ApBeatSingle and never AfGroup. A null resultText throws
     * NullPointerException. Text with no match returns NONE.
     */
    public static ClassifyResult fetchClassifyResultByStr(String resultText) {
        for (ClassifyResult result : values()) {
            if (resultText.equalsIgnoreCase(result.getResult())) {
                return result;
            }
        }
        return NONE;
    }

    /**
     * Unused codes such as 2 or 4, and any other unknown code, return NONE, the same as -1.
     */
    public static ClassifyResult valuesOf(int value) {
        for (ClassifyResult result : values()) {
            if (value == result.getValue()) {
                return result;
            }
        }
        return NONE;
    }

    public String getResult() {
        return result;
    }

    public int getValue() {
        return value;
    }
}
