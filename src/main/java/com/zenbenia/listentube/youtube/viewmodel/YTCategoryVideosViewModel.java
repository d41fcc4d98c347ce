/*
 * Forwards category ids to the shared videos repository. getVideosFor creates and starts that
 * category's list, and each loadNextPageFor call then extends it by one page.
 */
package com.zenbenia.listentube.youtube.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.zenbenia.listentube.youtube.repo.YTVideosRepo;
import com.google.api.services.youtube.model.Video;

import java.util.List;

public class YTCategoryVideosViewModel extends ViewModel {

    public LiveData<List<Video>> getVideosFor(String categoryId) {
        return YTVideosRepo.getInstance().getVideosFor(categoryId);
    }

    public void loadNextPageFor(String categoryId) {
        YTVideosRepo.getInstance().loadNextCategoryPage(categoryId);
    }
}
