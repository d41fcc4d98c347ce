package com.zenbenia.listentube.videoplayer;

import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YtFile;

/**
 * Receives the result of one extraction: the watch link, its streams keyed by itag and its meta.
 */
public interface ExtractorResultCallback {
    void onResult(String url, SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
