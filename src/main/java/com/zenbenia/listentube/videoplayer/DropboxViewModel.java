/*
 * Holds Dropbox listings for the UI and loads them through DropboxRepo on WorkerThreadPool. Every
 * request goes through fetch. fetch answers from mCache unless forced; otherwise it marks loading,
 * runs the blocking call on a worker, and posts the items plus a finish or error state. Folder
 * listings go to mMeta and also update mCurFolder and mUpToParent. The all-videos list and search
 * results share mSearched, so whichever finishes last is what is shown.
 */
package com.zenbenia.listentube.videoplayer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zenbenia.listentube.dropbox.LoadState;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.Metadata;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the Dropbox screens. Listings are cached by key: a folder's path, "all" for every
 * video, or the search query; a forced load skips the cache.
 */
public class DropboxViewModel extends ViewModel {
    private static final String TAG = "DropboxViewModel";
    private static final String KEY_ALL = "all";

    /**
     * Written from worker threads and read from the calling thread, hence a concurrent map.
     */
    private final Map<String, List<Metadata>> mCache = new ConcurrentHashMap<>();
    private final MutableLiveData<List<Metadata>> mMeta = new MutableLiveData<>();
    private final MutableLiveData<List<Metadata>> mSearched = new MutableLiveData<>();
    private final MutableLiveData<LoadState> mLoadState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mUpToParent = new MutableLiveData<>();
    private String mCurFolder = "";

    public DropboxViewModel() {
        // The root folder starts loading as soon as the model is created.
        load("", false);
    }

    public LiveData<List<Metadata>> getMeta() {
        return mMeta;
    }

    public LiveData<List<Metadata>> getSearched() {
        return mSearched;
    }

    public LiveData<LoadState> getLoadState() {
        return mLoadState;
    }

    public LiveData<Boolean> getUpToParent() {
        return mUpToParent;
    }

    public String getCurFolder() {
        return mCurFolder;
    }

    public List<Metadata> findCacheFor(String key) {
        return mCache.get(key);
    }

    /**
     * Opens a folder; "" is the root.
     */
    public void load(String path, boolean isForce) {
        fetch(path, isForce, mMeta, () -> DropboxRepo.getInstance().listFolder(path), () -> {
            mCurFolder = path;
            // True whenever the folder is not the root, meaning there is a parent to go up to.
            mUpToParent.postValue(!path.isEmpty());
        });
    }

    public void refresh() {
        load(mCurFolder, true);
    }

    public void upToParent() {
        // Cuts at the last slash. /a/b goes to /a, and /a goes to "", the root. "" stays ""
        // because lastIndexOf gives -1, which is raised to 0.
        load(mCurFolder.substring(0, Math.max(mCurFolder.lastIndexOf('/'), 0)), false);
    }

    public void loadAllVideo(boolean isForce) {
        fetch(KEY_ALL, isForce, mSearched, () -> DropboxRepo.getInstance().listAllVideos(), null);
    }

    public void search(String query, boolean isForce) {
        fetch(query, isForce, mSearched, () -> DropboxRepo.getInstance().searchVideos(query), null);
    }

    private void fetch(String key, boolean isForce, MutableLiveData<List<Metadata>> target,
                       Request request, Runnable onLoaded) {
        List<Metadata> cached = mCache.get(key);
        // On a cache hit everything runs at once on the calling thread. onLoaded runs before the
        // value is set, so mCurFolder is current when observers see the list.
        if (!isForce && cached != null) {
            if (onLoaded != null) onLoaded.run();
            target.setValue(cached);
            return;
        }
        mLoadState.setValue(new LoadState(LoadState.STATE_LOADING));
        WorkerThreadPool.getInstance().submit(() -> {
            try {
                List<Metadata> items = request.run();
                mCache.put(key, items);
                if (onLoaded != null) onLoaded.run();
                target.postValue(items);
                mLoadState.postValue(new LoadState(LoadState.STATE_FINISH));
            } catch (DbxException e) {
                Logger.e(TAG, "Dropbox request failed: " + e.getMessage());
                mLoadState.postValue(new LoadState(LoadState.STATE_ERROR));
            }
        });
    }

    /**
     * Needed because the Dropbox calls throw the checked DbxException, which a Supplier cannot
     * throw.
     */
    private interface Request {
        List<Metadata> run() throws DbxException;
    }
}
