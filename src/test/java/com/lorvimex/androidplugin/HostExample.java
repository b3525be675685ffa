/*
 * Drives every plugin once, in sequence, against one activity, and prints each answer and each
 * callback heard. The output shows the host's side of the whole flow. Each plugin gets init and
 * then idle, so its fragment is attached before the calls that use it. Robolectric shadows play
 * the engines: the TTS init is fired by hand, voices are injected, and recognizer results are
 * triggered directly. The ASR part waits with Host.await because its work runs on other threads.
 */
package com.lorvimex.androidplugin;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.lorvimex.androidplugin.automaticspeechrecognition.AutomaticSpeechRecognitionPlugin;
import com.lorvimex.androidplugin.automaticspeechrecognition.IAutomaticSpeechRecognition;
import com.lorvimex.androidplugin.permission.IPermission;
import com.lorvimex.androidplugin.permission.PermissionPlugin;
import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechPlugin;
import com.lorvimex.androidplugin.tts.TTSCallback;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.lorvimex.androidplugin.utils.UtilsPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Does the Unity game's part, with Robolectric as the host: an activity, the player's answers, and
 * callbacks that print what they hear. It is no test: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Overriding add prints each recorded call the moment it happens, while keeping it for the
     * await conditions below.
     */
    private final List<String> heard = new ArrayList<String>() {
        @Override
        public boolean add(String call) {
            System.out.println("  heard " + call);
            return super.add(call);
        }
    };

    private static void print(String call, Object answer) {
        System.out.println("  " + call + " -> " + answer);
    }

    @Test
    public void run() throws Exception {
        // Grants the five permissions the speech plugin checks, so no dialog interrupts it later.
        // CAMERA stays ungranted on purpose.
        Activity activity = Host.activity(INTERNET, ACCESS_NETWORK_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);

        System.out.println("UtilsPlugin");
        UtilsPlugin.init(activity);
        Host.idle();
        UtilsPlugin.SetDebug(0);
        print("getPackageId()", UtilsPlugin.getPackageId());
        print("getAndroidVersion()", UtilsPlugin.getAndroidVersion());
        // The returned folder is reused for the file round trip and for TTS synthesis.
        String folder = UtilsPlugin.createInternalDirectory("saves");
        print("createInternalDirectory(saves)", folder);
        print("saveFileByte(hi, saves/hi.txt)", UtilsPlugin.saveFileByte("hi".getBytes(), folder + "/hi.txt"));
        // trim removes trailing whitespace, such as a line break after the Base64 text.
        print("getFileBase64String(saves/hi.txt)", UtilsPlugin.getFileBase64String(folder + "/hi.txt").trim());
        UtilsPlugin.immersiveOn(0);
        Host.idle();
        // Printed as the decor view's system UI flag bits.
        print("immersiveOn(0): system UI flags", activity.getWindow().getDecorView().getSystemUiVisibility());

        System.out.println("PermissionPlugin");
        PermissionPlugin.init(activity, Host.recorder(IPermission.class, heard));
        Host.idle();
        // RECORD_AUDIO was granted above, so this prints true. CAMERA was not, so the next line
        // prints false.
        print("checkPermission([RECORD_AUDIO])", PermissionPlugin.checkPermission(new String[] {RECORD_AUDIO}));
        print("checkPermission([CAMERA])", PermissionPlugin.checkPermission(new String[] {CAMERA}));
        PermissionPlugin.askPermission(new String[] {CAMERA});
        System.out.println("  askPermission([CAMERA]), the player denies");
        // One DENIED result for the single asked permission, heard as HandlePermission(false).
        Host.answerPermissions(activity, PackageManager.PERMISSION_DENIED);

        System.out.println("TextToSpeechPlugin (Robolectric's engine, with two voices)");
        TextToSpeechPlugin.init(activity, Host.recorder(TTSCallback.class, heard));
        Host.idle();
        TextToSpeechPlugin.startTTSEngine(null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine never calls onInit by itself, so success is delivered by hand and
        // HandleInit(0) is heard.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (Locale locale : new Locale[] {Locale.US, Locale.FRANCE}) {
            // Voices added after init still count, because getAvailableLocale reads them when it
            // is called.
            ShadowTextToSpeech.addVoice(new Voice(locale.toString(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        }
        // Heard as en_US,fr_FR, in insertion order.
        TextToSpeechPlugin.getAvailableLocale();
        // "FR" matches fr_FR, so the engine language printed next is France's.
        TextToSpeechPlugin.setLocaleByCountry("FR");
        print("setLocaleByCountry(FR): engine language", shadowOf(engine).getCurrentLanguage());
        TextToSpeechPlugin.speakOut("Bonjour", "greeting");
        Host.idle();
        // Writes line1.wav into the saves folder. The next call lists that folder's names.
        TextToSpeechPlugin.synthesizeToFile("Saved line", "line1", "line1.wav", folder);
        TextToSpeechPlugin.getSynthesizeFiles(folder);

        System.out.println("AutomaticSpeechRecognitionPlugin (stand-in engine)");
        AutomaticSpeechRecognitionPlugin.init(activity, Host.recorder(IAutomaticSpeechRecognition.class, heard));
        Host.idle();
        AutomaticSpeechRecognitionPlugin.start("en");
        // The model loads on another thread, so the run waits until ready is heard.
        Host.await(() -> heard.contains("HandleReady()"));
        AutomaticSpeechRecognitionPlugin.recognizeFile();
        // Waits until the last call heard is the posted result for the bundled wav.
        Host.await(() -> heard.get(heard.size() - 1).startsWith("HandlePostResult"));
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();
        // The first call starts the microphone and the second stops it, reporting ready.
        AutomaticSpeechRecognitionPlugin.recognizeMicrophone();

        System.out.println("SpeechPlugin (Robolectric's platform recognizer)");
        SpeechPlugin.init(activity, Host.recorder(ISpeech.class, heard));
        Host.idle();
        // No recognition service is registered under Robolectric, so this prints false.
        print("checkSupport(false)", SpeechPlugin.checkSupport(false));
        // Asks for up to two hypotheses. The triggered results below supply exactly two.
        SpeechPlugin.startListening(2, false);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "hallo")));
        // After the idle it is heard as Results(hello,hallo).
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        Host.idle();
    }
}
