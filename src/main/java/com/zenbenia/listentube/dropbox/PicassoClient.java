/*
 * Holds one app-wide Picasso instance that downloads over OkHttp3 and also serves Dropbox
 * thumbnails through FileThumbnailRequestHandler.
 */
package com.zenbenia.listentube.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {

    private static Picasso sPicasso;

    /**
     * Must run before getPicasso, which returns null until then; calling it again replaces the
     * shared instance.
     */
    public static void init(Context context, DbxClientV2 dbxClient) {
        sPicasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(context))
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();

    }

    public static Picasso getPicasso() {
        return sPicasso;
    }

}
