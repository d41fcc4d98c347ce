/*
 * Fills the base video list with popular videos from the activity-scoped YTTopVideosViewModel and
 * turns each scroll to the end into a request for the next page; refresh stays empty.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.arch.lifecycle.ViewModelProviders;

import com.zenbenia.listentube.youtube.viewmodel.YTTopVideosViewModel;

public class YTTopVideosFragment extends YTBaseVideosFragment {
    private static final String TAG = "YTTopVideosFragment";

    public YTTopVideosViewModel mViewModel;

    @Override
    protected void onInitViewModels() {
        mViewModel = ViewModelProviders.of(getActivity()).get(YTTopVideosViewModel.class);
        // Observed with the view lifecycle owner; null emissions are skipped.
        mViewModel.getTopVideos().observe(getViewLifecycleOwner(), videos -> {
            if (videos != null) {
                mAdapter.updateContent(videos);
            }
        });
    }

    @Override
    protected void loadNextPage() {
        mViewModel.loadNextPage();
    }

    @Override
    protected void refresh() {}
}
