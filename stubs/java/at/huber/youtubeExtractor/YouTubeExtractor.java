/*
 * Stand-in for the at.huber.youtubeExtractor library, which no registry serves. extract() fetches
 * the watch data of the link's video off the main thread and hands the streams, keyed by itag, and
 * the video's meta to onExtractionComplete on the main thread (null files when it fails). The
 * system property youtubeExtractor.host replaces the watch link's scheme and host, so that the
 * YouTube stand-in of stubs/ can answer.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class YouTubeExtractor {
    public static final String HOST_PROPERTY = "youtubeExtractor.host";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Thread(() -> {
            SparseArray<YtFile> files = null;
            VideoMeta meta = null;
            try {
                JSONObject watch = new JSONObject(fetch(watchUrl(youtubeLink)));
                JSONObject details = watch.getJSONObject("videoDetails");
                JSONArray thumbs = details.getJSONObject("thumbnail").getJSONArray("thumbnails");
                meta = new VideoMeta(details.getString("videoId"), details.getString("title"),
                        details.getString("author"), thumbs.getJSONObject(thumbs.length() - 1).getString("url"));
                JSONArray formats = watch.getJSONObject("streamingData").getJSONArray("formats");
                files = new SparseArray<>();
                for (int i = 0; i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    int itag = format.getInt("itag");
                    files.put(itag, new YtFile(new Format(format.optInt("height")), format.getString("url")));
                }
            } catch (Exception e) {
                files = null;
            }
            SparseArray<YtFile> result = files;
            VideoMeta resultMeta = meta;
            mMainHandler.post(() -> onExtractionComplete(result, resultMeta));
        }).start();
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    private static String watchUrl(String youtubeLink) {
        Uri link = Uri.parse(youtubeLink);
        String host = System.getProperty(HOST_PROPERTY);
        String base = host != null ? host : link.getScheme() + "://" + link.getAuthority();
        return base + "/watch?v=" + Uri.encode(link.getQueryParameter("v")) + "&pbj=1";
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
