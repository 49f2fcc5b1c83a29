/*
 * Holds three immutable flags for intercepting scan results, set only through the private
 * constructor. The no-argument constructor gives a disabled rule with both options off. The
 * two-argument constructor always gives an enabled rule with the chosen options.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * 扫描结果的拦截规则；未启用时不拦截任何结果
 */
public class ScanRule {
    private final boolean enabled;
    private final boolean filterNonPairingEasyPair;
    private final boolean syncConnectWithOutCheckNewData;

    /**
     * Every flag is false, so isEnabled returns false and neither option applies.
     */
    public ScanRule() {
        this(false, false, false);
    }

    public ScanRule(boolean filterNonPairingEasyPair, boolean syncConnectWithOutCheckNewData) {
        // enabled is forced to true here, so a disabled rule can only come from the no-argument
        // constructor.
        this(true, filterNonPairingEasyPair, syncConnectWithOutCheckNewData);
    }

    private ScanRule(boolean enabled, boolean filterNonPairingEasyPair, boolean syncConnectWithOutCheckNewData) {
        this.enabled = enabled;
        this.filterNonPairingEasyPair = filterNonPairingEasyPair;
        this.syncConnectWithOutCheckNewData = syncConnectWithOutCheckNewData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 过滤非配对信号的简单配对设备
     */
    public boolean isFilterNonPairingEasyPair() {
        return filterNonPairingEasyPair;
    }

    /**
     * 同步时不检查设备是否有新数据（不读MSD）就连接
     */
    public boolean isSyncConnectWithOutCheckNewData() {
        return syncConnectWithOutCheckNewData;
    }

    @Override
    public String toString() {
        return "ScanRule{enabled=" + enabled + ", filterNonPairingEasyPair=" + filterNonPairingEasyPair
                + ", syncConnectWithOutCheckNewData=" + syncConnectWithOutCheckNewData + '}';
    }
}
