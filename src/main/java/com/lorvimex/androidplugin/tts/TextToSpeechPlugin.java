/*
 * Exposes a static facade over a TextToSpeechController. Each public method moves its work onto
 * the activity's UI thread with runOnUiThread, calls the matching controller method there, and
 * shows a short toast naming the call when debug is on. init must run first, because it stores the
 * activity and creates the controller that every other method dereferences. Calls made from one
 * background thread are queued to the UI thread in order, so setLocale followed by speakOut runs
 * in that order. The two boolean queries instead wrap the controller call in a FutureTask and
 * block the caller until the UI thread has produced the answer.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TextToSpeechPlugin {
	/**
	 * Shared by every method as the target of runOnUiThread and as the context for toasts; it
	 * stays null until init runs.
	 */
	private static Activity _activity = null;
	/**
	 * The single controller created by init and reused by every later call; calling init again
	 * replaces it and adds another fragment under the same tag.
	 */
	private static TextToSpeechController textToSpeechController = null;
	/**
	 * Written and read only inside UI-thread runnables, so the flag and the toasts it gates stay
	 * on one thread.
	 */
	private static boolean isDebug = false;
	
	/**
	 * Any nonzero val turns debug on and shows a toast with that value, so 2 gives "enable debug
	 * 2"; only 0 turns it off, and does so silently. The change is posted to the UI thread, so
	 * calls queued before it still see the old flag.
	 */
	public static void SetDebug(final int val){
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					if ( val == 0 ) {
						isDebug = false;
					} else {
						isDebug = true;
						Toast.makeText(_activity,  "[TextToSpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();	
						
					} 
			}
		});	
	}

	/**
	 * The controller and its callback are set on the calling thread before the fragment is added,
	 * so the listener is already in place when the controller is attached.
	 */
	public static void init(final Activity activity, final TTSCallback callback) {
		_activity = activity;
		textToSpeechController = new TextToSpeechController( );
		textToSpeechController.setTextToSpeechCallbackListener( callback );
		// The fragment transaction is committed and run from the UI thread. The controller is tagged
		// "textToSpeechController" in the activity's fragment manager.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_activity.getFragmentManager().beginTransaction().add( textToSpeechController, "textToSpeechController" ).commit();
				// Forces the just-committed add to run now rather than on a later pass, so the
				// controller is attached before any runnable queued after init uses it.
				_activity.getFragmentManager().executePendingTransactions();
			}
		});		
	}
	
	/**
	 * The same pattern holds for the wrappers below: arguments are captured as final parameters
	 * and handed to the controller on the UI thread, and the toast shows only after the controller
	 * call returns, so an exception there skips it.
	 */
	public static void startTTSEngine( final String ttsEngine ) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.startTTSEngine( ttsEngine );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] startTTSEngine", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
	}
	public static void installLanguageData() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.installLanguageData();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] installLanguageData", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
	}
	
	public static void registerBroadcastEvent() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.registerBroadcastEvent();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] registerBroadcastEvent", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}
	
	public static void unregisterBroadcastEvent() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.unregisterBroadcastEvent();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] unregisterBroadcastEvent", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}	
	
	public static void checkTTSData() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.checkTTSData();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] checkTTSData", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}		
	
	public static void getAvailableLocale() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.getAvailableLocale();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] get Available Locale: ", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}	
	
	public static void setLocaleByCountry(final String localeCountry) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setLocaleByCountry( localeCountry );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] set Locale By Country: ", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}	
	
	/**
	 * val is passed through unchanged for the controller to interpret, and the debug toast echoes
	 * it, for example "setLocale: 3".
	 */
	public static void setLocale( final int val ) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setLocale( val );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] setLocale: " + val, Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
	}
	
	public static void setPitch( final float pitch ) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setPitch( pitch );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] setPitch: " + pitch, Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}

	public static void setSpeechRate( final float speechRate ) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setSpeechRate( speechRate );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] setSpeechRate: " + speechRate, Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}
	
	/**
	 * Both strings are forwarded unchanged, and both appear in the debug toast.
	 */
	public static void speakOut( final String whatToSay,  final String utteranceId) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.speak( whatToSay, utteranceId );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] SpeakOut: " + whatToSay +  " utteranceId: " + utteranceId , Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}
	
	public static void stop() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.stop();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] stop: ", Toast.LENGTH_SHORT).show();	
				} 
			}
		});			
	}
	
	public static void shutDownTextToSpeechService() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.Shutdown();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] shutDownTextToSpeechService", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
	}



	/**
	 * Returns the controller's checkTTSActivity answer, computed on the UI thread. The debug-toast
	 * runnable is posted first, so its toast is queued ahead of the query.
	 */
	public static boolean checkTTSDataActivity() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( isDebug ) {
					Toast.makeText(_activity,  "check tts data _activity if available ...", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
		
		// A FutureTask is also a Runnable, so it can be posted to the UI thread while this thread
		// keeps a handle to its result.
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>(){
			public Boolean call() throws Exception {
				return textToSpeechController.checkTTSActivity();
			}});
		// When already on the UI thread, runOnUiThread runs the task at once, so get returns
		// without waiting; from any other thread, get blocks until the UI thread has run it.
		_activity.runOnUiThread(task);
		try {
			// If the wait is interrupted, or the controller call throws (reported as
			// ExecutionException), the trace is printed and false is returned, so a caller cannot
			// tell a failure from a false answer.
			return task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}			
	
	/**
	 * Uses the same blocking query pattern as checkTTSDataActivity and returns the controller's
	 * isSpeaking result, or false on failure.
	 */
	public static boolean isSpeaking() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( isDebug ) {
					Toast.makeText(_activity,  "check isSpeaking ...", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		

		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>(){
			public Boolean call() throws Exception {
				return textToSpeechController.isSpeaking();
			}});
		_activity.runOnUiThread(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * All four strings go to the controller unchanged; the debug toast shows only the text and the
	 * utterance id, not the file name or the output path.
	 */
	public static void synthesizeToFile( final String whatToSay,  final String utteranceId ,  final String fileName, final String outputPath ) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.synthesizeToFile( whatToSay, utteranceId, fileName, outputPath );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] synthesizeToFile: " + whatToSay +  " utteranceId: " + utteranceId , Toast.LENGTH_SHORT).show();	
					
				} 
			}
		});		
	}
	
	public static void resetMediaplayer() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.resetMediaplayer();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] resetMediaplayer: ", Toast.LENGTH_SHORT).show();	
					
				} 
			}
		});
	}
	/**
	 * Only the output path is forwarded, and this method returns nothing, so no result from the
	 * controller call is passed back here.
	 */
	public static void getSynthesizeFiles( final String outputPath) 
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.getSynthesizeFiles( outputPath );
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] getSynthesizeFiles", Toast.LENGTH_SHORT).show();	
				} 
			}
		});	
		
	}
	
	/**
	 * The file name is handed to the controller unchanged; this is the only method in this class
	 * that tells the controller which file to use, since playSynthesizeFile passes no name.
	 */
	public static void loadSynthesizeFile(  final String fileName ) 
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.loadSynthesizeFile(fileName);
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] getSynthesizeFiles fileName " + fileName, Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
		
	}
	
	/**
	 * Its debug toast reuses the getSynthesizeFiles text, so in debug mode both calls show the
	 * same message.
	 */
	public static void playSynthesizeFile() 
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.playSynthesizeFile();
				if ( isDebug ) {
					Toast.makeText(_activity,  "[TextToSpeechPlugin] getSynthesizeFiles", Toast.LENGTH_SHORT).show();	
				} 
			}
		});		
			
	}

}
