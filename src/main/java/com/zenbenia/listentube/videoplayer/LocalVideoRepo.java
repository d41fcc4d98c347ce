/*
 * Loads the device's videos from MediaStore on a worker thread and publishes them through one
 * LiveData held by a single shared instance. Callers observe getVideoModels and call update to
 * reload. Each update replaces the whole list rather than merging into it.
 */
package com.zenbenia.listentube.videoplayer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.utils.WorkerThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos from MediaStore, newest first.
 */
public class LocalVideoRepo {
    /**
     * Column order matters because queryVideos reads the cursor by position: index 0 is the id, 1
     * the title, 2 the file path, 3 the duration and 4 the date added.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED
    };

    private static LocalVideoRepo sInstance;

    private MutableLiveData<List<VideoModel>> mVideoModels = new MutableLiveData<>();

    private LocalVideoRepo() {
    }

    public static LocalVideoRepo getInstance() {
        if (sInstance == null) {
            synchronized (LocalVideoRepo.class) {
                sInstance = new LocalVideoRepo();
            }
        }
        return sInstance;
    }

    public LiveData<List<VideoModel>> getVideoModels() {
        return mVideoModels;
    }

    /**
     * Queries off the main thread and posts the result.
     */
    public void update() {
        // postValue is used, not setValue, because the query runs on a pool thread; observers
        // receive the list later on the main thread.
        WorkerThreadPool.getInstance().submit(() -> mVideoModels.postValue(queryVideos()));
    }

    private List<VideoModel> queryVideos() {
        List<VideoModel> models = new ArrayList<>();
        try (Cursor cursor = App.getAppContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            // The null check covers a provider that returns no cursor, which leaves the list
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                models.add(new VideoModel(cursor.getLong(4), cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3), null, null));
            }
        } catch (SecurityException e) {
            // Without the storage permission the list stays empty.
            Logger.e("LocalVideoRepo", e.getMessage());
        }
        // The list is empty when nothing matches or when the permission is missing.
        return models;
    }
}
