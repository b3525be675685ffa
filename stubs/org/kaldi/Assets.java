/*
 * Stand-in for the Kaldi engine's asset helper: copies the app's assets into a folder under the
 * app's external files dir, where the engine reads its models from files.
 */
package org.kaldi;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets {
    private final Activity activity;

    public Assets(Activity activity) {
        this.activity = activity;
    }

    /** Returns the folder that holds the copy. */
    public File syncAssets() throws IOException {
        File folder = new File(activity.getExternalFilesDir(null), "sync");
        AssetManager assets = activity.getAssets();
        // Copies every asset on every call, unlike the engine's helper, which skips files whose
        // stored hash is unchanged.
        for (String name : assets.list("")) {
            copy(assets, name, new File(folder, name));
        }
        return folder;
    }

    /** A path that lists no children is a file. */
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
