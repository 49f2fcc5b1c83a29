package com.torvolio.ecg.pdf.buildconfig;

/**
 * What the device wants to be told of: an app's package name (or a broadcast action, for calls
 * and SMS) and the category the device shows it under.
 */
public final class NotificationTarget {
    public final String packageName;
    public final int category;

    public NotificationTarget(String packageName, int category) {
        this.packageName = packageName;
        this.category = category;
    }

    public String getPackageName() {
        return packageName;
    }
}
