package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {

    @Test
    public void androidIdAndUuidInfoAnswerTheDevicesValues() {
        DartSide dart = new DartSide();
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0e");
        assertEquals("5a1f0e", dart.call("device", "androidId", null).value);
        Map<?, ?> info = (Map<?, ?>) dart.call("device", "uuidInfo", null).value;
        assertEquals(dart.activity.getPackageName(), info.get("uuid"));
        assertEquals(dart.activity.getString(R.string.app_channel), info.get("device_info"));
    }

    @Test
    public void installApkStartsTheInstallerOnAFileProviderUri() throws Exception {
        DartSide dart = new DartSide();
        File apk = new File(dart.activity.getFilesDir(), "update.apk");
        apk.createNewFile();
        dart.call("device", "installApk", Collections.singletonMap("path", apk.getPath()), Duration.ofMillis(50));
        Intent intent = dart.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(dart.activity.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void phoneNumberLoginAnswersAtOnceAndSendsTheCarriersOutcomeLater() {
        DartSide dart = new DartSide();
        assertEquals(false, dart.call("device", "checkPhoneNumberEnvAvailable", null).value);
        assertEquals("", dart.call("device", "getPhoneNumberLoginFull", null).value);
        dart.waitFor(Duration.ofMillis(20));
        DartSide.Call call = dart.calls.get(dart.calls.size() - 1);
        assertEquals("getPhoneNumberLoginFull", call.method);
        assertTrue((String) call.arguments, ((String) call.arguments).contains("\"code\":\"NO_NUMBER\""));
        assertEquals("", dart.call("device", "getPhoneNumberLogin", null).value);
        dart.waitFor(Duration.ofMillis(20));
        assertEquals("getPhoneNumber", dart.calls.get(dart.calls.size() - 1).method);
    }
}
