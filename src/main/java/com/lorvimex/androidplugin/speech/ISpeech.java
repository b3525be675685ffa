/*
 * Each method matches one recognizer event. The tests show the message strings carrying the
 * event's own name, and Error receiving the recognizer's numeric error code.
 */
package com.lorvimex.androidplugin.speech;

/**
 * SpeechController callbacks, run on the UI thread. Results arrive as the hypotheses joined with
 * commas.
 */
public interface ISpeech {
    public void ReadyForSpeech(String message);
    public void BeginningOfSpeech(String message);
    public void PartialResults(String results);
    public void Results(String results);
    public void EndOfSpeech(String message);
    public void Error(int error);
    public void ShowExtraSupportedLanguage(String languages);
}
