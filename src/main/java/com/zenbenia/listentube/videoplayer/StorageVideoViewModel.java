/*
 * Thin ViewModel over the LocalVideoRepo singleton: construction triggers a refresh, and the video
 * list LiveData comes straight from the repository.
 */
package com.zenbenia.listentube.videoplayer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import java.util.List;

public class StorageVideoViewModel extends ViewModel {

    public StorageVideoViewModel() {
        LocalVideoRepo.getInstance().update();
    }

    public LiveData<List<VideoModel>> getVideoModels() {
        return LocalVideoRepo.getInstance().getVideoModels();
    }

    public void update() {
        LocalVideoRepo.getInstance().update();
    }
}
