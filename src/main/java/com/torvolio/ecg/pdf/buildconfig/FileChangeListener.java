/*
 * Callback contract matching commons-io file alteration events: an observer's check starts and
 * stops, and files or directories are created, changed or deleted.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationObserver;

public interface FileChangeListener {
    void onStart(FileAlterationObserver observer);

    void onStop(FileAlterationObserver observer);

    void onFileCreate(File file);

    void onFileChange(File file);

    void onFileDelete(File file);

    void onDirectoryCreate(File directory);

    void onDirectoryChange(File directory);

    void onDirectoryDelete(File directory);
}
