package com.zenbenia.listentube.videoplayer;

/**
 * EventBus event: a video to play and the source it comes from.
 */
public class NewVideoModel {
    public static final int TYPE_LOCAL_STORAGE = 0;
    public static final int TYPE_DROP_BOX = 1;

    private final VideoModel mVideoModel;
    private final int mType;

    public NewVideoModel(VideoModel videoModel, int type) {
        mVideoModel = videoModel;
        mType = type;
    }

    public VideoModel getVideoModel() {
        return mVideoModel;
    }

    public int getType() {
        return mType;
    }
}
