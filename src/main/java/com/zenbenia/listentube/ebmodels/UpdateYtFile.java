/*
 * Immutable wrapper around one YtFile, set in the constructor and returned unchanged.
 */
package com.zenbenia.listentube.ebmodels;

import at.huber.youtubeExtractor.YtFile;

public class UpdateYtFile {

    private final YtFile mYtFile;

    public UpdateYtFile(YtFile mYtFile) {
        this.mYtFile = mYtFile;
    }

    public YtFile getYtFile() {
        return mYtFile;
    }
}
