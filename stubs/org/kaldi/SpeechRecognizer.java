/*
 * Stand-in for the Kaldi engine's microphone recognizer. There is no microphone here: it hears
 * nothing, so it calls no listener.
 */
package org.kaldi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizer {
    private final Model model;
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private boolean listening;

    public SpeechRecognizer(Model model) throws IOException {
        this.model = model;
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        listening = true;
    }

    public void cancel() {
        listening = false;
    }

    public void shutdown() {
        listening = false;
        listeners.clear();
    }
}
