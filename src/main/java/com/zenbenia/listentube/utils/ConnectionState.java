/*
 * Singleton that tracks connectivity two ways: isOnline asks the ConnectivityManager directly,
 * while a LiveData flag is set by other code through setConnected and read through connection or
 * isConnected. The flag is posted, so it can be set from any thread, and isConnected reports false
 * until a value arrives.
 */
package com.zenbenia.listentube.utils;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenbenia.listentube.base.App;

public class ConnectionState {

    private static final String TAG = "ConnectionState";
    private static ConnectionState INSTANCE;
    private MutableLiveData<Boolean> mConnected = new MutableLiveData<>();


    private ConnectionState() {
    }

    public static ConnectionState getInstance() {
        if (INSTANCE == null) {
            synchronized (ConnectionState.class) {
                INSTANCE = new ConnectionState();
            }
        }
        return INSTANCE;
    }

    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public LiveData<Boolean> connection() {
        return mConnected;
    }

    public boolean isConnected() {
        Boolean value = mConnected.getValue();
        return value != null ? value : false;
    }

    /**
     * postValue hands the value to the main thread later, so isConnected called right after this
     * may still return the old value.
     */
    public void setConnected(boolean hasConnection) {
        mConnected.postValue(hasConnection);
    }
}
