/*
 * Exercises the global method channel in both directions. From Dart come calls for GPS state, an
 * unknown method and the toast-style dialog. From native code comes a BpChannelManager
 * notification that reaches Dart as a JSON string. Each test builds its own DartSide and reads
 * dialogs through ShadowDialog.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.torvolio.ecg.pdf.buildconfig.BpChannelManager;
import com.torvolio.ecg.pdf.buildconfig.ToastDialog;

import cn.com.elvodor.omronplus.model.methodChannel.dto.call.schemeOpen.NativeSchemeOpenDTO;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void globalChannelAnswersGpsStateFromLocationManager() {
        DartSide dart = new DartSide();
        LocationManager lm = (LocationManager) dart.activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned off through Robolectric's shadow, so a false answer can only
        // come from LocationManager.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, dart.call("global", "getGPSProviderIsEnabled", null).value);
    }

    @Test
    public void globalChannelAnswersUnknownMethodNotImplemented() {
        DartSide dart = new DartSide();
        // An unknown method gets the notImplemented reply kind rather than an error.
        assertEquals("notImplemented", dart.call("global", "noSuchMethod", null).kind);
    }

    @Test
    public void showToastStyleDialogShowsContentThenCloses() {
        DartSide dart = new DartSide();
        // The short reply limit lets the test look at the dialog right after the call.
        dart.call("global", "showToastStyleDialog", Collections.singletonMap("content", "saved"), Duration.ofMillis(50));
        ToastDialog dialog = (ToastDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("saved", ((TextView) dialog.findViewById(R.id.toast_content_tv)).getText().toString());
        // 2100 ms is past the dialog's display time, after which it must have closed itself.
        dart.waitFor(Duration.ofMillis(2100));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void secondToastStyleDialogClosesTheFirst() {
        DartSide dart = new DartSide();
        dart.call("global", "showToastStyleDialog", Collections.singletonMap("content", "saved"), Duration.ofMillis(50));
        ToastDialog first = (ToastDialog) ShadowDialog.getLatestDialog();
        // Both dialogs are shown before the wait, so the first one being closed afterwards shows
        // the second did not leave it open.
        dart.call("global", "showToastStyleDialog", Collections.singletonMap("content", "sent"), Duration.ofMillis(50));
        dart.waitFor(Duration.ofMillis(2100));
        assertTrue(!first.isShowing());
    }

    @Test
    public void notifyMethodsReachDartAsJson() {
        DartSide dart = new DartSide();
        NativeSchemeOpenDTO dto = new NativeSchemeOpenDTO("report", "a1", "m1");
        // Called on the singleton directly, not through Dart. The last recorded call is the one it
        // made, with openPage taken from the DTO's first constructor argument.
        BpChannelManager.getInstance().notifyThirdAppSchemeOpen(dto);
        dart.waitFor(Duration.ofMillis(10));
        DartSide.Call call = dart.calls.get(dart.calls.size() - 1);
        assertEquals("com.elvodor.omronplus/global", call.channel);
        assertEquals("thirdAppSchemeOpen", call.method);
        assertTrue(((String) call.arguments).contains("\"openPage\":\"report\""));
    }
}
