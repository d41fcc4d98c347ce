/*
 * Builds one shared YouTube Data API client, created lazily with double-checked locking, that
 * callers reach through getService. Every request passes through an initializer that adds the
 * app's package name and the SHA-1 of its first signing certificate as headers. The root URL comes
 * from the system property when set, otherwise from the library default, and the application name
 * comes from the app_name string.
 */
package com.zenbenia.listentube.youtube;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.App;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class YTAuthManager {
    /**
     * System property that points the client at another server, such as the stand-in of stubs/.
     */
    public static final String ROOT_URL_PROPERTY = "youtube.rootUrl";
    /**
     * volatile so a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile YTAuthManager sInstance;
    private YouTube mService;

    public static YTAuthManager getInstance(){
        if (sInstance == null){
            synchronized (YTAuthManager.class){
                if (sInstance == null) sInstance = new YTAuthManager();
            }
        }
        return sInstance;
    }

    public YouTube getService() {
        return mService;
    }

    private YTAuthManager() {
        mService = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                request -> {
                    // Computed per request, so every call queries the package manager and hashes
                    // the certificate again.
                    String packageName = App.getAppContext().getPackageName();
                    String SHA1 = getSHA1(packageName);

                    request.getHeaders().set("X-Android-Package", packageName);
                    request.getHeaders().set("X-Android-Cert", SHA1);
                }).setRootUrl(System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL))
                .setApplicationName(App.getAppContext().getString(R.string.app_name)).build();
    }

    /**
     * Returns the SHA-1 of the first signing certificate as uppercase hex, so 20 digest bytes
     * become 40 characters. It returns null when there are no signatures, the package is not found
     * or SHA-1 is unavailable.
     */
    private String getSHA1(String packageName) {
        try {
            PackageInfo packageInfo = App.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();
                MessageDigest instance = MessageDigest.getInstance("SHA-1");
                instance.update(cert);
                return BaseEncoding.base16().encode(instance.digest());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final String APP_KEY = "YOUR_API_KEY";
}
