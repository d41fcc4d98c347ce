package com.zenbenia.listentube.youtube.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.zenbenia.listentube.youtube.repo.YTCategoriesRepo;
import com.google.api.services.youtube.model.VideoCategory;

import java.util.List;

public class YTCategoriesViewModel extends ViewModel {

    /**
     * The first call anywhere creates the repo, which starts the category fetch.
     */
    public LiveData<List<VideoCategory>> getCategories() {
        return YTCategoriesRepo.getInstance().getCategories();
    }

}
