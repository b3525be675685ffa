/*
 * Wraps an offline Kaldi speech recognizer in a headless Fragment and reports everything it does
 * through an IAutomaticSpeechRecognition listener. start loads the model for a language on a
 * worker thread. After HandleReady arrives, recognizeFile decodes a bundled WAV asset on a worker
 * thread, and recognizeMicrophone toggles live listening, with this fragment receiving the
 * recognizer's callbacks. The model, the live recognizer and the cached activity are fields shared
 * by the tasks, the toggle, stop, kill and onTimeout. The listener must be set before any call, or
 * events are silently dropped.
 */
package com.lorvimex.androidplugin.automaticspeechrecognition;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.kaldi.Assets;
import org.kaldi.KaldiRecognizer;
import org.kaldi.Model;
import org.kaldi.RecognitionListener;
import org.kaldi.SpeechRecognizer;

public class AutomaticSpeechRecognitionController extends Fragment implements RecognitionListener {
  static {
    // Runs once, when the class is initialized, so the native library is present before any Kaldi
    // object is built.
    System.loadLibrary("kaldi_jni");
  }

  /**
   * Caches the host activity, which both worker tasks read for assets; the fragment must be
   * attached before start or recognizeFile.
   */
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getActivityInstance();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    kill();
  }

  @Override
  public void onPartialResult(String hypothesis) {
    if(_iAutomaticSpeechRecognition != null) {
      // Each hypothesis, like each result below, is forwarded with a newline appended.
      _iAutomaticSpeechRecognition.HandlePartialResult(hypothesis + "\n");
    }
  }

  @Override
  public void onResult(String hypothesis) {
    if(_iAutomaticSpeechRecognition != null) {
      _iAutomaticSpeechRecognition.HandleResult(hypothesis + "\n");
    }
  }

  @Override
  public void onError(Exception e) {
    // An error reaches the listener twice: first as the message plus a newline, then as
    // e.toString().
    setErrorState(e.getMessage());

    if(_iAutomaticSpeechRecognition != null) {
      _iAutomaticSpeechRecognition.HandleError(e.toString());
    }
  }

  @Override
  public void onTimeout() {
    // The recognizer is shut down and dropped, so the next recognizeMicrophone call builds a new
    // one instead of toggling it off.
    recognizer.cancel();
    recognizer.shutdown();
    recognizer = null;
    setUiState(STATE_READY);

    if(_iAutomaticSpeechRecognition != null) {
      _iAutomaticSpeechRecognition.HandleTimeout();
    }
  }

  /**
   * The language picks the model directory, so "en" loads "<synced assets>/model-en". HandleStart
   * fires at once; HandleReady or HandleError follows when SetupTask finishes.
   */
  public void start(String language) {
    _language = language;
    setUiState(STATE_START);
    new SetupTask(this).execute(language);
  }

  /**
   * Unlike kill, this always sends HandleReady, even when no recognizer was running.
   */
  public void stop() {
    if (recognizer != null) {
      recognizer.cancel();
      recognizer.shutdown();
      recognizer = null;
    }
    setUiState(STATE_READY);
  }

  /**
   * Runs from onDestroy. It cancels the recognizer, shuts it down and drops it.
   */
  public void kill() {
    if (recognizer != null) {
      recognizer.cancel();
      recognizer.shutdown();
      recognizer = null;
    }
  }

  private void getActivityInstance() {
    // Only the first activity is kept; later attachments do not replace it.
    if(_activity == null) {
      _activity = getActivity();
    }
  }

  public void setEventListener(IAutomaticSpeechRecognition iAutomaticSpeechRecognition) {
    _iAutomaticSpeechRecognition = iAutomaticSpeechRecognition;
  }

  public void setDebug(boolean isDebug) {
    _isDebug = isDebug;
  }

  /**
   * Recognizer task, which runs in a worker thread.
   */
  private static class RecognizeTask extends AsyncTask<Void, Void, String> {
    WeakReference<AutomaticSpeechRecognitionController> controllerReference;

    RecognizeTask(AutomaticSpeechRecognitionController controller) {
      this.controllerReference = new WeakReference<>(controller);
    }

    @Override
    protected String doInBackground(Void... params) {
      long start = System.currentTimeMillis();

      StringBuilder sb = new StringBuilder();
      try {
        // A fresh recognizer is built from the shared model for each run, at 16000 samples per
        // second.
        KaldiRecognizer rec = new KaldiRecognizer(controllerReference.get().model, 16000.0f);

        InputStream ais = controllerReference.get()._activity.getAssets().open("10001-90210-01803.wav");
        // skip the WAV header
        if (ais.skip(44) != 44) return "";

        byte[] b = new byte[4096];
        int nbytes;
        // A true return from AcceptWaveform appends the full Result, otherwise the partial one, so
        // sb collects every intermediate string in order.
        while ((nbytes = ais.read(b)) >= 0) {
          if (rec.AcceptWaveform(b, nbytes)) {
            sb.append(rec.Result());
          } else {
            sb.append(rec.PartialResult());
          }
        }
        ais.close();

        // FinalResult adds whatever the recognizer still holds after the last chunk.
        sb.append(rec.FinalResult());

      } catch (IOException e) {
        // An I/O failure yields an empty string, which onPostExecute still forwards as a result.
        return "";
      }

      long diff = System.currentTimeMillis() - start;

      return String.format("Result %s elapsed %d milliseconds\\n", sb.toString(), diff);
    }

    @Override
    protected void onPostExecute(String result) {
      // Runs on the UI thread: HandleReady is sent before HandlePostResult.
      controllerReference.get().setUiState(STATE_READY);
      if(controllerReference.get()._iAutomaticSpeechRecognition != null) {
        controllerReference.get()._iAutomaticSpeechRecognition.HandlePostResult(result + "\n");
      }
    }
  }
  /**
   * Used only by setUiState to choose which listener callback to fire.
   */
  private static final int STATE_START = 0;
  private static final int STATE_READY = 1;
  private static final int STATE_FILE = 2;
  private static final int STATE_MIC = 3;
  private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

  private IAutomaticSpeechRecognition _iAutomaticSpeechRecognition = null;

  private Activity _activity;

  /**
   * Written by SetupTask on a worker thread and read by both recognition paths.
   */
  private Model model;
  /**
   * Non-null only while the microphone is listening; recognizeMicrophone uses this to decide
   * whether to start or stop.
   */
  private SpeechRecognizer recognizer;

  private boolean _isDebug = false;
  private String _language;

  /**
   * Setup model task loads the recognition model in a worker thread.
   */
  private static class SetupTask extends AsyncTask<String, Void, Exception> {
    WeakReference<AutomaticSpeechRecognitionController> controllerReference;

    SetupTask(AutomaticSpeechRecognitionController controller) {
      this.controllerReference = new WeakReference<>(controller);
    }

    @Override
    protected Exception doInBackground(String... params) {
      // The single parameter is the language passed to start.
      String language = params[0];
      try {
        // syncAssets returns the directory under which the model folder is looked up.
        File assetDir = new Assets(controllerReference.get()._activity).syncAssets();

        Log.d("AUP-ASR", assetDir.toString());

        Log.d("AUP-ASR", "language: " + language);

        controllerReference.get().model = new Model(assetDir.toString() + "/model-" + language);
      } catch (IOException e) {
        return e;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Exception result) {
      // A failure is reported through HandleError with the exception text, and HandleReady is not
      // sent.
      if (result != null) {
        controllerReference.get().setErrorState(String.format("Failed to init recognizer %s\\n", result));
      } else {
        controllerReference.get().setUiState(STATE_READY);
      }
    }
  }

  private void setUiState(int state) {
    // Any state other than the four constants fires nothing.
    switch (state) {
      case STATE_START:
        if(_iAutomaticSpeechRecognition != null) {
          _iAutomaticSpeechRecognition.HandleStart();
        }
        break;
      case STATE_READY:
        if(_iAutomaticSpeechRecognition != null) {
          _iAutomaticSpeechRecognition.HandleReady();
        }
        break;
      case STATE_FILE:
        if(_iAutomaticSpeechRecognition != null) {
          _iAutomaticSpeechRecognition.HandleFile();
        }
        break;
      case STATE_MIC:
        if(_iAutomaticSpeechRecognition != null) {
          _iAutomaticSpeechRecognition.HandleMic();
        }
        break;
    }
  }

  private void setErrorState(String message) {
    if(_iAutomaticSpeechRecognition != null) {
      _iAutomaticSpeechRecognition.HandleError(message + "\n");
    }
  }

  /**
   * HandleFile fires now; HandleReady and HandlePostResult come when the task ends.
   */
  public void recognizeFile() {
    setUiState(STATE_FILE);
    new RecognizeTask(this).execute();
  }

  /**
   * Acts as a toggle. A running recognizer gets HandleReady and is cancelled, shut down and dropped;
   * otherwise a new one is built from the loaded model, with this fragment as its listener.
   */
  public void recognizeMicrophone() {
    if (recognizer != null) {
      // HandleReady is sent before the recognizer is cancelled.
      setUiState(STATE_READY);
      recognizer.cancel();
      recognizer.shutdown();
      recognizer = null;
    } else {
      setUiState(STATE_MIC);
      try {
        recognizer = new SpeechRecognizer(model);
        recognizer.addListener(this);
        recognizer.startListening();
      } catch (IOException e) {
        // If the constructor throws, recognizer stays null; if startListening throws, the field is
        // already set, so the next call takes the shutdown branch.
        setErrorState(e.getMessage());
      }
    }
  }
}
