/*
 * Checks AutomaticSpeechRecognitionPlugin through recorded callbacks. start reports HandleStart,
 * loads a model for the language on another thread, then reports ready. recognizeFile posts the
 * recognizer's output for a bundled wav, and recognizeMicrophone toggles listening. The
 * controller's own recognizer callbacks reach the listener. Each test after setUp begins from a
 * ready plugin with an empty log through startEnglish.
 */
package com.lorvimex.androidplugin.automaticspeechrecognition;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lorvimex.androidplugin.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutomaticSpeechRecognitionPluginTest {
    /**
     * Synchronized because worker threads add calls while the test thread reads them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private AutomaticSpeechRecognitionController controller;

    @Before
    public void setUp() {
        activity = Host.activity();
        AutomaticSpeechRecognitionPlugin.init(activity, Host.recorder(IAutomaticSpeechRecognition.class, calls));
        // Read with no idle in between, so init must attach the fragment before it returns. The
        // tests then call its recognizer callbacks directly.
        controller = (AutomaticSpeechRecognitionController) activity.getFragmentManager()
                .findFragmentByTag("_automaticSpeechRecognitionController");
    }

    /**
     * Leaves the plugin ready with an empty log, so each test asserts only its own calls.
     */
    private void startEnglish() throws InterruptedException {
        AutomaticSpeechRecognitionPlugin.start("en");
        Host.await(() -> calls.contains("HandleReady()"));
        calls.clear();
    }

    @Test
    public void startLoadsTheModelThenIsReady() throws Exception {
        AutomaticSpeechRecognitionPlugin.SetDebug(1);
        // Turning debug on shows a toast naming the level.
        assertEquals("AutomaticSpeechRecognitionPluginSetDebug 1", ShadowToast.getTextOfLatestToast());
        AutomaticSpeechRecognitionPlugin.start("en");
        // HandleStart is recorded synchronously, before the model loads.
        assertEquals(Arrays.asList("HandleStart()"), calls);
        // Ready arrives later, from the loading thread.
        Host.await(() -> calls.size() > 1);
        assertEquals(Arrays.asList("HandleStart()", "HandleReady()"), calls);
        AutomaticSpeechRecognitionPlugin.SetDebug(0);
    }

    @Test
    public void startWithALanguageThatHasNoModelIsAnError() throws Exception {
        AutomaticSpeechRecognitionPlugin.start("xx");
        // "xx" has no model, so loading fails and the error becomes the second call.
        Host.await(() -> calls.size() > 1);
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("HandleError(Failed to init recognizer java.io.IOException"));
    }

    @Test
    public void recognizeFilePostsTheRecognizersOutputForTheBundledWav() throws Exception {
        startEnglish();
        AutomaticSpeechRecognitionPlugin.recognizeFile();
        Host.await(() -> calls.size() > 2);
        // The file run reports start, then ready again, then one posted result.
        assertEquals("HandleFile()", calls.get(0));
        assertEquals("HandleReady()", calls.get(1));
        String posted = calls.get(2);
        // 162,456 bytes of audio after the header: 40 chunks of up to 4096 bytes, then the final result.
        assertTrue(posted, posted.startsWith("HandlePostResult(Result {\"partial\" : \"\"}"));
        // split with limit -1 keeps trailing pieces, so the piece count minus one is the number of
        // occurrences.
        assertEquals(40, posted.split("\"partial\"", -1).length - 1);
        // The final result follows the last partial, and the elapsed time comes after it.
        assertTrue(posted, posted.contains("\"\"}{\"text\" : \"\"} elapsed "));
        assertEquals(3, calls.size());
    }

    @Test
    public void recognizeMicrophoneTogglesListening() throws Exception {
        startEnglish();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        // A third call starts listening again. The log is Mic, Ready on stopping, then Mic.
        assertEquals(Arrays.asList("HandleMic()", "HandleReady()", "HandleMic()"), calls);
    }

    @Test
    public void recognizerCallbacksReachTheListener() throws Exception {
        startEnglish();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        // Called directly on the test thread, as the recognizer would call them.
        controller.onPartialResult("{\"partial\" : \"one\"}");
        controller.onResult("{\"text\" : \"one two\"}");
        controller.onError(new java.io.IOException("mic lost"));
        controller.onTimeout();
        // Each payload gains a trailing line break. onError reports twice, first the message and
        // then the exception's toString. onTimeout reports ready before timeout.
        assertEquals(Arrays.asList("HandleMic()", "HandlePartialResult({\"partial\" : \"one\"}\n)",
                "HandleResult({\"text\" : \"one two\"}\n)", "HandleError(mic lost\n)",
                "HandleError(java.io.IOException: mic lost)", "HandleReady()", "HandleTimeout()"), calls);
        calls.clear();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        // The timeout ended listening, so one call starts it again with a single Mic.
        assertEquals(Arrays.asList("HandleMic()"), calls);
    }

    @Test
    public void stopReportsReadyAndKillEndsTheRecognizer() throws Exception {
        startEnglish();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        AutomaticSpeechRecognitionPlugin.stop();
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        AutomaticSpeechRecognitionPlugin.kill();
        // stop reports ready, while kill adds no callback.
        assertEquals(Arrays.asList("HandleMic()", "HandleReady()", "HandleMic()"), calls);
    }
}
