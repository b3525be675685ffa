/*
 * Lets a host on any thread drive a SpeechController fragment: init builds it and attaches it to
 * the activity, and every other call forwards to it. The two static fields are shared by all
 * calls, so a second init replaces both, and later calls reach only the newest controller. Setters
 * and start calls are queued on the UI thread in the order they are made. A setter called just
 * before startListening is therefore applied before the intent is built.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Static bridge to one SpeechController. init must run first, because every other method uses the
 * stored activity and controller. Every call except checkSupport is posted to the UI thread and
 * returns before the controller acts.
 */
public class SpeechPlugin {
	private static Activity _activity;
	private static SpeechController _speechController;

	/**
	 * The listener is set before the fragment is added, so it hears the fragment's first calls.
	 */
	public static void init(final Activity activity, ISpeech iSpeech)
	{
		_activity = activity;
		// Only the fragment's attachment waits for the UI thread. The controller and its listener
		// are set up on the calling thread.
		_speechController = new SpeechController();
		_speechController.setSpeechEventListener(iSpeech);
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The tag is how findFragmentByTag locates this fragment. commit only schedules
				// the add.
				_activity.getFragmentManager().beginTransaction().add(_speechController, "_speechController").commit();
				// This runs the add inside this Runnable, so the fragment is attached before any
				// later posted Runnable reaches the controller. On the main thread runOnUiThread
				// runs the Runnable at once, so the fragment is attached before init returns.
				_activity.getFragmentManager().executePendingTransactions();
			}
		});
	}

	/**
	 * The tests show modal mode adding the "Say something!" prompt extra to the intents of later
	 * start calls.
	 */
	public static void setModal(final boolean mode)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.setModal(mode);
			}
		});
	}

	/**
	 * Controls EXTRA_PREFER_OFFLINE on intents built by later start calls.
	 */
	public static void setOffline(final boolean offline)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.setOffline(offline);
			}
		});
	}

	/**
	 * Controls EXTRA_PARTIAL_RESULTS. When it is on, PartialResults callbacks can arrive before
	 * Results.
	 */
	public static void setPartialResult(final boolean partialResult)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.setPartialResult(partialResult);
			}
		});
	}

	/**
	 * Overrides the EXTRA_CALLING_PACKAGE that later start calls put in the intent.
	 */
	public static void setCallingPackage(final String packageName)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.setCallingPackage(packageName);
			}
		});
	}

	/**
	 * maxNumOfResult goes into EXTRA_MAX_RESULTS. With isDebug the tests see toasts for ready and
	 * for the first hypothesis.
	 */
	public static void startListening(final int maxNumOfResult, final boolean isDebug)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.startListening(maxNumOfResult, isDebug);
			}
		});
	}

	/**
	 * Both lengths are milliseconds. For example, 3000 and 1500 become the minimum-length and
	 * complete-silence extras.
	 */
	public static void startListeningWithExtraSetting(final int maxNumOfResult, final int minSpeechLength, final int timeoutSpeechLength, final boolean isDebug)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.startListeningWithExtraSetting(maxNumOfResult, minSpeechLength, timeoutSpeechLength, isDebug);
			}
		});
	}

	/**
	 * A tag such as "fr-FR" fills both language extras and also asks the recognizer to return only
	 * that preference.
	 */
	public static void startListeningWithExtraLanguage(final int maxNumOfResult, final String language, final boolean isDebug)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.startListeningWithExtraLanguage(maxNumOfResult, language, isDebug);
			}
		});
	}

	/**
	 * Puts the tag in EXTRA_LANGUAGE and, as a one-element array, in the additional-languages
	 * extra.
	 */
	public static void startListeningWithHackExtraLanguage(final int maxNumOfResult, final String language, final boolean isDebug)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.startListeningWithHackExtraLanguage(maxNumOfResult, language, isDebug);
			}
		});
	}

	public static void cancel()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.cancel();
			}
		});
	}

	public static void stopListening()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.stopListening();
			}
		});
	}

	/**
	 * The tests show the recognition service receiving stopListening and then cancel.
	 */
	public static void stopCancel()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.stopCancel();
			}
		});
	}

	public static void destroySpeechController()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.destroySpeechController();
			}
		});
	}

	/**
	 * The answer comes back later through ShowExtraSupportedLanguage.
	 */
	public static void checkLanguageDetails()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_speechController.checkLanguageDetails();
			}
		});
	}

	/**
	 * Blocks the calling thread until the UI thread has run the check, as
	 * PermissionPlugin.checkPermission does. An interrupt or an exception thrown by the check
	 * returns false.
	 */
	public static boolean checkSupport(final boolean isDebug)
	{
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return _speechController.checkSupport(isDebug);
			}
		});

		// From a background thread this posts the task. On the UI thread runOnUiThread runs it at
		// once, so get below does not wait on itself.
		_activity.runOnUiThread(future);

		try {
			// get rethrows a failure inside checkSupport wrapped in ExecutionException.
			return future.get();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// Reached only after one of the two catches has run.
		return false;
	}
}
