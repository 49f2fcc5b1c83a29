/*
 * Checks the notice channel in both directions. It covers the answers to bind, unbind and
 * removeNotificationId, and a push broadcast turned into an aliMessage call. It also covers a
 * notification opened while the app was in the background, which is handed to Dart only once. Bind
 * and unbind answer through a later Dart call carrying JSON under the same method name, so tests
 * read the last recorded call instead of the reply.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.elvodor.omronplus.receiver.PopupPushActivity;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeChannelTest {
    /**
     * Short reply limit for methods whose real answer is a later Dart call.
     */
    private static final Duration NO_REPLY = Duration.ofMillis(50);

    private static DartSide.Call last(DartSide dart) {
        // The 10 ms wait lets a pending Dart-bound call be recorded. If no call was ever made, the
        // get fails with an index error.
        dart.waitFor(Duration.ofMillis(10));
        return dart.calls.get(dart.calls.size() - 1);
    }

    @Test
    public void bindAnswersThePushDeviceIdOnceTheSdksAreStarted() {
        DartSide dart = new DartSide();
        // The device channel starts the SDKs first; only then can bind report the push service's
        // device id.
        assertEquals(true, dart.call("device", "initConcernWithPrivacySDK", null).value);
        dart.call("notice", "bindAliPushByDeviceId", null, NO_REPLY);
        DartSide.Call call = last(dart);
        assertEquals("bindAliPushByDeviceId", call.method);
        // The expected id is read from the same push service, so the test does not depend on its
        // value.
        assertTrue((String) call.arguments, ((String) call.arguments).contains(
                "\"deviceId\":\"" + PushServiceFactory.getCloudPushService().getDeviceId() + "\""));
    }

    @Test
    public void unbindBeforeRegistrationAnswersWithoutDeviceId() {
        DartSide dart = new DartSide();
        // Only init runs here, with no registration, so unbind answers code 200 with an empty
        // message and no deviceId.
        PushServiceFactory.init(dart.activity);
        dart.call("notice", "unBindAliPushByDeviceId", null, NO_REPLY);
        DartSide.Call call = last(dart);
        assertEquals("unBindAliPushByDeviceId", call.method);
        assertEquals("{\"code\":\"200\",\"message\":\"\"}", call.arguments);
    }

    @Test
    public void pushMessageDeliveredToReceiverReachesDart() {
        DartSide dart = new DartSide();
        // The broadcast is limited to this package so the app's own receiver gets it; its extras
        // become the aliMessage JSON.
        dart.activity.sendBroadcast(new Intent("com.alibaba.sdk.android.push.MESSAGE")
                .setPackage(dart.activity.getPackageName())
                .putExtra("messageId", "m1").putExtra("title", "Reminder").putExtra("content", "Measure now"));
        dart.waitFor(Duration.ofMillis(50));
        DartSide.Call call = last(dart);
        assertEquals("com.elvodor.omronplus/notice", call.channel);
        assertEquals("aliMessage", call.method);
        assertTrue(((String) call.arguments).contains("\"content\":\"Measure now\""));
    }

    @Test
    public void sysNoticeOpenedSendsWhatThePopupLeftInTheBackgroundOnce() {
        DartSide dart = new DartSide();
        // Pausing and stopping puts the main screen in the background before the popup opens.
        dart.controller.pause().stop();
        Intent notice = new Intent().putExtra("title", "Report").putExtra("summary", "Ready")
                .putExtra("extraMap", "{\"page\":\"report\"}");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get();
        // The popup finishes at once and starts MainActivity, leaving what it received for
        // sysNoticeOpened to hand over.
        assertTrue(popup.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        dart.call("notice", "sysNoticeOpened", null, NO_REPLY);
        DartSide.Call call = last(dart);
        assertEquals("aliNotificationOpen", call.method);
        String json = (String) call.arguments;
        // extra holds the extraMap string as it was, so its inner quotes appear escaped inside the
        // JSON.
        assertTrue(json, json.contains("\"title\":\"Report\"") && json.contains("\"summary\":\"Ready\"")
                && json.contains("\"extra\":\"{\\\"page\\\":\\\"report\\\"}\""));
        // A second sysNoticeOpened adds no call, because the pending notice is handed over only
        // once.
        int before = dart.calls.size();
        dart.call("notice", "sysNoticeOpened", null, NO_REPLY);
        dart.waitFor(Duration.ofMillis(10));
        assertEquals(before, dart.calls.size());
    }

    @Test
    public void removeNotificationIdCancelsThatNotification() {
        DartSide dart = new DartSide();
        NotificationManager nm = (NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(dart.activity, "push").setSmallIcon(android.R.drawable.stat_notify_chat).build();
        nm.notify(7, n);
        nm.notify(8, n);
        // The id arrives from Dart as the string 7, and only notification 7 is cancelled while 8
        // stays.
        dart.call("notice", "removeNotificationId", Collections.singletonMap("id", "7"), NO_REPLY);
        assertNull(shadowOf(nm).getNotification(7));
        assertFalse(shadowOf(nm).getNotification(8) == null);
    }

    @Test
    public void removeNotificationIdAnswers() {
        DartSide dart = new DartSide();
        DartSide.Reply reply = dart.call("notice", "removeNotificationId", Collections.singletonMap("id", "7"), Duration.ofSeconds(1));
        // Within a one-second limit the channel answers success with a null value, as Reply's
        // string form shows.
        assertEquals("success: null", String.valueOf(reply));
    }
}
