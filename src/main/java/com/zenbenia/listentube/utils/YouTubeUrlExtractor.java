package com.zenbenia.listentube.utils;

import android.content.Context;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.zenbenia.listentube.videoplayer.ExtractorResultCallback;

/**
 * Hands the extraction result of one watch link to its callback.
 */
public class YouTubeUrlExtractor extends YouTubeExtractor {
    private final ExtractorResultCallback mCallback;
    private String mUrl;

    public YouTubeUrlExtractor(Context context, ExtractorResultCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        mUrl = youtubeLink;
        super.extract(youtubeLink, parseDashManifest, includeWebM);
    }

    @Override
    protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
        // A failed extraction gives no files, and there is nothing to play.
        if (ytFiles != null) {
            mCallback.onResult(mUrl, ytFiles, videoMeta);
        } else {
            Logger.e("YouTubeUrlExtractor", "No streams for " + mUrl);
        }
    }
}
