/*
 * Immutable value that holds a numeric tag id with a format name and a resolution label, each
 * returned unchanged by its getter.
 */
package com.zenbenia.listentube.videoplayer;

public class YouTubeItemTag {
    private final int mId;
    private final String mFormat;
    private final String mResolution;

    public YouTubeItemTag(int id, String format, String resolution) {
        mId = id;
        mFormat = format;
        mResolution = resolution;
    }

    public int getId() {
        return mId;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getResolution() {
        return mResolution;
    }
}
