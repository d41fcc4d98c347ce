/*
 * Holds a video listing loaded page by page: the token for the next page and a LiveData list that
 * observers watch. setData replaces the list and add appends to it, both through postValue, so
 * either may be called from a background thread.
 */
package com.zenbenia.listentube.youtube;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;
import java.util.List;

public class YTCategoryVideo {
    private String mNextPageToken = "";
    private MutableLiveData<List<Video>> mData = new MutableLiveData<>();

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public LiveData<List<Video>> getData() {
        return mData;
    }

    public void setData(List<Video> data) {
        mData.postValue(data);
    }

    public void add(List<Video> data){
        List<Video> videos = mData.getValue();
        if(videos == null){
            videos = new ArrayList<>();
        }
        videos.addAll(data);
        mData.postValue(videos);
    }
}
