/*
 * Receives the extracted streams of one video, a SparseArray of YtFile keyed by format tag,
 * together with that video's VideoMeta.
 */
package com.zenbenia.listentube.youtube;

import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YtFile;

public interface UrlCallback {
    void onNewUrlData(SparseArray<YtFile> ytFilesSparseArray, VideoMeta videoMeta);
}
