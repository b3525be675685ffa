/*
 * Holds one TextToSpeech engine and one MediaPlayer inside a fragment. The fragment supplies the
 * activity context and can start activities for results. Engine events, the check-data answer and
 * broadcasts all flow one way, to the single TTSCallback, and each is dropped while no callback is
 * set. Locale choice and file playback are two-step: a listing or load call fills state that a
 * later call reads, so that call must come first.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Headless fragment that owns the TextToSpeech engine and a MediaPlayer for synthesized files, and
 * reports to the TTSCallback. startTTSEngine must run before the engine calls.
 */
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener
{
	protected static final String TAG = "TextToSpeechController";
	/**
	 * Lets onActivityResult tell the check-data answer apart from other results this fragment
	 * receives.
	 */
	private static final int REQUEST_CHECK_TTS_DATA = 5511;

	/**
	 * Stays null until setTextToSpeechCallbackListener runs. Any event before then is lost.
	 */
	private TTSCallback _callback = null;
	private TextToSpeech _textToSpeech;
	/**
	 * Created by the first loadSynthesizeFile. playSynthesizeFile and resetMediaplayer use it
	 * without a check, so a load must come first.
	 */
	private MediaPlayer _mediaPlayer;
	/**
	 * Filled by getAvailableLocale; setLocale and setLocaleByCountry pick from it.
	 */
	private final List<Locale> _availableLocales = new ArrayList<Locale>();
	/**
	 * The folder last given to synthesizeToFile or getSynthesizeFiles; loadSynthesizeFile reads
	 * from it.
	 */
	private String _outputPath;

	/**
	 * A single receiver instance, so unregisterBroadcastEvent removes exactly what
	 * registerBroadcastEvent added.
	 */
	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (_callback != null) {
				// Only the action name goes on. The intent's extras are not passed.
				_callback.HandleBroadcast(intent.getAction());
			}
		}
	};

	public void setTextToSpeechCallbackListener(TTSCallback callback) {
		_callback = callback;
	}

	/**
	 * A null or unknown engine package falls back to the default engine. The init status arrives
	 * later through onInit.
	 */
	public void startTTSEngine(String ttsEngine) {
		// this is the OnInitListener, so the engine's status reaches onInit. getActivity needs the
		// fragment attached.
		_textToSpeech = new TextToSpeech(getActivity(), this, ttsEngine);
		// Set straight after construction, so the first utterance's start, done and error are
		// reported under its id.
		_textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (_callback != null) {
					_callback.HandleStart(utteranceId);
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (_callback != null) {
					_callback.HandleDone(utteranceId);
				}
			}

			@Override
			public void onError(String utteranceId) {
				if (_callback != null) {
					_callback.HandleError(utteranceId);
				}
			}
		});
	}

	@Override
	public void onInit(int status) {
		if (_callback != null) {
			_callback.HandleInit(status);
		}
	}

	/**
	 * Flushes whatever is still queued, so the newest text is spoken at once.
	 */
	public void speak(String text, String utteranceId) {
		// No params bundle. The utteranceId links this text to its HandleStart, HandleDone and
		// HandleError calls.
		_textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	public void stop() {
		// Stops the current utterance and drops the rest of the queue.
		_textToSpeech.stop();
	}

	public boolean isSpeaking() {
		return _textToSpeech.isSpeaking();
	}

	/**
	 * 1.0 is the normal pitch and the normal rate.
	 */
	public void setPitch(float pitch) {
		_textToSpeech.setPitch(pitch);
	}

	public void setSpeechRate(float speechRate) {
		_textToSpeech.setSpeechRate(speechRate);
	}

	public void Shutdown() {
		// After shutdown the engine cannot be used again. startTTSEngine has to run before further
		// engine calls.
		_textToSpeech.shutdown();
	}

	/**
	 * The locales of the engine's voices, each once, in the order the engine lists them. The
	 * indexes of the reported list are the ones setLocale takes.
	 */
	public void getAvailableLocale() {
		// Cleared first so repeated calls do not pile up. Indexes from an earlier listing then
		// refer to this new list.
		_availableLocales.clear();
		List<String> names = new ArrayList<String>();
		for (Voice voice : _textToSpeech.getVoices()) {
			// Voices are deduplicated by locale equality. For example, two en_US voices and one
			// fr_FR voice report "en_US,fr_FR", with indexes 0 and 1.
			if (!_availableLocales.contains(voice.getLocale())) {
				_availableLocales.add(voice.getLocale());
				names.add(voice.getLocale().toString());
			}
		}
		if (_callback != null) {
			// With no voices the callback still fires, reporting no names.
			_callback.HandleAvailableLocale(String.join(",", names));
		}
	}

	/**
	 * An index outside the list from getAvailableLocale changes nothing.
	 */
	public void setLocale(int index) {
		// For example, with two listed locales only 0 and 1 act, while -1 or 2 change nothing.
		if (index >= 0 && index < _availableLocales.size()) {
			_textToSpeech.setLanguage(_availableLocales.get(index));
		}
	}

	/**
	 * Takes the first listed locale of that country, e.g. "US"; with none, nothing changes.
	 */
	public void setLocaleByCountry(String country) {
		for (Locale locale : _availableLocales) {
			// Locale.getCountry gives the upper-case region code. So "FR" matches fr_FR and "fr"
			// matches nothing.
			if (locale.getCountry().equals(country)) {
				_textToSpeech.setLanguage(locale);
				return;
			}
		}
	}

	/**
	 * The engine's answer arrives in onActivityResult and goes to HandleCheckTTSData as its result
	 * code, e.g. TextToSpeech.Engine.CHECK_VOICE_DATA_PASS.
	 */
	public void checkTTSData() {
		startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQUEST_CHECK_TTS_DATA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code goes to the base class, so results from other requests are not
		// swallowed.
		if (requestCode == REQUEST_CHECK_TTS_DATA) {
			if (_callback != null) {
				_callback.HandleCheckTTSData(resultCode);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Whether an installed activity answers the check-data action, so that checkTTSData can start.
	 */
	public boolean checkTTSActivity() {
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// Flags 0 means any matching activity counts.
		return !getActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void installLanguageData() {
		// No result comes back from this screen. Installed data can be noticed through the
		// data-installed broadcast once registerBroadcastEvent has run.
		startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}

	/**
	 * The engine's broadcasts: its queue has been spoken, or new voice data is installed.
	 */
	public void registerBroadcastEvent() {
		IntentFilter filter = new IntentFilter(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
		filter.addAction(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED);
		// Registered on the activity, so it needs a matching unregisterBroadcastEvent while that
		// activity lives.
		getActivity().registerReceiver(_receiver, filter);
	}

	public void unregisterBroadcastEvent() {
		// Android throws IllegalArgumentException when the receiver is not currently registered.
		getActivity().unregisterReceiver(_receiver);
	}

	/**
	 * Writes the speech to outputPath/fileName; progress reaches the callback under utteranceId.
	 */
	public void synthesizeToFile(String text, String utteranceId, String fileName, String outputPath) {
		// Stored before synthesis finishes, so a later loadSynthesizeFile reads from this folder.
		_outputPath = outputPath;
		// The file is complete only once HandleDone arrives for utteranceId.
		_textToSpeech.synthesizeToFile(text, null, new File(outputPath, fileName), utteranceId);
	}

	/**
	 * A folder that is not there reports no names.
	 */
	public void getSynthesizeFiles(String outputPath) {
		_outputPath = outputPath;
		// list gives bare names, not paths, and File.list guarantees no order.
		String[] fileNames = new File(outputPath).list();
		if (_callback != null) {
			_callback.HandleSynthesizeFiles(fileNames == null ? "" : String.join(",", fileNames));
		}
	}

	/**
	 * Prepares the player on a file of the last output folder. A file that can't be read is
	 * logged, and the player stays unprepared.
	 */
	public void loadSynthesizeFile(String fileName) {
		if (_mediaPlayer == null) {
			_mediaPlayer = new MediaPlayer();
		} else {
			// reset returns a used player to its idle state, which setDataSource requires.
			_mediaPlayer.reset();
		}
		try {
			_mediaPlayer.setDataSource(new File(_outputPath, fileName).getAbsolutePath());
			// prepare is synchronous, so the file is ready to start when this returns.
			_mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "loadSynthesizeFile " + fileName, e);
		}
	}

	public void playSynthesizeFile() {
		// Needs an earlier loadSynthesizeFile that prepared without error.
		_mediaPlayer.start();
	}

	public void resetMediaplayer() {
		// After this, loadSynthesizeFile must run again before playSynthesizeFile.
		_mediaPlayer.reset();
	}
}
