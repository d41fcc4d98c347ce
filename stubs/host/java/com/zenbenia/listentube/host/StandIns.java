/*
 * Starts the stand-ins of stubs/ once per process and points the app at them through the system
 * properties that its clients read.
 */
package com.zenbenia.listentube.host;

public class StandIns {

    /**
     * The servers outlive Robolectric's sandboxes, so a JVM-wide property marks them started.
     */
    public static synchronized void start() {
        if (System.getProperty("standins.started") != null) {
            return;
        }
        System.setProperty("standins.started", "true");
        try {
            YouTubeServer youTube = YouTubeServer.start("127.0.0.1", 0);
            System.setProperty("youtube.rootUrl", youTube.url() + "/");
            System.setProperty("youtubeExtractor.host", youTube.url());
            DropboxServer.start();
            System.setProperty("dropbox.host", DropboxServer.ADDRESS);
        } catch (Exception e) {
            throw new IllegalStateException("Stand-ins failed to start", e);
        }
    }
}
