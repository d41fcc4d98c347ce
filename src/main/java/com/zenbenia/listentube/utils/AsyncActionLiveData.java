package com.zenbenia.listentube.utils;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

/**
 * LiveData that can be filled from any thread: on the main thread the value is set at once,
 * elsewhere it is posted.
 */
public class AsyncActionLiveData<T> extends MutableLiveData<T> {

    @Override
    public void setValue(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }
}
