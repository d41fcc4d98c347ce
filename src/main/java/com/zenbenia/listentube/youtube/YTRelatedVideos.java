/*
 * Accumulates pages of related-video search results into one growing list that observers watch as
 * LiveData. It also keeps the token for fetching the next page.
 */
package com.zenbenia.listentube.youtube;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of related videos: the next page token starts empty, and results are exposed as
 * LiveData.
 */
public class YTRelatedVideos {
    private String mNextPageToken = "";
    private MutableLiveData<List<SearchResult>> mData = new MutableLiveData<>();

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public LiveData<List<SearchResult>> getData() {
        return mData;
    }

    public void add(List<SearchResult> data) {
        // Appends to the list already held, or to a new one on the first page. It then posts that
        // same list instance, so observers see every page received so far.
        List<SearchResult> videos = mData.getValue();
        if (videos == null) {
            videos = new ArrayList<>();
        }
        videos.addAll(data);
        mData.postValue(videos);
    }
}
