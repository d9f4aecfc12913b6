package com.solrolix.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ModelManager.download calls onAlreadyExists on the caller's thread. The other callbacks run on
 * its download thread, after any progress calls and at most one final completion or failure.
 */
@Environment(EnvType.CLIENT)
public interface DownloadCallback {
    /**
     * Called when a download is in progress
     *
     * @param filename Name of the file being requested
     * @param progress Current progress, ranging from 0 to 100
     */
    void onProgress(String filename, int progress);

    /**
     * Called when the download has finished successfully
     * @param filename Name of the file being requested for download
     */
    void onCompletion(String filename);

    /**
     * Called when the download actually fails
     * @param filename Name of the file being requested for download
     * @param e        The exception that caused the failure.
     */
    void onFailure(String filename, Exception e);

    /**
     * Called when the file being requested for download already exists.
     * @param filename Name of the file being requested for download
     */
    void onAlreadyExists(String filename);
}
