/*
 * Maps four stream format tag numbers to YouTubeItemTag descriptors, each holding a container name
 * and a resolution label. They are built once into the static TAGS table, and isSupported checks a
 * tag against its keys.
 */
package com.zenbenia.listentube.videoplayer;

import android.util.SparseArray;

public class YtTagUtils {

    public static final int MEDIUM_360 = 18;
    public static final int HD720 = 22;
    public static final int SMALL_240 = 36;
    public static final int MEDIUM_480 = 44;
    public static SparseArray<YouTubeItemTag> TAGS = createMapOfTags();

    private static SparseArray<YouTubeItemTag> createMapOfTags() {
        SparseArray<YouTubeItemTag> map = new SparseArray<>();
        map.put(MEDIUM_360, new YouTubeItemTag(MEDIUM_360, "MPEG4", "360p"));
        map.put(HD720, new YouTubeItemTag(HD720, "MPEG4", "720p"));
        map.put(SMALL_240, new YouTubeItemTag(SMALL_240, "v3GPP", "240p"));
        map.put(MEDIUM_480, new YouTubeItemTag(MEDIUM_480, "WEBM", "480p"));
        return map;
    }

    public static boolean isSupported(int tag) {
        // indexOfKey is negative for an absent key, so isSupported(22) is true and isSupported(5)
        // is false.
        return TAGS.indexOfKey(tag) >= 0;
    }
}
