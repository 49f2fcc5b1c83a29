/*
 * Keeps one process-wide registry of synced devices in three maps, BP, BG and BF, each keyed by
 * the upper-cased local name so that lookups ignore case. The add methods build a device record
 * whose sync prefix comes from IxdadexDeviceInfo by UI type. The remove and find methods try the
 * exact key first, then fall back to matching by UI type (find also matches by sync prefix).
 * getNames and refreshNames turn every stored device into a cached list of scan local names; add,
 * remove and clearAll leave that cache untouched, so callers must rebuild it after changing the
 * maps.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBFDevice;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBGDevice;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncDeviceManager {
    /**
     * The tag borrows IxdadexScanManager's simple name, so this class logs under that tag.
     */
    private static final String TAG = IxdadexScanManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static SyncDeviceManager sInstance;
    /**
     * Keys are localName.toUpperCase(): adding "bp-7100" stores "BP-7100", which
     * removeBpDevice("Bp-7100", ...) then finds directly.
     */
    private final Map<String, SyncBPDevice> bpDevices = new HashMap<>();
    private final Map<String, SyncBGDevice> bgDevices = new HashMap<>();
    private final Map<String, SyncBFDevice> bfDevices = new HashMap<>();
    /**
     * Built by collectLocalNames and handed out as the same list object, so every caller shares
     * it.
     */
    private List<String> cachedNames = new ArrayList<>();

    private SyncDeviceManager() {
    }

    /**
     * The second null check runs inside the lock, so two threads that both pass the first check
     * still build only one instance.
     */
    public static SyncDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (SyncDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new SyncDeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds one entry per stored device, BP first, then BG, then BF, each group in its map's
     * iteration order; duplicate names are kept.
     */
    private List<String> collectLocalNames() {
        List<String> out = new ArrayList<>();
        appendBpNames(out);
        appendBgNames(out);
        appendBfNames(out);
        return out;
    }

    /**
     * For each device, looks up the BP entry from its bind local name and asks it for the scan
     * local name; if either step throws, the device's stored sync prefix is added instead.
     */
    private List<String> appendBpNames(List<String> target) {
        if (!isBpEmpty()) {
            for (SyncBPDevice dev : bpDevices.values()) {
                String bindLocalName = dev.getBindLocalName();
                String localNamePrefix = dev.getLocalNamePrefix();
                try {
                    IxdadexDeviceInfo type = IxdadexDeviceInfo.getBPDeviceByLocalName(bindLocalName);
                    String scanLocalName = type.getSyncScanLocalName(bindLocalName);
                    target.add(scanLocalName);
                } catch (Exception e) {
                    target.add(localNamePrefix);
                }
            }
        }
        return target;
    }

    /**
     * Same as the BP pass, but the stored prefix is read only when the lookup throws.
     */
    private List<String> appendBgNames(List<String> target) {
        if (!isBgEmpty()) {
            for (SyncBGDevice dev : bgDevices.values()) {
                String bindLocalName = dev.getBindLocalName();
                try {
                    IxdadexDeviceInfo type = IxdadexDeviceInfo.getBGDeviceByLocalName(bindLocalName);
                    String scanLocalName = type.getSyncScanLocalName(bindLocalName);
                    target.add(scanLocalName);
                } catch (Exception e) {
                    target.add(dev.getLocalNamePrefix());
                }
            }
        }
        return target;
    }

    /**
     * Same as the BP pass, using the BF lookup.
     */
    private List<String> appendBfNames(List<String> target) {
        if (!isBfEmpty()) {
            for (SyncBFDevice dev : bfDevices.values()) {
                String bindLocalName = dev.getBindLocalName();
                String localNamePrefix = dev.getLocalNamePrefix();
                try {
                    IxdadexDeviceInfo type = IxdadexDeviceInfo.getBFDeviceByLocalName(bindLocalName);
                    String scanLocalName = type.getSyncScanLocalName(bindLocalName);
                    target.add(scanLocalName);
                } catch (Exception e) {
                    target.add(localNamePrefix);
                }
            }
        }
        return target;
    }


    // Removes by local name; otherwise removes the first device with the same UI type
    public boolean removeBpDevice(String localName, String bpType, String syncType, String scanStartWith) {
        AppLogger.i(TAG, "removeSyncBPDevice", "removeSyncBpDevice移除前 : size =  " + bpDevices.size() + "----bpType = " + bpType);
        // A null localName throws here before anything is removed.
        String key = localName.toUpperCase();
        boolean b = true;
        if (bpDevices.containsKey(key)) {
            bpDevices.remove(key);
        } else {
            b = false;
            // The break ends iteration right after removing, which avoids a
            // ConcurrentModificationException from the key set; only one device is removed. The
            // result is false only when neither the key nor any UI type matches.
            for (String l : bpDevices.keySet()) {
                if (isSameUiType(bpType, bpDevices.get(l).getUiType())) {
                    bpDevices.remove(l);
                    b = true;
                    break;
                }
            }
        }
        AppLogger.i(TAG, "removeSyncBPDevice", "removeSyncBpDevice移除后 : size =  " + bpDevices.size());
        return b;
    }

    /**
     * Same two-step removal as removeBpDevice, where bpType is compared with each BG device's UI
     * type.
     */
    public boolean removeBgDevice(String localName, String bpType) {
        AppLogger.i(TAG, "removeSyncBgDevice", "移除前 : size =  " + bgDevices.size() + "----tpye = " + bpType);
        String key = localName.toUpperCase();
        boolean b = true;
        if (bgDevices.containsKey(key)) {
            bgDevices.remove(key);
        } else {
            b = false;
            for (String l : bgDevices.keySet()) {
                if (isSameUiType(bpType, bgDevices.get(l).getUiType())) {
                    bgDevices.remove(l);
                    b = true;
                    break;
                }
            }
        }
        AppLogger.i(TAG, "removeSyncBgDevice", "移除后 : size =  " + bgDevices.size());
        return b;
    }

    /**
     * Same two-step removal over the BF map.
     */
    public boolean removeBfDevice(String localName, String bpType, String syncType) {
        AppLogger.i(TAG, "removeSyncBFDevice", "移除前 : size =  " + bfDevices.size() + "----tpye = " + bpType);
        String key = localName.toUpperCase();
        boolean b = true;
        if (bfDevices.containsKey(key)) {
            bfDevices.remove(key);
        } else {
            b = false;
            for (String l : bfDevices.keySet()) {
                if (isSameUiType(bpType, bfDevices.get(l).getUiType())) {
                    bfDevices.remove(l);
                    b = true;
                    break;
                }
            }
        }
        AppLogger.i(TAG, "removeSyncBFDevice", "移除后 : size =  " + bfDevices.size());
        return b;
    }


    /**
     * put replaces any device already stored under the same upper-cased name, so re-adding a
     * device overwrites it.
     */
    public void addBpDevice(String localName, String bpType, String bindLocalName, String syncType, String txWifiPublicKey) {
        SyncBPDevice device = new SyncBPDevice(localName, bpType, bindLocalName, syncType, getBpSyncPrefix(bpType), txWifiPublicKey);
        bpDevices.put(localName.toUpperCase(), device);
        AppLogger.i(TAG, "addSyncBPDevice", "device: " + device);
    }

    public void addBgDevice(String localName, String bpType) {
        SyncBGDevice device = new SyncBGDevice(localName, bpType, getBgSyncPrefix(bpType));
        bgDevices.put(localName.toUpperCase(), device);
        AppLogger.i(TAG, "addSyncBgDevice", "device: " + device);
    }

    /**
     * The SyncBFDevice constructor takes syncType before bindLocalName, unlike the BP constructor.
     */
    public void addBfDevice(String localName, String bpType, String bindLocalName, String syncType) {
        SyncBFDevice device = new SyncBFDevice(localName, bpType, syncType, bindLocalName, getBfSyncPrefix(bpType));
        bfDevices.put(localName.toUpperCase(), device);
        AppLogger.i(TAG, "addSyncBFDevice", "device: " + device);
    }

    /**
     * cachedNames is left as is, so getNames(false) keeps returning the old list until
     * refreshNames or getNames(true) runs.
     */
    public void clearAll() {
        bpDevices.clear();
        bgDevices.clear();
        bfDevices.clear();
    }

    /**
     * "First" means first in HashMap iteration order, not insertion order. An empty map yields a
     * new SyncBPDevice, never null.
     */
    public SyncBPDevice getFirstBpDevice() {
        for (String s : bpDevices.keySet()) {
            return bpDevices.get(s);
        }
        return new SyncBPDevice();
    }

    public SyncBGDevice getFirstBgDevice() {
        for (String s : bgDevices.keySet()) {
            return bgDevices.get(s);
        }
        return new SyncBGDevice();
    }

    public SyncBFDevice getFirstBfDevice() {
        for (String s : bfDevices.keySet()) {
            return bfDevices.get(s);
        }
        return new SyncBFDevice();
    }

    /**
     * A name that IxdadexDeviceInfo does not recognise falls back to an arbitrary stored device
     * instead of failing.
     */
    public SyncBPDevice getBpDevice(String localName) {
        // The entry's UI type and sync prefix become the fallback match criteria in findBpDevice.
        try {
            IxdadexDeviceInfo info = IxdadexDeviceInfo.getBPDeviceByLocalName(localName);
            return findBpDevice(localName, info.getUiType(), info.getSyncLocalNamePrefix());
        } catch (Exception e) {
            return getFirstBpDevice();
        }
    }

    public SyncBGDevice getBgDevice(String localName) {
        try {
            IxdadexDeviceInfo info = IxdadexDeviceInfo.getBGDeviceByLocalName(localName);
            return findBgDevice(localName, info.getUiType(), info.getSyncLocalNamePrefix());
        } catch (Exception e) {
            return getFirstBgDevice();
        }
    }

    public SyncBFDevice getBfDevice(String localName) {
        try {
            IxdadexDeviceInfo info = IxdadexDeviceInfo.getBFDeviceByLocalName(localName);
            return findBfDevice(localName, info.getUiType(), info.getSyncLocalNamePrefix());
        } catch (Exception e) {
            return getFirstBfDevice();
        }
    }

    /**
     * Never returns null: it tries an exact upper-cased key, then any device matching by UI type
     * or sync prefix, then returns a new empty SyncBPDevice.
     */
    public SyncBPDevice findBpDevice(String scanLocalName, String uiType, String deviceLocalName) {
        String key = scanLocalName.toUpperCase();
        if (bpDevices.containsKey(key)) {
            return bpDevices.get(key);
        }

        // Returns the first match in iteration order, so with two devices of the same UI type,
        // which one comes back depends on hashing.
        for (String dev : bpDevices.keySet()) {
            SyncBPDevice device = bpDevices.get(dev);
            if (isSameUiType(uiType, device.getUiType()) || isSamePrefix(deviceLocalName, device.getLocalNamePrefix())) {
                return device;
            }
        }
        return new SyncBPDevice();
    }

    /**
     * Same three-step lookup as findBpDevice over the BG map.
     */
    public SyncBGDevice findBgDevice(String scanLocalName, String uiType, String deviceLocalName) {
        String key = scanLocalName.toUpperCase();
        if (bgDevices.containsKey(key)) {
            return bgDevices.get(key);
        }

        for (String dev : bgDevices.keySet()) {
            SyncBGDevice device = bgDevices.get(dev);
            if (isSameUiType(uiType, device.getUiType()) || isSamePrefix(deviceLocalName, device.getLocalNamePrefix())) {
                return device;
            }
        }
        return new SyncBGDevice();
    }

    /**
     * Same three-step lookup over the BF map.
     */
    public SyncBFDevice findBfDevice(String scanLocalName, String uiType, String deviceLocalName) {
        String key = scanLocalName.toUpperCase();
        if (bfDevices.containsKey(key)) {
            return bfDevices.get(key);
        }
        for (String dev : bfDevices.keySet()) {
            SyncBFDevice device = bfDevices.get(dev);
            if (isSameUiType(uiType, device.getUiType()) || isSamePrefix(deviceLocalName, device.getLocalNamePrefix())) {
                return device;
            }
        }
        return new SyncBFDevice();
    }

    /**
     * The list is rebuilt when forced or when it is empty; if no device yields a name, every
     * non-forced call collects again.
     */
    public List<String> getNames(boolean forceRefresh) {
        if (forceRefresh) {
            cachedNames = collectLocalNames();
        } else if (cachedNames.isEmpty()) {
            cachedNames = collectLocalNames();
        }
        return cachedNames;
    }

    /**
     * Rebuilds only when the cache is empty.
     */
    public List<String> getCachedNames() {
        return getNames(false);
    }
    /**
     * 是否没有bf设备
     *
     * @return bfIsEmpty
     */
    public boolean isBfEmpty() {
        return bfDevices.isEmpty();
    }

    /**
     * 是否没有bg设备
     *
     * @return bgIsEmpty
     */
    public boolean isBgEmpty() {
        return bgDevices.isEmpty();
    }

    /**
     * 是否没有bp设备
     *
     * @return bpIsEmpty
     */
    public boolean isBpEmpty() {
        return bpDevices.isEmpty();
    }

    // Rebuilds the cached scan names
    public void refreshNames() {
        cachedNames = collectLocalNames();
    }

    /**
     * Case-insensitive; a null first argument throws, while a null second argument gives false.
     */
    private boolean isSamePrefix(String localLocalName, String ixdadexDeviceLocalName) {
        return localLocalName.equalsIgnoreCase(ixdadexDeviceLocalName);
    }

    /**
     * Same null rule: the caller's type must be non-null.
     */
    private boolean isSameUiType(String bpType, String ixdadexDeviceUiType) {
        return bpType.equalsIgnoreCase(ixdadexDeviceUiType);
    }

    /**
     * 获取bp蓝牙同步名称前缀
     */
    private String getBpSyncPrefix(String bpType) {
        // On any lookup failure it logs an error and returns the fixed string "--999999" as the
        // prefix.
        try {
            return IxdadexDeviceInfo.getBPDeviceByUiType(bpType).getSyncLocalNamePrefix();
        } catch (Exception e) {
            AppLogger.e(TAG, "getBpPrefix", "getBpPrefix " + e.getMessage());
            return "--999999";
        }
    }

    /**
     * Starts from an empty string, so a failed lookup silently yields ""; the result is logged on
     * every call.
     */
    private String getBgSyncPrefix(String bgType) {
        String blesmart = "";
        try {
            blesmart = IxdadexDeviceInfo.getBGDeviceByUiType(bgType).getSyncLocalNamePrefix();
        } catch (Exception ignored) {
        }
        AppLogger.i(TAG, "getBgPrefix", "uiType : " + bgType + " ; blesmart : " + blesmart);
        return blesmart;
    }

    /**
     * On failure it logs the exception and returns "".
     */
    private String getBfSyncPrefix(String bfType) {
        try {
            return IxdadexDeviceInfo.getBFDeviceByUiType(bfType).getSyncLocalNamePrefix();
        } catch (Exception e) {
            AppLogger.logException(TAG, "getBfPrefix", "getBfPrefix " + e.getMessage());
            return "";
        }
    }

    @Override
    public String toString() {
        // The labels name the BP, BG and BF maps; each map prints through its own toString.
        return "SyncDeviceManager{" +
                "mSyncBpMaps=" + bpDevices +
                ", mSyncBgMaps=" + bgDevices +
                ", mSyncBfMaps=" + bfDevices +
                '}';
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change the registry without
     * refreshing cachedNames.
     */
    public Map<String, SyncBPDevice> getBpMap() {
        return bpDevices;
    }

    public Map<String, SyncBGDevice> getBgMap() {
        return bgDevices;
    }

    public Map<String, SyncBFDevice> getBfMap() {
        return bfDevices;
    }
}
