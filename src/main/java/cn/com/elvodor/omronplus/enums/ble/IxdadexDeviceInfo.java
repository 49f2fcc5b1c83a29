package cn.com.elvodor.omronplus.enums.ble;

/**
 * 设备目录：机型的UI类型、广播名称前缀、配对注册表文件名称和功能标记
 * The first commit holds no advertised names or pair-file names: each model's UI type is its
 * model name, its name prefix the model name without separators, its pair file its constant name.
 * The _B variants share the UI type of their base model. Which models carry MSD in their
 * advertisement is not given either: the BP monitors with a pair file and the scale do. No scale
 * model is named either: the one scale entry is named for what it is.
 */
public enum IxdadexDeviceInfo {
    I_Sens_631(IxdadexDeviceType.BG, "I-Sens-631", false),
    GH83(IxdadexDeviceType.BG, "GH83", false),
    BODY_COMPOSITION_SCALE(IxdadexDeviceType.BF, "BODY-COMPOSITION-SCALE", true),
    HT25(IxdadexDeviceType.BP, "HT25", false),
    J735(IxdadexDeviceType.BP, "J735", true),
    J735_B(IxdadexDeviceType.BP, "J735", true),
    J738(IxdadexDeviceType.BP, "J738", true),
    J738_B(IxdadexDeviceType.BP, "J738", true),
    J753(IxdadexDeviceType.BP, "J753", true),
    J753J(IxdadexDeviceType.BP, "J753J", true),
    J754(IxdadexDeviceType.BP, "J754", true),
    J760(IxdadexDeviceType.BP, "J760", true),
    J761(IxdadexDeviceType.BP, "J761", true),
    T50(IxdadexDeviceType.BP, "T50", true),
    HEM_6231T(IxdadexDeviceType.BP, "HEM-6231T", true),
    HEM_8732K(IxdadexDeviceType.BP, "HEM-8732K", true),
    HEM_8732T(IxdadexDeviceType.BP, "HEM-8732T", true),
    HEM_U32(IxdadexDeviceType.BP, "HEM-U32", true),
    HEM_U32K(IxdadexDeviceType.BP, "HEM-U32K", true),
    HEM_U32J(IxdadexDeviceType.BP, "HEM-U32J", true),
    ;

    private final IxdadexDeviceType ixdadexDeviceType;
    private final String uiType;
    private final String bindLocalNamePrefix;
    private final String syncLocalNamePrefix;
    private final String ogscPairFileName;
    private final boolean advContainerMSD;

    IxdadexDeviceInfo(IxdadexDeviceType type, String uiType, boolean advContainerMSD) {
        this.ixdadexDeviceType = type;
        this.uiType = uiType;
        this.bindLocalNamePrefix = name().replace("_", "");
        this.syncLocalNamePrefix = bindLocalNamePrefix;
        this.ogscPairFileName = name();
        this.advContainerMSD = advContainerMSD;
    }

    public IxdadexDeviceType getIxdadexDeviceType() {
        return ixdadexDeviceType;
    }

    public String getUiType() {
        return uiType;
    }

    public String getBindLocalNamePrefix() {
        return bindLocalNamePrefix;
    }

    public String getSyncLocalNamePrefix() {
        return syncLocalNamePrefix;
    }

    public String getOgscPairFileName() {
        return ogscPairFileName;
    }

    /**
     * 广播中是否带有MSD（用户位的测量序列号）
     */
    public boolean isADVContainerMSD() {
        return advContainerMSD;
    }

    /**
     * The AIO monitors are those ble.aio.BpSyncManager names (HEM-U32, U32K, U32J). The other
     * feature flags below are not given by the first commit for any model: all are off.
     */
    public boolean isAIO() {
        return this == HEM_U32 || this == HEM_U32K || this == HEM_U32J;
    }

    public boolean isEasyPair() {
        return false;
    }

    public boolean isSyncWithOutStopScan() {
        return false;
    }

    public boolean isGetBpRawData() {
        return false;
    }

    public boolean isUseLtkKey() {
        return false;
    }

    public boolean isNoDataTriggerBleSignalDevice() {
        return false;
    }

    /**
     * 同步扫描名称：绑定时的名称换成同步名称前缀
     */
    public String getSyncScanLocalName(String bindLocalName) {
        if (bindLocalName == null || !bindLocalName.startsWith(bindLocalNamePrefix)) {
            return syncLocalNamePrefix;
        }
        return syncLocalNamePrefix + bindLocalName.substring(bindLocalNamePrefix.length());
    }

    public static IxdadexDeviceInfo getBPDeviceByUiType(String uiType) {
        return getByUiType(IxdadexDeviceType.BP, uiType);
    }

    public static IxdadexDeviceInfo getBFDeviceByUiType(String uiType) {
        return getByUiType(IxdadexDeviceType.BF, uiType);
    }

    public static IxdadexDeviceInfo getBGDeviceByUiType(String uiType) {
        return getByUiType(IxdadexDeviceType.BG, uiType);
    }

    public static IxdadexDeviceInfo getBPDeviceByLocalName(String localName) {
        return getByLocalName(IxdadexDeviceType.BP, localName);
    }

    public static IxdadexDeviceInfo getBFDeviceByLocalName(String localName) {
        return getByLocalName(IxdadexDeviceType.BF, localName);
    }

    public static IxdadexDeviceInfo getBGDeviceByLocalName(String localName) {
        return getByLocalName(IxdadexDeviceType.BG, localName);
    }

    public static IxdadexDeviceInfo getECGDeviceByLocalName(String localName) {
        return getByLocalName(IxdadexDeviceType.ECG, localName);
    }

    public static IxdadexDeviceInfo getDeviceByLocalName(String localName) {
        return getByLocalName(null, localName);
    }

    private static IxdadexDeviceInfo getByUiType(IxdadexDeviceType type, String uiType) {
        for (IxdadexDeviceInfo info : values()) {
            if (info.ixdadexDeviceType == type && info.uiType.equalsIgnoreCase(uiType)) {
                return info;
            }
        }
        throw new IllegalArgumentException("unknown " + type + " uiType: " + uiType);
    }

    /**
     * The longest matching prefix wins, so a J735B name is J735_B and not J735.
     */
    private static IxdadexDeviceInfo getByLocalName(IxdadexDeviceType type, String localName) {
        IxdadexDeviceInfo found = null;
        if (localName != null) {
            for (IxdadexDeviceInfo info : values()) {
                if (type != null && info.ixdadexDeviceType != type) {
                    continue;
                }
                String prefix = localName.startsWith(info.bindLocalNamePrefix) ? info.bindLocalNamePrefix
                        : localName.startsWith(info.syncLocalNamePrefix) ? info.syncLocalNamePrefix : null;
                if (prefix != null && (found == null || prefix.length() > found.bindLocalNamePrefix.length())) {
                    found = info;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("unknown " + type + " localName: " + localName);
        }
        return found;
    }
}
