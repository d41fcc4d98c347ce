/*
 * Base screen that lists YouTube videos. onCreateView inflates the layout given by
 * getListResource, creates the adapter and routes a tapped video through the YouTube extractor,
 * which passes the result to the hosting activity through UrlCallback. Scrolling to the end calls
 * loadNextPage, which does nothing unless a subclass overrides it. Subclasses feed mAdapter in
 * onInitViewModels, which runs from onViewCreated after the list has been built.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenia.listentube.Constants;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.base.ListScrollListener;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.youtube.UrlCallback;
import com.zenbenia.listentube.youtube.YTVideoModelAdapter;

public abstract class YTBaseVideosFragment extends BaseFragment {
    private static final String TAG = "YTBaseVideosFragment";

    protected RecyclerView mRvVideos;
    protected YTVideoModelAdapter mAdapter;
    private UrlCallback mActivityCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement UrlCallback, or this cast throws ClassCastException
        // during attach.
        mActivityCallback = (UrlCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getListResource(), container, false);
        mAdapter = new YTVideoModelAdapter();
        mAdapter.setItemClickListener((data, position) -> {
            // Builds the watch URL as "<YOUTUBE_URL>/watch?v=<id>", so a video id "abc" gives
            // ".../watch?v=abc". The extractor's callback then hands the result set and metadata
            // to the activity.
            App.getYouTubeExtractor((url, sparseArray, videoMeta) -> {
                Logger.d(TAG, sparseArray.toString());
                mActivityCallback.onNewUrlData(sparseArray, videoMeta);
            }).extract(String.format("%s/watch?v=%s", Constants.YOUTUBE_URL, data.getId()), false, false);

            Logger.d(TAG, "ID " + data.getId());
        });

        mRvVideos = root.findViewById(R.id.files_list);
        mRvVideos.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));
        mRvVideos.setAdapter(mAdapter);
        mRvVideos.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has finished, so subclasses can rely on mAdapter and the view
        // existing.
        onInitViewModels();
    }

    protected abstract void onInitViewModels();

    /**
     * Empty hook for subclasses to override.
     */
    protected void refresh() {}

    @LayoutRes
    protected int getListResource() {
        return R.layout.list;
    }

    protected void loadNextPage() {
    }
}
