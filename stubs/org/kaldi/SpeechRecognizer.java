/*
 * Stand-in for the Kaldi engine's microphone recognizer. There is no microphone here: it hears
 * nothing, so it calls no listener.
 */
package org.kaldi;

import java.io.IOException;

public class SpeechRecognizer {
    public SpeechRecognizer(Model model) throws IOException {
    }

    public void addListener(RecognitionListener listener) {
    }

    public void startListening() {
    }

    public void cancel() {
    }

    public void shutdown() {
    }
}
