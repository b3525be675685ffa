/*
 * Stand-in for the Kaldi engine's model. It loads nothing: it only checks that the model folder
 * is there, as the engine does, so that a language with no model fails.
 */
package org.kaldi;

import java.io.File;
import java.io.IOException;

public class Model {
    public Model(String path) throws IOException {
        // Even an empty folder passes here, unlike the engine.
        if (!new File(path).isDirectory()) {
            throw new IOException("No model folder at " + path);
        }
    }
}
