/*
 * Checks that the factory registered under com.elvodor.omronplus/ecgCalibrationView builds an
 * EcgCalibrationRealTimeView. It also checks that the view answers on its own channel, named
 * ecgCalibrationView_ plus the view id, until it is disposed.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvolio.view.EcgCalibrationRealTimeView;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgPlatformViewTest {

    @Test
    public void registeredFactoryMakesALiveEcgViewFedOverItsChannel() {
        DartSide dart = new DartSide();
        PlatformViewFactory factory = dart.activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("com.elvodor.omronplus/ecgCalibrationView");
        Map<String, Object> params = new HashMap<>();
        params.put("yScale", 10);
        params.put("waveSpeed", 25.0);
        // The id 7 becomes the channel name ecgCalibrationView_7. The creation params use the same
        // yScale and waveSpeed keys that config takes later.
        PlatformView view = factory.create(dart.activity, 7, params);
        assertTrue(view.getView() instanceof EcgCalibrationRealTimeView);

        assertEquals("success", dart.call("ecgCalibrationView_7", "config", Map.of("yScale", 20, "waveSpeed", 50.0)).kind);
        assertEquals("success", dart.call("ecgCalibrationView_7", "ecgData",
                Map.of("ecgData", Arrays.asList(0.1, 0.5, 1.0, 0.2))).kind);
        // Methods the view does not handle answer notImplemented rather than an error.
        assertEquals("notImplemented", dart.call("ecgCalibrationView_7", "other", Map.of()).kind);

        // After dispose the channel no longer handles even known methods, so config answers
        // notImplemented.
        view.dispose();
        assertEquals("notImplemented", dart.call("ecgCalibrationView_7", "config", Map.of("yScale", 20, "waveSpeed", 50.0)).kind);
    }
}
