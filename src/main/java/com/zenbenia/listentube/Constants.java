/*
 * Constants shared by the activities and fragments: a package and receiver class that target a
 * broadcast at another app, the extra keys for that broadcast, a store URI pattern that
 * String.format fills in, a permission request code, and a few other keys and values.
 */
package com.zenbenia.listentube;

public class Constants {
    public static final float SAFE_VOLUME_THRESHOLD = .7f;
    public static final String PETRALEX_PACKAGE = "com.it4you.petralex";
    public static final String SHOW_PETRALEX_SETTINGS = "show_petralex_settings";
    public static final String PETRALEX_RECEIVER = "com.it4you.dectone.service.RequestProfilesBroadcastReceiver";
    public static final String PETRALEX_KEY_PACKAGE_NAME = "Key Package Name";
    public static final String KEY_CLASS_NAME = "Key Class Name";
    public static final String URI_PETRALEX = "com.it4you.petralex";
    public static final String DEFAULT_TARGET_URI = "market://details?id=%1$s";
    /**
     * BaseActivity.onRequestPermissionsResult matches on this code to tell the storage request
     * apart from any other request.
     */
    public static final int REQUEST_CODE_PERMISSION_STORAGE = 85;
    public static final String NOTIFICATION_MEDIA_CHANNEL_ID = "MEDIA_PLAYBACK";
    public static final int SHUTDOWN_PLAYER = 1;
    public static final String KEY_URL = "key_bundle_url";
    public static final String YOUTUBE_URL = "https://m.youtube.com";
}
