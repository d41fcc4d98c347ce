/*
 * Lists the videos related to one video id, and tapping a row extracts that video's stream data
 * and passes it to the hosting activity through UrlCallback. newInstance stores the id in the
 * arguments, onCreate reads it back, onCreateView builds the list with YTRelatedVideoModelAdapter,
 * and onViewCreated observes the activity-scoped RelatedVideoViewModel for that id. Unlike the
 * base video fragment, this screen has no paging and no pull-to-refresh. onResume redraws all rows
 * each time the screen comes back.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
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
import com.zenbenia.listentube.youtube.YTRelatedVideoModelAdapter;
import com.zenbenia.listentube.youtube.viewmodel.RelatedVideoViewModel;

public class YTRelatedVideosFragment extends BaseFragment {
    private static final String TAG = "YTRelatedVideosFragment";
    private static final String KEY_VIDEO_ID = "key_video_id";

    protected RecyclerView mRvVideos;
    protected YTRelatedVideoModelAdapter mAdapter;

    private RelatedVideoViewModel mViewModel;

    private String mVideoId;

    private UrlCallback mActivityCallback;

    public static YTRelatedVideosFragment newInstance(String videoId) {
        Logger.d(TAG, "new_instance");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIDEO_ID, videoId);
        YTRelatedVideosFragment fragment = new YTRelatedVideosFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UrlCallback, or attaching throws ClassCastException.
        mActivityCallback = (UrlCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            // A missing key gives an empty id; with no arguments at all, mVideoId stays null.
            mVideoId = arg.getString(KEY_VIDEO_ID, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list, container, false);
        mAdapter = new YTRelatedVideoModelAdapter();
        mAdapter.setItemClickListener((data, position) -> {
            App.getYouTubeExtractor((url, sparseArray, videoMeta) -> {
                Logger.d(TAG, sparseArray.toString());
                mActivityCallback.onNewUrlData(sparseArray, videoMeta);
            }).extract(String.format("%s/watch?v=%s", Constants.YOUTUBE_URL, data.getId().getVideoId()), false, false);
        });

        mRvVideos = root.findViewById(R.id.files_list);
        mRvVideos.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));
        // Lets rows scroll through the list's padding area instead of being clipped at it.
        mRvVideos.setClipToPadding(false);
        mRvVideos.setAdapter(mAdapter);
        mRvVideos.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onLoadMore() {
            }
        });

        // Disables the swipe-refresh container from the shared list layout, so a pull gesture does
        // nothing.
        root.findViewById(R.id.swipe_refresh).setEnabled(false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewModel = ViewModelProviders.of(getActivity()).get(RelatedVideoViewModel.class);
        // The view model returns data keyed by the video id, and the fragment itself is the
        // lifecycle owner; null emissions leave the list unchanged.
        mViewModel.getRelatedVideoFor(mVideoId).observe(this, videos -> {
           if (videos != null) {
               mAdapter.updateContent(videos);
           }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds all rows whenever the screen resumes, even if the data has not changed.
        mAdapter.notifyDataSetChanged();
    }
}
