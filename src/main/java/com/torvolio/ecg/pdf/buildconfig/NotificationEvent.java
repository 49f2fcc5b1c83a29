package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.nio.charset.StandardCharsets;

/**
 * A phone event relayed to the device: the target's category, the kind of event (0 incoming call,
 * 1 SMS, 2 app notification) and a title of at most 32 bytes of UTF-8, as one payload.
 */
public final class NotificationEvent {
    public final int category;
    public final int kind;
    public final String title;

    public NotificationEvent(int category, int kind, String title) {
        this.category = category;
        this.kind = kind;
        this.title = title == null ? "" : title;
    }

    /** An incoming call: the phone starts ringing (it was not ringing before); else null. */
    public static NotificationEvent fromPhoneState(Context context, Intent intent, NotificationSettingItem target, String previousState) {
        String state = intent.getStringExtra("state");
        if (!"RINGING".equals(state) || "RINGING".equals(previousState)) {
            return null;
        }
        return new NotificationEvent(target.getCategory(), 0, intent.getStringExtra("incoming_number"));
    }

    public static NotificationEvent fromSms(Context context, Intent intent, NotificationSettingItem target) {
        return new NotificationEvent(target.getCategory(), 1, null);
    }

    public static NotificationEvent fromNotification(StatusBarNotification notification, NotificationSettingItem target) {
        CharSequence title = notification.getNotification() == null || notification.getNotification().extras == null
                ? null : notification.getNotification().extras.getCharSequence("android.title");
        return new NotificationEvent(target.getCategory(), 2, title == null ? null : title.toString());
    }

    public byte[] getPayload() {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(text.length, 32);
        byte[] payload = new byte[3 + length];
        payload[0] = (byte) category;
        payload[1] = (byte) kind;
        payload[2] = (byte) length;
        System.arraycopy(text, 0, payload, 3, length);
        return payload;
    }
}
