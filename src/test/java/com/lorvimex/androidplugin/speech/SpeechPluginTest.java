/*
 * Checks SpeechPlugin end to end under Robolectric. init attaches SpeechController, and recognizer
 * events reach ISpeech. Setters and start calls shape the intent read back from
 * ShadowSpeechRecognizer, and cancel, stop and destroy reach a proxy recognition service. Missing
 * permissions are asked before recognition starts. Tests run on the main thread, so runOnUiThread
 * runs each plugin call at once. Host.idle is still needed for what the controller posts in turn.
 */
package com.lorvimex.androidplugin.speech;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lorvimex.androidplugin.Host;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {
    /**
     * With all five granted, calls go straight to the recognizer with no permission dialog.
     */
    private static final String[] REQUIRED = {INTERNET, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    private void start(String... granted) {
        activity = Host.activity(granted);
        SpeechPlugin.init(activity, Host.recorder(ISpeech.class, calls));
    }

    /**
     * Each call reads the newest recognizer, so it follows whichever one the latest start call
     * used.
     */
    private ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** Stands for the recognition service, noting the calls it gets. */
    private List<String> serviceCalls() {
        List<String> service = new ArrayList<>();
        // Swaps the service inside the platform recognizer behind the shadow, so real cancel and
        // stop calls land on the proxy.
        Object recognizer = ReflectionHelpers.getField(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), "mDelegate");
        ReflectionHelpers.setField(recognizer, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRecognitionService.class}, (proxy, method, args) -> {
                    // asBinder gets a real Binder. Every other method is only noted by name and
                    // returns null.
                    if (method.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    service.add(method.getName());
                    return null;
                }));
        return service;
    }

    private static Bundle results(String... hypotheses) {
        Bundle bundle = new Bundle();
        // The shape recognizers deliver: a string list under RESULTS_RECOGNITION.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(hypotheses)));
        return bundle;
    }

    @Test
    public void initAttachesTheControllerAndTheRecognizersCallbacksReachISpeech() {
        start(REQUIRED);
        SpeechController controller = (SpeechController) activity.getFragmentManager().findFragmentByTag("_speechController");
        // True with no idle, because init's transaction already ran on this thread.
        assertTrue(controller.isAdded());
        SpeechPlugin.startListening(2, false);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        // Called on the controller directly, since the shadow offers no trigger for it.
        controller.onBeginningOfSpeech();
        recognizer().triggerOnPartialResults(results("hel", "hal"));
        recognizer().triggerOnResults(results("hello", "hallo"));
        // An empty result list produces no Results call, as the expected log shows.
        recognizer().triggerOnResults(results());
        recognizer().triggerOnEndOfSpeech();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        Host.idle();
        assertEquals(Arrays.asList("ReadyForSpeech(ReadyForSpeech)", "BeginningOfSpeech(BeginningOfSpeech)",
                "PartialResults(hel,hal)", "Results(hello,hallo)", "EndOfSpeech(EndOfSpeech)",
                "Error(" + SpeechRecognizer.ERROR_NO_MATCH + ")"), calls);
        // With isDebug false, no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
        SpeechPlugin.startListening(2, true);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        Host.idle();
        assertEquals("[speech recognition]: onReadyForSpeech", ShadowToast.getTextOfLatestToast());
        recognizer().triggerOnResults(results("x", "y"));
        Host.idle();
        // Debug shows only the first hypothesis: x, not y.
        assertEquals("[speech recognition got text]: x", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts, one for ready and one for the result.
        assertEquals(2, ShadowToast.shownToastCount());
        // Once the controller is gone, its recognizer can call it no more.
        activity.getFragmentManager().beginTransaction().remove(controller).commitNow();
        assertTrue(recognizer().isDestroyed());
    }

    @Test
    public void checkSupportAnswersWhetherARecognitionServiceIsInstalled() {
        start(REQUIRED);
        // No recognition service is installed yet.
        assertFalse(SpeechPlugin.checkSupport(false));
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        // A service declaring this interface is what makes checkSupport true.
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        assertTrue(SpeechPlugin.checkSupport(false));
    }

    @Test
    public void startListeningAndWithExtraSettingPutTheirExtras() {
        start(REQUIRED);
        SpeechPlugin.startListening(3, false);
        Intent intent = recognizer().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals("android.app", intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
        // Defaults: offline false, partial results false, no prompt, free-form model.
        assertFalse(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true));
        assertFalse(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
        assertFalse(intent.hasExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(3, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        SpeechPlugin.startListeningWithExtraSetting(1, 3000, 1500, false);
        intent = recognizer().getLastRecognizerIntent();
        // The extra-setting values pass through unchanged, in milliseconds.
        assertEquals(3000, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 0));
        assertEquals(1500, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
        assertEquals(1, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
    }

    @Test
    public void theLanguageFormsPutTheLanguageInEveryLanguageExtra() {
        start(REQUIRED);
        SpeechPlugin.startListeningWithExtraLanguage(1, "fr-FR", false);
        Intent intent = recognizer().getLastRecognizerIntent();
        // Both language extras carry the same tag.
        for (String extra : new String[] {RecognizerIntent.EXTRA_LANGUAGE, RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE}) {
            assertEquals("fr-FR", intent.getStringExtra(extra));
        }
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false));
        SpeechPlugin.startListeningWithHackExtraLanguage(1, "de-DE", false);
        intent = recognizer().getLastRecognizerIntent();
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The hack form uses a raw extra name and a one-element array.
        assertArrayEquals(new String[] {"de-DE"}, intent.getStringArrayExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES"));
    }

    @Test
    public void theSettersShapeTheIntent() {
        start(REQUIRED);
        SpeechPlugin.setModal(true);
        SpeechPlugin.setOffline(true);
        SpeechPlugin.setPartialResult(true);
        SpeechPlugin.setCallingPackage("com.example.game");
        SpeechPlugin.startListening(1, false);
        Intent intent = recognizer().getLastRecognizerIntent();
        // The prompt is modal mode's visible effect on the intent.
        assertEquals("Say something!", intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        assertEquals("com.example.game", intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
    }

    @Test
    public void cancelStopAndDestroyReachTheRecognitionService() {
        start(REQUIRED);
        SpeechPlugin.startListening(1, false);
        Host.idle();
        // Installed after the start, so the proxy replaces the service that start set up.
        List<String> service = serviceCalls();
        SpeechPlugin.cancel();
        Host.idle();
        SpeechPlugin.stopListening();
        Host.idle();
        SpeechPlugin.stopCancel();
        Host.idle();
        // cancel maps to cancel, stopListening maps to stopListening, and stopCancel maps to
        // stopListening followed by cancel.
        assertEquals(Arrays.asList("cancel", "stopListening", "stopListening", "cancel"), service);
        SpeechPlugin.destroySpeechController();
        Host.idle();
        // Destroying the controller destroys its recognizer.
        assertTrue(recognizer().isDestroyed());
    }

    @Test
    public void checkLanguageDetailsShowsTheRecognizersSupportedLanguages() {
        start(REQUIRED);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The controller reads these result extras back from the ordered broadcast.
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US", "fr-FR")));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        SpeechPlugin.checkLanguageDetails();
        Host.idle();
        // Unlike Results, the languages arrive joined with a comma and a space.
        assertEquals(Arrays.asList("ShowExtraSupportedLanguage(en-US, fr-FR)"), calls);
    }

    @Test
    public void missingPermissionsAreRequestedBeforeAnythingStartsAndADenialFinishesTheActivity() {
        start(INTERNET, ACCESS_NETWORK_STATE);
        // Without RECORD_AUDIO and the storage grants, checkSupport gives false.
        assertFalse(SpeechPlugin.checkSupport(false));
        SpeechPlugin.startListening(1, false);
        // Nothing starts, so the recognizer has no intent yet.
        assertNull(recognizer().getLastRecognizerIntent());
        // From Android 13 on the storage permissions are never granted, so they are not asked.
        String[] asked = Host.answerPermissions(activity, -1);
        // Only RECORD_AUDIO is asked, because the network permissions were already granted.
        assertEquals(Arrays.asList(RECORD_AUDIO), Arrays.asList(asked));
        // The denial finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
