/*
 * Builds one shared Dropbox API client from an access token and hands it out to callers. init must
 * run before getClient, which throws IllegalStateException otherwise. Later init calls are
 * ignored, so the first token passed in stays in use.
 */
package com.zenbenia.listentube.dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {
    /**
     * System property naming the host of every Dropbox endpoint, such as the stand-in of stubs/.
     */
    public static final String HOST_PROPERTY = "dropbox.host";
    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(DropboxAuthManager.APP_KEY)
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            // When the property is unset, the default Dropbox hosts are used; when it is set, that
            // one host serves all four endpoint roles.
            String host = System.getProperty(HOST_PROPERTY);
            sDbxClient = new DbxClientV2(requestConfig, accessToken,
                    host == null ? DbxHost.DEFAULT : new DbxHost(host, host, host, host));
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
