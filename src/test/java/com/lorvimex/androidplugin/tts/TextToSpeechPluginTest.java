/*
 * Robolectric tests drive TextToSpeechPlugin's static calls against a shadowed TextToSpeech engine
 * and check both the engine's state and the callbacks sent back to the game. setUp runs init with
 * a recorder that adds each TTSCallback call to calls as a string such as HandleInit(0). It then
 * starts an engine and keeps the last instance created, so every test works on that one engine.
 * Tests read engine fields by reflection, shadow state or the calls list, and run Host.idle()
 * first wherever the plugin posts its work.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.lorvimex.androidplugin.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
    /**
     * Filled by the recorder given to init. JUnit makes a new instance for each test, so each test
     * starts with an empty list. Assertions compare the whole list, so any extra callback fails
     * them.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private TextToSpeech engine;

    @Before
    public void setUp() {
        activity = Host.activity();
        TextToSpeechPlugin.init(activity, Host.recorder(TTSCallback.class, calls));
        // init must come first, because startTTSEngine needs the activity and callback it stores.
        TextToSpeechPlugin.startTTSEngine("com.example.tts");
        // This must run right after startTTSEngine, so that the last instance is the plugin's own
        // engine.
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    @Test
    public void startTTSEngineStartsTheEngineAndReportsItsInitStatus() {
        TextToSpeechPlugin.SetDebug(1);
        assertEquals("[TextToSpeechPlugin] enable debug 1", ShadowToast.getTextOfLatestToast());
        // Debug is turned back off so the rest of the test runs without debug toasts.
        TextToSpeechPlugin.SetDebug(0);
        // The same fragment tag is used later to reach the controller's media player.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("textToSpeechController"));
        // mRequestedEngine is the framework's private field for the engine package given to the
        // TextToSpeech constructor.
        assertEquals("com.example.tts", ReflectionHelpers.getField(engine, "mRequestedEngine"));
        // Init is driven by hand through the listener the shadow holds. TextToSpeech.SUCCESS is 0,
        // so it arrives as HandleInit(0).
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("HandleInit(0)"), calls);
    }

    @Test
    public void speakOutSpeaksTheTextAndReportsItsProgress() {
        // The second argument is the utterance id that both progress callbacks carry.
        TextToSpeechPlugin.speakOut("hello", "u1");
        assertEquals("hello", shadowOf(engine).getLastSpokenText());
        // The start and done callbacks are posted, so they reach calls only after the looper
        // idles.
        Host.idle();
        assertEquals(Arrays.asList("HandleStart(u1)", "HandleDone(u1)"), calls);
        assertFalse(TextToSpeechPlugin.isSpeaking());
        TextToSpeechPlugin.stop();
        assertTrue(shadowOf(engine).isStopped());
    }

    @Test
    public void setPitchAndSetSpeechRateSetTheEngineParameters() {
        TextToSpeechPlugin.setPitch(1.5f);
        TextToSpeechPlugin.setSpeechRate(0.5f);
        // mParams holds the engine's default parameters. The framework stores pitch and rate as
        // whole percents, so 1.5f becomes 150 and 0.5f becomes 50.
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void setLocalePicksFromTheReportedLocales() {
        for (Locale locale : new Locale[] {Locale.US, Locale.FRANCE, Locale.UK}) {
            // The shadow's voices are what the engine reports, so these three voices fix the
            // available locales.
            ShadowTextToSpeech.addVoice(new Voice(locale.toString(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        }
        TextToSpeechPlugin.getAvailableLocale();
        // The answer is one comma-joined list wrapped in HandleAvailableLocale(...), and the regex
        // strips the wrapper. Its order isn't fixed, so it is compared sorted.
        List<String> locales = Arrays.asList(calls.get(0).replaceAll("HandleAvailableLocale\\((.*)\\)", "$1").split(","));
        assertEquals(Arrays.asList("en_GB", "en_US", "fr_FR"), locales.stream().sorted().collect(java.util.stream.Collectors.toList()));
        // setLocale takes an index into the reported order, so the index of fr_FR is looked up
        // rather than assumed.
        TextToSpeechPlugin.setLocale(locales.indexOf("fr_FR"));
        assertEquals(Locale.FRANCE, shadowOf(engine).getCurrentLanguage());
        // Matching is by country code alone, and US picks en_US here.
        TextToSpeechPlugin.setLocaleByCountry("US");
        assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
    }

    @Test
    public void aCountryOrIndexWithNoLocaleChangesNothing() {
        ShadowTextToSpeech.addVoice(new Voice("us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        TextToSpeechPlugin.getAvailableLocale();
        TextToSpeechPlugin.setLocaleByCountry("US");
        TextToSpeechPlugin.setLocaleByCountry("DE");
        // Only en_US is reported, so 0 is the only valid index. Index 1, index -1 and country DE
        // all leave the language that the first call set.
        TextToSpeechPlugin.setLocale(1);
        TextToSpeechPlugin.setLocale(-1);
        assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
    }

    @Test
    public void checkTTSDataReportsTheEnginesAnswerAndInstallLanguageDataAsksForData() {
        // With no activity resolving ACTION_CHECK_TTS_DATA the answer is false. Registering a
        // ResolveInfo for that intent turns it true.
        assertFalse(TextToSpeechPlugin.checkTTSDataActivity());
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ResolveInfo checker = new ResolveInfo();
        checker.activityInfo = new android.content.pm.ActivityInfo();
        checker.activityInfo.packageName = "com.example.tts";
        checker.activityInfo.name = "Check";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(check, checker);
        assertTrue(TextToSpeechPlugin.checkTTSDataActivity());
        TextToSpeechPlugin.checkTTSData();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, started.intent.getAction());
        // The result code that the check activity returns reaches the callback unchanged.
        shadowOf(activity).receiveResult(started.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals(Arrays.asList("HandleCheckTTSData(" + TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL + ")"), calls);
        TextToSpeechPlugin.installLanguageData();
        // installLanguageData starts a plain activity, not one for a result.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theEnginesBroadcastsAreReportedWhileRegistered() {
        TextToSpeechPlugin.registerBroadcastEvent();
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        Host.idle();
        TextToSpeechPlugin.unregisterBroadcastEvent();
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        Host.idle();
        // Only the first broadcast is recorded, because after unregisterBroadcastEvent the second
        // one isn't heard.
        assertEquals(Arrays.asList("HandleBroadcast(" + TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED + ")"), calls);
    }

    @Test
    public void aSynthesizedFileIsListedLoadedAndPlayed() {
        String folder = activity.getFilesDir().getPath();
        // s1 is the utterance id, and the file name is resolved inside folder.
        TextToSpeechPlugin.synthesizeToFile("hi there", "s1", "hi.wav", folder);
        assertEquals(new File(folder, "hi.wav"), shadowOf(engine).getLastSynthesizeToFile());
        TextToSpeechPlugin.getSynthesizeFiles(folder);
        TextToSpeechPlugin.getSynthesizeFiles(folder + "/missing");
        // The folder's file is listed by name. A folder that doesn't exist answers
        // HandleSynthesizeFiles() with no names rather than failing.
        assertEquals(Arrays.asList("HandleSynthesizeFiles(hi.wav)", "HandleSynthesizeFiles()"), calls);
        // The host's player reads the file through a descriptor, which it plays as any media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        TextToSpeechPlugin.loadSynthesizeFile("hi.wav");
        // The controller's _mediaPlayer is read by reflection through the fragment tag. It must be
        // PREPARED before it can play.
        MediaPlayer player = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("textToSpeechController"), "_mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        TextToSpeechPlugin.playSynthesizeFile();
        assertTrue(player.isPlaying());
        TextToSpeechPlugin.resetMediaplayer();
        // reset returns the player to IDLE, so another file can be loaded into the same instance.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }

    @Test
    public void shutDownTextToSpeechServiceShutsTheEngineDown() {
        TextToSpeechPlugin.shutDownTextToSpeechService();
        // The shadow records that shutdown was called on the engine.
        assertTrue(shadowOf(engine).isShutdown());
    }
}
