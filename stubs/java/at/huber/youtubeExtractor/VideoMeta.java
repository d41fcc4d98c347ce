/*
 * Stand-in for the at.huber.youtubeExtractor library, which no registry serves: what the watch
 * data says of a video.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String mVideoId;
    private final String mTitle;
    private final String mAuthor;
    private final String mThumbUrl;

    public VideoMeta(String videoId, String title, String author, String thumbUrl) {
        mVideoId = videoId;
        mTitle = title;
        mAuthor = author;
        mThumbUrl = thumbUrl;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }
}
