/*
 * Passes a video id to the shared videos repository and returns its cached related-video LiveData;
 * only the first request for an id starts a search.
 */
package com.zenbenia.listentube.youtube.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.zenbenia.listentube.youtube.repo.YTVideosRepo;
import com.google.api.services.youtube.model.SearchResult;

import java.util.List;

public class RelatedVideoViewModel extends ViewModel {

    public LiveData<List<SearchResult>> getRelatedVideoFor(String videoId) {
        return YTVideosRepo.getInstance().findRelatedVideos(videoId);
    }

}
