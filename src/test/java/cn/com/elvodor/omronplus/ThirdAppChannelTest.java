/*
 * Checks the thirdApp channel's launches of other apps. It also checks the thirdAppGrantAuth call
 * on the global channel, made when another app opens this one with clientId, pkg and openId
 * extras. Tests install packages through the package manager shadow and call the channel. They
 * then read the started intents from DartSide.nextStarted, which returns null once none are left.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdAppChannelTest {
    /**
     * Short reply limit; these tests look at started intents or later Dart calls, not the reply.
     */
    private static final Duration NO_REPLY = Duration.ofMillis(50);

    /**
     * Gives the package one activity, pkg.Main, with a MAIN/LAUNCHER filter, so the package
     * manager finds it both as installed and as launchable.
     */
    private static void install(DartSide dart, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(dart.activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(dart.activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void openThirdAppJdWithoutJdAnswersBackAndStartsNothing() {
        DartSide dart = new DartSide();
        // Without the target package installed, the channel calls Dart back on thirdApp, echoing
        // detailUrl as JSON, and starts nothing.
        dart.call("thirdApp", "openThirdAppJD", java.util.Collections.singletonMap("detailUrl", "https://item.example/1"), NO_REPLY);
        dart.waitFor(Duration.ofMillis(10));
        DartSide.Call call = dart.calls.get(dart.calls.size() - 1);
        assertEquals("com.elvodor.omronplus/thirdApp", call.channel);
        assertEquals("openThirdAppJD", call.method);
        assertEquals("{\"detailUrl\":\"https://item.example/1\"}", call.arguments);
        assertNull(dart.nextStarted());
    }

    @Test
    public void openThirdAppJdWithJdInstalledViewsTheDetailUrl() {
        DartSide dart = new DartSide();
        install(dart, "com.jingdong.app.mall");
        dart.call("thirdApp", "openThirdAppJD", java.util.Collections.singletonMap("detailUrl", "https://item.example/1"), NO_REPLY);
        // With the package installed, the detailUrl is opened as an ACTION_VIEW intent.
        Intent intent = dart.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://item.example/1", intent.getDataString());
    }

    @Test
    public void openThirdAppLaunchesTheAppThenItsDetailPage() {
        DartSide dart = new DartSide();
        install(dart, "com.taobao.taobao");
        Map<String, Object> args = new HashMap<>();
        args.put("packageName", "com.taobao.taobao");
        args.put("detailClassName", "com.taobao.Detail");
        args.put("detailUrl", "https://item.example/2");
        dart.call("thirdApp", "openThirdApp", args, NO_REPLY);
        // Two intents are started: the detail intent named by detailClassName with detailUrl as
        // its data, and a MAIN launch intent.
        Intent detail = dart.nextStarted();
        assertEquals("com.taobao.Detail", detail.getComponent().getClassName());
        assertEquals("https://item.example/2", detail.getDataString());
        assertEquals(Intent.ACTION_MAIN, dart.nextStarted().getAction());
    }

    @Test
    public void openThirdAppAnswersTheCall() {
        DartSide dart = new DartSide();
        Map<String, Object> args = new HashMap<>();
        args.put("packageName", "com.taobao.taobao");
        args.put("detailClassName", "com.taobao.Detail");
        args.put("detailUrl", "https://item.example/2");
        // The package is not installed here, and the call is still answered with success and a
        // null value within a second.
        assertEquals("success: null", String.valueOf(dart.call("thirdApp", "openThirdApp", args, Duration.ofSeconds(1))));
    }

    @Test
    public void anotherAppOpeningThisOneSendsThirdAppGrantAuth() {
        DartSide dart = new DartSide();
        // A new intent carrying these extras is forwarded to Dart as thirdAppGrantAuth JSON on the
        // global channel, not the thirdApp channel.
        dart.controller.newIntent(new Intent().putExtra("clientId", "c7").putExtra("pkg", "com.partner").putExtra("openId", "o9"));
        dart.waitFor(Duration.ofMillis(10));
        DartSide.Call call = dart.calls.get(dart.calls.size() - 1);
        assertEquals("com.elvodor.omronplus/global", call.channel);
        assertEquals("thirdAppGrantAuth", call.method);
        String json = (String) call.arguments;
        assertTrue(json, json.contains("\"clientId\":\"c7\"") && json.contains("\"pkg\":\"com.partner\"") && json.contains("\"openId\":\"o9\""));
    }
}
