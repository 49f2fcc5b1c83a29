package com.torvolio.ecg.pdf.buildconfig;

/**
 * One phone notification a WLP device shows (OgscDevice.setNotificationSetting, at most ten): the
 * notifying app (packageName), its identifier (a number, or -1 for the identifier text), the
 * category, the text shown first and whether it is on. A new item is empty and off.
 */
public class NotificationSettingItem {
    public String packageName = "";
    public int identifierNumber = 0;
    public String identifier = "";
    public byte category = 0;
    public String priorityText = "";
    public boolean enabled = false;

    public String getPackageName() {
        return packageName;
    }

    public int getIdentifierNumber() {
        return identifierNumber;
    }

    public String getIdentifier() {
        return identifier;
    }

    public byte getCategory() {
        return category;
    }

    public String getPriorityText() {
        return priorityText;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
