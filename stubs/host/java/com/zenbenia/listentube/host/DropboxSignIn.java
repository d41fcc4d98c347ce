/*
 * Stand-in for Dropbox's sign-in web page: it answers the authorize request that the SDK's
 * AuthActivity opens in a browser by sending back the app's db-<APP_KEY> redirect with a token that
 * the Dropbox stand-in accepts, as the page does once the user allows access.
 */
package com.zenbenia.listentube.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.android.controller.ActivityController;

public class DropboxSignIn {

    /**
     * Returns false when the intent is not a Dropbox authorize request.
     */
    public static boolean answer(Intent intent, ActivityController<? extends Activity> authActivity) {
        Uri uri = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null || !"/1/connect".equals(uri.getPath())
                || uri.getQueryParameter("k") == null || uri.getQueryParameter("state") == null) {
            return false;
        }
        Uri redirect = Uri.parse("db-" + uri.getQueryParameter("k") + "://1/connect").buildUpon()
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", DropboxServer.TOKEN)
                .appendQueryParameter("uid", "1001")
                .appendQueryParameter("state", uri.getQueryParameter("state"))
                .build();
        authActivity.newIntent(new Intent(Intent.ACTION_VIEW, redirect));
        return true;
    }
}
