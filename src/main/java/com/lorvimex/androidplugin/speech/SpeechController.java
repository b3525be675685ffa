/*
 * Runs speech recognition through the platform SpeechRecognizer inside a headless fragment and
 * passes its events to an ISpeech listener as strings on the UI thread. When the activity is
 * created, it builds the shared recognizer with itself as listener and checks the required
 * permissions. The listening, stop, cancel, destroy, support and receiver methods first call
 * checkPermissions, which requests any missing permission and makes the action do nothing until
 * all are granted. Setters store flags that the startListening variants read when building the
 * recognizer intent. A broadcast receiver separately collects supported-language details and
 * forwards them to the listener.
 */
package com.lorvimex.androidplugin.speech;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeechController extends Fragment implements RecognitionListener
{
    protected static final String TAG ="SpeechController";
    /**
     * Set from the argument of each startListening variant; when true, toasts report recognizer
     * events.
     */
    private boolean isDebug = false;
    /**
     * hasModal adds a fixed prompt to the intent, isOffline sets the prefer-offline extra and
     * hasPartialResult sets the partial-results extra.
     */
    private boolean hasModal = false;
    private boolean isOffline = false;
    private boolean hasPartialResult = false;
    /**
     * Static, so every instance shares one recognizer. Each init() destroys it and creates one
     * whose callbacks reach the newest fragment.
     */
    private static SpeechRecognizer speechRecognizer;
    /**
     * Each forward checks this for null, so events that arrive before setSpeechEventListener are
     * dropped.
     */
    private ISpeech ispeech = null;
    /**
     * When null, the intents name the package of the activity's class instead.
     */
    private String callingPackage = null;

    /**
     * All five must be granted, except the two storage permissions from Android 13 on, where they
     * are never granted; a denial of any of them finishes the activity in
     * onRequestPermissionsResult.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Marks this fragment's own permission requests so that onRequestPermissionsResult handles
     * only those.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs first, so the recognizer exists even while permissions are still being
        // requested.
        init();
        checkPermissions();
    }

    /**
     * Returns true only when every needed permission is already granted. Otherwise it requests
     * just the missing ones and returns false, so the caller does nothing now, and the answer
     * arrives later in onRequestPermissionsResult. Example: with only RECORD_AUDIO missing on
     * Android 13, the request holds that one permission.
     */
    protected boolean checkPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : REQUIRED_SDK_PERMISSIONS) {
            // Skips the two storage permissions on Android 13 and above, so they neither block an
            // action nor get requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                continue;
            }
            int permissionCheck = getActivity().checkSelfPermission(permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        } else {
            // With nothing missing, an all-granted result for the full list is fed to the handler,
            // which finds no denial and does nothing.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, grantResults);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only while the fragment is resumed. Both calls go through
        // checkPermissions, so while a permission is missing neither runs and a request is made
        // instead.
        unregisterBroadcastEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recognizer, so it calls this fragment no more once it is detached.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void init()
    {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        // Created from the application context rather than from the activity.
        speechRecognizer  = SpeechRecognizer.createSpeechRecognizer(getActivity().getApplicationContext());
        if(speechRecognizer!=null){
            speechRecognizer.setRecognitionListener(this);
        }
    }

    public void setSpeechEventListener(ISpeech speechEvent)
    {
        ispeech = speechEvent;
    }

    public void setCallingPackage(String packageName)
    {
        callingPackage = packageName;
    }

    /**
     * Each setter only stores a flag. It takes effect at the next startListening call, not on a
     * session already running.
     */
    public void setModal(boolean mode){  hasModal = mode; }

    public void setOffline(boolean offline){  isOffline = offline; }

    public void setPartialResult(boolean result){ hasPartialResult = result; }

    /**
     * True only if all permissions are already granted and the device has a recognition service; a
     * missing permission is requested and gives false.
     */
    public boolean checkSupport(boolean isDebug)
    {
        if(checkPermissions()){
            return SpeechRecognizer.isRecognitionAvailable(getActivity().getApplicationContext());
        }

        return  false;

    }

    /**
     * Does nothing until permissions are granted. Results come back through the
     * RecognitionListener methods below.
     */
    public void startListening(int maxNumOfResult, boolean isDebug)
    {
        if(checkPermissions()) {
            this.isDebug = isDebug;

            Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            if (callingPackage != null) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
            }

            if (isOffline) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            // Uses the free-form model and the caller's cap on hypotheses, e.g. 3 gives at most
            // three comma-joined entries in Results.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxNumOfResult);
            speechRecognizer.startListening(speechRecognizerIntent);

        }
    }

    /**
     * Builds the same intent as startListening, plus two times in milliseconds:
     * timeoutSpeechLength is the silence that marks input complete, and minSpeechLength is the
     * minimum utterance length.
     */
    public void startListeningWithExtraSetting(int maxNumOfResult,int minSpeechLength, int timeoutSpeechLength, boolean isDebug){

        if(checkPermissions()) {
            this.isDebug = isDebug;

            Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


            if (callingPackage != null) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
            }

            if (isOffline) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxNumOfResult);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, timeoutSpeechLength);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, minSpeechLength);
            speechRecognizer.startListening(speechRecognizerIntent);


        }
    }


    /**
     * Builds the same intent as startListening, restricted to one language passed as a tag string.
     * Before starting, it logs matching installed packages and sends an ordered broadcast asking a
     * fixed package for its language details. The reply is only logged and is not awaited, so
     * listening starts at once.
     */
    public void startListeningWithExtraLanguage(int maxNumOfResult,String language, boolean isDebug){
        if(checkPermissions()) {
            this.isDebug = isDebug;

            Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


            if (callingPackage != null) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
            }

            if (isOffline) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            detailsIntent.setPackage("com.google.android.googlequicksearchbox");

            // Logs the name and version of each installed package whose name contains the fixed
            // package name.
            for(PackageInfo info : getActivity().getPackageManager().getInstalledPackages(0)){
                if (info.packageName.contains("com.google.android.googlequicksearchbox")){

                    Log.d("AAA", info.packageName + ", " +   info.versionName);
                }
            }

            // The anonymous receiver gets the ordered broadcast's final result; 1234 is the
            // initial result code and is not read there.
            getActivity().sendOrderedBroadcast(
                    detailsIntent,
                    null,
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {


                            // The supported languages are only written to the log; nothing is
                            // stored or forwarded.
                            Bundle results = getResultExtras(true);
                            if (results != null) {
                                if (results.containsKey(
                                        RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");

                                    ArrayList<String> languageList = results.getStringArrayList(
                                            RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

                                    for (String text : languageList) {
                                        Log.d("SpeechRecognizer","startListeningWithExtraLanguage-localDetect: " + text );
                                    }
                                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size: " + languageList.size());
                                } else {
                                    Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
                                }
                            } else {
                                Log.w("TAG", "onReceive: Bundle null");
                            }
                        }
                    },
                    null,
                    1234,
                    null,
                    null);


            // The same language string goes into both language extras.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
            // Asks for results in that preferred language alone.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);


            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxNumOfResult);
            speechRecognizer.startListening(speechRecognizerIntent);


        }
    }

    /**
     * Like startListeningWithExtraLanguage but without the details broadcast. It also passes the
     * language as a one-item string array under a literal extra key.
     */
    public void startListeningWithHackExtraLanguage(int maxNumOfResult,String language, boolean isDebug){
        if(checkPermissions()) {
            this.isDebug = isDebug;

            Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


            if (callingPackage != null) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
            }

            if (isOffline) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
            }

            if (hasModal) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
            }

            if (hasPartialResult) {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            } else {
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }

            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);

            String[] extraLanguages = {language};
            speechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",extraLanguages);


            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxNumOfResult);
            speechRecognizer.startListening(speechRecognizerIntent);

        }
    }

    /**
     * cancel, stopListening and stopCancel post to the UI thread and act on the shared recognizer.
     * cancel drops the session without results, while stopListening ends input so that final
     * results can still arrive through onResults.
     */
    public void cancel()
    {
        if(checkPermissions()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The debug flag read here is the one left by the last startListening call.
                    speechRecognizer.cancel();
                    if (isDebug) {
                        showToastMessage("[speech recognition]: cancel");
                    }

                }
            });
        }
    }

    public void stopListening()
    {
        if(checkPermissions()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speechRecognizer.stopListening();
                }
            });
        }
    }

    /**
     * Stops input and then cancels the session within one UI-thread task.
     */
    public void stopCancel()
    {
        if(checkPermissions()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speechRecognizer.stopListening();
                    speechRecognizer.cancel();
                }
            });
        }
    }

    /**
     * Runs on the calling thread rather than being posted. The static field keeps the destroyed
     * recognizer until init runs again for a newly created activity.
     */
    public void destroySpeechController()
    {
        if(checkPermissions()) {
            speechRecognizer.stopListening();
            speechRecognizer.destroy();
        }

    }

    /**
     * Filled by speechRecognizerReceiver from broadcast result extras; null until a reply carries
     * them.
     */
    private List<String> supportedLanguages;
    private String languagePreference;

    /**
     * Sends an ordered broadcast for language details with speechRecognizerReceiver as the final
     * receiver, which gets the result extras collected along the way; the initial code is
     * RESULT_OK.
     */
    public void checkLanguageDetails(){
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        getActivity().sendOrderedBroadcast(detailsIntent, null, speechRecognizerReceiver, null, Activity.RESULT_OK, null, null);
    }

    public void registerBroadcastEvent(){
        if(checkPermissions()) {
            // Registers the same receiver for the text-to-speech check-data action while the
            // fragment is resumed.
            getActivity().registerReceiver(speechRecognizerReceiver, new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
        }
    }

    public void unregisterBroadcastEvent(){
        if(checkPermissions()) {
            getActivity().unregisterReceiver(speechRecognizerReceiver);
        }
    }

    /**
     * Collects the language preference and supported languages from the result extras.
     */
    BroadcastReceiver speechRecognizerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {

            }

            // getResultExtras(true) creates an empty bundle when there is none, so missing keys
            // leave both fields as they were.
            Bundle results = getResultExtras(true);
            if ((results != null) && results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                languagePreference = results.getString(
                        RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if ((results != null) && results.containsKey(
                    RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages = results.getStringArrayList(
                        RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

                if(ispeech!=null){
                    // Joins the list as its toString without brackets, e.g. [en-US, fr-FR] becomes
                    // "en-US, fr-FR".
                    ispeech.ShowExtraSupportedLanguage(supportedLanguages.toString().replace("[", "").replace("]", ""));
                }

            }
        }
    };

    @Override
    public void onBeginningOfSpeech() {
        // Listener calls are posted to the UI thread through the fragment's activity, as in the
        // other forwarding callbacks. ispeech is checked inside the task, so a listener set in the
        // meantime is used.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(ispeech!=null){
                    ispeech.BeginningOfSpeech("BeginningOfSpeech");
                }

            }
        });
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech!=null){
                    ispeech.EndOfSpeech("EndOfSpeech");
                }

            }
        });
    }

    @Override
    public void onError(int error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(ispeech!=null){
                    // Passes the recognizer's error code through unchanged.
                    ispeech.Error(error);
                }

            }
        });
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

        // Hypotheses are joined with commas and no spaces, e.g. ["turn on", "turn off"] gives
        // "turn on,turn off"; an empty list sends nothing.
        final ArrayList hypotheses = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(!hypotheses.isEmpty()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int responseSize = hypotheses.size();
                    String response = "";
                    for (int i=0; i < responseSize; i++) {
                        if(i == 0) {
                            response += hypotheses.get(i);
                        }
                        else {
                            response += ","+hypotheses.get(i);
                        }
                    }

                    if(ispeech!=null){
                        ispeech.PartialResults(response);
                    }

                    if(isDebug){
                        showToastMessage("[speech recognition got text]: " + hypotheses.get(0));
                    }


                }
            });

        }

        // This debug toast sits outside the posted task and is shown even when the list is empty.
        if(isDebug) {
            showToastMessage("[speech recognition]: onPartialResults");
        }

    }

    @Override
    public void onReadyForSpeech(Bundle params) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ispeech!=null){
                    ispeech.ReadyForSpeech("ReadyForSpeech");
                }

                if(isDebug){
                    showToastMessage("[speech recognition]: onReadyForSpeech");
                }

            }
        });
    }

    @Override
    public void onResults(Bundle results) {
        // Uses the same comma joining as onPartialResults but sends the final result; the debug
        // toast shows only the first hypothesis.
        final ArrayList hypotheses = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(!hypotheses.isEmpty()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int responseSize = hypotheses.size();
                    String response = "";
                    for (int i=0; i < responseSize; i++) {
                        if(i == 0) {
                            response += hypotheses.get(i);
                        }
                        else {
                            response += ","+hypotheses.get(i);
                        }
                    }

                    if(ispeech!=null){
                        ispeech.Results(response);
                    }

                    if(isDebug){
                        showToastMessage("[speech recognition got text]: " + hypotheses.get(0));
                    }


                }
            });

        }

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    /**
     * Uses the fragment's activity as context, so it needs the fragment attached.
     */
    void showToastMessage(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Scans from the last permission to the first and stops at the first denial found. E.g.
        // [INTERNET, RECORD_AUDIO] with RECORD_AUDIO denied shows a long toast naming
        // RECORD_AUDIO, then closes the activity. When all are granted, nothing happens.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (int index = permissions.length - 1; index >= 0; --index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    // exit the app if one permission is not granted
                    Toast.makeText(getActivity(), "Required permission '" + permissions[index] + "' not granted, exiting", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
