/*
 * Mutable record of a bound device that adds an LTK hex string and a flag for whether an LTK file
 * exists to the name, UI type, sequence number, user index and prefix fields. String fields come
 * from the six-argument constructor or the setters, while the flag is changed only through
 * setLTKFileExist.
 */
package cn.com.elvodor.omronplus.model.syncDevice;

public class SyncBPDevice {

    /**
     * Starts false for every new instance, whichever constructor is used.
     */
    private boolean isLTKFileExist = false;
    private String bindLocalName;
    private String uiType;
    private String sqNo;
    private String userIndex;
    private String localNamePrefix;
    private String ltkHexStr;

    /**
     * Leaves every string field null and the flag false.
     */
    public SyncBPDevice() {}

    /**
     * Stores all six strings as given, sqNo included with no default, and never touches
     * isLTKFileExist.
     */
    public SyncBPDevice(String bindLocalName,
                        String uiType,
                        String sqNo,
                        String userIndex,
                        String localNamePrefix,
                        String ltkHexStr) {
        this.bindLocalName = bindLocalName;
        this.uiType = uiType;
        this.sqNo = sqNo;
        this.userIndex = userIndex;
        this.localNamePrefix = localNamePrefix;
        this.ltkHexStr = ltkHexStr;
    }

    public String getBindLocalName() {
        return bindLocalName;
    }

    public String getLocalNamePrefix() {
        return localNamePrefix;
    }

    public String getLtkHexStr() {
        return ltkHexStr;
    }

    public String getSqNo() {
        return sqNo;
    }

    public String getUiType() {
        return uiType;
    }

    public String getUserIndex() {
        return userIndex;
    }

    public boolean isLTKFileExist() {
        return isLTKFileExist;
    }

    public void setBindLocalName(String bindLocalName) {
        this.bindLocalName = bindLocalName;
    }

    /**
     * Takes no argument and can only set the flag to true; no method sets it back to false.
     */
    public void setLTKFileExist() {
        this.isLTKFileExist = true;
    }

    public void setLocalNamePrefix(String localNamePrefix) {
        this.localNamePrefix = localNamePrefix;
    }

    public void setSqNo(String sqNo) {
        this.sqNo = sqNo;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setUserIndex(String userIndex) {
        this.userIndex = userIndex;
    }

    @Override
    public String toString() {
        // Prints the six string fields, ltkHexStr included, but leaves out isLTKFileExist.
        return "SyncBPDevice{" +
                "bindLocalName='" + bindLocalName + '\'' +
                ", uiType='" + uiType + '\'' +
                ", sqNo='" + sqNo + '\'' +
                ", userIndex='" + userIndex + '\'' +
                ", localNamePrefix='" + localNamePrefix + '\'' +
                ", ltkHexStr='" + ltkHexStr + '\'' +
                '}';
    }

}
