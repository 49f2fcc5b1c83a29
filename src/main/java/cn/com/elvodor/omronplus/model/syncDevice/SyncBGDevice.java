/*
 * Mutable record of a bound device with three string fields: bound local name, UI type and local
 * name prefix. Unlike the BF and BP records it has no sequence number or user index, and its
 * toString prints only these three fields.
 */
package cn.com.elvodor.omronplus.model.syncDevice;

public class SyncBGDevice {

    private String bindLocalName;
    private String uiType;
    private String localNamePrefix;

    /**
     * Leaves all three fields null until the setters run.
     */
    public SyncBGDevice() {}

    public SyncBGDevice(String bindLocalName, String uiType, String localNamePrefix) {
        this.bindLocalName = bindLocalName;
        this.uiType = uiType;
        this.localNamePrefix = localNamePrefix;
    }

    public String getBindLocalName() {
        return bindLocalName;
    }

    public String getLocalNamePrefix() {
        return localNamePrefix;
    }

    public String getUiType() {
        return uiType;
    }

    public void setBindLocalName(String bindLocalName) {
        this.bindLocalName = bindLocalName;
    }

    public void setLocalNamePrefix(String localNamePrefix) {
        this.localNamePrefix = localNamePrefix;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    @Override
    public String toString() {
        return "SyncBGDevice{" +
                "bindLocalName='" + bindLocalName + '\'' +
                ", uiType='" + uiType + '\'' +
                ", localNamePrefix='" + localNamePrefix + '\'' +
                '}';
    }

}
