/*
 * Application subclass that keeps itself in a static field so other code can reach a Context
 * through getInstance and getAppContext. In onCreate it creates the WorkerThreadPool singleton and
 * registers a receiver for connectivity broadcasts. That receiver writes a connected or
 * disconnected flag into ConnectionState, which BlockableFragment observes. getAppContext and
 * getYouTubeExtractor read INSTANCE, so they only work after onCreate has run.
 */
package com.zenbenia.listentube.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import at.huber.youtubeExtractor.YouTubeExtractor;

import com.zenbenia.listentube.utils.ConnectionState;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.zenbenia.listentube.utils.YouTubeUrlExtractor;
import com.zenbenia.listentube.videoplayer.ExtractorResultCallback;

public class App extends Application {
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // state stays null when the networkInfo extra is missing, and null is not CONNECTED,
            // so that case is reported as disconnected. An intent with no extras at all changes
            // nothing.
            NetworkInfo.State state = null;
            if (extras != null) {
                NetworkInfo info = extras.getParcelable("networkInfo");
                if (info != null) {
                    state = info.getState();
                }
                ConnectionState.getInstance().setConnected(state == NetworkInfo.State.CONNECTED);
            }
        }
    };

    /**
     * Each call builds a new extractor that is bound to the application's base context and to the
     * given callback.
     */
    public static YouTubeExtractor getYouTubeExtractor(ExtractorResultCallback callback) {
        return new YouTubeUrlExtractor(getAppContext(), callback);
    }

    @SuppressLint("StaticFieldLeak")
    private static App INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();

        // INSTANCE is assigned before the calls below, so anything they start can already use
        // getAppContext.
        INSTANCE = this;
        WorkerThreadPool.getInstance();
        registerNetworkStateReceiver();
    }

    public static App getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        // This returns the base context this Application wraps, not the Application object.
        return INSTANCE.getBaseContext();
    }

    private void registerNetworkStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionReceiver, intentFilter);
    }
}
