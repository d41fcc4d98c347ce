/*
 * Process-wide holder for the extracted metadata and stream files of the current YouTube video.
 * setYtFiles keeps only tags that YtTagUtils supports and picks a default tag. getYtFiles hands
 * out the same SparseArray instance each time, so its contents change with every later setYtFiles
 * call.
 */
package com.zenbenia.listentube.videoplayer;

import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YtFile;

public class VideoInfoRepo {

    private static VideoInfoRepo sInstance;

    private VideoMeta mVideoMeta;
    private SparseArray<YtFile> mYtFiles;
    private int mCurrentYtag;

    private VideoInfoRepo() {
        mYtFiles = new SparseArray<>();
    }

    public static VideoInfoRepo getInstance() {
        if (sInstance == null) {
            synchronized (VideoInfoRepo.class) {
                sInstance = new VideoInfoRepo();
            }
        }
        return sInstance;
    }

    /**
     * mYtFiles is cleared and refilled in place, not replaced, so earlier callers see the new
     * files.
     */
    public void setYtFiles(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
        mYtFiles.clear();
        for (int i = 0; i < ytFiles.size(); i++) {
            YtFile file = ytFiles.valueAt(i);
            int tag = ytFiles.keyAt(i);
            // Entries whose tag YtTagUtils does not support are dropped.
            if (YtTagUtils.isSupported(tag)) {
                mYtFiles.put(tag, file);
            }
        }
        mVideoMeta = videoMeta;
        // Because SparseArray sorts by key, the default is the lowest supported tag; with none it
        // is -1, which names no file.
        mCurrentYtag = mYtFiles.size() > 0 ? mYtFiles.keyAt(0) : -1;
    }

    public int getCurrentYtag() {
        return mCurrentYtag;
    }

    public SparseArray<YtFile> getYtFiles() {
        return mYtFiles;
    }

    public VideoMeta getVideoMeta() {
        return mVideoMeta;
    }

    public YtFile get(int ytag) {
        return mYtFiles.get(ytag);
    }
}
