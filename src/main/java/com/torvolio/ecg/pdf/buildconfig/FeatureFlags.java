/*
 * Holds fixed compile-time boolean switches. Only crash reporting is on, and the private
 * constructor blocks instantiation.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class FeatureFlags {
    // 是否启用调试工具
    public static final boolean ENABLE_DEBUG_TOOLS = false;

    // 是否使用模拟数据
    public static final boolean ENABLE_MOCK_DATA = false;

    // 是否启用错误报告
    public static final boolean ENABLE_CRASH_REPORTING = true;

    // 是否启用测试版功能
    public static final boolean ENABLE_BETA_FEATURES = false;

    private FeatureFlags() {}
}
