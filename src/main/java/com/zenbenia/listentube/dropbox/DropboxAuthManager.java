/*
 * Starts the Dropbox OAuth2 sign-in and keeps the resulting access token and user id in a private
 * SharedPreferences file. login opens the library's authorization screen. Later calls to getToken
 * read the stored token, or copy it from the finished Auth flow into preferences on first success.
 * isLoggedIn turns true once that flow has completed and a token has been saved.
 */
package com.zenbenia.listentube.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenia.listentube.base.App;
import com.dropbox.core.android.Auth;

public class DropboxAuthManager {
    private static final String SP_DROPBOX = "sp_key_dropbox";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_USER_ID = "sp_key_user_id";

    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private static DropboxAuthManager sInstance;

    public static DropboxAuthManager getInstance() {
        if (sInstance == null) {
            synchronized (DropboxAuthManager.class) {
                sInstance = new DropboxAuthManager();
            }
        }
        return sInstance;
    }

    private DropboxAuthManager() {
    }

    /**
     * The token is not available here; getToken picks it up only after the user comes back from
     * this flow.
     */
    public void login(Activity activity) {
        Auth.startOAuth2Authentication(activity, APP_KEY);
    }

    /**
     * Acquire an OAuth2 Token
     */
    public String getToken() {
        SharedPreferences sp = App.getAppContext().getSharedPreferences(SP_DROPBOX, Context.MODE_PRIVATE);
        String accessToken = sp.getString(KEY_ACCESS_TOKEN, null);

        // If no token is stored yet, take it from the finished Auth flow and store it.
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if(accessToken != null)
                sp.edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
        }

        // The saved user id is replaced whenever the Auth flow reports a different one; a null uid
        // leaves the stored value as it is.
        String userId = Auth.getUid();
        String storedUserId = sp.getString(KEY_USER_ID, null);
        if (userId != null && !userId.equals(storedUserId)) {
            sp.edit().putString(KEY_USER_ID, userId).commit();
        }

        return accessToken;
    }

    /**
     * Has dropbox user logged in
     */
    public boolean isLoggedIn() {
        return (getToken() != null);
    }
}
