/*
 * Serializable holder for a time value and a flag telling whether that time is set; getIsSetting
 * also logs the flag through DebugLog before returning it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class OCLTimeSetting implements Serializable {
    public Calendar setTime;
    public boolean isSetting;

    public boolean getIsSetting() {
        DebugLog.logInfo("[OGSC]", "OCLTimeSetting", "getIsSetting", DebugLog.eLogKind.SE, this.isSetting);
        return this.isSetting;
    }

    /**
     * A new instance holds the current time with the flag cleared.
     */
    public OCLTimeSetting() {
        this.setTime = Calendar.getInstance();
        this.isSetting = false;
    }
    
    public Calendar getSetTime() {
        return this.setTime;
    }

    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public void setSetTime(Calendar setTime) {
        this.setTime = setTime;
    }
}
