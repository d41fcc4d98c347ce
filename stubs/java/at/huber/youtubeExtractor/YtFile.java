/*
 * Stand-in for the at.huber.youtubeExtractor library, which no registry serves: one stream of a
 * video, its format and its URL.
 */
package at.huber.youtubeExtractor;

public class YtFile {
    private final Format mFormat;
    private final String mUrl;

    public YtFile(Format format, String url) {
        mFormat = format;
        mUrl = url;
    }

    public Format getFormat() {
        return mFormat;
    }

    public String getUrl() {
        return mUrl;
    }
}
