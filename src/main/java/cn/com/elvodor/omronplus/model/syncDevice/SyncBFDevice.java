/*
 * Mutable record of a bound device with five string fields: bound local name, UI type, sequence
 * number, user index and local name prefix. Values come from a constructor or the setters and are
 * read through getters, and toString prints all five in one line. The sequence number is kept as
 * text rather than as a number.
 */
package cn.com.elvodor.omronplus.model.syncDevice;

public class SyncBFDevice {

    private String bindLocalName;
    private String uiType;
    private String sqNo;
    private String userIndex;
    private String localNamePrefix;

    /**
     * Leaves every field null; toString then prints the text null for each one.
     */
    public SyncBFDevice() {}

    /**
     * This form defaults sqNo to the string "0", so a record built without a sequence number
     * starts at zero until setSqNo changes it.
     */
    public SyncBFDevice(String bindLocalName, String uiType, String userIndex, String localNamePrefix) {
        this.bindLocalName = bindLocalName;
        this.uiType = uiType;
        this.sqNo = "0";
        this.userIndex = userIndex;
        this.localNamePrefix = localNamePrefix;
    }

    /**
     * Takes sqNo exactly as given, including null or non-numeric text.
     */
    public SyncBFDevice(String bindLocalName, String uiType, String sqNo, String userIndex,
                        String localNamePrefix) {
        this.bindLocalName = bindLocalName;
        this.uiType = uiType;
        this.sqNo = sqNo;
        this.userIndex = userIndex;
        this.localNamePrefix = localNamePrefix;
    }

    public String getBindLocalName() {
        return bindLocalName;
    }

    public String getLocalNamePrefix() {
        return localNamePrefix;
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

    public void setBindLocalName(String bindLocalName) {
        this.bindLocalName = bindLocalName;
    }

    public void setLocalNamePrefix(String localNamePrefix) {
        this.localNamePrefix = localNamePrefix;
    }

    /**
     * No check is made that the new value holds digits.
     */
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
        return "SyncBFDevice{" +
                "bindLocalName='" + bindLocalName + '\'' +
                ", uiType='" + uiType + '\'' +
                ", sqNo='" + sqNo + '\'' +
                ", userIndex='" + userIndex + '\'' +
                ", localNamePrefix='" + localNamePrefix + '\'' +
                '}';
    }

}
