/*
 * Stand-in for the Kaldi engine's recognizer. It takes the audio it is fed but recognizes no
 * words: every result is an empty hypothesis, in the engine's JSON form.
 */
package org.kaldi;

public class KaldiRecognizer {
    /**
     * Ignores the model and sample rate, which the engine builds its decoder from.
     */
    public KaldiRecognizer(Model model, float sampleRate) {
    }

    /** Answers whether an utterance ended in this chunk; with no words heard, it never does. */
    public boolean AcceptWaveform(byte[] data, int length) {
        return false;
    }

    public String PartialResult() {
        return "{\"partial\" : \"\"}";
    }

    public String Result() {
        return "{\"text\" : \"\"}";
    }

    public String FinalResult() {
        return Result();
    }
}
