/*
 * Exposes the shared repository's most-popular list, which the repository starts loading when it
 * is first created, and asks for one more page on each loadNextPage call.
 */
package com.zenbenia.listentube.youtube.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.zenbenia.listentube.youtube.repo.YTVideosRepo;
import com.google.api.services.youtube.model.Video;

import java.util.List;

public class YTTopVideosViewModel extends ViewModel {

    public LiveData<List<Video>> getTopVideos() {
        return YTVideosRepo.getInstance().getTopVideos();
    }

    public void loadNextPage() {
        YTVideosRepo.getInstance().loadNextPage();
    }

}
