/*
 * Stand-in for the Kaldi engine's listener interface: the callbacks a recognizer makes.
 */
package org.kaldi;

public interface RecognitionListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onError(Exception e);

    void onTimeout();
}
