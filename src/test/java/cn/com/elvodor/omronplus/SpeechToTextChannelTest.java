/*
 * Runs startListening and release over the speechToText channel and checks the JSON result
 * delivered to Dart as callFlutterSpeechResult. The speech.input system property sets what is
 * heard, and when it is absent the recognizer ends in an error. forgetInput clears the property
 * after each test.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextChannelTest {

    @After
    public void forgetInput() {
        System.clearProperty("speech.input");
    }

    /**
     * startListening and release both answer an empty string at once, and the result comes back as
     * a separate Dart call, read after 20 ms. release runs before returning, so each test leaves
     * the recognizer released.
     */
    private static String listen(DartSide dart) {
        assertEquals("", dart.call("speechToText", "startListening", null).value);
        dart.waitFor(Duration.ofMillis(20));
        DartSide.Call call = dart.calls.get(dart.calls.size() - 1);
        assertEquals("callFlutterSpeechResult", call.method);
        assertEquals("", dart.call("speechToText", "release", null).value);
        return (String) call.arguments;
    }

    @Test
    public void startListeningEndsInTheHeardPhrase() {
        System.setProperty("speech.input", "blood pressure 120 over 80");
        String json = listen(new DartSide());
        assertTrue(json, json.startsWith("{\"code\":\"200\"") && json.contains("\"isLast\":true")
                && json.contains("\"result\":\"blood pressure 120 over 80\""));
    }

    @Test
    public void recognizerErrorReachesDartAsTheCommonError() {
        // Cleared here as well, so a value left over from elsewhere cannot turn this test into a
        // success.
        System.clearProperty("speech.input");
        String json = listen(new DartSide());
        // The error form carries code -1 and an empty data field.
        assertEquals("{\"code\":\"-1\",\"message\":\"失败\",\"data\":\"\"}", json);
    }
}
