/*
 * Reports engine init status, and utterance progress keyed by the caller's utterance id. Also
 * reports the check-data result code, broadcast action names, and answers to locale and file
 * listings.
 */
package com.lorvimex.androidplugin.tts;

/**
 * TextToSpeechController callbacks. Lists arrive as their entries joined with commas.
 */
public interface TTSCallback {
	public void HandleInit(int status);
	public void HandleStart(String utteranceId);
	public void HandleDone(String utteranceId);
	public void HandleError(String utteranceId);
	public void HandleAvailableLocale(String locales);
	public void HandleCheckTTSData(int resultCode);
	public void HandleBroadcast(String action);
	public void HandleSynthesizeFiles(String fileNames);
}
