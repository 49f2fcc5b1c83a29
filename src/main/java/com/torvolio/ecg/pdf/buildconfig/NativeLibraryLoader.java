/*
 * Loads a set of native libraries at most once through the subclass's loadLibrary and remembers
 * whether that attempt succeeded.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import java.util.Arrays;

public abstract class NativeLibraryLoader  {

    private static final String TAG = "LibraryLoader";
    private boolean loaded;
    private boolean succeeded;
    private String[] libraryNames;

    /**
     * @param libraryNames The names of the libraries.
     */
    public NativeLibraryLoader(String... libraryNames) {
        this.libraryNames = libraryNames;
    }

    /**
     * Loads the libraries.
     */
    public synchronized boolean load() {
        if (loaded) {
            return succeeded;
        }
        // Set before trying, so a failed attempt is never retried; later calls just return the
        // stored result.
        loaded = true;
        try {
            // Loads in order and stops at the first UnsatisfiedLinkError, so libraries already
            // loaded stay loaded while succeeded stays false.
            for (String lib : libraryNames) {
                loadLibrary(lib);
            }
            succeeded = true;
        } catch (UnsatisfiedLinkError exception) {
            Log.w(TAG, "Failed to load " + Arrays.toString(libraryNames));
        }
        return succeeded;
    }

    /**
     * Sets the libraries to load.
     *
     * @param libraryNames The names of the libraries to load.
     */
    public synchronized void setLibraryNames(String... libraryNames) {
        // Names can only change before the first load call, because the attempt and its outcome
        // are cached.
        Assertions.checkState(!loaded, "Cannot set libraries after loading");
        this.libraryNames = libraryNames;
    }

    protected abstract void loadLibrary(String name);

}
