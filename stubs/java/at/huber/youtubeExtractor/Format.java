/*
 * Stand-in for the at.huber.youtubeExtractor library, which no registry serves: the format of one
 * stream, with only the members that the app calls.
 */
package at.huber.youtubeExtractor;

public class Format {
    private final int mHeight;

    public Format(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
}
