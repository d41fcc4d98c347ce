/*
 * Lists the videos of one YouTube category under a toolbar showing the category title. newInstance
 * stores the id and title in the arguments, and onCreate reads them back. Then onInitViewModels,
 * called from the base onViewCreated, observes the activity-scoped view model for that id and
 * installs the toolbar as the action bar with an up arrow. Scrolling to the end asks the view
 * model for the next page of the same category.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.youtube.viewmodel.YTCategoryVideosViewModel;

public class YTCategoryVideoFragment extends YTBaseVideosFragment {
    private static final String TAG = "YTCategoryVideoFragment";

    private static final String KEY_CATEGORY = "key_category_id";
    private static final String KEY_CATEGORY_TITLE = "key_category_title";

    private YTCategoryVideosViewModel mViewModel;
    private String mCategory;
    private String mCategoryTitle;

    public static YTCategoryVideoFragment newInstance(String category, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATEGORY, category);
        bundle.putString(KEY_CATEGORY_TITLE, title);
        YTCategoryVideoFragment fragment = new YTCategoryVideoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            // A missing key gives an empty string; with no arguments at all, both fields stay
            // null.
            mCategory = arg.getString(KEY_CATEGORY, "");
            mCategoryTitle = arg.getString(KEY_CATEGORY_TITLE, "");
        }
    }

    @Override
    protected void onInitViewModels() {
        mViewModel = ViewModelProviders.of(getActivity()).get(YTCategoryVideosViewModel.class);
        // Observed with the fragment itself as the lifecycle owner, and keyed by the category id,
        // so one view model can hold lists for several categories.
        mViewModel.getVideosFor(mCategory).observe(this, videos -> {
            if (videos != null) {
                Logger.d(TAG, "videos for category " + videos.size());
                mAdapter.updateContent(videos);
            }
        });

        // getView() is non-null here because this runs from onViewCreated; the toolbar id comes
        // from the layout returned by getListResource.
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(mCategoryTitle);

        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void loadNextPage() {
        mViewModel.loadNextPageFor(mCategory);
    }

    @Override
    protected int getListResource() {
        // This layout contains the toolbar that onInitViewModels looks up.
        return R.layout.list_with_layout;
    }
}
