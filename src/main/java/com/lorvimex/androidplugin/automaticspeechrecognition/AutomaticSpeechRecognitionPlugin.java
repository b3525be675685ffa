/*
 * A static entry point for a host app that holds one activity and one controller fragment. init
 * must run first, because every other method posts its work through the stored activity onto the
 * UI thread and acts on the stored controller. Each call returns before that work runs. isDebug
 * only controls whether short toasts echo each call.
 */
package com.lorvimex.androidplugin.automaticspeechrecognition;

import android.app.Activity;
import android.widget.Toast;

public class AutomaticSpeechRecognitionPlugin {
  public static final String TAG = "AutomaticSpeechRecognitionPlugin";

  /**
   * Set by init and shared by every method. A second init replaces both the activity and the
   * controller.
   */
  private static Activity _activity;
  private static AutomaticSpeechRecognitionController _automaticSpeechRecognitionController;
  
  private static boolean isDebug = false;

  /**
   * Zero turns the debug toasts off; any other value turns them on and shows a toast. The flag is
   * written on the UI thread, where the other toasts read it.
   */
  public static void SetDebug(final int val) {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        if (val == 0) {
          isDebug = false;
        } else {
          isDebug = true;
          Toast.makeText(_activity, TAG + "SetDebug " + val, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * The listener is attached before the fragment is added, so its first callbacks are not lost.
   */
  public static void init(Activity activity, IAutomaticSpeechRecognition iAutomaticSpeechRecognition) {
    _activity = activity;
    _automaticSpeechRecognitionController = new AutomaticSpeechRecognitionController();
    _automaticSpeechRecognitionController.setEventListener(iAutomaticSpeechRecognition);
    // The fragment is added and attached at once on the UI thread, where onActivityCreated caches
    // the activity the controller's tasks need.
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _activity.getFragmentManager().beginTransaction().add(_automaticSpeechRecognitionController, "_automaticSpeechRecognitionController").commit();
        _activity.getFragmentManager().executePendingTransactions();

        if(isDebug)Toast.makeText(_activity, TAG + "Init", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void start(final String language) {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _automaticSpeechRecognitionController.start(language);
        if(isDebug)Toast.makeText(_activity, TAG + "start", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void stop() {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _automaticSpeechRecognitionController.stop();
        if(isDebug)Toast.makeText(_activity, TAG + "stop", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Unlike stop, this sends no HandleReady to the listener.
   */
  public static void kill() {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _automaticSpeechRecognitionController.kill();
        if(isDebug)Toast.makeText(_activity, TAG + "kill", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void recognizeFile() {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _automaticSpeechRecognitionController.recognizeFile();
        if(isDebug)Toast.makeText(_activity, TAG + "recognizeFile", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void recognizeMicrophone() {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _automaticSpeechRecognitionController.recognizeMicrophone();
        if(isDebug)Toast.makeText(_activity, TAG + "recognizeMicrophone", Toast.LENGTH_SHORT).show();
      }
    });
  }
}
