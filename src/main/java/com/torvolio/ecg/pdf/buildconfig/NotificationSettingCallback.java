package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told when the notification settings written by OgscDevice.setNotificationSetting are done.
 */
public interface NotificationSettingCallback {
    void onSetNotificationSetting(ErrorCode result);
}
